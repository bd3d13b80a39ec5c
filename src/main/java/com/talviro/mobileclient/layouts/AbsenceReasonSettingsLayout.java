package com.talviro.mobileclient.layouts;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.asynctasks.AbsenceManagementTask;
import com.talviro.mobileclient.datahandlers.AbsenceData;
import com.talviro.mobileclient.datahandlers.DirectoryData;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.AbsenceReason;
import com.talviro.mobileclient.types.AbsenceType;
import com.talviro.mobileclient.types.EndUser;
import com.talviro.mobileclient.types.EndUserAccess;
import com.talviro.mobileclient.types.Mode;
import com.talviro.mobileclient.types.ServiceNumber;
import com.talviro.mobileclient.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * A LinearLayout for setting default values of available Absence Reasons.
 */
public class AbsenceReasonSettingsLayout extends AbsenceReasonLayout implements View.OnClickListener{

	/**
	 * selectedMode is set on each list click and read by createDialog and by the OK button. It is
	 * cleared after OK but not after Cancel.
	 */
	Dialog spinnerDialog, dialog;
	Mode selectedMode;
	int pattern = -1;
	TextView displayNumberSpinner, actionSpinner;
	/**
	 * These values choose which list createSpinners builds and how its clicks are handled.
	 */
	final int ACTION = 0, DISPLAY_NUMBER = 1;
	String displayNumber = "";

	public AbsenceReasonSettingsLayout(Context context) {
		super(context);
	}

	public AbsenceReasonSettingsLayout(OnTaskCompleteListener onTaskCompleteListener, Context context, int columnCount, int LAYOUT) {
		// No progress dialog is given. Only generateAbsence uses it, and this class's own item
		// listener never calls generateAbsence.
		super(onTaskCompleteListener, context, null, columnCount, LAYOUT);
	}

