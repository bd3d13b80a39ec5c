/*
 * Edits one weekday's working hours: a start time, an end time and a day-off checkbox for the day
 * given by the workingDay argument (1 for Monday through 7 for Sunday). Each day is a ListEntry in
 * the shared list from WorkingHours.getWorkingHours, with a value of the form
 * "day,startHour,startMinute,span". A span of 0 means day off, and a nonzero span is added to the
 * start by DateUtil to give the end. On activity creation the fragment starts a WorkingHours
 * request with code 554 and fills the view from the cached list, then refills it on events 556, 0,
 * 1 and 586. Edits from the time picker or the checkbox rewrite or append this day's entry in the
 * shared list and send the whole list with code 555.
 */
package mobileclient.talviro.com.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.namevalue.ListEntry;
import mobileclient.talviro.com.request.WorkingHours;
import mobileclient.talviro.com.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WorkingDayHoursFragment extends Fragment implements View.OnClickListener,TimePickerFragment.OnTimeSetListener {
    public static String TAG = "WorkingDayHoursFragment";
    /**
     * Used as the name of new ListEntry records, not as a bundle key.
     */
    private final String ARG_WORKING_HOURS="WorkingHours";
    private static final String ARG_WORKING_DAY = "workingDay";

    TextView dayStart, dayEnd;
    /**
     * daySelected is matched against the first field of each entry; pickerSelected holds the id of
     * the time view that opened the picker, so onTimeSet knows which end was edited.
     */
    int daySelected,pickerSelected;
    CheckBox chkDayOff;

    public WorkingDayHoursFragment() {
        // Required empty public constructor
    }

    /**
     * The weekday travels in the arguments bundle, so it survives recreation of the fragment.
     */
    public static WorkingDayHoursFragment newInstance(int workingDay) {
        WorkingDayHoursFragment fragment = new WorkingDayHoursFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_WORKING_DAY, workingDay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because EventBus throws on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Without arguments daySelected stays 0, which matches no title and no entry for days 1 to
        // 7.
        if (getArguments() != null) {
            daySelected = getArguments().getInt(ARG_WORKING_DAY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_working_day_hours, container, false);
        initializeView(view);
        return view;
    }

    private void initializeView(View view) {
        TextView configTitle=(TextView) view.findViewById(R.id.configTitle);
        // Numbers outside 1 to 7 leave the layout's title text unchanged.
        if (daySelected == 1) {
            configTitle.setText(getString(R.string.working_hours) + " - " + getString(R.string.monday));
        } else if (daySelected == 2) {
            configTitle.setText(getString(R.string.working_hours) + " - " + getString(R.string.tuesday));
        } else if (daySelected == 3) {
            configTitle.setText(getString(R.string.working_hours) + " - " + getString(R.string.wednesday));
        } else if (daySelected == 4) {
            configTitle.setText(getString(R.string.working_hours) + " - " + getString(R.string.thursday));
        } else if (daySelected == 5) {
            configTitle.setText(getString(R.string.working_hours) + " - " + getString(R.string.friday));
        } else if (daySelected == 6) {
            configTitle.setText(getString(R.string.working_hours) + " - " + getString(R.string.saturday));
        } else if (daySelected == 7) {
            configTitle.setText(getString(R.string.working_hours) + " - " + getString(R.string.sunday));
        }

        dayStart = (TextView) view.findViewById(R.id.dayStart);
        dayEnd = (TextView) view.findViewById(R.id.dayEnd);
        chkDayOff = (CheckBox) view.findViewById(R.id.chkDayOff);
        // This listener also fires when loadDayWorkHours changes the box in code, so loading a day
        // can itself rewrite the entry and send the list.
        chkDayOff.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG,"onCheckedChanged("+isChecked+")");
                try {
                    // Checking rewrites every entry for this day to "day,0,0,0" (the loop does not
                    // stop at the first match), appends one if none exists, and sends the full
                    // list with code 555.
                    if (isChecked) {
                        List<ListEntry> workingHours = WorkingHours.getWorkingHours();
                        ListEntry selected=null;
                        for (ListEntry workingHour : workingHours){
                            String[] day = workingHour.getValue().split(",");
                            if(daySelected == Integer.parseInt(day[0])){
                                workingHour.setValue(daySelected+","+0+","+0+","+0);
                                selected=workingHour;
                            }
                        }
                        if(selected==null)
                            workingHours.add(new ListEntry(true, workingHours.size(), ARG_WORKING_HOURS, daySelected+","+0+","+0+","+0));
                        new WorkingHours(workingHours,getActivity()).execute(555);
                        dayStart.setEnabled(false);
                        dayEnd.setEnabled(false);
                    } else {
                        // Unchecking re-saves the day from the start time on screen and the end
                        // view, recomputing the span; if the start text is not two colon-separated
                        // numbers, the exception is only logged and nothing is sent.
                        String dayStartTime = dayStart.getText().toString();
                        String[] dayStartSplit = dayStartTime.split(":");
                        updateOpeningHours(Integer.toString(daySelected), Integer.parseInt(dayStartSplit[0]), Integer.parseInt(dayStartSplit[1]), dayEnd,true);
                        dayStart.setEnabled(true);
                        dayEnd.setEnabled(true);
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
        });
        dayStart.setOnClickListener(this);
        dayEnd.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WorkingHours workingHours=new WorkingHours(null,getActivity());
        // The request is only started here, so loadWorkingHours on the next call reads the list as
        // it stands, which may not include this request's result yet.
        workingHours.execute(554);
        loadWorkingHours();
    }

    private void loadWorkingHours() {
        // Only the first entry for this day is shown; with no entry, the views keep their layout
        // text.
        for (ListEntry workingHour : WorkingHours.getWorkingHours()) {
            String[] day = workingHour.getValue().split(",");
            if (daySelected == Integer.parseInt(day[0])) {
                loadDayWorkHours(dayStart, dayEnd, day);
                break;
            }
        }
    }

    private void loadDayWorkHours(TextView dayStartView, TextView dayEndView, String[] day) {
        // A span of 0 means day off; checking the box fires its listener if the box was unchecked,
        // which writes "day,0,0,0" and sends the list.
        if (Integer.parseInt(day[3]) == 0) {
            //day off
            dayStart.setEnabled(false);
            dayEnd.setEnabled(false);
            chkDayOff.setChecked(true);
        } else {
            //enable start and end time
            dayStart.setEnabled(true);
            dayEnd.setEnabled(true);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String dayStartHour = day[1];
            // Hour and minute are stored without padding, e.g. "9" and "5", and padded here to
            // "09:05" for display and for the HH:mm parse.
            if (dayStartHour.length() < 2)
                dayStartHour = "0" + dayStartHour;
            //hour

            String dayStartMinutes = day[2];
            if (dayStartMinutes.length() < 2)
                dayStartMinutes = "0" + dayStartMinutes;
            //minutes

            String startDate = dayStartHour + ":" + dayStartMinutes;
            dayStartView.setText(startDate);
            try {
                // The end is the start plus the span, formatted as HH:mm; when that lands exactly
                // on midnight it formats as "00:00" and is shown as "24:00".
                String endDateStr = sdf.format(DateUtil.dateAdd(sdf.parse(startDate), Integer.parseInt(day[3])));
                if(endDateStr.equals("00:00"))
                    endDateStr="24:00";
                dayEndView.setText(endDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Unchecked after the times are shown: its listener saves the day from these fields.
            chkDayOff.setChecked(false);
        }
    }

    /**
     * Shows a time picker preset to the given "HH:mm" time, reporting the chosen time back to this fragment.
     */
    public void showTimePickerDialog(String time) {
        try {
            DialogFragment timePickerFragment = TimePickerFragment.newInstance(time);
            ((TimePickerFragment) timePickerFragment).setOnTimeSetListener(this);
            // Added through the child fragment manager, so the picker belongs to this fragment's
            // lifecycle.
            timePickerFragment.show(getChildFragmentManager(), "timePicker");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onClick(View v) {
        final int id=v.getId();
        if(id == R.id.dayStart || id == R.id.dayEnd){
            // Remembered for onTimeSet; the tapped view's current text presets the picker.
            pickerSelected=id;
            showTimePickerDialog(((TextView)v).getText().toString());
        }
    }

    @Override
    public void onTimeSet(int hour, int minute) {
        if(pickerSelected == R.id.dayStart){
            updateOpeningHours(Integer.toString(daySelected), hour, minute, dayEnd, true);
        }else if(pickerSelected == R.id.dayEnd){
            // An end time of midnight becomes hour 24, giving "24:00"; the default lenient HH:mm
            // parse reads that as midnight of the next day, so e.g. 08:00 to 24:00 still has the
            // end after the start.
            if(hour==0 && minute==0)
                hour=24;
            // The other bound is read from dayStart, so here the picked time is the end and
            // dayStart supplies the start.
            updateOpeningHours(Integer.toString(daySelected), hour, minute, dayStart, false);
        }
    }

    /**
     * startHour and startMinute are the picked time, which is the end time when startPicker is
     * false; the opposite bound is read from the given time view.
     */
    private void updateOpeningHours(final String dayNumber, int startHour, int startMinute, TextView time, boolean startPicker) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // If a parse fails below, this stays "0" and the day is saved with a zero span, the same
        // value loading treats as day off.
        String minutes = "0";
        String hr = "", min = "";
        // Padded to two digits so the text parses as HH:mm; e.g. 7 and 5 give "07:05", while 24
        // stays "24".
        if (startHour < 10)
            hr = "0" + Integer.toString(startHour);
        else
            hr = Integer.toString(startHour);

        if (startMinute < 10)
            min = "0" + Integer.toString(startMinute);
        else
            min = Integer.toString(startMinute);
        try {
            Date startTime,endTime;
            if(startPicker) {
                startTime = sdf.parse(hr + ":" + min);
                endTime = sdf.parse(time.getText().toString());
            }else {
                startTime = sdf.parse(time.getText().toString());
                endTime = sdf.parse(hr + ":" + min);
            }

            // When the start is after the end, isValidTime shows an error and the method returns
            // before anything is written or sent.
            if(isValidTime(startTime,endTime)) {
                minutes = Integer.toString(DateUtil.dateDiff(endTime, startTime));
            }else
                return;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        List<ListEntry> workingHours = WorkingHours.getWorkingHours();
        for (ListEntry workingHour : workingHours) {
            // Matched by the string prefix of the day number; the first match is updated and sent,
            // and the method returns.
            if (workingHour.getValue().startsWith(dayNumber)) {
                if(startPicker) {
                    // Stores the picked start without padding, e.g. "3,9,5,span".
                    workingHour.setValue(dayNumber + "," + Integer.toString(startHour) + "," + Integer.toString(startMinute) + "," + minutes);
                }else {
                    // Here time is the start view, so despite the local name these are the stored
                    // start's hour and minute; the picked end is kept only through the span.
                    String[] endTime = time.getText().toString().split(":");
                    workingHour.setValue(dayNumber + "," + endTime[0] + "," + endTime[1] + "," + minutes);
                }
                WorkingHours workingHousSync=new WorkingHours(workingHours,getActivity());
                workingHousSync.execute(555);
                return;
            }
        }
        // With no entry for this day yet, one is appended and the list is sent in the same way.
        if(startPicker) {
            workingHours.add(new ListEntry(true, workingHours.size(), ARG_WORKING_HOURS, dayNumber + "," + Integer.toString(startHour) + "," + Integer.toString(startMinute) + "," + minutes));
        }else {
            String[] endTime = time.getText().toString().split(":");
            workingHours.add(new ListEntry(true, workingHours.size(), ARG_WORKING_HOURS, dayNumber + "," + endTime[0] + "," + endTime[1] + "," + minutes));
        }
        WorkingHours workingHoursSync=new WorkingHours(workingHours,getActivity());
        workingHoursSync.execute(555);
    }

    /**
     * Check if start time is after end time
     * Display error if start time is after end time
     */
    public boolean isValidTime(Date startTime, Date endTime) {
        //Do not allow start time after end time
        if(startTime == null || endTime == null || !startTime.after(endTime))
            return true;
        // Reached only when the start is after the end; equal times pass above and yield a zero
        // span. Without a view the Snackbar is skipped, but false is still returned.
        if(getView()!=null)
            Snackbar.make(getView(), getString(R.string.error_start_time_after_end_time), Snackbar.LENGTH_LONG).show();
        return false;
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        Log.d(TAG, "onTaskCompleted(" + event.getEvent()+")");
        // Events are ignored once no activity is attached.
        if (getActivity() != null) {
            switch (event.getEvent()) {
                case 556:
                case 0:
                case 1:
                case 586:
                    // Only these four event codes reload the day from the shared list.
                    loadWorkingHours();
                    break;
            }
        }
    }
}
