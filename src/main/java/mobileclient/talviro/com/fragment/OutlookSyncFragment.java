/*
 * Shows a switch for the logged-in user's absence synchronization and sends changes through
 * EWSSynchronization. When the activity is created, it starts a background sync if the shared
 * timestamp is more than five minutes old, then fills the switch from the cached SyncMember found
 * via the "login" preference. While resumed it listens on the default EventBus and reloads the
 * switch on certain completion codes. On means the member has no deactivation date, and turning it
 * off stamps the current date and sends request 566.
 */
package mobileclient.talviro.com.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.Date;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.synchronization.SyncMember;
import mobileclient.talviro.com.request.EWSSynchronization;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OutlookSyncFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private static String TAG = "OutlookSyncFragment";
    SwitchCompat outlookSyncStatus;

    public static OutlookSyncFragment newInstance(){
        return new OutlookSyncFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard avoids registering twice, which EventBus rejects with an exception. onPause
        // unregisters and onResume registers again.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_outlook_sync, container, false);
        initializeView(view);
        return view;
    }

    private void initializeView(View view){
        outlookSyncStatus = view.findViewById(R.id.outlookSyncStatus);
        outlookSyncStatus.setOnCheckedChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Date date = new Date();
        // Same five-minute rule as elsewhere: 300000 ms. The timestamp is stamped when the request
        // starts, so repeated openings within that window reuse the cache.
        if (date.getTime() - EWSSynchronization.LAST_UPDATED > 1000 * 60 * 5) {
            EWSSynchronization ewsSynchronization = new EWSSynchronization(getActivity());
            ewsSynchronization.execute(565);
            EWSSynchronization.LAST_UPDATED = date.getTime();
        }

        // Fills the switch from the cache immediately; a completion event later reloads it with
        // fresh data.
        loadOutlookSyncStatus();
    }

    private void loadOutlookSyncStatus(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String login = preferences.getString("login", null);
        SyncMember sm = EWSSynchronization.getSyncMember(login);
        outlookSyncStatus.setOnCheckedChangeListener(null);
        // A missing SyncMember, for example with no stored login or nothing cached yet, also shows
        // the switch as on.
        if (sm!= null && sm.getDeactivatedAbsence() != null){
            outlookSyncStatus.setChecked(false);
        } else{
            outlookSyncStatus.setChecked(true);
        }
        outlookSyncStatus.setOnCheckedChangeListener(this);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");

        int result = event.getEvent();
        // The getActivity check skips events arriving while detached, because
        // loadOutlookSyncStatus reads preferences through the activity.
        if ( getActivity() != null && (result == 567 || result == 568
                || result == 1 || result == 0 || result == 574 )) {

             loadOutlookSyncStatus();
        }
    }

    /**
     * setChecked from loadOutlookSyncStatus runs with this listener detached, so only user changes
     * send an update request.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton.getId() == R.id.outlookSyncStatus){
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String login = preferences.getString("login", null);
            SyncMember sm = EWSSynchronization.getSyncMember(login);
            if (sm != null){
                // b true clears the deactivation date and false sets it to now. The change is made
                // on the object returned by getSyncMember before it is sent with request 566.
                sm.setDeactivatedAbsence((b) ? null : new Date());
                EWSSynchronization ewsSynchronization = new EWSSynchronization(sm, getActivity());
                ewsSynchronization.execute(566);
            } else {
                // With no member to update, the switch is reset to the cached state, which shows
                // it as on, and an error snackbar is shown when the view still exists.
                loadOutlookSyncStatus();
                if (getView() != null){
                    Snackbar snackbar = Snackbar.make(getView(), this.getString(R.string.error_message) , Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        }
    }
}