	/*
	 * Sets the onclicklistener for the AbsenceReasonSettings AbsenceReasonSettingsLayout
	 */
	public void setListOnClickListener(ListView listView){

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AbsenceReason absenceReason = (AbsenceReason) parent.getItemAtPosition(position);
				Mode mode = AbsenceData.getMode(absenceReason.getId());

				// If a mode hasn't been given by the server.
				if(mode == null) {
					// This placeholder has pattern -1 and no display number, so no action or
					// number is preselected.
					mode = new Mode(absenceReason.getId(), -1, null);
				}

				selectedMode = mode;
				createDialog(absenceReason.getValue());
			}
		});
	}

	/*
	 * Creates a Dialog for setting default values for the selected Absence Reason.
	 */
	public void createDialog(String absenceReason){

		dialog = new Dialog(context, R.style.DialogTheme);								    // Main dialog
		dialog.setContentView(R.layout.absence_reason_defaults);							// Content view
		dialog.setTitle(getResources().getString(R.string.absence) + ": " + absenceReason); // Title

		Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
		Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
		buttonOk.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);

		// Spinners launching a dialog with available options for the given spinner
		actionSpinner = (TextView) dialog.findViewById(R.id.actionSpinner);
		displayNumberSpinner = (TextView) dialog.findViewById(R.id.displayNumberSpinner);
		actionSpinner.setOnClickListener(this);
		displayNumberSpinner.setOnClickListener(this);

		// This looks up the type whose id equals the mode's pattern. pattern is reset to -1 when
		// no such type exists.
		AbsenceType absenceType = AbsenceData.getAbsenceType( selectedMode.getPattern() );

		if (absenceType != null) {
			actionSpinner.setText((absenceType.getValue() != null)?absenceType.getValue():"");
			pattern = absenceType.getId();
		} else {
			actionSpinner.setText("");
			pattern = -1;
		}

		// The text shows the display format. displayNumber keeps the stored form that is sent to
		// the server.
		displayNumberSpinner.setText((selectedMode.getDisplayNumber() != null)?NumberUtil.formatNumberForDisplay(selectedMode.getDisplayNumber(), context.getString(R.string.COUNTRY)):"");
		displayNumber = selectedMode.getDisplayNumber();

		// Stretch dialog to full width
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Existing window attributes are copied first so that only the width changes.
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);

		dialog.show();
	}

	/*
	 * Create a dialog to present lists to the user for selection of Action
	 * or Display number.
	 */
	public void createSpinners(final int type){

		spinnerDialog = new Dialog(context, R.style.DialogTheme);
		spinnerDialog.setContentView(R.layout.main_number_dialog);
		ListView listview = (ListView) spinnerDialog.findViewById(R.id.listview);

		if (type == ACTION) {
			spinnerDialog.setTitle(context.getString(R.string.action));
			
			// Retrieve Absence Types
			List<AbsenceType> types = AbsenceData.getAbsenceTypes();
			ArrayAdapter<AbsenceType> adapter = new ArrayAdapter<AbsenceType>(context, android.R.layout.simple_list_item_checked, types); 
			listview.setAdapter(adapter);

			int checkAction = -1;
			int patternId;

			// The id of the type matching the server pattern is stored under "action", and its
			// row is checked.
			for (int i = 0; i<types.size(); i++) {
				patternId = types.get(i).getId();

				if (patternId == selectedMode.getPattern()) {
					checkAction = i;
					prefs.edit().putInt("action", patternId).apply();
					break;
				}
			}
			if (checkAction != -1) listview.setItemChecked(checkAction, true);
		}

		else if (type == DISPLAY_NUMBER) {
			spinnerDialog.setTitle(context.getString(R.string.display_number));
			// The value is reset on every opening so a match from a previous reason is not checked
			// when nothing matches now.
			prefs.edit().putInt("display_number", -1).apply();

			List<ServiceNumber> listItems = new ArrayList<ServiceNumber>();
			List<EndUserAccess> phoneNumbers = DirectoryData.getEndUserAccessList();
			for (EndUserAccess access : phoneNumbers){
				if(access.getCategory() == 0){
					// Own phone number
					ServiceNumber mob = new ServiceNumber(getResources().getString(R.string.private_line), access.getNumber(), "1");
					listItems.add(mob);
				}
			}

			// This entry built from the stored full name and number is always offered, even when
			// those prefs are empty.
			ServiceNumber specific = new ServiceNumber(prefs.getString("full_name", ""), prefs.getString("full_number", ""), "1");
			listItems.add(specific);

			// Own fixed phone number
			String fixedNumber = null;
			List<EndUser> onlineList = DirectoryData.getOnlineContacts();

			int i;
			for (i = 0; i < onlineList.size(); i++) {
				// The first online contact whose login equals the stored login supplies the fixed
				// line.
				if (prefs.getString("login", "").equals(onlineList.get(i).getLogin())){
						fixedNumber = onlineList.get(i).getFixedLine();
						break;
				}
			}

			if(fixedNumber != null) {
				listItems.add(new ServiceNumber(getResources().getString(R.string.fixed_number), fixedNumber, "1"));
			}

			// List of service numbers and answer groups.
			List<ServiceNumber> serviceNumbers = DirectoryData.getServiceNumbers();
			for (ServiceNumber serviceNumber : serviceNumbers) {
				// Only patterns "1" and "2" are offered. Any other service number is left out.
				if ("1".equals(serviceNumber.getPattern()) || "2".equals(serviceNumber.getPattern())) {
					listItems.add(serviceNumber);
				}
				
			}

			// Pre-select the option if we have already set it (if server has it set)
			String displayNo = selectedMode.getDisplayNumber();
	
			// The stored index is a position in listItems, which is the adapter's list. Nothing
			// may be added to listItems after this loop, or the checked row would shift.
			for (i = 0; i < listItems.size(); i++) {
				String sno = listItems.get(i).getNumber();
				if (sno.equals(displayNo)) {
					prefs.edit().putInt("display_number", i).apply();
					break;
				}
			}

			// Set ArrayAdapter for listview with the labels
			ArrayAdapter<ServiceNumber> adapter = new ArrayAdapter<ServiceNumber>(context, android.R.layout.simple_list_item_checked, listItems); 
			listview.setAdapter(adapter);
			if (prefs.getInt("display_number",-1) != -1) listview.setItemChecked(prefs.getInt("display_number", 0), true);
		}

		// Depending on which spinner was opened, do stuff in below onItemClick (listener)
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

				if (type == ACTION) {
					AbsenceType absenceType = (AbsenceType) parent.getItemAtPosition(index);
					// Here "action" receives the type id. The same default-preferences key is also
					// written by AbsenceSettingsLayout.
					prefs.edit().putInt("action", absenceType.getId()).apply();
					pattern = absenceType.getId();
					actionSpinner.setText(absenceType.getValue());

				} else if(type == DISPLAY_NUMBER) {
					ServiceNumber number = (ServiceNumber)parent.getItemAtPosition(index);
					// Strip phone number format
					displayNumber = NumberUtil.formatNumberForDatabase(number.getNumber(), context.getString(R.string.COUNTRY));
					displayNumberSpinner.setText(NumberUtil.formatNumberForDisplay(number.getNumber(), context.getString(R.string.COUNTRY)));
				}

				spinnerDialog.dismiss();
			}
		});
		spinnerDialog.show();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.buttonOk) {
			// Send the selected mode, pattern and display number to the server
			AbsenceManagementTask task = new AbsenceManagementTask(prefs, onTaskCompleteListener, context);
			// setMode takes the mode, then the pattern, then the display number, in that order.
			// pattern stays -1 if no type was found or chosen.
			task.execute("setMode", Integer.toString(selectedMode.getMode()),
				Integer.toString(pattern), displayNumber);
				
			dialog.cancel();
			selectedMode = null;
		}
		else if(view.getId() == R.id.buttonCancel) {
			dialog.cancel();
		}
		else if(view.getId() == R.id.actionSpinner) {
			createSpinners(ACTION);
		}
		else if (view.getId() == R.id.displayNumberSpinner) {
			createSpinners(DISPLAY_NUMBER);
		}
	}
}
