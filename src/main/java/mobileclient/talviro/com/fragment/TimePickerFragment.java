package mobileclient.talviro.com.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;

/**
 * Wraps TimePickerDialog, preset from a "H:mm" argument, and forwards the chosen time to a
 * listener.
 */
public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {
    private static String TAG = "TimePickerFragment";
    private static final String ARG_TIME = "time";

    private String time;
    private OnTimeSetListener mListener;

    public static TimePickerFragment newInstance(String time) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TIME, time);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds this dialog through its own transaction; failures are reported to Crashlytics instead of thrown.
     */
    @Override
    public void show(FragmentManager fm, String tag) {
        try {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(this, tag);
            // commit throws if the manager's state is already saved. The catch below keeps that
            // from crashing the caller.
            transaction.commit();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Falls back to the current time if the argument is missing or unparsable. "08:30" gives 8
        // and 30. In "9:xx" the hour is already set to 9 before the minute fails, so only the
        // minute stays current.
        if(getArguments()!=null){
            try {
                time=getArguments().getString(ARG_TIME);
                String[] workHours=time.split(":");
                hour=Integer.parseInt(workHours[0]);
                minute=Integer.parseInt(workHours[1]);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        Log.d(TAG,"Time - "+hour+":"+minute);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The listener is set with setOnTimeSetListener; without one the chosen time is dropped. It
        // lives only in a field, so it is gone after onDetach or after recreation.
        if (mListener != null) {
            mListener.onTimeSet(hourOfDay,minute);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        mListener = listener;
    }

    public interface OnTimeSetListener {
        /**
         * Called with the hour and minute chosen in the picker.
         */
        void onTimeSet(int hour, int minute);
    }
}
