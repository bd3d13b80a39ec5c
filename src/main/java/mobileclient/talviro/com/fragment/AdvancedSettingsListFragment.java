/*
 * Lists the advanced settings entries and reports a tapped row to the host activity by passing
 * that row's view id. Which rows are visible depends on product entries from Authentication, on
 * how many end-user numbers there are, and on whether an EWS sync member exists for the stored
 * login. When the activity is created, refresh requests for end-user numbers and EWS sync are
 * started at most once per five minutes each. MessageEvents 562 and 567 cause the visibility to be
 * worked out again.
 */
package mobileclient.talviro.com.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.Date;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.request.Authentication;
import mobileclient.talviro.com.request.EWSSynchronization;
import mobileclient.talviro.com.request.EndUserNumbers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AdvancedSettingsListFragment extends Fragment implements View.OnClickListener {
    private static String TAG = AdvancedSettingsListFragment.class.getSimpleName();

    /**
     * The view ids of these rows are also the setting ids passed to onSettingsSelected.
     */
    LinearLayout absenceSettings, terminalSettings, outlookSync, blackList, whiteList, numberLookupSettings;

    OnSettingsSelectedListener mListener;

    public interface OnSettingsSelectedListener {
        void onSettingsSelected(int settingId);
    }

    public AdvancedSettingsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because onResume registers too, and a second registration would throw.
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
        // No events arrive while paused; onResume registers the fragment again.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_advanced_settings_list, container, false);
        initializeView(view);
        return view;
    }

    private void initializeView(View view) {
        absenceSettings = (LinearLayout) view.findViewById(R.id.absenceSettings);
        terminalSettings = (LinearLayout) view.findViewById(R.id.terminalSettings);
        outlookSync = (LinearLayout) view.findViewById(R.id.outlook_synchronization);
        blackList = (LinearLayout) view.findViewById(R.id.blackList);
        whiteList = (LinearLayout) view.findViewById(R.id.whiteList);
        numberLookupSettings = (LinearLayout) view.findViewById(R.id.numberLookupSettings);

        // Visibility is set once all six rows have been looked up, before their listeners are
        // attached.
        loadAdvancedSettings();
        absenceSettings.setOnClickListener(this);
        terminalSettings.setOnClickListener(this);
        outlookSync.setOnClickListener(this);
        blackList.setOnClickListener(this);
        whiteList.setOnClickListener(this);
        numberLookupSettings.setOnClickListener(this);
    }

    /**
     * Can run again from onEvent. The rows tied to products 2100 and 3100 are only ever switched
     * in one direction here, so their other state comes from the layout.
     */
    private void loadAdvancedSettings() {
        if (Authentication.getProducts().get(2100) != null) {
            absenceSettings.setVisibility(View.GONE);
            blackList.setVisibility(View.VISIBLE);
            whiteList.setVisibility(View.VISIBLE);
        }
        if (Authentication.getProducts().get(3100) != null) {
            numberLookupSettings.setVisibility(View.VISIBLE);
        }
        // The terminal row needs more than one end-user number; with one or none it is hidden.
        if (EndUserNumbers.getEndUserNumbers("").size() > 1) {
            terminalSettings.setVisibility(View.VISIBLE);
        } else {
            terminalSettings.setVisibility(View.GONE);
        }
        // The login comes from the default shared preferences and is null if none was saved; it is
        // passed on as it is.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String sipUser = sharedPref.getString("login", null);
        if (EWSSynchronization.getSyncMember(sipUser) != null) {
            outlookSync.setVisibility(View.VISIBLE);
        } else {
            outlookSync.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnSettingsSelectedListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Parent must implement OnSettingsSelectedListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //update end user numbers
        Date now = new Date();
        // Same five-minute throttle as elsewhere, using a static timestamp taken when the request
        // starts.
        long elapsed = now.getTime() - EndUserNumbers.END_USER_NUMBERS_LAST_UPDATED;
        if (elapsed > 5 * 60 * 1000) {
            EndUserNumbers search = new EndUserNumbers(getActivity());
            search.execute(560);
            EndUserNumbers.END_USER_NUMBERS_LAST_UPDATED = now.getTime();
        }
        //update ews sync
        elapsed = now.getTime() - EWSSynchronization.LAST_UPDATED;
        // The EWS refresh also needs product 3002. Without that product neither the request nor
        // the timestamp update happens.
        if (Authentication.getProducts().get(3002) != null && elapsed > 5 * 60 * 1000) {
            EWSSynchronization search = new EWSSynchronization(getActivity());
            search.execute(565);
            EWSSynchronization.LAST_UPDATED = now.getTime();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each branch forwards the tapped row's own id; mListener is the host activity set in
        // onAttach.
        if (id == R.id.absenceSettings) {
            mListener.onSettingsSelected(R.id.absenceSettings);
        } else if (id == R.id.terminalSettings) {
            mListener.onSettingsSelected(R.id.terminalSettings);
        } else if (id == R.id.outlook_synchronization) {
            mListener.onSettingsSelected(R.id.outlook_synchronization);
        } else if (id == R.id.blackList) {
            mListener.onSettingsSelected(R.id.blackList);
        } else if (id == R.id.whiteList) {
            mListener.onSettingsSelected(R.id.whiteList);
        } else if (id == R.id.numberLookupSettings) {
            mListener.onSettingsSelected(R.id.numberLookupSettings);
        }
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");
        int taskCompleted = event.getEvent();
        // Skips events that arrive after the fragment has lost its activity.
        if(getActivity() == null){
            return;
        }
        // Only 562 and 567 lead to a visibility refresh.
        if (taskCompleted == 562 || taskCompleted == 567) {
            loadAdvancedSettings();
        }
    }

}
