/*
 * Hosts the absence screen: a pull-to-refresh layout wrapping two child fragments looked up by id
 * and redrawn through displayAbsence and loadAbsenceReasons. Fetch requests start on resume, when
 * the tab becomes visible and on swipe. Their completion arrives as a MessageEvent on the default
 * EventBus, and for a listed request code the children are redrawn and the spinner stops. Static
 * timestamps on the request classes throttle repeat fetches across instances. The children call
 * back through the two listener interfaces to redraw, or to allow swiping only when the reasons
 * list is at its top.
 */
package mobileclient.talviro.com.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.request.AbsenceEntries;
import mobileclient.talviro.com.request.AbsenceReasons;
import mobileclient.talviro.com.request.AbsenceTypes;
import mobileclient.talviro.com.request.ForwardingNumbers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AbsenceFragment extends Fragment implements AbsenceInfoFragment.OnCurrentAbsenceChangedListener, AbsenceReasonsFragment.OnAbsenceReasonChangeListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Log tag used by the debug messages in setUserVisibleHint and onEvent.
     */
    private static String TAG = "AbsenceFragment";
    /**
     * Assigned in onCreateView; the lifecycle methods and callbacks below dereference it, so they
     * rely on the view already existing.
     */
    SwipeRefreshLayout swipeLayout;

    /**
     * Registration happens here and again in onResume; the isRegistered check stops the second
     * call from failing when both run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Register event handler
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        //Register event handler
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Entries are fetched on every resume, while reasons below are throttled.
        AbsenceEntries absenceEntries = new AbsenceEntries(null,getActivity());
        absenceEntries.execute(207);

        Date date = new Date();
        // Reasons are refetched only when more than 300000 ms have passed since the last stamp,
        // which all instances share. Resuming 200000 ms after a fetch skips it.
        if (date.getTime() - AbsenceReasons.LAST_UPDATED > 300000) {
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                }
            });
            AbsenceReasons savedAbsenceReasons = new AbsenceReasons(null, getActivity());
            savedAbsenceReasons.execute(215);
            // Stamped when the request starts, not when it finishes, so the next five-minute
            // window counts from here.
            AbsenceReasons.LAST_UPDATED = date.getTime();
        }
        // Draws whatever data the children already hold; fresh results redraw them again through
        // onEvent.
        loadAbsenceView();
    }

    @Override
    public void onPause() {
        // Events that complete while paused are not delivered; onResume registers again and
        // reloads the view.
        EventBus.getDefault().unregister(this);

        swipeLayout.setRefreshing(false);

        super.onPause();
    }

    //Refresh the current absence entries when the tab becomes visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        Log.d(TAG,"setUserVisibleHint("+isVisibleToUser+")");
        super.setUserVisibleHint(isVisibleToUser);
        // getView is null before onCreateView, so early hints are ignored and onResume does the
        // fetch instead.
        if ((isVisibleToUser) && (getView() != null)) {
            // Refresh (if necessary)
            Date date = new Date();
            // Returning to the tab within 15000 ms of the last short update keeps the current
            // entries.
            if (date.getTime() - AbsenceEntries.LAST_SHORT_UPDATE > 15000) {
                AbsenceEntries absenceEntries = new AbsenceEntries(null, getActivity());
                absenceEntries.execute(207);
                AbsenceEntries.LAST_SHORT_UPDATE = new Date().getTime();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_absence, container, false);
        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.absenceSwipe);
        swipeLayout.setOnRefreshListener(this);
        return v;
    }

    public void loadAbsenceView() {
        try {
            // If a child is missing, findFragmentById returns null and the call throws; the catch
            // records it rather than crashing.
            AbsenceInfoFragment absenceInfoFragment = ((AbsenceInfoFragment)getChildFragmentManager().findFragmentById(R.id.absenceInfoFragment));
            absenceInfoFragment.displayAbsence();
            AbsenceReasonsFragment absenceReasonsFragment = ((AbsenceReasonsFragment)getChildFragmentManager().findFragmentById(R.id.absenceReasonsFragment));
            absenceReasonsFragment.loadAbsenceReasons();
        } catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        Log.d(TAG,"onTaskCompleted("+messageEvent.getEvent()+")");
        int requestType = messageEvent.getEvent();
        // Only these request codes cause a redraw, and all other codes are ignored. The
        // getActivity check skips events that arrive once the fragment is detached.
        if ((getActivity() != null) && ((requestType == 203)||(requestType == 204)||(requestType == 202)||(requestType == 237)||(requestType == 236)||(requestType == 235)||(requestType == 233)||(requestType == 508)||(requestType == 507)||(requestType == 506)||(requestType == 234)||(requestType == 545)||(requestType == 201)||(requestType == 0)||(requestType == 1)||(requestType == 205)||(requestType == 239)||(requestType == 240)||(requestType == 241)||(requestType == 243)||(requestType == 575)||(requestType == 582)||(requestType == 583)||(requestType == 242)||(requestType == 585))) {
            loadAbsenceView();
            // Any single matching completion stops the spinner, even while other requests from
            // onRefresh are still outstanding.
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // A swipe fetches everything without throttling. It stamps both LAST_UPDATED values, so
        // the five-minute check in onResume starts over.
        AbsenceEntries absenceEntries = new AbsenceEntries(null,getActivity());
        absenceEntries.execute(207);

        AbsenceReasons savedAbsenceReasons = new AbsenceReasons(null,getActivity());
        savedAbsenceReasons.execute(218);
        AbsenceReasons.LAST_UPDATED = new Date().getTime();

        AbsenceTypes absenceTypes = new AbsenceTypes(getActivity());
        absenceTypes.execute(221);
        AbsenceTypes.LAST_UPDATED = new Date().getTime();

        ForwardingNumbers forwardingNumbers = new ForwardingNumbers(null,getActivity());
        forwardingNumbers.execute(231);
        forwardingNumbers = new ForwardingNumbers(null,getActivity());
        forwardingNumbers.execute(227);
        forwardingNumbers = new ForwardingNumbers(null,getActivity());
        forwardingNumbers.execute(229);
        forwardingNumbers = new ForwardingNumbers(null,getActivity());
        forwardingNumbers.execute(225);

        forwardingNumbers = new ForwardingNumbers(null,2,getActivity());
        forwardingNumbers.execute(524);
        forwardingNumbers = new ForwardingNumbers(null,2,getActivity());
        forwardingNumbers.execute(526);
        forwardingNumbers = new ForwardingNumbers(null,2,getActivity());
        forwardingNumbers.execute(522);
        forwardingNumbers = new ForwardingNumbers(null,2,getActivity());
        forwardingNumbers.execute(535);
        forwardingNumbers = new ForwardingNumbers(null,2,getActivity());
        forwardingNumbers.execute(543);
    }

    @Override
    public void onCurrentAbsenceUpdated() {
        loadAbsenceView();
    }

    @Override
    public void onAbsenceReasonsScrolledTop(boolean scrolledTop) {
        // Swiping works only while the reasons list is at its top, so pulling down inside the list
        // scrolls it instead of refreshing.
        swipeLayout.setEnabled(scrolledTop);
    }

}
