/*
 * Activity group that hosts one embedded child screen at a time, either the conference list or the
 * reservation form. It records which one is showing in a static field used by back navigation. On
 * each resume it starts the directory and conference loading tasks that are needed. It receives
 * those tasks' results and forwards them to the visible child, which records the initialization
 * flags that later calls to updateData read.
 */
package com.talviro.mobileclient.activity;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.asynctasks.ConferenceControlTask;
import com.talviro.mobileclient.asynctasks.DirectoryManagementTask;
import com.talviro.mobileclient.config.Config;
import com.talviro.mobileclient.datahandlers.ConferenceData;
import com.talviro.mobileclient.datahandlers.DirectoryData;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;

public class ConferenceGroupActivity extends ActivityGroup implements OnTaskCompleteListener {
	/**
	 * Static, so the value is shared by all instances and outlives any single one. onBackPressed
	 * branches on it.
	 */
	public static int CURRENT_ACTIVTY = 1; // 1: conference list, 2: reserve conference
	protected SharedPreferences prefs;
	protected ProgressDialog progressDialog;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Config.setTheme(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        loadConferenceListActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreated on every resume because onPause always sets the field to null.
        progressDialog = new ProgressDialog(getParent());
        updateData();
    }

    @Override
    public void onPause() {
       super.onPause();
       if (progressDialog != null) progressDialog.dismiss();
       progressDialog = null;
    }
    
    public void updateData(){
        // When offline, the group shows a toast and loads the offline and phone copies. When
        // online, the paired blocks per list are mutually exclusive, because one requires the
        // initialized flag to be true and the other requires it to be false. So each update runs
        // at most once per call, either as a reload of a loaded-but-empty list or as a first load
        // shown under the progress dialog.
        if(!ConnectivityListener.CONNECTED){
           Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
           (new ConferenceControlTask(prefs, this, this)).execute("updateofflinereservedconferences");
           (new DirectoryManagementTask(prefs, this, this)).execute("updateofflinecontacts");
           (new DirectoryManagementTask(prefs, this, this)).execute("updatephonecontacts");
        } else {
           // Re-fetches a list only when the preferences say it was loaded before but the
           // in-memory store is now empty.
           if ( (DirectoryData.getOnlineContacts()).isEmpty() && prefs.getBoolean("directory_initialized", false)) {
              (new DirectoryManagementTask(prefs, this, this)).execute("updateonlinecontacts");
            }
            if ( (DirectoryData.getPhoneContacts()).isEmpty() && prefs.getBoolean("contacts_initialized", false)) {
              new DirectoryManagementTask(prefs, this, this).execute("updatephonecontacts");
            }
            if ( (ConferenceData.getReservedConferences()).isEmpty() && prefs.getBoolean("conference_initialized", false)) {
              new ConferenceControlTask(prefs, this, this).execute("updatereservedconferences");
            }
            // onResume normally creates the dialog first; this fallback uses the group's own
            // context.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this); 
            }
            // The initialized flags are written by ConferenceListActivity when the matching task
            // status arrives, so first-time loads stop repeating after they succeed. The same
            // dialog may be shown up to three times with the same message.
            if (!prefs.getBoolean("directory_initialized", false)){
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getString(R.string.conference) + " " + getString(R.string.loading));
                progressDialog.show();
                (new DirectoryManagementTask(prefs, this, this)).execute("updateonlinecontacts");
            }
            if (!prefs.getBoolean("contacts_initialized", false)){
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getString(R.string.conference) + " " + getString(R.string.loading));
                progressDialog.show();
                (new DirectoryManagementTask(prefs, this, this)).execute("updatephonecontacts");
            }
            if (!prefs.getBoolean("conference_initialized", false)){
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getString(R.string.conference) + " " + getString(R.string.loading));
                progressDialog.show();
                new ConferenceControlTask(prefs, this, this).execute("updatereservedconferences");
            }
        }
    }
    
    public void replaceContentView(String id, Intent newIntent) {
        // Children are keyed by the id string. The started child's decor view becomes this group's
        // whole content.
        View view = getLocalActivityManager().startActivity(id, newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
        this.setContentView(view);
    }
    
    public void loadConferenceListActivity() {
       Intent i = new Intent(getBaseContext(), ConferenceListActivity.class);
       i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       replaceContentView("conferenceList", i);
       CURRENT_ACTIVTY = 1;
    }
    
    public void loadReserveConferenceActivity() {
       Intent i = new Intent(getBaseContext(), ReserveConferenceActivity.class);
       i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       replaceContentView("reserveConference", i);
       CURRENT_ACTIVTY = 2;
    }
    
    public void loadReserveConferenceActivity(String conferenceId, String startDate, String endDate, String confPinCode, String confNumber) {
       Intent i = new Intent(getBaseContext(), ReserveConferenceActivity.class);
       i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       i.putExtra("conference_id", conferenceId);
       i.putExtra("start_time", startDate);
       // The reservation screen must read these exact keys, including "end-time" with a hyphen.
       i.putExtra("end-time", endDate);
       i.putExtra("pin_code", confPinCode);
       i.putExtra("conference_number", confNumber);
       replaceContentView("reserveConference", i);
       CURRENT_ACTIVTY = 2;
    }

    @Override
    public void onBackPressed() {
    	// From the reservation form, Back returns to the list and resets the tab host's controls.
    	// From the list, it sends the whole task to the background instead of finishing.
    	if(CURRENT_ACTIVTY == 2){
    		this.loadConferenceListActivity();
    		ClientTabActivity clientTabActivity = (ClientTabActivity) getParent();
			clientTabActivity.loadControls(0);
    	}
    	else{
    		getParent().moveTaskToBack(true);
    	}
    }

	@Override
	public void onTaskCompleted(boolean allTasksComplete, int status) {
		((OnTaskCompleteListener) getCurrentActivity()).onTaskCompleted(allTasksComplete, status);
		if(allTasksComplete && progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
