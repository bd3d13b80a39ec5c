/*
 * Edits the default duration of the one absence reason whose id comes in the fragment arguments.
 * onActivityCreated may request fresh reasons, then fills the screen from the values
 * AbsenceReasons holds now. The radio group and the preset and "other" buttons all save through
 * setDuration, which changes the cached reason and sends it. The screen does not redraw itself
 * after a save; it is refilled only when a matching MessageEvent arrives while the fragment is
 * registered on the EventBus, from onCreate or onResume until onPause.
 */
package mobileclient.talviro.com.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Date;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.absence.AbsenceReason;
import mobileclient.talviro.com.request.AbsenceReasons;
import mobileclient.talviro.com.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Edits the default absence duration of one absence reason, stored as a string of minutes or
 * "00:00".
 */
public class AbsenceDurationSettingFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private static String TAG = "AbsenceDurationSettingFragment";
	/**
	 * Bundle key that newInstance writes and onCreate reads back.
	 */
	private static final String ARG_REASON_ID = "reasonId";

	TextView configTitle;
	LinearLayout viewDurations, viewOtherDurations;
	RadioGroup durationOptions;
	RadioButton radioAlwaysSelectDuration, radioUseSelectedDuration, radioUseOtherDuration,
		opt30Min, opt60Min, opt90Min, opt120Min, opt180Min, opt240Min, optDayEnd, opt1Week, opt2Weeks;
	NumberPicker days, hours, minutes;
	Button btnSetOtherDuration;

	/**
	 * Only the id is kept. Load and save both look the reason up again in AbsenceReasons, so they
	 * always act on the current cached object.
	 */
	private int mReasonId;

	/**
	 * The id travels in the arguments Bundle, so it is still there when the system recreates the
	 * fragment.
	 */
	public static AbsenceDurationSettingFragment newInstance(int reasonId) {
		AbsenceDurationSettingFragment fragment = new AbsenceDurationSettingFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_REASON_ID, reasonId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The guard is needed because onResume runs this same check. onPause unregisters, and the
		// next onResume registers again without registering twice.
		if (!EventBus.getDefault().isRegistered(AbsenceDurationSettingFragment.this)) {
			EventBus.getDefault().register(AbsenceDurationSettingFragment.this);
		}
		if (getArguments() != null) {
			// Without arguments mReasonId stays 0.
			mReasonId = getArguments().getInt(ARG_REASON_ID);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!EventBus.getDefault().isRegistered(AbsenceDurationSettingFragment.this)) {
			EventBus.getDefault().register(AbsenceDurationSettingFragment.this);
		}
	}

	@Override
	public void onPause() {
		// While paused the fragment is unregistered, so it receives no events and does not reload.
		// onResume registers again but does not reload on its own.
		EventBus.getDefault().unregister(AbsenceDurationSettingFragment.this);
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_absence_duration_setting, container, false);
		initializeView(view);
		return view;
	}

	private void initializeView(View view) {

		configTitle = view.findViewById(R.id.configTitle);
		viewDurations = view.findViewById(R.id.viewDurations);
		viewOtherDurations = view.findViewById(R.id.viewOtherDurations);

		durationOptions = view.findViewById(R.id.durationOptions);
		radioAlwaysSelectDuration = view.findViewById(R.id.radioAlwaysSelectDuration);
		radioUseSelectedDuration = view.findViewById(R.id.radioUseSelectedDuration);
		radioUseOtherDuration = view.findViewById(R.id.radioUseOtherDuration);

		// Only the group's checked change saves. The nine preset buttons save through onClick
		// instead.
		durationOptions.setOnCheckedChangeListener(this);

		opt30Min = view.findViewById(R.id.min30);
		opt60Min = view.findViewById(R.id.min60);
		opt90Min = view.findViewById(R.id.min90);
		opt120Min = view.findViewById(R.id.min120);
		opt180Min = view.findViewById(R.id.min180);
		opt240Min = view.findViewById(R.id.min240);
		optDayEnd = view.findViewById(R.id.dayEnd);
		opt1Week = view.findViewById(R.id.week1);
		opt2Weeks = view.findViewById(R.id.week2);

		opt30Min.setOnClickListener(this);
		opt60Min.setOnClickListener(this);
		opt90Min.setOnClickListener(this);
		opt120Min.setOnClickListener(this);
		opt180Min.setOnClickListener(this);
		opt240Min.setOnClickListener(this);
		optDayEnd.setOnClickListener(this);
		opt1Week.setOnClickListener(this);
		opt2Weeks.setOnClickListener(this);

		days = view.findViewById(R.id.daysPicker);
		days.setMinValue(0);
		days.setMaxValue(365);

		// The ranges include 24 and 60, so the picker sum can express a day as 24 hours or an hour
		// as 60 minutes. Loading splits the value with % 24 and % 60, so it never sets those top
		// values.
		hours = view.findViewById(R.id.hoursPicker);
		hours.setMinValue(0);
		hours.setMaxValue(24);

		minutes = view.findViewById(R.id.minutesPicker);
		minutes.setMinValue(0);
		minutes.setMaxValue(60);

		btnSetOtherDuration = view.findViewById(R.id.btnSetOtherDuration);
		btnSetOtherDuration.setOnClickListener(this);
	}

	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//Update after 5 minutes
		Date now = new Date();
		// 300000 ms is five minutes. LAST_UPDATED is static, so the limit holds across instances,
		// and it is stamped when the request is sent.
		if(now.getTime() - AbsenceReasons.LAST_UPDATED > 300000) {
			new AbsenceReasons(null, getActivity())
					.execute(218);

			// Stamping happens whether or not the request later succeeds.
			AbsenceReasons.LAST_UPDATED = now.getTime();
		}
		// The screen is filled at once from the cached values, which may be older than the reply
		// to request 218. onEvent refills it once that reply's event arrives.
		loadAbsenceDurationSettings();
	}

	private void loadAbsenceDurationSettings() {

		// Without detaching, checking radioUseSelectedDuration here would call setDuration("30")
		// and overwrite the stored value. Preset buttons use click listeners, so setChecked on
		// them sends nothing.
		durationOptions.setOnCheckedChangeListener(null);
		// A reload starts from nothing checked and all pickers at zero.
		durationOptions.clearCheck();
		invalidateAllDurations();
		viewOtherDurations.setVisibility(View.GONE);
		viewDurations.setVisibility(View.GONE);

		// Each load fetches the reason again, so a save that changed the cached object is visible
		// even before the server answers.
		AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(mReasonId);
		// With no reason found, every option stays unchecked and both panels stay hidden.
		if(absenceReason != null) {
			// The title shows the reason's value after the standard duration label.
			configTitle.setText(getString(R.string.standard_duration)+" - "+absenceReason.getValue());

			if(absenceReason.getDefaultDuration() != null) {
				// Only these exact strings match a preset; "00:00" is day end. Any other value
				// matches no preset and is shown as "other" below.
				switch (absenceReason.getDefaultDuration()) {
					case "30":
						radioUseSelectedDuration.setChecked(true);
						viewDurations.setVisibility(View.VISIBLE);
						opt30Min.setChecked(true);
						break;
					case "60":
						radioUseSelectedDuration.setChecked(true);
						viewDurations.setVisibility(View.VISIBLE);
						opt60Min.setChecked(true);
						break;
					case "90":
						radioUseSelectedDuration.setChecked(true);
						viewDurations.setVisibility(View.VISIBLE);
						opt90Min.setChecked(true);
						break;
					case "120":
						radioUseSelectedDuration.setChecked(true);
						viewDurations.setVisibility(View.VISIBLE);
						opt120Min.setChecked(true);
						break;
					case "180":
						radioUseSelectedDuration.setChecked(true);
						viewDurations.setVisibility(View.VISIBLE);
						opt180Min.setChecked(true);
						break;
					case "240":
						radioUseSelectedDuration.setChecked(true);
						viewDurations.setVisibility(View.VISIBLE);
						opt240Min.setChecked(true);
						break;
					case "00:00":
						radioUseSelectedDuration.setChecked(true);
						viewDurations.setVisibility(View.VISIBLE);
						optDayEnd.setChecked(true);
						break;
					case "10080":
						radioUseSelectedDuration.setChecked(true);
						viewDurations.setVisibility(View.VISIBLE);
						opt1Week.setChecked(true);
						break;
					case "20160":
						radioUseSelectedDuration.setChecked(true);
						viewDurations.setVisibility(View.VISIBLE);
						opt2Weeks.setChecked(true);
						break;
				}

				try {
					// If this throws, the pickers stay at zero and the check below is skipped. A
					// value that matches no preset then leaves all three radios unchecked.
					int value = DateUtil.processDefaultDuration(absenceReason.getDefaultDuration());
					// Splits minutes into pickers: 1500 gives 1 day, 1 hour, 0 minutes.
					days.setValue(value / 24 / 60);
					hours.setValue((value / 60) % 24);
					minutes.setValue(value % 60);

					// No preset matched, so the value belongs to the "other" panel.
					if (!radioUseSelectedDuration.isChecked()) {
						radioUseOtherDuration.setChecked(true);
						viewOtherDurations.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A null default means the duration is chosen each time.
				radioAlwaysSelectDuration.setChecked(true);
			}
		}

		// Reattached only after every programmatic check, so later changes come from the user.
		durationOptions.setOnCheckedChangeListener(this);
	}

	/**
	 * Resets only the presets and the pickers. The radio group's own check is cleared separately
	 * by the caller.
	 */
	private void invalidateAllDurations() {
		opt30Min.setChecked(false);
		opt60Min.setChecked(false);
		opt90Min.setChecked(false);
		opt120Min.setChecked(false);
		opt180Min.setChecked(false);
		opt240Min.setChecked(false);
		optDayEnd.setChecked(false);
		opt1Week.setChecked(false);
		opt2Weeks.setChecked(false);

		days.setValue(0);
		hours.setValue(0);
		minutes.setValue(0);
	}

	/**
	 * Changes the cached reason first and then sends it; null clears the default. Nothing happens
	 * for an unknown reason id.
	 */
	public void setDuration(String duration) {
		Log.d(TAG, "New default duration: " + duration);
		AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(mReasonId);
		if(absenceReason != null) {
			absenceReason.setDefaultDuration(duration);
			// The request receives the same object that was just changed. The screen refreshes
			// only when an event named in onEvent follows.
			new AbsenceReasons(absenceReason, getActivity())
					.execute(219);
		}
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnSetOtherDuration) {
			// Total minutes: 1 day, 2 hours, 30 minutes gives 1440 + 120 + 30 = 1590.
			int value = days.getValue() * 60 * 24 + hours.getValue() * 60 + minutes.getValue();
			// With all pickers at zero the value sent is "0". That matches no preset string, so a
			// reload shows it under "other".
			setDuration(Integer.toString(value));
		} else if (id == R.id.min30) {
			setDuration("30");
		} else if (id == R.id.min60) {
			setDuration("60");
		} else if (id == R.id.min90) {
			setDuration("90");
		} else if (id == R.id.min120) {
			setDuration("120");
		} else if (id == R.id.min180) {
			setDuration("180");
		} else if (id == R.id.min240) {
			setDuration("240");
		} else if (id == R.id.dayEnd) {
			// Day end is sent as the literal "00:00". Every other preset is a count of minutes.
			setDuration("00:00");
		} else if (id == R.id.week1) {
			// 10080 is 7 × 1440 minutes; 20160 is 14 × 1440.
			setDuration(Integer.toString(10080));
		} else if (id == R.id.week2) {
			setDuration(Integer.toString(20160));
		}
	}

	/**
	 * Runs only for user changes, because the load detaches this listener. Otherwise clearCheck
	 * and the programmatic checks would also save.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Log.d(TAG, "Check changed: " + group.toString() + "-" + checkedId);
		if(checkedId == R.id.radioAlwaysSelectDuration) {
			viewDurations.setVisibility(View.GONE);
			viewOtherDurations.setVisibility(View.GONE);
			// A null default is the case that makes the next load check radioAlwaysSelectDuration.
			setDuration(null);
		} else if(checkedId == R.id.radioUseSelectedDuration) {
			viewDurations.setVisibility(View.VISIBLE);
			viewOtherDurations.setVisibility(View.GONE);
			// Choosing presets saves 30 minutes at once. Choosing "other" saves nothing until
			// btnSetOtherDuration is pressed.
			setDuration("30");
		} else if(checkedId == R.id.radioUseOtherDuration) {
			// The pickers keep whatever the last load put in them, so an existing "other" value
			// can be edited and resent.
			viewDurations.setVisibility(View.GONE);
			viewOtherDurations.setVisibility(View.VISIBLE);
		}
	}

	@Subscribe
	public void onEvent(MessageEvent messageEvent) {
		Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");
		int event = messageEvent.getEvent();
		// getActivity is checked first because the reload calls getString, which needs the
		// fragment attached.
		if(getActivity() != null && (event == 201 ||
			event == 220 ||
			event == 0 ||
			event == 1 ||
			event == 205 ||
			event == 244)) {
			// A reload resets the whole screen from the cache. Any picker values not yet sent are
			// lost.
			loadAbsenceDurationSettings();
		}
	}
}
