/*
 * Child screen of ConferenceGroupActivity that lists the reserved conferences held in
 * ConferenceData. Tapping an entry opens the reservation form pre-filled with its values. The add
 * button opens an empty form. Task results forwarded by the group land in onTaskCompleted, which
 * records the initialized flags the group checks and refreshes the list when conference data
 * arrives.
 */
package com.talviro.mobileclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.adapters.ReservedConferencesAdapter;
import com.talviro.mobileclient.config.Config;
import com.talviro.mobileclient.datahandlers.ConferenceData;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.Conference;
import com.talviro.mobileclient.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ConferenceListActivity extends AbstractActivity implements View.OnClickListener, OnTaskCompleteListener {
	private static String TAG = ConferenceListActivity.class.getSimpleName();
	
	ListView conferenceList; 
	Button addConference;
	SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Config.setTheme(this);
    	super.onCreate(savedInstanceState);
        // Inflated with the parent's context because this screen lives inside the activity group.
        View viewToLoad = LayoutInflater.from(getParent()).inflate(R.layout.conference_list, null);
        this.setContentView(viewToLoad);
        initializeElements();
        updateListView();
        setOnClickListeners();
    }
    
    @Override
    public void updateData(){}
    
    public void initializeElements(){
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	conferenceList = (ListView) this.findViewById(R.id.conferenceList);
    	addConference = (Button) this.findViewById(R.id.btnAddConference);
    	// INVISIBLE hides the add button but still reserves its space in the layout.
    	if(ConferenceData.hasOnlyFixedConference()){
    		addConference.setVisibility(View.INVISIBLE);
    	}
    }
	
    @Override
	public void onResume(){
		super.onResume();
        // The list is rebuilt on every resume, so on first display it is built in both onCreate
        // and onResume.
        updateListView();
	}
    
    public void updateListView(){
    	List<Conference> reservedConferences = ConferenceData.getReservedConferences();
    	// A new adapter is created over the store's current list on each call, rather than
    	// updating an existing one.
    	ReservedConferencesAdapter reservedConferencesAdapter = new ReservedConferencesAdapter(this, R.layout.list_conference, reservedConferences);
    	conferenceList.setAdapter(reservedConferencesAdapter);
    }
    
	public void setOnClickListeners(){
		addConference.setOnClickListener(this);
		conferenceList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
	    		Conference conference = (Conference) parent.getItemAtPosition(position);
	    		// Entries with a duration of -1 ignore taps; every other entry opens the
	    		// reservation form.
	    		if(conference.getDuration() != -1){
	    			openConferenceReservation(conference);
	    		}
	    	}
	    });
	}

	private void openConferenceReservation(Conference conference) {
    	SimpleDateFormat sdfPickerDate = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
	   	String startDate;
	    String endDate;
	    if(conference!=null){
	       // Both times use the "dd-MM-yyyy HH:mm" pattern. The end is the scheduled time shifted
	       // by the duration through DateUtil.dateAdd.
	       startDate = sdfPickerDate.format(conference.getScheduled());
	       endDate = sdfPickerDate.format(DateUtil.dateAdd(conference.getScheduled(), conference.getDuration()));
	       ((ConferenceGroupActivity) getParent()).loadReserveConferenceActivity(conference.getId(), startDate, endDate, conference.getPinCode(),conference.getNumber());
	    }
	    else{
           Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
        }
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnAddConference) {
			((ConferenceGroupActivity) getParent()).loadReserveConferenceActivity();
		}
	}

	@Override
	public void onTaskCompleted(boolean allTasksComplete, int status) {
		Log.d(TAG, "onTaskCompleted(" + status + ")");

		// These flags are the ones ConferenceGroupActivity.updateData reads to choose between
		// first-time loads and reloads. Only the conference status also refreshes the visible
		// list.
		if(status == 61) {
			prefs.edit().putBoolean("directory_initialized", true).apply();
		}
		else if(status == 62) {
			prefs.edit().putBoolean("contacts_initialized", true).apply();
		}
		else if(status == 32) {
			prefs.edit().putBoolean("conference_initialized", true).apply();
			updateListView();
		}
		else if(status == 37) {
			Toast.makeText(this, getString(R.string.unauthorised_message), Toast.LENGTH_SHORT).show();
		}
		else if(status == 36) {
			Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
		}
		else if(status == 3){
			Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}
		// The progress dialog is hidden only once every task has reported completion.
		if(allTasksComplete){
			dismissDialog();
		}
	}
}
