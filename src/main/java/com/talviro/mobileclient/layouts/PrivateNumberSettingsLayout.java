/*
 * Shows two checkboxes, filled from ConfigurationData, for whether time routing and absence apply
 * to the mobile. Each tap sends the checkbox's new state as the text true or false to a
 * ConfigurationUpdateTask under its own command name, and the task reports to the listener given
 * at construction.
 */
package com.talviro.mobileclient.layouts;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.asynctasks.ConfigurationUpdateTask;
import com.talviro.mobileclient.datahandlers.ConfigurationData;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;

public class PrivateNumberSettingsLayout extends LinearLayout implements View.OnClickListener {

	Context context;
	SharedPreferences prefs;
	OnTaskCompleteListener onTaskCompleteListener;

	CheckBox chkTimeRoutingActivated;
	CheckBox chkAbsenceActivated;

	/**
	 * Only calls the superclass, so nothing is inflated and the fields stay null.
	 */
	public PrivateNumberSettingsLayout(Context context) {
		super(context);
	}

	public PrivateNumberSettingsLayout(Context context, OnTaskCompleteListener onTaskCompleteListener) {
		super(context);
		this.context = context;
		this.onTaskCompleteListener = onTaskCompleteListener;
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.private_number_settings, this);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		initializeElements();
	}

	public void initializeElements() {
		chkTimeRoutingActivated = (CheckBox) findViewById(R.id.chkTimeRoutingActivated);
		chkAbsenceActivated = (CheckBox) findViewById(R.id.chkAbsenceActivated);

		chkTimeRoutingActivated.setOnClickListener(this);
		chkAbsenceActivated.setOnClickListener(this);

		// setChecked does not fire the click listeners registered above, so loading the stored
		// state sends no update.
		chkTimeRoutingActivated.setChecked(ConfigurationData.isTimeRoutingActivatedForMobile());
		chkAbsenceActivated.setChecked(ConfigurationData.isAbsenceActivatedForMobile());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Reads the state after the tap has toggled it, so the value sent is the new one.
		if(id == R.id.chkTimeRoutingActivated) {
			new ConfigurationUpdateTask(prefs, onTaskCompleteListener).execute("setTimeRoutingActivatedForMobile", Boolean.toString(((CompoundButton) v).isChecked()));
		}
		else if(id == R.id.chkAbsenceActivated) {
			new ConfigurationUpdateTask(prefs, onTaskCompleteListener).execute("setAbsenceActivatedForMobile", Boolean.toString(((CompoundButton) v).isChecked()));
		}
	}
}
