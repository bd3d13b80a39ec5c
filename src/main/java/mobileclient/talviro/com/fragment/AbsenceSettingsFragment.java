/*
 * Shows and edits the settings of one absence reason, chosen by the id given to newInstance.
 * Values are read from the shared AbsenceReasons cache into the switches, the checkbox and the
 * display-number text. Each user change writes into that same cached AbsenceReason object and then
 * starts an AbsenceReasons request with task code 219 that carries it. While resumed the fragment
 * listens on the default EventBus and refills the widgets when certain task codes arrive. Taps on
 * the duration and pattern rows go to the host activity, and number picking goes through
 * ListDialogFragment.
 */
package mobileclient.talviro.com.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.absence.AbsenceReason;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.request.AbsenceReasons;
import mobileclient.talviro.com.request.Configurations;
import mobileclient.talviro.com.util.NumberUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AbsenceSettingsFragment extends Fragment implements View.OnClickListener, ListDialogFragment.OnNumberSelectedListener,
        CompoundButton.OnCheckedChangeListener {
    private static String TAG = AbsenceSettingsFragment.class.getSimpleName();

    /**
     * Bundle key that newInstance writes and onCreate reads, so the id survives when the framework
     * recreates the fragment through the empty constructor.
     */
    private static final String ARG_REASON_ID = "reasonId";

    TextView configTitle, displayNumber;
    SimpleDateFormat sdfDate, sdfTime;

    CheckBox chkAlternativeDisplayNumber;
    SwitchCompat chkPlayReason, chkPlayEndTime, chkTempLogout;
    LinearLayout patternSettings, durationSettings;

    /**
     * Key for every AbsenceReasons.getAbsenceReason lookup here; it stays 0 when the fragment was
     * created without arguments.
     */
    private int mReasonId;
    /**
     * Set in onAttach and cleared in onDetach; onClick checks it for null before use.
     */
    OnAbsenceSettingsSelectedListener mListener;

    /**
     * Both callbacks receive the cached reason for mReasonId, which is null when the cache has no
     * entry for that id.
     */
    public interface OnAbsenceSettingsSelectedListener {
        void onDurationSettingsSelected(AbsenceReason reason);

        void onActionSettingsSelected(AbsenceReason reason);
    }

    public static AbsenceSettingsFragment newInstance(int reasonId) {
        AbsenceSettingsFragment fragment = new AbsenceSettingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_REASON_ID, reasonId);
        fragment.setArguments(args);
        return fragment;
    }

    public AbsenceSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because onResume registers too, and EventBus throws if the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (getArguments() != null) {
            mReasonId = getArguments().getInt(ARG_REASON_ID);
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
        // While paused no MessageEvents reach this fragment; onResume registers it again.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_absence_settings, container, false);
        sdfDate = new SimpleDateFormat(getString(R.string.DATE_TIME_FORMAT), Locale.getDefault());
        sdfTime = new SimpleDateFormat(getString(R.string.TIME_FORMAT), Locale.getDefault());
        initializeView(view);
        return view;
    }

    private void initializeView(View view) {
        configTitle = (TextView) view.findViewById(R.id.configTitle);
        durationSettings = (LinearLayout) view.findViewById(R.id.durationSettings);
        patternSettings = (LinearLayout) view.findViewById(R.id.patternSettings);
        // The id is compared as a decimal string, so reason 5 hides the duration row only if the
        // array contains "5". onCreate has already set mReasonId by the time this runs.
        if (Arrays.asList(getResources().getStringArray(R.array.hidden_absence_reason_duration)).contains(Integer.toString(mReasonId))){
            durationSettings.setVisibility(View.GONE);
        }else{
            durationSettings.setVisibility(View.VISIBLE);
        }
        chkAlternativeDisplayNumber = (CheckBox) view.findViewById(R.id.chkAlternativeDisplayNumber);
        chkPlayReason = (SwitchCompat) view.findViewById(R.id.playReason);
        chkPlayEndTime = (SwitchCompat) view.findViewById(R.id.playEndTime);
        chkTempLogout = (SwitchCompat) view.findViewById(R.id.tempLogout);
        displayNumber = (TextView) view.findViewById(R.id.displayNumber);
        // The checkbox uses a click listener rather than a checked-change listener, so onClick
        // sees its state after the toggle. The three switches report through onCheckedChanged
        // instead.
        durationSettings.setOnClickListener(this);
        patternSettings.setOnClickListener(this);
        chkAlternativeDisplayNumber.setOnClickListener(this);
        chkPlayReason.setOnCheckedChangeListener(this);
        chkPlayEndTime.setOnCheckedChangeListener(this);
        chkTempLogout.setOnCheckedChangeListener(this);
        displayNumber.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //update absence reasons
        Date now = new Date();
        // LAST_UPDATED is a static, shared millisecond timestamp. Request 218 is only sent if more
        // than 300000 ms (five minutes) have passed. The stamp is taken when the request is
        // started, so another open within five minutes skips it.
        long elapsed = now.getTime() - AbsenceReasons.LAST_UPDATED;
        if (elapsed > 5 * 60 * 1000) {
            AbsenceReasons search = new AbsenceReasons(null, getActivity());
            search.execute(218);
            AbsenceReasons.LAST_UPDATED = now.getTime();
        }
        // load settings of the selected absence reason
        loadAbsenceSettings();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnAbsenceSettingsSelectedListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Parent must implement OnCurrentAbsenceChangedListener");
        }
    }

    /**
     * Copies the cached reason into the widgets. If the cache has no entry, the widgets keep their
     * current state.
     */
    private void loadAbsenceSettings() {

        // Switch listeners are detached so the setChecked calls below do not reach
        // onCheckedChanged and send 219 requests back. They are reattached at the end, even when
        // the reason is null.
        chkPlayReason.setOnCheckedChangeListener(null);
        chkPlayEndTime.setOnCheckedChangeListener(null);
        chkTempLogout.setOnCheckedChangeListener(null);

        AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(mReasonId);

        if (absenceReason != null) {
            configTitle.setText(getString(R.string.edit_absence) + " - " + absenceReason.getValue());
            // The checkbox is ticked exactly when the reason has a non-null display number.
            chkAlternativeDisplayNumber.setChecked(absenceReason.getDisplayNumber() != null);
            chkPlayReason.setChecked(absenceReason.isDefaultReadReason());
            //if default action... reason will be read.. so play reason must be disabled with true value
            chkPlayReason.setEnabled(true);
            // With default action 2 the switch is forced on regardless of isDefaultReadReason.
            // Because this happens before the check below, the end-time switch then stays enabled.
            if (absenceReason.getDefaultAction() == 2) {
                chkPlayReason.setChecked(true);
                chkPlayReason.setEnabled(false);
            }
            chkPlayEndTime.setChecked(absenceReason.isDefaultReadTime());
            chkPlayEndTime.setEnabled(true);
            // End time depends on the reason being read. If the reason switch is off, end time is
            // forced off and disabled whatever isDefaultReadTime holds. For example, read-reason
            // false with action 1 leaves both switches off.
            if (!chkPlayReason.isChecked()) {
                chkPlayEndTime.setChecked(false);
                chkPlayEndTime.setEnabled(false);
            }
            // The stored value is an int; any value above 0 shows as on, and onCheckedChanged
            // writes back 1 or 0.
            chkTempLogout.setChecked(absenceReason.getDefaultTempLogoutAgent() > 0);
            // This formatted text is what onClick later copies into setDisplayNumber when the
            // checkbox is ticked.
            displayNumber.setText(NumberUtil.formatNumberForDisplay(absenceReason.getDisplayNumber(),
                    getString(R.string.COUNTRY_CODE), true));
        }
        chkPlayReason.setOnCheckedChangeListener(this);
        chkPlayEndTime.setOnCheckedChangeListener(this);
        chkTempLogout.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch changes the cached AbsenceReason in place and then sends that same object
        // with code 219. Nothing is sent if the cache has no entry for mReasonId.
        if (buttonView.getId() == R.id.playEndTime) {
            AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(mReasonId);
            if (absenceReason != null) {
                absenceReason.setDefaultReadTime(isChecked);
                AbsenceReasons search = new AbsenceReasons(AbsenceReasons.getAbsenceReason(mReasonId), getActivity());
                search.execute(219);
            }
        } else if (buttonView.getId() == R.id.playReason) {
            AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(mReasonId);
            if (absenceReason != null) {
                absenceReason.setDefaultReadReason(isChecked);
                AbsenceReasons search = new AbsenceReasons(AbsenceReasons.getAbsenceReason(mReasonId), getActivity());
                search.execute(219);
            }
        } else if (buttonView.getId() == R.id.tempLogout) {
            AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(mReasonId);
            if (absenceReason != null) {
                absenceReason.setDefaultTempLogoutAgent(isChecked ? 1 : 0);
                AbsenceReasons search = new AbsenceReasons(AbsenceReasons.getAbsenceReason(mReasonId), getActivity());
                search.execute(219);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Ticking stores the shown number text, and unticking stores null; loadAbsenceSettings
        // later shows null as unticked.
        if (id == R.id.chkAlternativeDisplayNumber) {
            AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(mReasonId);
            if (absenceReason != null) {
                //this checkbox is changed already when clicked so get new state with isChecked
                absenceReason.setDisplayNumber(((CompoundButton) view).isChecked()?displayNumber.getText().toString():null);
                AbsenceReasons search = new AbsenceReasons(AbsenceReasons.getAbsenceReason(mReasonId), getActivity());
                search.execute(219);
            }
        } else if (id == R.id.displayNumber) {
            FragmentManager fm = getFragmentManager();
            // The dialog lists service numbers limited by the allowed patterns and starts from the
            // current text. The pick comes back through onNumberSelected(ServiceNumber).
            ListDialogFragment listDialogFragment = ListDialogFragment.newInstance(getString(R.string.select_number),
                    Configurations.EntryType.ServiceNumber, displayNumber.getText().toString(), getResources().getStringArray(R.array.allowed_display_number_patterns));
            listDialogFragment.setOnNumberSelectedListener(this);
            listDialogFragment.show(fm, "numberListDialog");
        } else if (id == R.id.durationSettings) {
            if (mListener != null)
                mListener.onDurationSettingsSelected(AbsenceReasons.getAbsenceReason(mReasonId));
        } else if (id == R.id.patternSettings) {
            if (mListener != null)
                mListener.onActionSettingsSelected(AbsenceReasons.getAbsenceReason(mReasonId));
        }
    }

    @Override
    public void onNumberSelected(ServiceNumber number) {
        // A pick is kept only while the checkbox is ticked, otherwise it is dropped. The text
        // field itself is not changed here; it is refreshed only when a reload event arrives.
        if (chkAlternativeDisplayNumber.isChecked()) {
            AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(mReasonId);
            if (absenceReason != null) {
                absenceReason.setDisplayNumber(number.getNumber());
                AbsenceReasons search = new AbsenceReasons(AbsenceReasons.getAbsenceReason(mReasonId), getActivity());
                search.execute(219);
            }
        }
    }

    /**
     * End-user picks are ignored; the method exists because the dialog listener interface declares
     * it.
     */
    @Override
    public void onNumberSelected(EndUser endUser) {
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");
        int taskCompleted = event.getEvent();
        // Events can arrive after the fragment is detached; without an activity, getString and
        // building requests would throw, so the event is dropped.
        if(getActivity() == null){
            return;
        }
        // Codes 220, 201, 203, 204, 0, 1 and 205 all cause the same reload from the cache; any
        // other code is ignored.
        if (taskCompleted == 220) {
            loadAbsenceSettings();
        } else if (taskCompleted == 201 || taskCompleted == 203 || taskCompleted == 204 || taskCompleted == 0 || taskCompleted == 1 || taskCompleted == 205) {
            loadAbsenceSettings();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
