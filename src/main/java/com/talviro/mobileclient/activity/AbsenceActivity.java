/*
 * Shows a form for creating or editing an absence entry inside a parent activity group, using the
 * parent's context for inflating views, showing dialogs and handling back. onCreate reads any
 * intent extras into the start and end calendars, ids and flags. initializeGuiElements then copies
 * those values into the text fields, checkboxes and the two spinners, which loadSpinners fills
 * from AbsenceData. From that point the text fields hold the state: the picker dialogs write into
 * them, and validateDates keeps them not earlier than now and the end not before the start. Save
 * passes the texts and selected ids to AbsenceManagementTask, and onTaskCompleted sets preference
 * flags by task id.
 */
package com.talviro.mobileclient.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.R;
import com.talviro.mobileclient.asynctasks.AbsenceManagementTask;
import com.talviro.mobileclient.config.Config;
import com.talviro.mobileclient.datahandlers.AbsenceData;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.AbsenceReason;
import com.talviro.mobileclient.types.AbsenceType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This class provides the view for creating or editing an absence entry.
 *
 */
public class AbsenceActivity extends AbstractActivity implements View.OnClickListener, OnTaskCompleteListener {

    /**
     * Static, so it is shared by every instance of this activity; each onCreate reassigns it
     * before any task uses it.
     */
    protected static SharedPreferences prefs;
    private static String TAG = AbsenceActivity.class.getSimpleName();
    Intent i;
    /**
     * Each flag starts false and is overwritten from extras when editing; the flags only seed the
     * three checkboxes, and Save reads the checkboxes, not these fields.
     */
    Boolean playReason = false, playEndTime = false, tempLogout = false;
    protected ArrayAdapter<String> typesAdapter;
    protected ArrayAdapter<String> reasonsAdapter;
    protected Spinner action, absenceReason;
    /**
     * Stays -1 when there are no extras and is sent as the absence id string on Save; getInt
     * returns 0 if extras exist but lack the key.
     */
    protected int absenceId = -1;
    /**
     * Id of the absence type to preselect; if no type has this id, loadSpinners selects the first
     * type.
     */
    protected int actionId = 0;
    /**
     * The server's id of the reason; the spinner selects the reason with this id.
     */
    protected int reason = 1;
    /**
     * Both calendars are only used to fill the initial texts; later edits change the text views,
     * not these calendars.
     */
    Calendar start = Calendar.getInstance();
    Calendar end = Calendar.getInstance();
    private TextView startDate, startTime, endDate, endTime;
    private CheckBox chkReason, chkEndTime, chkTempLogout;
    private Button cancel, save;
    static final int TIME_DIALOG_ID = 1;
    static final int DATE_DIALOG_ID = 2;
    private TimePicker timePicker;
    private DatePicker datePicker;
    /**
     * Set by onClick before a picker opens, so the shared picker listeners know whether to write
     * the start or the end fields.
     */
    private boolean startSelected;

    public void onCreate(Bundle savedInstanceState) {
        Config.setTheme(this);
        //FORCING PORTRAIT VIEW
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        /** Inflating view from XMLs and setting as content view **/
        View viewToLoad = LayoutInflater.from(this.getParent()).inflate(R.layout.absence, null);
        this.setContentView(viewToLoad);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Uses the same date_format resource that AbsenceListActivity formats the "start" and
        // "end" extras with, so the two formats stay in step.
        SimpleDateFormat sdfDate = new SimpleDateFormat(getResources().getString(R.string.date_format), Locale.ENGLISH);

        Bundle extras = getIntent().getExtras();
        // Without extras the form starts now, ends an hour later, keeps the default flags and
        // acts as a new entry.
        if (extras != null)
            try {
                absenceId = extras.getInt("absenceId");
                reason = extras.getInt("absenceReason");
                // If a parse fails, control jumps to the catch block, so the later extras (flags
                // and actionId) keep their defaults.
                start.setTime(sdfDate.parse(extras.getString("start")));
                end.setTime(sdfDate.parse(extras.getString("end")));
                System.out.println("Start Time Check: " + extras.getString("start"));
                playReason = extras.getBoolean("playReason");
                playEndTime = extras.getBoolean("playEndTime");
                tempLogout = extras.getBoolean("tempLogout");
                actionId = extras.getInt("actionId");
            } catch (ParseException e) {
                // Only logged; the form still opens with whatever values were read before the
                // failure.
                Crashlytics.log(Log.ERROR, TAG, e.toString());
            }
        else
            end.add(Calendar.HOUR_OF_DAY, 1);

        // Must run before setOnClickListeners, which uses the views found here.
        this.initializeGuiElements();
        this.setOnClickListeners();
    }

