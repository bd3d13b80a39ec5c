/*
 * Shows absence settings as checkboxes plus an action label, copying three checkboxes into shared
 * preferences and sending a fourth to the server. The two-argument constructor inflates the
 * layout, loads the preferences and then wires every control to onClick, which routes by view id.
 * Picking an action opens a dialog listing the absence types from AbsenceData and stores the
 * chosen type id under the "action" preference, which is also what the label reads when the layout
 * is built.
 */
package com.talviro.mobileclient.layouts;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.asynctasks.ConfigurationUpdateTask;
import com.talviro.mobileclient.datahandlers.AbsenceData;
import com.talviro.mobileclient.datahandlers.ConfigurationData;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.AbsenceType;

import java.util.List;

/*
 * LinearLayout presenting AbsenceSettings configurations. 
 * Opens a Dialog with choices for the default absence action.
 */
public class AbsenceSettingsLayout extends LinearLayout implements View.OnClickListener {

	TextView action;

	/**
	 * The play and logout boxes are stored locally only; the activation box goes to the server
	 * through ConfigurationUpdateTask.
	 */
	CheckBox chkPlayEndTime, chkPlayReason, chkTempLogout, chkAbsenceActivatedForMobile;
	SharedPreferences prefs;
	Dialog dialog;
	OnTaskCompleteListener onTaskCompleteListener;
	final int ACTION = 0, SERVICE_NUMBER = 1, ANSWER_GROUP = 2;
	Context context;


	/**
	 * Leaves context, listener and prefs null and inflates nothing, so the views and onClick
	 * routing exist only after the two-argument constructor.
	 */
	public AbsenceSettingsLayout(Context context) {
		super(context);
	}

	public AbsenceSettingsLayout(Context context, OnTaskCompleteListener onTaskCompleteListener) {
		super(context);
		this.context = context;
		this.onTaskCompleteListener = onTaskCompleteListener;

		LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflation must come before initializeElements, since findViewById there searches the
		// inflated children.
		layoutInflater.inflate(R.layout.absence_settings, this);

		prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

		initializeElements();
	}

	public void initializeElements(){
		chkTempLogout = (CheckBox) findViewById(R.id.chkTempLogout);
		chkPlayReason = (CheckBox) findViewById(R.id.chkPlayReason);
		chkPlayEndTime = (CheckBox) findViewById(R.id.chkPlayEndTime); 
		chkAbsenceActivatedForMobile = (CheckBox) findViewById(R.id.chkAbsenceActivatedForMobile);

		chkTempLogout.setChecked(prefs.getBoolean("temp_logout", false));
		chkPlayReason.setChecked(prefs.getBoolean("play_reason", false));
		chkPlayEndTime.setChecked(prefs.getBoolean("play_end_time", false));
        // The box shows the inverse of the configuration flag: when activated is true, the box
        // starts unchecked.
        chkAbsenceActivatedForMobile.setChecked(!ConfigurationData.isAbsenceActivatedForMobile());

		chkTempLogout.setOnClickListener(this);
		chkPlayReason.setOnClickListener(this);
		chkPlayEndTime.setOnClickListener(this);
		chkAbsenceActivatedForMobile.setOnClickListener(this);

		action = (TextView) findViewById(R.id.action);
		
		// Falls back to action id 5 when the key is absent; createSpinner uses the same fallback,
		// so the label and the checked row agree. A null type (an id not in AbsenceData) gives an
		// empty label.
		AbsenceType absenceType = AbsenceData.getAbsenceType(prefs.getInt("action", 5));
		
		action.setText(absenceType == null ? "": absenceType.getValue());
		action.setOnClickListener(this);
	}

	/*
	 * Create spinner to choose among the available absence actions
	 */
	public void createSpinner(){
		
		dialog = new Dialog(context, R.style.DialogTheme);
		dialog.setContentView(R.layout.main_number_dialog);
		ListView listview = (ListView) dialog.findViewById(R.id.listview);

		dialog.setTitle(context.getString(R.string.action));
		
		// Retrieve Absence Types
		List<AbsenceType> types = AbsenceData.getAbsenceTypes();
		ArrayAdapter<AbsenceType> adapter = new ArrayAdapter<AbsenceType>(context, android.R.layout.simple_list_item_checked, types); 
		listview.setAdapter(adapter);
		// Checks the first row whose type id equals the stored action; if none matches, no row is
		// checked.
		int storedAction = prefs.getInt("action", 5);
		for (int i = 0; i < types.size(); i++) {
			if (types.get(i).getId() == storedAction) {
				listview.setItemChecked(i, true);
				break;
			}
		}

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AbsenceType type = (AbsenceType) parent.getItemAtPosition(position);
				// The preference is written as well as the label, so reopening the dialog checks
				// this row.
				prefs.edit().putInt("action", type.getId()).apply();
				action.setText(type.getValue());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.chkPlayEndTime) {
			prefs.edit().putBoolean("play_end_time", ((CheckBox)view).isChecked()).apply();
		} 
		else if(view.getId() == R.id.chkPlayReason) {
			prefs.edit().putBoolean("play_reason", ((CheckBox)view).isChecked()).apply();
		} 
		else if(view.getId() == R.id.chkTempLogout) {
			prefs.edit().putBoolean("temp_logout", ((CheckBox)view).isChecked()).apply();
		}

		else if(view.getId() == R.id.chkAbsenceActivatedForMobile) {
			ConfigurationUpdateTask task = new ConfigurationUpdateTask(prefs, onTaskCompleteListener);
			// Sends the inverse of the new checked state, keeping the inversion from
			// initializeElements: checking the box sends "false", unchecking it sends "true".
			task.execute("setAbsenceActivatedForMobile", Boolean.toString(!((CheckBox)view).isChecked() ? true : false));
		}

		else if(view.getId() == R.id.action) {
			createSpinner();
		} 
	}
}
