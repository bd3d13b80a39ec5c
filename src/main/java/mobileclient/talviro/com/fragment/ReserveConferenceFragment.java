/*
 * Lets the user reserve a new conference, or submit an already reserved one again, together with a
 * participant list, a message and SMS and email choices. When an id argument is given, the
 * reserved conference is looked up in onCreate and its pin and times are shown read-only.
 * Otherwise the start and end text views are edited through a date-and-time dialog whose save step
 * enforces a 30-minute minimum length and a start that is not in the past. These text views, in
 * "dd-MM-yyyy HH:mm" form, are the only store of the chosen times, so the dialog, the save logic
 * and the reserve button all parse them back. Participants are added from a contact dialog's
 * result, the reserve button executes a Conferences request with code 701, and EventBus results
 * 702 to 705 close the host activity.
 */
package mobileclient.talviro.com.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.adapter.ConferenceParticipantsAdapter;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.conference.Conference;
import mobileclient.talviro.com.model.conference.Participant;
import mobileclient.talviro.com.request.Conferences;
import mobileclient.talviro.com.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ReserveConferenceFragment extends ListFragment implements View.OnClickListener {

    /**
     * Request code given to the contact dialog as target-fragment code and matched in
     * onActivityResult, so only that dialog's results add participants.
     */
    public static final int LIST_ENTRY_FRAGMENT = 1;
    private static String TAG = "ReserveConferenceFragment";
    private static final String ARG_CONFERENCE_ID = "conferenceId";
    Button reserveConference;
    Conference mConference;
    CheckBox chkEmail, chkSMS;
    EditText conferenceMessage;
    TextView conferenceId, startDate, endDate;
    Dialog dialog;
    Button btnSave, btnCancel, btnDate, btnTime, addContact;
    TimePicker timePicker;
    DatePicker datePicker;
    /**
     * Tells the shared picker dialog which field it edits; it is set by the start or end click
     * before the dialog is built and read again by the save handler.
     */
    boolean startSelected;
    private final int MINIMUM_CONFERENCE_LENGTH_IN_MINUTES = 30;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms; the product is computed in int, which fits, and is then
     * widened to long for comparison with Date.getTime().
     */
    private final long MINIMUM_CONFERENCE_LENGTH = MINIMUM_CONFERENCE_LENGTH_IN_MINUTES * 60 * 1000;

    /**
     * Grows by one entry per accepted contact result, duplicates included; the same list is passed
     * to every new adapter and to the reserve request.
     */
    List<Participant> participants = new ArrayList<Participant>();

    public static ReserveConferenceFragment newInstance() {
        return new ReserveConferenceFragment();
    }

    /**
     * The id is kept in the arguments bundle, so onCreate can look the conference up again when
     * the fragment is recreated.
     */
    public static ReserveConferenceFragment newInstance(String conferenceId) {
        ReserveConferenceFragment fragment = new ReserveConferenceFragment();

        Bundle args = new Bundle();
        args.putString(ARG_CONFERENCE_ID, conferenceId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is guarded because onResume registers as well, and EventBus throws if the
        // same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // With an id the conference is fetched; with arguments but no id, mConference keeps its
        // field default of null, as in the no-arguments branch.
        if (this.getArguments() != null) {
            String confID = this.getArguments().getString(ARG_CONFERENCE_ID);
            if (confID != null) {
                mConference = Conferences.getReservedConference(confID);
            }
        } else {
            mConference = null;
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
    public void onPause(){
        // Unregistering here means results posted while the fragment is paused never reach
        // onEvent.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reserve_conference, container, false);
        initializeView(rootView);
        return rootView;
    }

    private void initializeView(View rootView) {
        conferenceMessage = rootView.findViewById(R.id.conferenceMessage);
        addContact = rootView.findViewById(R.id.btnContacts);
        reserveConference = rootView.findViewById(R.id.btnreserveConference);
        chkEmail = rootView.findViewById(R.id.chkEmail);
        chkSMS = rootView.findViewById(R.id.chkSMS);
        conferenceId = rootView.findViewById(R.id.conferenceId);
        startDate = rootView.findViewById(R.id.conferenceStartDate);
        endDate = rootView.findViewById(R.id.conferenceEndDate);
        // Existing conference: the date views are disabled, so the click listeners set below never
        // fire and the picker cannot open. The end shown is the scheduled time plus the stored
        // duration, combined by DateUtil.dateAdd.
        if(mConference != null) {
            conferenceId.setVisibility(View.VISIBLE);
            startDate.setEnabled(false);
            endDate.setEnabled(false);
            startDate.setClickable(false);
            endDate.setClickable(false);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
            String scheduled = dateFormatter.format(mConference.getScheduled());
            String scheduledEnd = dateFormatter.format(DateUtil.dateAdd(mConference.getScheduled(), mConference.getDuration()));

            String confValue = getString(R.string.conference_pin) + mConference.getPinCode();
            conferenceId.setText(confValue);
            startDate.setText(scheduled);
            endDate.setText(scheduledEnd);
        }
        addContact.setOnClickListener(this);
        reserveConference.setOnClickListener(this);
        startDate.setOnClickListener(this);
        endDate.setOnClickListener(this);
    }

    /**
     * A new adapter is built on each call instead of notifying the old one, so the whole list is
     * redrawn after every added participant.
     */
    private void loadParticipants() {
        setListAdapter(new ConferenceParticipantsAdapter(getActivity(), participants));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The adapter is set here rather than in onCreate because ListFragment needs its view
        // created before it can show a list.
        loadParticipants();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog returns name, number and email as extras; a missing key becomes an empty
        // string, and each OK result appends one participant and redraws the list.
        if (requestCode == LIST_ENTRY_FRAGMENT) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                String name = extras.getString("name_value", "");
                String number = extras.getString("number_value", "");
                String email = extras.getString("email_value", "");
                Log.d(TAG, name + ": " + number + " , " + email);
                participants.add(new Participant(name, number, email));
                loadParticipants();
            }
        }

    }

    @Subscribe
    public void onEvent(MessageEvent response) {
        int event = response.getEvent();
        Log.d(TAG, "onTaskCompleted(" + event + ")");
        // Nothing happens if the fragment is detached; codes 702, 703, 704 and 705 all close the
        // host activity, and every other code is only logged.
        if (getActivity() != null) {
            if (event == 702) {
                getActivity().finish();
            } else if (event == 705) {

                getActivity().finish();
            } else if (event == 703) {

                getActivity().finish();
            } else if (event == 704) {

                getActivity().finish();
            }
        }
    }

    /**
     * Setting this fragment as target with LIST_ENTRY_FRAGMENT routes the dialog's result to
     * onActivityResult; the contacts button opens it with empty fields and position -1.
     */
    public void createNumberDialog(String name, String number, String email, int position) {
        FragmentManager fragmentManager = getFragmentManager();
        DialogFragment editWhite = SetContactDialog.newInstance(name, number, email, position);
        editWhite.setTargetFragment(this, LIST_ENTRY_FRAGMENT);
        editWhite.show(fragmentManager, "set_white_list_entry_dialog");
    }

    /**
     * A new dialog is built on every open, replacing the picker and button fields; the pickers
     * start at the time already shown in the field being edited.
     */
    public void createDateAndTimePicker() {

        Calendar current = Calendar.getInstance();


        dialog = new Dialog(getActivity(), R.style.DialogTheme);
        dialog.setContentView(R.layout.date_and_time_dialog);
        if(startSelected){
            dialog.setTitle(getString(R.string.conference_start));
        }else{
            dialog.setTitle(getString(R.string.conference_end));
        }

        timePicker = dialog.findViewById(R.id.dpTime);
        datePicker = dialog.findViewById(R.id.dpDate);

        btnSave = dialog.findViewById(R.id.btnSave);
        btnCancel = dialog.findViewById(R.id.btnCancel);
        btnDate = dialog.findViewById(R.id.btnDate);
        btnTime = dialog.findViewById(R.id.btnTime);

        // If that text cannot be parsed, for example when it is empty, the exception is only
        // printed and the calendar keeps the current time, so the pickers open at "now".
        try{
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
            if(startSelected) {
                current.setTime(format.parse(startDate.getText().toString()));
            }else{
                current.setTime(format.parse(endDate.getText().toString()));
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        int currentMinute = current.get(Calendar.MINUTE);
        int currentHour = current.get(Calendar.HOUR_OF_DAY);
        int currentYear = current.get(Calendar.YEAR);
        int currentMonth = current.get(Calendar.MONTH);
        int currentDay = current.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is 0-based, as DatePicker expects, so the month needs no shift here.
        datePicker.init(currentYear, currentMonth, currentDay, null);


        // set current time into timepicker
        if (getResources().getBoolean(R.bool.short_time)) {
            timePicker.setIs24HourView(true);
        } else {
            timePicker.setIs24HourView(false);
        }

        timePicker.setCurrentHour(currentHour);
        timePicker.setCurrentMinute(currentMinute);
        // The fragment handles these dialog buttons in the same onClick as its own views, telling
        // them apart by view id.
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnDate.setOnClickListener(this);
        btnTime.setOnClickListener(this);

        dialog.show();

        // Only the width is overridden, after copying the current window attributes, so the shown
        // dialog spans the screen width and keeps its other settings.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btnreserveConference){
            try {
                Date start, end;
                SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
                // New conference: the times are parsed from the text views, and a parse failure
                // goes to the catch below, which shows the error snackbar and sends no request.
                // The owner number is the stored "full_number" preference, or empty when unset.
                if(mConference == null) {
                    start = dateFormatter.parse(startDate.getText().toString());
                    end = dateFormatter.parse(endDate.getText().toString());

                    // Duration is in minutes, the unit the conference is read back in: 10:00 to
                    // 10:30 gives 30.
                    int duration = DateUtil.dateDiff(end, start);

                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    Conference conference = new Conference("-1", 0, sharedPref.getString("full_number", ""), start, duration);
                    Conferences action = new Conferences(conference, participants, conferenceMessage.getText().toString(),
                            chkSMS.isChecked(), chkEmail.isChecked(), getActivity());
                    // The request result arrives later through EventBus in onEvent, which closes
                    // the activity.
                    action.execute(701);
                }else{
                    // Existing conference: it is sent as loaded, and the displayed start and end
                    // are not read.
                    Conferences action = new Conferences(mConference, participants, conferenceMessage.getText().toString(),
                            chkSMS.isChecked(), chkEmail.isChecked(), getActivity());
                    action.execute(701);
                }
            }catch(Exception e) {
                e.printStackTrace();
                if(getView() != null){
                    Snackbar.make(getView(), getString(R.string.error_message), Snackbar.LENGTH_LONG).show();
                }
            }
        }else{
            if(id == R.id.btnContacts) {
                createNumberDialog("", "", "", -1);
            }else if(id == R.id.conferenceStartDate) {
                startSelected = true;
                createDateAndTimePicker();
            }else if(id == R.id.conferenceEndDate) {
                startSelected = false;
                createDateAndTimePicker();

            } else if(id == R.id.btnSave) {
                // Start and end are parsed only when not empty; a parse failure yields null after
                // showing the illegal-time snackbar, so each must be null-checked below.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
                Date startDateObject = null;
                Date endDateObject = null;
                if(!startDate.getText().toString().equals("")){
                    startDateObject = parseLocalTimezoneDate(dateFormatter, startDate.getText().toString());
                }
                if(!endDate.getText().toString().equals("")){
                    endDateObject = parseLocalTimezoneDate(dateFormatter, endDate.getText().toString());
                }

                // The picker values are rebuilt as text in the field format and parsed with the
                // same formatter, so picked and displayed times are compared at the same minute
                // precision.
                Date date = parseLocalTimezoneDate(dateFormatter, getTimeFromDateTimePicker());

                // A null picked date changes neither field, but the dialog is still dismissed
                // below.
                if(date != null) {
                    Date currentDate = new Date();
                    if(startSelected) {
                        // The picked start date is before "now" and therefore it becomes impossible to pick. Avoid picking such a date
                        if (date.getTime() < currentDate.getTime()) {
                            illegalConferenceTimeMessage();
                            // Returning before dismiss keeps the dialog open, so the user can pick
                            // again.
                            return;
                        }else if(endDateObject != null && date.getTime() > endDateObject.getTime() - MINIMUM_CONFERENCE_LENGTH){
                            // Moving the start date of the conference to a point past the end date of the conceference, thus we add a conference duration to the date
                            endDate.setText(dateFormatter.format(addMinimumConferenceLength(date)));
                        }

                        // The start is written in every case that reaches here, after any end
                        // adjustment above.
                        startDate.setText(dateFormatter.format(date));

                    }else{
                        // If the conference start date is set before "now" start date is changed to "now"
                        if(startDateObject != null && startDateObject.getTime() < currentDate.getTime()){
                            startDate.setText(dateFormatter.format(currentDate));
                            startDateObject = currentDate;
                        }

                        // Check if end date is closer than LENGTH_OF_CONFERENCE
                        if(startDateObject != null && date.getTime() < startDateObject.getTime() + MINIMUM_CONFERENCE_LENGTH){
                            // Example with now at 10:00 and start 10:00: a picked end of 10:20 is
                            // before 10:30, so start becomes 10:00, end 10:30 and the dialog stays
                            // open. With start 11:00 and a picked end of 11:10, the end is after
                            // 10:30, so the start moves back to 10:40.
                            if(date.getTime() <= currentDate.getTime() + MINIMUM_CONFERENCE_LENGTH) {
                                // End date is within LENGTH_OF_CONFERENCE from "now", we need to set the start date as "now"
                                startDate.setText(dateFormatter.format(currentDate));
                                // Set the end date as current date + LENGTH_OF_CONFERENCE
                                endDate.setText(dateFormatter.format(addMinimumConferenceLength(currentDate)));
                                illegalConferenceTimeMessage();
                                return;
                            }
                            // The start is pulled back to 30 minutes before the chosen end, so the
                            // 30-minute minimum holds without moving the end.
                            startDate.setText(dateFormatter.format(subtractMinimumConferenceLength(date)));
                            endDate.setText(dateFormatter.format(date));
                        }else{
                            // Reached when the end is at least 30 minutes after the start, or when
                            // no start is set.
                            endDate.setText(dateFormatter.format(date));
                        }
                    }
                }

                // Every save path that did not return above closes the dialog.
                dialog.dismiss();
            } else if(id == R.id.btnCancel) {
                dialog.dismiss();
            }else if(id == R.id.btnDate) {
                // Both pickers share one dialog; these two buttons only swap which one is visible.
                timePicker.setVisibility(View.GONE);
                datePicker.setVisibility(View.VISIBLE);
            }else if(id == R.id.btnTime) {
                timePicker.setVisibility(View.VISIBLE);
                datePicker.setVisibility(View.GONE);
            }

        }
    }
    /**
     * Calendar arithmetic rolls over hour and day boundaries: 23:45 becomes 00:15 on the next day.
     */
    private Date addMinimumConferenceLength(Date currentDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        c.add(Calendar.MINUTE, MINIMUM_CONFERENCE_LENGTH_IN_MINUTES);
        return c.getTime();
    }

    private Date subtractMinimumConferenceLength(Date currentDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        c.add(Calendar.MINUTE, -MINIMUM_CONFERENCE_LENGTH_IN_MINUTES);
        return c.getTime();
    }


    /**
     * DatePicker months are 0-based, hence the +1. Day and month are not padded, which the "dd-MM"
     * parse still accepts because of the separators; day 5, month index 2 and 9:05 give text
     * starting "5-3-" and ending " 09:05".
     */
    private String getTimeFromDateTimePicker(){
        return datePicker.getDayOfMonth() +
                "-" + (datePicker.getMonth() + 1) +
                "-" + datePicker.getYear() +
                " " + pad(timePicker.getCurrentHour()) +
                ":" + pad(timePicker.getCurrentMinute());
    }
    /**
     * Used for hours and minutes only: 7 becomes "07" and 12 stays "12".
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * No snackbar is shown once the view is gone; the caller still returns as usual.
     */
    private void illegalConferenceTimeMessage(){
        if(getView() != null) {
            Snackbar.make(getView(), getString(R.string.setting_up_conference_illegal_time), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * No time zone is set on the formatters here, so text is read in the device's default zone,
     * the same one new Date() is compared in. It returns null on failure.
     */
    private Date parseLocalTimezoneDate(SimpleDateFormat dateFormatter, String dateAsString) {
        try{
            return dateFormatter.parse(dateAsString);
        }catch (ParseException ex) {
            ex.printStackTrace();
            Log.d(TAG, ex.toString());
            if(getView() != null) {
                Snackbar.make(getView(), getString(R.string.setting_up_conference_illegal_time), Snackbar.LENGTH_LONG).show();
            }
        }
        return null;
    }
}