    /**
     * Function used to set up the properties of the gui defined in the activity
     */
    private void initializeGuiElements() {
        startDate = (TextView) findViewById(R.id.absenceStartDate);
        startTime = (TextView) findViewById(R.id.absenceStartTime);
        endDate = (TextView) findViewById(R.id.absenceEndDate);
        endTime = (TextView) findViewById(R.id.absenceEndTime);
        chkReason = (CheckBox) findViewById(R.id.chkReason);
        chkEndTime = (CheckBox) findViewById(R.id.chkEndTime);
        chkTempLogout = (CheckBox) findViewById(R.id.chkTempLogout);
        action = (Spinner) findViewById(R.id.actionSpinner);
        absenceReason = (Spinner) findViewById(R.id.reasonSpinner);
        timePicker = (TimePicker) findViewById(R.id.dpTime);
        datePicker = (DatePicker) findViewById(R.id.dpDate);
        save = (Button) findViewById(R.id.btnSave);
        cancel = (Button) findViewById(R.id.btnCancel);

        chkReason.setChecked(playReason);
        chkEndTime.setChecked(playEndTime);
        chkTempLogout.setChecked(tempLogout);

        startDate.setClickable(true);
        startTime.setClickable(true);
        endDate.setClickable(true);
        endTime.setClickable(true);

        int hour = start.get(Calendar.HOUR_OF_DAY);
        int minute = start.get(Calendar.MINUTE);
        int year = start.get(Calendar.YEAR);
        int month = start.get(Calendar.MONTH);
        int day = start.get(Calendar.DATE);

        // Writes day-month-year without zero padding; Calendar months are 0-based, hence +1. For
        // example, 5 March 2024 becomes "5-3-2024 " with a trailing space, which the picker
        // listeners do not add.
        startDate.setText(new StringBuilder().append(day).append("-").append(month + 1).append("-").append(year).append(" "));
        startTime.setText(new StringBuilder().append(pad(hour)).append(":").append(pad(minute)));

        hour = end.get(Calendar.HOUR_OF_DAY);
        minute = end.get(Calendar.MINUTE);
        year = end.get(Calendar.YEAR);
        month = end.get(Calendar.MONTH);
        day = end.get(Calendar.DATE);

        endDate.setText(new StringBuilder().append(day).append("-").append(month + 1).append("-").append(year).append(" "));
        endTime.setText(new StringBuilder().append(pad(hour)).append(":").append(pad(minute)));

        // The short_time resource only affects the inline picker; the picker dialog from
        // onCreateDialog is always 24-hour.
        if(getResources().getBoolean(R.bool.short_time))
            timePicker.setIs24HourView(true);
        else
            timePicker.setIs24HourView(false);

        loadSpinners();
    }

    /**
     * Function used to load the absence types and reasons into the spinners defined in the view
     */
    public void loadSpinners() {
        // List position i matches AbsenceData type i, because Save maps the spinner position back
        // with AbsenceData.getAbsenceTypes().get(position). Example: type ids [4, 7, 9] with
        // actionId 7 gives selected 1.
        List<AbsenceType> absenceTypes = AbsenceData.getAbsenceTypes();
        List<String> list = new ArrayList<String>();
        int i, selected = 0;
        // The loop does not stop at a match, so if ids repeat, the last matching index is
        // selected.
        for (i = 0; i < absenceTypes.size(); i++) {
            list.add(absenceTypes.get(i).getValue());
            if (absenceTypes.get(i).getId() == actionId)
                selected = i;
        }
        // Built with the parent's context, like the inflated layout.
        typesAdapter = new ArrayAdapter<String>(this.getParent(),
                R.layout.spinner_item, list);
        typesAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        action.setAdapter(typesAdapter);
        // The spinner selects the action whose id is actionId. Save sends the id of the selected one.
        action.setSelection(selected);

        // Same position mapping for reasons; reason defaults to 1 when there are no extras.
        List<AbsenceReason> absenceReasons = AbsenceData.getAbsenceReasons();
        List<String> list1 = new ArrayList<String>();
        selected = 0;
        for (i = 0; i < absenceReasons.size(); i++) {
            if (absenceReasons.get(i).getId() == reason)
                selected = i;
            // A null value becomes " " instead of being dropped. This keeps list index i aligned
            // with reason i, so the id of the selected reason is sent on Save.
            if(absenceReasons.get(i).getValue()!=null)
                list1.add(absenceReasons.get(i).getValue());
            else
                list1.add(" ");
        }
        reasonsAdapter = new ArrayAdapter<String>(this.getParent(),
                R.layout.spinner_item, list1);
        reasonsAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        absenceReason.setAdapter(reasonsAdapter);
        absenceReason.setSelection(selected);
    }

