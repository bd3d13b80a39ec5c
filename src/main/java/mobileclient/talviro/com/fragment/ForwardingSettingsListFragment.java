/*
 * Shows up to three forwarding-settings entries (private, business and working hours) and hands a
 * click on one to the host activity. The host must implement OnSettingsSelectedListener, and the
 * cast in onAttach fails otherwise. Entry visibility comes from resource flags and from whether
 * the cached end-user data has a private number. It is recomputed when EventBus delivers code 562,
 * 0 or 1. When the activity is created, request 595 starts if the end-user access list timestamp,
 * shared with ListDialogFragment, is more than five minutes old.
 */
package mobileclient.talviro.com.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.Date;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.request.EndUserNumbers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ForwardingSettingsListFragment extends Fragment implements View.OnClickListener {
    private static String TAG = "ForwardingSettingsListFragment";
    LinearLayout privateForwardingSettings;
    LinearLayout businessForwardingSettings;
    LinearLayout workingHoursForwardingSettings;
    /**
     * The host activity, cast in onAttach. Clicks are forwarded to it.
     */
    OnSettingsSelectedListener mListener;

    public ForwardingSettingsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because onResume registers too, and EventBus rejects a second registration.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        // Stops delivery while paused. onResume registers again.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView =
                inflater.inflate(R.layout.fragment_forwarding_settings_list, container, false);

        initializeView(fragmentView);

        return fragmentView;
    }

    private void initializeView(View view) {
        privateForwardingSettings = (LinearLayout) view.findViewById(R.id.privateForwardingSettings);
        businessForwardingSettings = (LinearLayout) view.findViewById(R.id.businessForwardingSettings);
        workingHoursForwardingSettings = (LinearLayout) view.findViewById(R.id.workingHoursForwardingSettings);

        // Runs before the click listeners are set. onEvent calls it again later, after the views
        // exist.
        loadForwardingSettings();

        privateForwardingSettings.setOnClickListener(this);
        businessForwardingSettings.setOnClickListener(this);
        workingHoursForwardingSettings.setOnClickListener(this);
    }

    private void loadForwardingSettings() {
        // Business is always shown. The other two are reset to GONE first, so a re-run hides them
        // when their condition no longer holds.
        businessForwardingSettings.setVisibility(View.VISIBLE);
        privateForwardingSettings.setVisibility(View.GONE);
        // Both the resource flag and a cached private number are required, and either one being
        // false keeps the entry hidden.
        if (getResources().getBoolean(R.bool.private_number_settings) &&
                EndUserNumbers.hasPrivateNumber())
            privateForwardingSettings.setVisibility(View.VISIBLE);

        workingHoursForwardingSettings.setVisibility(View.GONE);
        if (getResources().getBoolean(R.bool.time_routing_forwarding))
            workingHoursForwardingSettings.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host is cast at attach time, so a host without the interface fails at once with
            // a clear message.
            mListener = (OnSettingsSelectedListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Parent must implement OnSettingsSelectedListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Date today = new Date();
        // 300000 ms is five minutes. The timestamp is stamped when the request starts, so
        // ListDialogFragment skips its own request within that window.
        if (today.getTime() - EndUserNumbers.END_USER_ACCESS_LIST_LAST_UPDATED > 300000L) {
            EndUserNumbers endUserNumbers = new EndUserNumbers(getActivity());
            endUserNumbers.execute(595);
            EndUserNumbers.END_USER_ACCESS_LIST_LAST_UPDATED = today.getTime();
        }
    }

    @Override
    public void onClick(View view) {
        // The clicked layout's own ID is passed on, so the host compares it against these three
        // R.id values.
        if (view.getId() == R.id.privateForwardingSettings) {
            mListener.onSettingsSelected(R.id.privateForwardingSettings);
        } else if (view.getId() == R.id.businessForwardingSettings) {
            mListener.onSettingsSelected(R.id.businessForwardingSettings);
        } else if (view.getId() == R.id.workingHoursForwardingSettings) {
            mListener.onSettingsSelected(R.id.workingHoursForwardingSettings);
        }
    }


    @Subscribe
    public void onEvent(MessageEvent event) {
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");

        /* Check if fragment is attached to activity. */
        int requestCode = event.getEvent();
        if (getActivity() == null)
            return;
        // Only these codes recompute visibility. Other codes are ignored.
        if (requestCode == 562 ||
                requestCode == 0 ||
                requestCode == 1) {
            /**Updated forwarding settings list
             * */
            loadForwardingSettings();
        }
    }

    /**
     * Callback triggered when an item is selected from the list.
     */
    public interface OnSettingsSelectedListener {
        /**
         * settingId is the R.id of the clicked entry.
         */
        public void onSettingsSelected(int settingId);
    }


}
