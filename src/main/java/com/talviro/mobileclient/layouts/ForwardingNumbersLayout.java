/*
 * Shows the current forwarding, switchboard, answer-group and colleague numbers as tappable text
 * fields, and lets the user change each one through a dialog. Tapping a field goes through
 * onClick, which opens either a free-text dialog for the external number or a checked list that
 * createSpinner builds from directory data. A chosen value that differs from what
 * ConfigurationData holds is converted to database format and sent as a named command to a
 * ConfigurationUpdateTask, which reports to the listener given at construction. Both dialog kinds
 * share the dialog field, and shared preferences hold the list row to pre-check.
 */
package com.talviro.mobileclient.layouts;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.asynctasks.ConfigurationUpdateTask;
import com.talviro.mobileclient.datahandlers.ConfigurationData;
import com.talviro.mobileclient.datahandlers.DirectoryData;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.EndUser;
import com.talviro.mobileclient.types.ServiceNumber;
import com.talviro.mobileclient.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class ForwardingNumbersLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * Default shared preferences, handed to every ConfigurationUpdateTask and also used by
	 * createSpinner to hold the row to pre-check under absence_colleague, absence_service_number
	 * and absence_answer_group.
	 */
	SharedPreferences prefs;
	protected Context context;
	
	/**
	 * Type codes passed to createSpinner and captured by its item listener; they decide which list
	 * is built and which command a selection sends.
	 */
	final int COLLEAGUE_NUMBER = 0;
	final int SERVICE_NUMBER = 1;
	final int MAIN_NUMBER = 2;
	final int ANSWER_GROUP = 3;
	
	TextView externalNumber;
	TextView serviceNumberSpinner;
	TextView mainNumberSpinner;
	TextView colleagueSpinner;
	TextView answerGroupSpinner;
	EditText externalNumberText;
	/**
	 * Holds whichever dialog was opened last, either the text dialog or a list dialog; the OK and
	 * cancel branches of onClick and the list item listener close this one.
	 */
	Dialog dialog;

	OnTaskCompleteListener onTaskCompleteListener;

	/**
	 * Only calls the superclass, so nothing is inflated and context, prefs and the listener stay
	 * null; the two-argument constructor is the one that builds the view.
	 */
	public ForwardingNumbersLayout(Context context) {
		super(context);
	}

	public ForwardingNumbersLayout(Context context, OnTaskCompleteListener onTaskCompleteListener) {
		super(context);
		this.context = context;
		this.onTaskCompleteListener = onTaskCompleteListener;
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.forwarding_number_settings, this);
		this.prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Runs after inflation because initializeElements looks up child views of the inflated
		// layout.
		initializeElements();
	}

	/**
	 * Fills each field from ConfigurationData, formatted for display with the country string
	 * resource, and registers this view as the click listener of all five so onClick can route by
	 * view id. The service number field and the main number field both show the switchboard
	 * number.
	 */
	public void initializeElements() {		
		externalNumber = (TextView) findViewById(R.id.externalNumber);
		serviceNumberSpinner = (TextView) findViewById(R.id.serviceNumberSpinner);
		mainNumberSpinner = (TextView) findViewById(R.id.mainNumberSpinner);
		colleagueSpinner = (TextView) findViewById(R.id.colleagueSpinner);
		answerGroupSpinner = (TextView) findViewById(R.id.answerGroup);
		answerGroupSpinner.setText(NumberUtil.formatNumberForDisplay(
				ConfigurationData.getAnswerGroupNumber(), context.getString(R.string.COUNTRY)));
		externalNumber.setText(NumberUtil.formatNumberForDisplay(
				ConfigurationData.getForwardingNumber(), context.getString(R.string.COUNTRY)));
		serviceNumberSpinner.setText(NumberUtil.formatNumberForDisplay(
				ConfigurationData.getSwitchboardNumber(), context.getString(R.string.COUNTRY)));
		mainNumberSpinner.setText(NumberUtil.formatNumberForDisplay(
				ConfigurationData.getSwitchboardNumber(), context.getString(R.string.COUNTRY)));
		colleagueSpinner.setText(NumberUtil.formatNumberForDisplay(
				ConfigurationData.getColleagueNumber(), context.getString(R.string.COUNTRY)));

		externalNumber.setOnClickListener(this);
		serviceNumberSpinner.setOnClickListener(this);
		mainNumberSpinner.setOnClickListener(this);
		colleagueSpinner.setOnClickListener(this);
		answerGroupSpinner.setOnClickListener(this);
	}

	public void createDialog() {
		// Each call builds a new dialog and replaces the field, so the OK and cancel buttons act
		// on the dialog opened most recently.
		dialog = new Dialog(context, R.style.DialogTheme);
		dialog.setContentView(R.layout.set_number_dialog);
		dialog.setTitle(context.getString(R.string.forwarding_no));
		Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
		Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
		externalNumberText = (EditText) dialog.findViewById(R.id.forwardingNumber);
		// Starts from the stored forwarding number, so pressing OK without editing sends no
		// update.
		externalNumberText.setText(NumberUtil.formatNumberForDisplay(
				ConfigurationData.getForwardingNumber(), context.getString(R.string.COUNTRY)));
		buttonOk.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
		// Copies the current window attributes before widening, so only the width changes to fill
		// the screen and the theme's other attributes are kept.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}	

	public void createSpinner(final int type) {
		dialog = new Dialog(context, R.style.DialogTheme);
		dialog.setContentView(R.layout.main_number_dialog);
		ListView listView = (ListView) dialog.findViewById(R.id.listview);

		// Scans the online contacts and records the index of the one whose full number equals the
		// stored colleague number. The value is reset to -1 first so a stale index is not reused,
		// and if several contacts match, the last one wins. With three contacts where the second
		// matches, the value becomes 1 and row 1 is checked.
		if (type == COLLEAGUE_NUMBER) {
			dialog.setTitle(context.getString(R.string.colleague_no));
			List<EndUser> colleagues = DirectoryData.getOnlineContacts();
			prefs.edit().putInt("absence_colleague", -1).apply();
			for (int x = 0; x < colleagues.size(); x++) {
				String fullNumber = colleagues.get(x).getFullNumber();
				if (fullNumber != null && fullNumber.equals(ConfigurationData.getColleagueNumber())) {
					prefs.edit().putInt("absence_colleague", x).apply();
				}
			}
			ArrayAdapter<EndUser> colleaguesAdapter = new ArrayAdapter<EndUser>(
					context, android.R.layout.simple_list_item_checked, colleagues);
			listView.setAdapter(colleaguesAdapter);
			if (prefs.getInt("absence_colleague", -1) != -1) {
				listView.setItemChecked(prefs.getInt("absence_colleague", 0), true);
			}
		}
		else if (type == MAIN_NUMBER || type == SERVICE_NUMBER || type == ANSWER_GROUP) {
			// Clears the remembered service and answer-group rows, so an index left from an earlier
			// list is not checked when nothing matches now.
			prefs.edit().putInt("absence_service_number", -1).apply();
			prefs.edit().putInt("absence_answer_group", -1).apply();
			dialog.setTitle(context.getString(R.string.service_number));
			List<ServiceNumber> numbers = new ArrayList<ServiceNumber>();
			List<ServiceNumber> serviceNumbers = DirectoryData.getServiceNumbers();
			for(int x = 0; x < serviceNumbers.size(); x++) {
				ServiceNumber serviceNumber = serviceNumbers.get(x);
				// Only pattern 1 entries are listed for the service number and only pattern 2
				// entries for the answer group. The main number list takes every entry because the
				// earlier branches also require their own type. The saved index is
				// numbers.size()-1, the position in the filtered list rather than in
				// serviceNumbers: if entries 0 and 2 have pattern 1 and entry 2 matches, the index
				// is 1.
				if(Integer.valueOf(serviceNumber.getPattern()) == 1 && type == SERVICE_NUMBER) {
					numbers.add(serviceNumber);
					if (serviceNumber.getNumber() != null && serviceNumber.getNumber().equals(ConfigurationData.getSwitchboardNumber())) {
						prefs.edit().putInt("absence_service_number", numbers.size()-1).apply();
					}
				}else if(Integer.valueOf(serviceNumber.getPattern()) == 2 && type == ANSWER_GROUP){
					numbers.add(serviceNumber);
					if (serviceNumber.getNumber() != null && serviceNumber.getNumber().equals(ConfigurationData.getAnswerGroupNumber())) {
						prefs.edit().putInt("absence_answer_group", numbers.size()-1).apply();
					}
				}else if(type == MAIN_NUMBER){
					numbers.add(serviceNumber);
					if (serviceNumber.getNumber() != null && serviceNumber.getNumber().equals(ConfigurationData.getSwitchboardNumber())) {
						prefs.edit().putInt("absence_service_number", numbers.size()-1).apply();
					}
				}
			}

			ArrayAdapter<ServiceNumber> snoAdapter = new ArrayAdapter<ServiceNumber>(
					context, android.R.layout.simple_list_item_checked, numbers);
			listView.setAdapter(snoAdapter);
			// Checks the saved row only when a match was found; -1 leaves every row unchecked.
			if (type == SERVICE_NUMBER && prefs.getInt("absence_service_number", -1) != -1) {
				listView.setItemChecked(prefs.getInt("absence_service_number", 0), true);
			}
			else if(type == ANSWER_GROUP && prefs.getInt("absence_answer_group", -1) != -1){
				listView.setItemChecked(prefs.getInt("absence_answer_group", 0), true);
			}
			else if(type == MAIN_NUMBER && prefs.getInt("absence_service_number", -1) != -1){
				listView.setItemChecked(prefs.getInt("absence_service_number", 0), true);
			}
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A row is sent only when its number is non-null and differs from the stored
				// value. The dialog is dismissed either way, so tapping the current value just
				// closes it.
				if (type == SERVICE_NUMBER || type == MAIN_NUMBER) {
					ServiceNumber number = (ServiceNumber) parent.getItemAtPosition(position);
					if (number.getNumber() != null && !number.getNumber().equals(ConfigurationData.getSwitchboardNumber())) {
						// Converted to database format only for sending; the comparison above uses
						// the list number as it stands.
						String snoNumber = NumberUtil.formatNumberForDatabase(number.getNumber(), context.getString(R.string.COUNTRY));
						new ConfigurationUpdateTask(prefs, onTaskCompleteListener).execute("setSwitchboardNumber", snoNumber);
					}
				} else if (type == COLLEAGUE_NUMBER) {
					EndUser number = (EndUser) parent.getItemAtPosition(position);
					if (number.getFullNumber() != null && !number.getFullNumber().equals(ConfigurationData.getColleagueNumber())) {
						String euNumber = NumberUtil.formatNumberForDatabase(number.getFullNumber(), context.getString(R.string.COUNTRY));
						new ConfigurationUpdateTask(prefs, onTaskCompleteListener).execute("setColleagueNumber", euNumber);
					}
				}else if(type == ANSWER_GROUP) {
					ServiceNumber number = (ServiceNumber) parent.getItemAtPosition(position);
					if (number.getNumber() != null && !number.getNumber().equals(ConfigurationData.getAnswerGroupNumber())) {
						String snoNumber = NumberUtil.formatNumberForDatabase(number.getNumber(), context.getString(R.string.COUNTRY));
						new ConfigurationUpdateTask(prefs, onTaskCompleteListener).execute("setAnswerGroupNumber", snoNumber);
					}
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Routes taps by view id, both for this layout's fields and for the buttons of the text
	 * dialog. The OK and cancel buttons exist only in the dialog built by createDialog, so
	 * externalNumberText and dialog are set before those branches run.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.externalNumber) {
			createDialog();
		} else if (id == R.id.buttonOk) {
			String number = externalNumberText.getText().toString();
			String extNumber = NumberUtil.formatNumberForDatabase(number, context.getString(R.string.COUNTRY));
			// Compares the database-format input with the stored number, so an entry that differs
			// only in display formatting sends no update.
			if (!extNumber.equals(ConfigurationData.getForwardingNumber())) {
				new ConfigurationUpdateTask(prefs, onTaskCompleteListener).execute("setForwardingNumber", extNumber);
			}
			// The field is updated from the typed text right away, whether or not an update task
			// was started.
			externalNumber.setText(NumberUtil.formatNumberForDisplay(number, context.getString(R.string.COUNTRY)));
			dialog.cancel();
		} else if (id == R.id.buttonCancel) {
			dialog.cancel();
		} else if (id == R.id.serviceNumberSpinner) {
			createSpinner(SERVICE_NUMBER);
		} else if (id == R.id.mainNumberSpinner) {
			createSpinner(MAIN_NUMBER);
		} else if (id == R.id.colleagueSpinner) {
			createSpinner(COLLEAGUE_NUMBER);
		} else if (id == R.id.answerGroup) {
			createSpinner(ANSWER_GROUP);
		}
	}
}