    /**
     * The four date and time fields and both buttons all go through onClick.
     */
    private void setOnClickListeners() {
        startDate.setOnClickListener(this);
        startTime.setOnClickListener(this);
        endDate.setOnClickListener(this);
        endTime.setOnClickListener(this);
        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    /**
     * The group picks the next screen from AbsenceGroupActivity.CURRENT_ACTIVTY.
     */
    @Override
    public void onBackPressed() {
        /** Using parents onBackPressed method **/
        this.getParent().onBackPressed();
    }

    /**
     * Both dialogs open at the current time, not at the time in the clicked field. Android's
     * managed dialogs create a dialog once per id and then reuse it, so the same instance serves
     * both start and end.
     */
    protected Dialog onCreateDialog(int id) {
        Calendar c = Calendar.getInstance();
        AlertDialog dialog = null;
        switch (id) {
            case TIME_DIALOG_ID:
                dialog = new TimePickerDialog(getParent(),
                        timePickerListener, c.get(Calendar.HOUR_OF_DAY),
                        c.get(Calendar.MINUTE), true);
                break;
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(getParent(),
                        datePickerListener,
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                break;
        }
        return dialog;
    }

    private TimePickerDialog.OnTimeSetListener timePickerListener =
            new TimePickerDialog.OnTimeSetListener() {
                // Writes padded "HH:mm"; for example, hour 9 and minute 5 become "09:05".
                public void onTimeSet(TimePicker view,
                                      int hour,
                                      int minute) {
                    if(startSelected)
                        startTime.setText(new StringBuilder().append(pad(hour)).append(":").append(pad(minute)));
                    else
                        endTime.setText(new StringBuilder().append(pad(hour)).append(":").append(pad(minute)));
                // Runs after every change, so a chosen time in the past is replaced straight away.
                validateDates();
                }
            };

    private DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int month, int day) {
            // The picker month is 0-based; for example, year 2024, month 2, day 5 becomes
            // "5-3-2024".
            if(startSelected)
                startDate.setText(new StringBuilder().append(day).append("-").append(month + 1).append("-").append(year));
            else
                endDate.setText(new StringBuilder().append(day).append("-").append(month + 1).append("-").append(year));
            validateDates();
        }
    };

    /**
     * Adds a leading zero below 10, for example 7 gives "07" and 12 gives "12".
     */
    private static String pad(int c) {
        return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
    }

    /**
     * Validating that dates is not set to earlier than current timestamp and that the end date is after the start date
     */
    public void validateDates() {
        // A field that does not parse gives null, and every check that needs it is skipped. Both
        // values are parsed before any reset, so the last check compares the old values. Example:
        // start tomorrow 10:00 and end yesterday 09:00: the end is first reset to now, then,
        // because the old start is after the old end, the end fields are copied from the start
        // fields.
        Date setStartDate = parseLocalTimezoneDate(startDate.getText().toString() + " " + startTime.getText().toString());
        Date setEndDate = parseLocalTimezoneDate(endDate.getText().toString() + " " + endTime.getText().toString());

        Calendar now = Calendar.getInstance();

        if (setStartDate != null && setStartDate.before(now.getTime())) {
            // The reset texts use unpadded day and month and are only accurate to the minute.
            startDate.setText(new StringBuilder().append(now.get(Calendar.DAY_OF_MONTH)).append("-")
                    .append(now.get(Calendar.MONTH) + 1).append("-").append(now.get(Calendar.YEAR)));
            startTime.setText(new StringBuilder().append(pad(now.get(Calendar.HOUR_OF_DAY))).append(":")
                    .append(pad(now.get(Calendar.MINUTE))));
        }
        if (setEndDate != null && setEndDate.before(now.getTime())) {
            endDate.setText(new StringBuilder().append(now.get(Calendar.DAY_OF_MONTH)).append("-")
                    .append(now.get(Calendar.MONTH) + 1).append("-").append(now.get(Calendar.YEAR)));
            endTime.setText(new StringBuilder().append(pad(now.get(Calendar.HOUR_OF_DAY))).append(":")
                    .append(pad(now.get(Calendar.MINUTE))));
        }

        if (setStartDate != null && setEndDate != null && setStartDate.after(setEndDate)) {
            endDate.setText(startDate.getText());
            endTime.setText(startTime.getText());
        }
    }

