/*
 * Dialog that lets the user pick a duration in minutes, either from preset radio buttons or from
 * day, hour and minute pickers. The chosen value goes straight to the target fragment's
 * onActivityResult as the "absence_duration" extra with RESULT_OK, and then the dialog closes. A
 * radio group switches between the preset section and the picker section. The reason text passed
 * in is shown as the title.
 */
package mobileclient.talviro.com.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.util.DateUtil;

public class SelectDurationDialog extends DialogFragment implements Button.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_REASON = "reason";
    private static final String ARG_REASON_ID = "reasonId";
    TextView reasonValue;
    LinearLayout viewDurations, viewOtherDurations;
    RadioGroup durationOptions;
    RadioButton radioUseOtherDuration, radioUseSelectedDuration;
    RadioButton opt30Min, opt60Min, opt90Min, opt120Min, opt180Min, opt240Min, optDayEnd, opt1Week, opt2Weeks;
    Button btnSetOtherDuration;
    NumberPicker days, hours, minutes;

    private String mReason;
    private int mReasonId;

    /**
     * param1 is the reason id and param2 the reason text shown as the title.
     */
    public static SelectDurationDialog newInstance(int param1, String param2) {
        SelectDurationDialog fragment = new SelectDurationDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_REASON_ID, param1);
        args.putString(ARG_REASON, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Commits the add transaction directly, and records any exception to Crashlytics instead of
     * crashing. One such case is committing after the host's state was saved.
     */
    @Override
    public void show(FragmentManager manager, String tag) {

        try {
            FragmentTransaction localFragmentTransaction = manager.beginTransaction();
            localFragmentTransaction.add(this, tag);
            localFragmentTransaction.commit();
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mReason = getArguments().getString(ARG_REASON);
            mReasonId = getArguments().getInt(ARG_REASON_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_duration_dialog, container, false);

        initializeView(view);

        // Request a window without the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stretch the dialog window to full width
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private void initializeView(View view){
        reasonValue = (TextView) view.findViewById(R.id.configTitle);
        reasonValue.setText(mReason);

        viewDurations = (LinearLayout) view.findViewById(R.id.viewDurations);
        viewOtherDurations = (LinearLayout) view.findViewById(R.id.viewOtherDurations);
        // The dialog opens in preset mode; the pickers appear only after the other-duration radio
        // is checked.
        viewOtherDurations.setVisibility(View.GONE);

        durationOptions = (RadioGroup) view.findViewById(R.id.durationOptions);
        radioUseOtherDuration = (RadioButton) view.findViewById(R.id.radioUseOtherDuration);
        radioUseSelectedDuration = (RadioButton) view.findViewById(R.id.radioUseSelectedDuration);
        durationOptions.setOnCheckedChangeListener(this);

        opt30Min = (RadioButton) view.findViewById(R.id.min30);
        opt60Min = (RadioButton) view.findViewById(R.id.min60);
        opt90Min = (RadioButton) view.findViewById(R.id.min90);
        opt120Min = (RadioButton) view.findViewById(R.id.min120);
        opt180Min = (RadioButton) view.findViewById(R.id.min180);
        opt240Min = (RadioButton) view.findViewById(R.id.min240);
        optDayEnd = (RadioButton) view.findViewById(R.id.dayEnd);
        opt1Week = (RadioButton) view.findViewById(R.id.week1);
        opt2Weeks = (RadioButton) view.findViewById(R.id.week2);

        // Presets use click listeners, not the group listener, so one tap returns the value at
        // once without a confirm step.
        opt30Min.setOnClickListener(this);
        opt60Min.setOnClickListener(this);
        opt90Min.setOnClickListener(this);
        opt120Min.setOnClickListener(this);
        opt180Min.setOnClickListener(this);
        opt240Min.setOnClickListener(this);
        optDayEnd.setOnClickListener(this);
        opt1Week.setOnClickListener(this);
        opt2Weeks.setOnClickListener(this);

        days = (NumberPicker) view.findViewById(R.id.daysPicker);
        // Upper bounds are 365 days, 24 hours and 60 minutes, so the largest custom value is
        // 365*1440 + 24*60 + 60 = 527100 minutes. Ranges overlap: 0d 24h 0m and 1d 0h 0m both give
        // 1440.
        days.setMinValue(0);
        days.setMaxValue(365);

        hours = (NumberPicker) view.findViewById(R.id.hoursPicker);
        hours.setMinValue(0);
        hours.setMaxValue(24);

        minutes = (NumberPicker) view.findViewById(R.id.minutesPicker);
        minutes.setMinValue(0);
        minutes.setMaxValue(60);

        btnSetOtherDuration = (Button) view.findViewById(R.id.btnSetOtherDuration);
        btnSetOtherDuration.setOnClickListener(this);

    }

    /**
     * Requires the caller to have set a target fragment. dismissAllowingStateLoss avoids an
     * exception if the host's state was already saved.
     */
    public void setDuration(int duration){
        Intent intent = new Intent().putExtra("absence_duration", duration);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.min30) {
            setDuration(30);
        } else if (id == R.id.min60) {
            setDuration(60);
        } else if (id == R.id.min90) {
            setDuration(90);
        } else if (id == R.id.min120) {
            setDuration(120);
        } else if (id == R.id.min180) {
            setDuration(180);
        } else if (id == R.id.min240) {
            setDuration(240);
        } else if (id == R.id.dayEnd) {
            // Unlike the other presets, this value is computed by DateUtil at click time rather
            // than fixed.
            setDuration(DateUtil.processDefaultDuration("00:00"));
        } else if (id == R.id.week1) {
            // One week is 7 * 1440 = 10080 minutes; two weeks is 14 * 1440 = 20160.
            setDuration(10080);
        } else if (id == R.id.week2) {
            setDuration(20160);
        } else if (id == R.id.btnSetOtherDuration) {
            // Converts the pickers to minutes. For example, 1 day, 2 hours and 30 minutes gives
            // 1440 + 120 + 30 = 1590.
            setDuration((days.getValue() * 1440) + (hours.getValue() * 60) + minutes.getValue());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Shows exactly one of the two sections; other ids change nothing.
        if (checkedId == R.id.radioUseSelectedDuration){
            viewDurations.setVisibility(View.VISIBLE);
            viewOtherDurations.setVisibility(View.GONE);
        } else if (checkedId == R.id.radioUseOtherDuration){
            viewDurations.setVisibility(View.GONE);
            viewOtherDurations.setVisibility(View.VISIBLE);
        }
    }
}
