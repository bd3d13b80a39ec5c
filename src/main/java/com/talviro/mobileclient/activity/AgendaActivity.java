/*
 * Shows the user's current absence (end time, reason text, reason colour and icon) and lets them
 * clear it or move its end time through a picker dialog. It runs embedded in a parent activity
 * group, so inflation, dialogs and back navigation go through getParent(). Absence data is read
 * from the static AbsenceData store. Changes are sent through AbsenceManagementTask with this
 * activity as listener, and onTaskCompleted refreshes the views and hides the progress dialog once
 * all tasks report done. Formatters are built in onStart, which runs before onResume calls
 * setAbsence.
 */
package com.talviro.mobileclient.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.R;
import com.talviro.mobileclient.asynctasks.AbsenceManagementTask;
import com.talviro.mobileclient.config.Config;
import com.talviro.mobileclient.datahandlers.AbsenceData;
import com.talviro.mobileclient.datahandlers.ConfigurationData;
import com.talviro.mobileclient.layouts.AbsenceReasonLayout;
import com.talviro.mobileclient.layouts.TableAbsenceReasonLayout;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.AbsenceEntry;
import com.talviro.mobileclient.types.AbsenceReason;
import com.talviro.mobileclient.utils.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AgendaActivity extends AbstractActivity implements View.OnClickListener, OnTaskCompleteListener{
	private static String TAG = AgendaActivity.class.getSimpleName();

	final long HOUR = 3600000;						// 1 hour in milliseconds
	private final int MINIMUM_ABSENCE_LENGTH_IN_MINUTES = 5; // Minimum absence length
	/**
	 * 5 minutes * 60 * 1000 = 300000 ms; the product is computed in int and then widened to long.
	 */
	private final long MINIMUM_ABSENCE_LENGTH = MINIMUM_ABSENCE_LENGTH_IN_MINUTES * 60 * 1000;
	protected TextView absenceStatus;
	protected LinearLayout absenceReasons, absenceInfo;
	protected TimePicker timePicker;
	protected DatePicker datePicker;
	protected ImageButton btnList, available;
	protected Button btnSave, btnCancel, btnDate, btnTime;
	protected TextView absenceTime;
	protected Dialog dialog;
	protected ImageView absenceIcon, privateNumberIcon;
	protected SimpleDateFormat sdfDate, sdfTime;
	protected AbsenceEntry currentAbsence;
	SharedPreferences prefs;

	
   @Override
    protected void onStart() {
    	super.onStart();
        // Patterns come from resources, but the English locale keeps the formatted text
        // independent of the device language. Both formatters must exist before setAbsence runs in
        // onResume.
        sdfDate = new SimpleDateFormat(getResources().getString(R.string.date_format), Locale.ENGLISH);
        sdfTime = new SimpleDateFormat(getResources().getString(R.string.time_format), Locale.ENGLISH);
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Config.setTheme(this);
        super.onCreate(savedInstanceState);
        // Inflated with the parent's context because this screen is hosted inside an activity
        // group.
        View viewToLoad = LayoutInflater.from(getParent()).inflate(R.layout.agenda, null);
        this.setContentView(viewToLoad);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        initializeGuiElements();
        setListeners();
    }

    @Override
	public void onResume(){
		super.onResume();
		// Refreshes the status first, then rebuilds the reason buttons from the current store.
		setAbsence();
		loadAbsenceReasons();
	}

    @Override
    public void updateData(){}
    
    private void initializeGuiElements() {
        available = (ImageButton) findViewById(R.id.available);
        btnList = (ImageButton) findViewById(R.id.btnList);
        absenceInfo = (LinearLayout) findViewById(R.id.absenceInfo);
        absenceStatus = (TextView) findViewById(R.id.absenceStatus);
        absenceTime = (TextView) findViewById(R.id.agendaTime);
        absenceIcon = (ImageView) findViewById(R.id.absenceIcon);
        privateNumberIcon = (ImageView) findViewById(R.id.privateNumberIcon);
        absenceReasons = (LinearLayout) findViewById(R.id.absenceReasons);
    }
    
    private void setListeners(){
    	available.setOnClickListener(this);
    	absenceInfo.setOnClickListener(this);
    	btnList.setOnClickListener(this);
    }
    
    public void loadAbsenceReasons () {
		// The column count comes from a resource integer. A value above 1 picks the table layout
		// with that many columns; 0 or 1 picks the single-column list. Both branches hand the same
		// progress dialog to the layout, and that dialog is built on the parent's context if none
		// exists yet.
		int absence_columns = getResources().getInteger(R.integer.absence_layout);
		if (absence_columns > 1)
		{
			initializeProgressDialog(false, getParent());
			// Clearing first keeps repeated calls, from onResume and several task results, from
			// stacking layouts.
			absenceReasons.removeAllViews();
			absenceReasons.addView(new TableAbsenceReasonLayout(this, this,  progressDialog, absence_columns, R.layout.absence_reasons_table));
		}
		else
		{
			initializeProgressDialog(false, getParent());
			absenceReasons.removeAllViews();
			absenceReasons.addView(new AbsenceReasonLayout(this, this,  progressDialog, 1, R.layout.absence_reasons));
		}
	}
    
	/**
	 * Resets every view to the "available" state, then fills them in only when a current absence
	 * exists. The colour starts at 0, which is fully transparent in ARGB, so the icon background
	 * is cleared when there is no absence, no reason, or a colour that cannot be parsed.
	 */
	public void setAbsence() {
		currentAbsence = AbsenceData.getCurrentAbsenceEntry();
		int color = 0;
	    GradientDrawable background = (GradientDrawable)absenceIcon.getBackground();
	    // Prepare message view
	    absenceTime.setText("");
	    absenceIcon.setVisibility(View.INVISIBLE);
	    privateNumberIcon.setVisibility(View.INVISIBLE);
	    available.setVisibility(View.INVISIBLE);
	    absenceStatus.setText(getString(R.string.available));
	    
	    if(currentAbsence != null) {
	    	absenceTime.setVisibility(View.VISIBLE);
	    	absenceIcon.setVisibility(View.VISIBLE);
			absenceStatus.setText("");
			available.setVisibility(View.VISIBLE);
	    	if(currentAbsence.getEndTime() != null){
	    		// An end time later today shows only the time. An end time on any other day uses
	    		// the full date format.
	    		if(DateUtil.isSameDay(currentAbsence.getEndTime(),Calendar.getInstance().getTime())){
                    absenceTime.setText(sdfTime.format(currentAbsence.getEndTime()));
                 } else {                    	
                    absenceTime.setText(sdfDate.format(currentAbsence.getEndTime()));
                 }
              }else{
                 absenceTime.setText(getString(R.string.indefinitely));
              }
	    	// The private-line icon needs both the resource flag and the configuration switch to
	    	// be true.
	    	if (getResources().getBoolean(R.bool.display_private_line_status) &&
	    			ConfigurationData.isAbsenceActivatedForMobile()){
	    		privateNumberIcon.setVisibility(View.VISIBLE);
	    	}
           	// If no reason matches the id, the status text stays empty and the icon keeps whatever
           	// image it had before.
           	AbsenceReason reason = AbsenceData.getAbsenceReason(currentAbsence.getReasonId());
           	if(reason!=null){
           		absenceStatus.setText(reason.getValue());
           		// A parse failure is logged to the crash log, and the colour stays 0.
           		if(reason.getColor() != null && !"".equals(reason.getColor()))
           			try{ color = Color.parseColor(reason.getColor());}
           			catch (Exception e){Crashlytics.log(Log.ERROR,TAG,e.toString());}
           		// Set image from reason
           		if(reason.getImageData() != null)
           		{
           			// The reason's image arrives as Base64 text. BitmapFactory returns null for
           			// bytes it cannot decode, which leaves the icon without an image.
           			byte[] imageData = Base64.decode(reason.getImageData(), Base64.DEFAULT);
           			Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
           			absenceIcon.setImageBitmap(bmp);
           		}
           		else
           			absenceIcon.setImageResource(R.drawable.status_absence);
           	}
	    }
	    if(background != null){
	    	background.setColor(color);
	    }
	}

     /**
      * Builds the "addabsence" call and runs it off the UI thread. The end time is first rounded
      * by DateUtil. Null dates are sent as empty strings. The task reads arguments by position:
      * id, start, end, act, reason, then playEndTime before playReason, temp logout as "1" or "0",
      * and finally duration.
      */
     public void createAbsence(int absenceId, int act, int reason, Date startTime, Date endTime, boolean playReason, boolean playEndTime, boolean tempLogout, int duration){
        // Use Async task to avoid stalling of application during HTTP request

        AbsenceManagementTask absenceTask = new AbsenceManagementTask(prefs, this, this);
        // Prepare params for webservice call
        endTime = DateUtil.roundDownDate(endTime);

        absenceTask.execute("addabsence",
                Integer.toString(absenceId),
                startTime == null ? "" : sdfDate.format(startTime),
           	    endTime == null ? "" :  sdfDate.format(endTime), 
                Integer.toString(act), 
                Integer.toString(reason),
                Boolean.toString(playEndTime),
                Boolean.toString(playReason),
                tempLogout ? "1" : "0",
                Integer.toString(duration));
     }

     @Override
    public void onBackPressed() {
    	// Back is handled by the hosting group, which decides where to navigate.
    	getParent().onBackPressed();
    }

     @Override
    public void onClick(final View v) {
        int id = v.getId();
        // Clears all current absences, but only when one exists. The non-cancelable progress
        // dialog stays up until onTaskCompleted reports that every task has finished.
        if(id == R.id.available){
            if (currentAbsence != null){
                showDialog(getString(R.string.deletingAbsence), false);
                AbsenceManagementTask absenceTask = new AbsenceManagementTask(prefs, this, this);                 
                absenceTask.execute("removecurrentabsences");
            }
        }
        else if (id == R.id.btnList){
        	   // The parent group swaps in the absence list screen, and the tab host above it
        	   // switches its controls with loadControls(0).
        	   AbsenceGroupActivity parentActivity = (AbsenceGroupActivity)getParent();
        	   parentActivity.loadAbsenceListActivity();
        	   ClientTabActivity clientTabActivity = (ClientTabActivity) parentActivity.getParent();
			   clientTabActivity.loadControls(0);
        }
        else if (id == R.id.absenceInfo){
            if (currentAbsence != null){
                final Calendar calendar = Calendar.getInstance();
                // The edit dialog is built on the tab host two levels up, the outermost activity.
                dialog = new Dialog(getParent().getParent(), R.style.DialogTheme);
                dialog.setContentView(R.layout.agenda_dialog);
                dialog.setTitle(getString(R.string.absence_end_time));
                timePicker = (TimePicker) dialog.findViewById(R.id.dpTime);
                datePicker = (DatePicker) dialog.findViewById(R.id.dpDate);
                btnSave = (Button) dialog.findViewById(R.id.btnSave);
                btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                btnDate = (Button) dialog.findViewById(R.id.btnDate);
                btnTime = (Button) dialog.findViewById(R.id.btnTime);
                // An indefinite absence has no end time, so the pickers start at the current
                // moment instead.
                if (currentAbsence.getEndTime() != null)
                    calendar.setTime(currentAbsence.getEndTime());
            	int hour = calendar.get(Calendar.HOUR_OF_DAY);
            	int minute = calendar.get(Calendar.MINUTE);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                datePicker.init(year, month, day, null);
                // The 24-hour picker mode follows the short_time resource flag.
                if( getResources().getBoolean(R.bool.short_time) ){
                    timePicker.setIs24HourView(true);
                }else{
                    timePicker.setIs24HourView(false);
                }
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
                btnSave.setOnClickListener(this);
                btnCancel.setOnClickListener(this);
                btnDate.setOnClickListener(this);
                btnTime.setOnClickListener(this);
                dialog.show();
                // Copies the shown window's attributes so that only the width changes, to fill the
                // screen.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(lp);
            }
        }
        else if (id == R.id.btnSave){
        	// Clearing focus commits any value still being typed into a picker field before it is
        	// read.
        	datePicker.clearFocus();
        	timePicker.clearFocus();
        	// DatePicker months are zero-based, hence the +1. Fields are not zero-padded: day 3,
        	// month index 2, year Y at 9:05 gives "3-3-Y 9:5". The parser accepts this even though
        	// its pattern is "dd-MM-yyyy HH:mm".
        	String end = datePicker.getDayOfMonth()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getYear()+" "+timePicker.getCurrentHour()+":"+timePicker.getCurrentMinute();
            showDialog(getString(R.string.updatingAbsence), false);
            try {
            	SimpleDateFormat sdfPickerDate = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
                Date endDate = sdfPickerDate.parse(end);

                // The new end must be at least 300000 ms after now. If it is not, the user gets a
                // toast, the progress dialog is hidden, and the method returns before
                // dialog.dismiss(), so the picker stays open for another try.
                if(endDate.getTime() < ((new Date()).getTime() + MINIMUM_ABSENCE_LENGTH)) {
                    Toast.makeText(this, getString(R.string.absence_illegal_time), Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    return;
                }

                // Re-submits the same absence with its stored flags, a start of now, the picked
                // end, and a duration of -1.
                createAbsence(currentAbsence.getId(),
                        currentAbsence.getActionId(),
                        currentAbsence.getReasonId(),
                        new Date(),
                        endDate,
                        currentAbsence.isReadReason(),
                        currentAbsence.isReadTime(),
                        currentAbsence.isTempLogoutAgent(),
                        -1);
            } catch (ParseException e) {
                dismissDialog();
                Toast.makeText(getApplicationContext(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                Crashlytics.log(Log.ERROR,TAG,e.toString());
            }
            // Reached after a successful submit or a parse error, but never after the too-short
            // check returns early.
            dialog.dismiss();
        }   
        else if (id == R.id.btnCancel){
            dialog.dismiss();
        }   
        else if (id == R.id.btnDate){
        	// The date and time buttons toggle which one of the two pickers is visible.
        	timePicker.setVisibility(View.GONE);
        	datePicker.setVisibility(View.VISIBLE);
        }
        else if (id == R.id.btnTime){
        	timePicker.setVisibility(View.VISIBLE);
        	datePicker.setVisibility(View.GONE);
        }   
    }

	@Override
	public void onTaskCompleted(boolean allTasksComplete, int status) {
		if(status == 10){
			prefs.edit().putBoolean("absences_initialized", true).apply();
			setAbsence();
		}
		else if(status == 11){
			prefs.edit().putBoolean("absence_reasons_initialized", true).apply();
			loadAbsenceReasons();
			setAbsence();
		}
		else if(status == 12){
			prefs.edit().putBoolean("absence_types_initialized", true).apply();
		}
		else if(status == 83){
			prefs.edit().putBoolean("modes_initialized", true).apply();
		}
		else if(status == 13){
			prefs.edit().putBoolean("current_absence_initialized", true).apply();
			setAbsence();
			loadAbsenceReasons();
		}
		else if(status == 75){
			setAbsence();
		}
		else if(status == 14){
			setAbsence();
			loadAbsenceReasons();
		}
		else if(status == 15){
			Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
		}
		else if(status == 3)
		{
			loadAbsenceReasons();
			Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}
		if(allTasksComplete)
			dismissDialog();
	}
}