    /**
     * Parsing parameterized string to a Date (Time zone)
     * @param date parameterized string
     * @return Parsed Date
     */
    private Date parseLocalTimezoneDate(String date) {
        // When parsing, "dd" and "MM" also accept one digit, so texts such as "5-3-2024 09:05"
        // parse.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm",Locale.ENGLISH);
        Date setDate = null;
        try {
            setDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // Shows an error toast on every failure, and validateDates can call this twice in one
            // pass.
            Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
        }
        return setDate;
    }

    @Override
    public void updateData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each field sets startSelected before opening the shared dialog for its type.
        if (id == R.id.absenceStartTime) {
            startSelected = true;
            showDialog(TIME_DIALOG_ID);
        } else if (id == R.id.absenceStartDate) {
            startSelected = true;
            showDialog(DATE_DIALOG_ID);
        } else if (id == R.id.absenceEndTime) {
            startSelected = false;
            showDialog(TIME_DIALOG_ID);
        } else if (id == R.id.absenceEndDate) {
            startSelected = false;
            showDialog(DATE_DIALOG_ID);
        } else if (id == R.id.btnSave) {
            datePicker.clearFocus();
            timePicker.clearFocus();

            // The progress dialog stays open until onTaskCompleted reports an empty task list.
            showDialog(getString(R.string.addingAbsence),false, getParent());
            // This activity is both the context and the listener, so task results come straight to
            // onTaskCompleted below.
            AbsenceManagementTask absenceTask = new AbsenceManagementTask(prefs, this, this);
            // Keep this argument order in step with AbsenceManagementTask. The order is: command,
            // absence id, start, end, action id, reason id, end-time flag,
            // reason flag, temp logout as "1"/"0", then -1. The end-time flag comes before the
            // reason flag.
            absenceTask.execute("addabsence", Integer.toString(absenceId),
                    startDate.getText().toString() + " " + startTime.getText().toString(),
                    endDate.getText().toString() + " " + endTime.getText().toString(),
                    Integer.toString(AbsenceData.getAbsenceTypes().get(action.getSelectedItemPosition()).getId()),
                    Integer.toString(AbsenceData.getAbsenceReasons().get(absenceReason.getSelectedItemPosition()).getId()),
                    Boolean.toString(chkEndTime.isChecked()),
                    Boolean.toString(chkReason.isChecked()),
                    chkTempLogout.isChecked()?"1":"0",
                    Integer.toString(-1));
        } else if (id == R.id.btnCancel) {
            this.onBackPressed();
        }
    }

    /**
     * Each task id marks the matching data as loaded in preferences. Id 14 returns to the list
     * only while the form is the group's current screen (3), and it clears the agent-status and
     * directory flags first; ids 15 and 3 show error toasts.
     */
    @Override
    public void onTaskCompleted(boolean isTaskListEmpty, int taskID) {
        if (taskID == 10) {
            prefs.edit().putBoolean("absences_initialized", true).apply();
        } else if (taskID == 11) {
            prefs.edit().putBoolean("absence_reasons_initialized", true).apply();
        } else if (taskID == 12) {
            prefs.edit().putBoolean("absence_types_initialized", true).apply();
        } else if (taskID == 83) {
            prefs.edit().putBoolean("modes_initialized", true).apply();
        } else if (taskID == 13) {
            prefs.edit().putBoolean("current_absence_initialized", true).apply();
        } else if (taskID == 14) {
            if(AbsenceGroupActivity.CURRENT_ACTIVTY==3){
                prefs.edit().putBoolean("agent_status_initialized", false).apply();
                prefs.edit().putBoolean("directory_initialized", false).apply();
                this.onBackPressed();
            }
        } else if (taskID == 15) {
            Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
        } else if (taskID == 3) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        // The dialog is dismissed only once no tasks remain, so with several tasks running it
        // stays open until the last one finishes.
        if (isTaskListEmpty) {
            this.dismissDialog();
        }
    }
}
