package mobileclient.talviro.com.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import java.util.Date;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.adapter.AbsenceReasonAdapter;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.absence.AbsenceReason;
import mobileclient.talviro.com.request.AbsenceReasons;
import mobileclient.talviro.com.request.AbsenceTypes;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Settings side of the absence reasons: one row per reason with its default display number and
 * call action. A tap passes the reason's id to the host activity, which opens that reason's
 * settings.
 */
public class AbsenceReasonsSettingsListFragment extends ListFragment {
    private static String TAG = AbsenceReasonsSettingsListFragment.class.getSimpleName();

    OnAbsenceReasonSelectedListener mListener;

    public interface OnAbsenceReasonSelectedListener {
        void absenceReasonSelected(int absenceReasonId);
    }

    public AbsenceReasonsSettingsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnAbsenceReasonSelectedListener, or attaching
            // throws ClassCastException.
            mListener = (OnAbsenceReasonSelectedListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Parent must implement OnAbsenceReasonSelectedListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reasons and types (the latter name each reason's action) are refreshed at most every
        // five minutes. The list below shows what is held now; events 201 and 202 rebuild it.
        Date now = new Date();
        if (now.getTime() - AbsenceReasons.LAST_UPDATED > 300000L) {
            new AbsenceReasons(null, getActivity()).execute(218);
            AbsenceReasons.LAST_UPDATED = now.getTime();
        }
        if (now.getTime() - AbsenceTypes.LAST_UPDATED > 300000L) {
            new AbsenceTypes(getActivity()).execute(221);
            AbsenceTypes.LAST_UPDATED = now.getTime();
        }
        loadAbsenceReasons();
    }

    private void loadAbsenceReasons() {
        setListAdapter(new AbsenceReasonAdapter(getActivity(), R.layout.list_absence_reason, AbsenceReasons.getAbsenceReasons(), true, false));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        AbsenceReason selected = (AbsenceReason) l.getItemAtPosition(position);
        mListener.absenceReasonSelected(selected.getId());
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");
        if (getActivity() == null) {
            return;
        }
        // 201 reasons loaded, 202 types loaded, 220 a reason's settings saved, 1 offline (the
        // stored reasons and types were loaded).
        int taskCompleted = event.getEvent();
        if (taskCompleted == 201 || taskCompleted == 202 || taskCompleted == 220 || taskCompleted == 1) {
            loadAbsenceReasons();
        }
    }
}
