/*
 * Shows a seven-day grid of working hours and reports which day the user tapped. onCreateView
 * inflates the layout and binds four views per day, and every start, end and off label is routed
 * to onClick, which passes a day number from 1 (Monday) to 7 (Sunday) to the host activity.
 * onActivityCreated starts a WorkingHours request and fills the grid from
 * WorkingHours.getWorkingHours(). onEvent fills it again whenever one of four task codes arrives
 * over EventBus. The host activity must implement OnWorkingDaySelectedListener, and the views must
 * be bound before any load runs.
 */
package mobileclient.talviro.com.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.namevalue.ListEntry;
import mobileclient.talviro.com.request.WorkingHours;
import mobileclient.talviro.com.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WorkingWeekHoursFragment extends Fragment implements View.OnClickListener {
    private final String ARG_WORKING_HOURS = "WorkingHours";
    public static String TAG = "WorkingWeekHoursFragment";
    TextView sundayOff;
    LinearLayout sundayTimes;
    TextView sundayStart;
    TextView sundayEnd;
    TextView saturdayOff;
    LinearLayout saturdayTimes;
    TextView saturdayStart;
    TextView saturdayEnd;
    TextView fridayOff;
    LinearLayout fridayTimes;
    TextView fridayStart;
    TextView fridayEnd;
    TextView thursdayOff;
    LinearLayout thursdayTimes;
    TextView thursdayStart;
    TextView thursdayEnd;
    TextView wednesdayOff;
    LinearLayout wednesdayTimes;
    TextView wednesdayStart;
    TextView wednesdayEnd;
    TextView tuesdayOff;
    LinearLayout tuesdayTimes;
    TextView tuesdayStart;
    TextView tuesdayEnd;
    TextView mondayOff;
    LinearLayout mondayTimes;
    TextView mondayStart;
    TextView mondayEnd;
    /**
     * Host activity, set in onAttach; each click on a day's views forwards that day's number to
     * it.
     */
    OnWorkingDaySelectedListener mListener;

    public WorkingWeekHoursFragment() {
        // Required empty public constructor
    }

    @SuppressWarnings("unused")
    public static WorkingWeekHoursFragment newInstance() {
        return new WorkingWeekHoursFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so onCreate and onResume both
        // check first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        // Stops event delivery while the fragment is not in the foreground; onResume registers it
        // again.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; a failed cast is rethrown at attach
            // time with its own message.
            mListener = (OnWorkingDaySelectedListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Parent must implement OnCurrentAbsenceChangedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_working_hours, container, false);
        // Binding here means the day views exist before onActivityCreated loads data into them.
        initializeView(view);
        return view;
    }

    private void initializeView(View view) {
        sundayOff = view.findViewById(R.id.sundayOff);
        sundayTimes = view.findViewById(R.id.sundayTimes);
        sundayStart = view.findViewById(R.id.sundayStart);
        sundayEnd = view.findViewById(R.id.sundayEnd);
        saturdayOff = view.findViewById(R.id.saturdayOff);
        saturdayTimes = view.findViewById(R.id.saturdayTimes);
        saturdayStart = view.findViewById(R.id.saturdayStart);
        saturdayEnd = view.findViewById(R.id.saturdayEnd);
        fridayOff = view.findViewById(R.id.fridayOff);
        fridayTimes = view.findViewById(R.id.fridayTimes);
        fridayStart = view.findViewById(R.id.fridayStart);
        fridayEnd = view.findViewById(R.id.fridayEnd);
        thursdayOff = view.findViewById(R.id.thursdayOff);
        thursdayTimes = view.findViewById(R.id.thursdayTimes);
        thursdayStart = view.findViewById(R.id.thursdayStart);
        thursdayEnd = view.findViewById(R.id.thursdayEnd);
        wednesdayOff = view.findViewById(R.id.wednesdayOff);
        wednesdayTimes = view.findViewById(R.id.wednesdayTimes);
        wednesdayStart = view.findViewById(R.id.wednesdayStart);
        wednesdayEnd = view.findViewById(R.id.wednesdayEnd);
        tuesdayOff = view.findViewById(R.id.tuesdayOff);
        tuesdayTimes = view.findViewById(R.id.tuesdayTimes);
        tuesdayStart = view.findViewById(R.id.tuesdayStart);
        tuesdayEnd = view.findViewById(R.id.tuesdayEnd);
        mondayOff = view.findViewById(R.id.mondayOff);
        mondayTimes = view.findViewById(R.id.mondayTimes);
        mondayStart = view.findViewById(R.id.mondayStart);
        mondayEnd = view.findViewById(R.id.mondayEnd);
        
        // All three views of a day share this fragment as their listener; onClick tells them apart
        // by view id.
        sundayStart.setOnClickListener(this);
        sundayEnd.setOnClickListener(this);
        sundayOff.setOnClickListener(this);
        saturdayStart.setOnClickListener(this);
        saturdayEnd.setOnClickListener(this);
        saturdayOff.setOnClickListener(this);
        fridayStart.setOnClickListener(this);
        fridayEnd.setOnClickListener(this);
        fridayOff.setOnClickListener(this);
        thursdayStart.setOnClickListener(this);
        thursdayEnd.setOnClickListener(this);
        thursdayOff.setOnClickListener(this);
        wednesdayStart.setOnClickListener(this);
        wednesdayEnd.setOnClickListener(this);
        wednesdayOff.setOnClickListener(this);
        tuesdayStart.setOnClickListener(this);
        tuesdayEnd.setOnClickListener(this);
        tuesdayOff.setOnClickListener(this);
        mondayStart.setOnClickListener(this);
        mondayEnd.setOnClickListener(this);
        mondayOff.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts a WorkingHours request with a fixed code, then fills the grid at once from
        // whatever WorkingHours.getWorkingHours() holds at that moment; later refreshes come
        // through onEvent.
        new WorkingHours(null, getActivity()).execute(554);
        loadWorkingHours();
    }

    /**
     * Each entry value is a comma-separated record of day number, start hour, start minute and
     * duration; a value beginning "3,8,30" fills Wednesday with a start of 08:30. Day numbers
     * outside 1 to 7 fall through the switch and are ignored. If two entries share a day, the
     * later one wins because each call overwrites that day's views. Days with no entry keep
     * whatever the layout or an earlier load set.
     */
    private void loadWorkingHours() {
        for (ListEntry hours : WorkingHours.getWorkingHours()) {
            String values[] = hours.getValue().split(",");
            switch (values[0]) {
                case "1":
                    loadDayWorkHours(mondayStart, mondayEnd, mondayOff, mondayTimes, values);
                    break;
                case "2":
                    loadDayWorkHours(tuesdayStart, tuesdayEnd, tuesdayOff, tuesdayTimes, values);
                    break;
                case "3":
                    loadDayWorkHours(wednesdayStart, wednesdayEnd, wednesdayOff, wednesdayTimes, values);
                    break;
                case "4":
                    loadDayWorkHours(thursdayStart, thursdayEnd, thursdayOff, thursdayTimes, values);
                    break;
                case "5":
                    loadDayWorkHours(fridayStart, fridayEnd, fridayOff, fridayTimes, values);
                    break;
                case "6":
                    loadDayWorkHours(saturdayStart, saturdayEnd, saturdayOff, saturdayTimes, values);
                    break;
                case "7":
                    loadDayWorkHours(sundayStart, sundayEnd, sundayOff, sundayTimes, values);
                    break;

            }
        }
    }

    /**
     * Shows either the off label or the start and end pair for one day, never both. Expects at
     * least four fields, with numbers in fields 1 to 3; a non-numeric field throws
     * NumberFormatException, which nothing here catches.
     */
    private void loadDayWorkHours(TextView start, TextView end, TextView isOff, LinearLayout times, String values[]) {
        // values[3] holds the working duration; zero marks a day off
        if (Integer.parseInt(values[3]) == 0) {
            isOff.setVisibility(View.VISIBLE);
            times.setVisibility(View.GONE);
        } else {
            isOff.setVisibility(View.GONE);
            times.setVisibility(View.VISIBLE);
            SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // Pads one-digit parts so both labels read alike and f can parse them: hour "8" and
            // minute "5" become "08:05".
            String hh = values[1].length() < 2 ? "0" + values[1] : values[1];
            String mm = values[2].length() < 2 ? "0" + values[2] : values[2];
            String begin = hh + ":" + mm;
            start.setText(begin);
            try {
                // The end time is begin shifted by values[3] through DateUtil.dateAdd and
                // formatted with the same HH:mm pattern, so only the time of day is kept.
                Date result = DateUtil.dateAdd(f.parse(begin), Integer.parseInt(values[3]));
                String value = f.format(result);
                // A span that ends exactly at midnight wraps to 00:00; it is shown as 24:00 so the
                // end does not read as earlier than the start.
                end.setText(value.equals("00:00") ? "24:00" : value);
            } catch (ParseException e) {
                // On a parse failure the end label keeps its previous text, while the start label
                // has already been updated.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Day numbers here match the values[0] codes read in loadWorkingHours, 1 for Monday
        // through 7 for Sunday; any other id does nothing.
        int id = view.getId();
        if (id == R.id.mondayStart || id == R.id.mondayEnd || id == R.id.mondayOff) {
            mListener.onWorkingDaySelected(1);
        } else if (id == R.id.tuesdayStart || id == R.id.tuesdayEnd || id == R.id.tuesdayOff) {
            mListener.onWorkingDaySelected(2);
        } else if (id == R.id.wednesdayStart || id == R.id.wednesdayEnd || id == R.id.wednesdayOff) {
            mListener.onWorkingDaySelected(3);
        } else if (id == R.id.thursdayStart || id == R.id.thursdayEnd || id == R.id.thursdayOff) {
            mListener.onWorkingDaySelected(4);
        } else if (id == R.id.fridayStart || id == R.id.fridayEnd || id == R.id.fridayOff) {
            mListener.onWorkingDaySelected(5);
        } else if (id == R.id.saturdayStart || id == R.id.saturdayEnd || id == R.id.saturdayOff) {
            mListener.onWorkingDaySelected(6);
        } else if (id == R.id.sundayStart || id == R.id.sundayEnd || id == R.id.sundayOff) {
            mListener.onWorkingDaySelected(7);
        }

    }

    /**
     * Implemented by the host activity to react when a day row is tapped; day runs from 1 (Monday)
     * to 7 (Sunday).
     */
    public interface OnWorkingDaySelectedListener {
        void onWorkingDaySelected(int day);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");
        int taskCode = event.getEvent();
        // Reloads only for these task codes, and only while attached, since the day views belong
        // to this fragment. Other codes are logged and ignored.
        if (getActivity() != null && (taskCode == 556 || taskCode == 0 || taskCode == 1 || taskCode == 586))
            loadWorkingHours();
    }
}
