package com.talviro.mobileclient.layouts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.adapters.AbsenceReasonAdapter;
import com.talviro.mobileclient.asynctasks.AbsenceManagementTask;
import com.talviro.mobileclient.datahandlers.AbsenceData;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.AbsenceReason;
import com.talviro.mobileclient.utils.DateUtil;
import com.talviro.mobileclient.utils.ListUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*
 * A LinearLayout for presenting available Absence Reasons.
 */
public class AbsenceReasonLayout extends LinearLayout{

	protected ListView listView;
	protected Context context;
	protected OnTaskCompleteListener onTaskCompleteListener;
	protected ProgressDialog progressDialog; 
	protected SharedPreferences prefs;
	protected SimpleDateFormat sdfDate;
	protected int columnCount;
	protected LayoutInflater layoutInflater;
	protected List<AbsenceReason> absenceReasons = new ArrayList<AbsenceReason>(); //list of Absence Reasons

	public AbsenceReasonLayout(Context context) {
		super(context);
	}

	/*
	 * Inflates the Layout and initializes class fields.
	 */
	public AbsenceReasonLayout(OnTaskCompleteListener onTaskCompleteListener, 
							   Context context, 
							   ProgressDialog progressDialog, 
							   int columnCount, 
							   int LAYOUT){
		super(context);

		this.context = context;
		this.progressDialog = progressDialog;
		this.onTaskCompleteListener = onTaskCompleteListener;
		// Locale.ENGLISH keeps month and day names in sent dates the same whatever the device
		// language is.
		sdfDate = new SimpleDateFormat(context.getResources().getString(R.string.date_format), Locale.ENGLISH);
		this.columnCount = columnCount;

		layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(LAYOUT, this);

		prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

		// These overridable calls run inside the constructor, so a subclass override executes
		// before the subclass's own field initializers have been applied.
		initializeElements();
		updateListView();
	}

	public void initializeElements(){

		listView = (ListView)findViewById(R.id.absenceReasonList);
		setListOnClickListener(listView);

	}

	/*
	 * Presents available Absence Reasons based on the global AbsenceData object
	 */
	public void updateListView(){

		// The list is refilled in place because this same instance is handed to the adapter, so
		// notifyDataSetChanged below picks up the new contents.
		absenceReasons.clear();
		if (AbsenceData.getAbsenceReasons() != null ) absenceReasons.addAll( AbsenceData.getAbsenceReasons() );
		
		if(listView.getAdapter() == null) {
			// The adapter is created once, on the first call. The flag tells it whether it is
			// serving the settings variant of this layout.
			listView.setAdapter(new AbsenceReasonAdapter(context, R.layout.list_reason, absenceReasons, onTaskCompleteListener, this instanceof AbsenceReasonSettingsLayout));
		}
		((AbsenceReasonAdapter)listView.getAdapter()).notifyDataSetChanged();
		// This must run after the data change so the measured height covers the current rows.
		ListUtils.setListViewHeightBasedOnChildren(listView);
	}

	/*
	 * OnclickListener for Absence Reason selection.
	 */
	public void setListOnClickListener(ListView listView){

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				AbsenceReason absenceReason = (AbsenceReason) parent.getItemAtPosition(position);
				Log.d("AbsenceReasonLayout", "Temp logout agent: " + absenceReason.getDefaultTempLogoutAgent());
				generateAbsence(absenceReason);
			}
		});
	}

	/*
	 * Generates a new Absence entry based on user selection of Absence Reason.
	 * Passes the appropriate parameters to an Absence Management Task.
	 */
	public void generateAbsence(final AbsenceReason absenceReason){

		// Avoid duplicate generated entries
		if (AbsenceData.getCurrentAbsenceEntry() == null || absenceReason.getId() != AbsenceData.getCurrentAbsenceEntry().getReasonId()) {
			progressDialog.setMessage(context.getString(R.string.addingAbsence));
			progressDialog.show();
	
			Date startDate = new Date();
            // The end time is the current time plus the reason's processed default duration.
            Date endDate = DateUtil.dateAdd(startDate, DateUtil.processDefaultDuration(absenceReason.getDefaultDuration()));
	
			int action = absenceReason.getDefaultAction();
	
			// Favor server defined value if it's set
			if ( AbsenceData.getMode(absenceReason.getId()) != null && AbsenceData.getMode(absenceReason.getId()).getPattern() != 0 ) {
				// A server pattern of 0 counts as unset, so the reason's own default action is
				// kept.
				action = AbsenceData.getMode(absenceReason.getId()).getPattern();
			}
			
			// Passing -1 as the absence id means a new entry. Reason and end time are never played
			// from this path.
			createAbsence(-1, action, absenceReason.getId(), startDate, endDate, false, false, absenceReason.getDefaultTempLogoutAgent(), DateUtil.processDefaultDuration(absenceReason.getDefaultDuration()));
		}
	}

	/*
	 * Takes care of initiating creation and publishing of new Absence entries.
	 */
	public void createAbsence(int absenceId, int act, int reason, Date startTime, Date endTime, boolean playReason, boolean playEndTime, int tempLogoutAgent, int duration){
		AbsenceManagementTask task = new AbsenceManagementTask(prefs, onTaskCompleteListener, context);

		// Round down the end time before formatting it
        Date safeEnd = DateUtil.roundDownDate(endTime);
		// A null end time is sent as an empty string.
		String formattedEnd = (safeEnd == null) ? "" : sdfDate.format(safeEnd);

		// Arguments are positional. Note that playEndTime is sent before playReason, the reverse
		// of this method's parameter order.
		task.execute("addabsence", 									// Type of request
				Integer.toString(absenceId),						// Absence ID - -1 when adding a new entry
				(startTime == null)?"":sdfDate.format(startTime),	// Start time, empty if not set
				formattedEnd,										// End time, empty if not set
				Integer.toString(act),								// Type of action to take
				Integer.toString(reason),							// Absence Reason Id
				Boolean.toString(playEndTime), 						// Whether the end time should be played
				Boolean.toString(playReason), 						// Whether the reason should be played
				Integer.toString(tempLogoutAgent),					// Temporary logout agent
				Integer.toString(duration));						// How long the absence entry shall last.
	}
}
