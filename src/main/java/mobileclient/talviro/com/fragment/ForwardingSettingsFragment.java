/*
 * Shows and edits call-forwarding settings for one setting type, which is read from the fragment
 * arguments. Current values come from static getters on ForwardingNumbers, and
 * loadForwardingSettings turns them into switch, radio, text and picker state. Each user change
 * creates a new ForwardingNumbers request that carries the new value and a numeric code.
 * Completion arrives later as an EventBus MessageEvent, and a listed event code makes the fragment
 * reload the screen from the getters. onCreate must store the type before onCreateView builds the
 * views, and onActivityCreated starts the fetches and then renders whatever is already cached.
 */
package mobileclient.talviro.com.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.Date;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.request.Configurations;
import mobileclient.talviro.com.request.Contacts;
import mobileclient.talviro.com.request.ForwardingNumbers;
import mobileclient.talviro.com.request.ServiceNumbers;
import mobileclient.talviro.com.util.NameUtil;
import mobileclient.talviro.com.util.NumberUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as listener for clicks, picker dialogs, the seconds picker and the status switch. Each
 * callback sends a request and leaves most of the view updates to the reload that follows the
 * resulting event.
 */
public class ForwardingSettingsFragment extends Fragment implements View.OnClickListener,
        ListDialogFragment.OnNumberSelectedListener, NumberPicker.OnValueChangeListener,
        NumberPicker.OnScrollListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code given to SetNumberDialog through setTargetFragment, so onActivityResult can
     * recognise that dialog's result.
     */
    public static final int NUMBER_FRAGMENT = 1;
    private static final String ARG_FORWARDING_SETTING = "forwardingSetting";
    /**
     * Tag for the debug line logged in onEvent.
     */
    private static String TAG = "ForwardingSettingsFragment";

    /**
     * forwardingSettingsLayout and forwardingStatusLayout start hidden in initializeView, and
     * loadForwardingSettings shows them. The other sections are toggled per profile or by radio
     * clicks.
     */
    LinearLayout forwardingSettingsLayout,
            fowardingNumbersSection,
            forwardingSecondsSetting,
            colleagueNumberLayout,
            mainNumberLayout,
            otherNumberLayout,
            forwardingStatusLayout;

    /**
     * Reflects an on/off flag only for types 1 and 3; for type 2 its whole row is hidden.
     */
    SwitchCompat forwardingStatus;
    /**
     * The buttons form two groups: timing (after a delay, immediately, none) and destination
     * (voicemail, colleague, main number, other number). onClick combines the two groups into
     * profile values 1 to 9.
     */
    RadioButton radioForwardAfter,
            radioForwardImmediately,
            radioForwardToColleague,
            radioForwardToMainNumber,
            radioForwardToOtherNumber,
            radioForwardToVoicemail,
            radioNoForwarding;

    /**
     * Each shows "name - number" when a contact name is found, else just the formatted number.
     * Tapping one opens a way to choose a new number.
     */
    TextView colleague,
            mainNumber,
            otherNumber;

    /**
     * The picker value is an index into the displayed durations, not a number of seconds.
     * numberPickerScrollState keeps the last scroll state so onValueChange can skip the steps made
     * during a scroll.
     */
    NumberPicker seconds;
    int numberPickerScrollState = NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Defaults to 0 when no arguments are set. The code branches on 1 (private title, private
     * activation flag), 2 (no status switch) and 3 (time-routing flag).
     */
    private int mFowardingSettingType;

    /**
     * Puts the type in the arguments Bundle, which the framework restores when it recreates the
     * fragment. onCreate reads it back from there.
     */
    public static ForwardingSettingsFragment newInstance(int type) {
        ForwardingSettingsFragment fragment = new ForwardingSettingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FORWARDING_SETTING, type);
        fragment.setArguments(args);
        return fragment;
    }

    // Empty constructor required for fragments
    public ForwardingSettingsFragment() {
    }

    /**
     * isRegistered guards against a second registration, since onResume registers as well. The
     * type must be read here, before onCreateView, because initializeView and every later request
     * depend on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        if (getArguments() != null) {
            mFowardingSettingType = getArguments().getInt(ARG_FORWARDING_SETTING);
        }
    }

    /**
     * Registers again after onPause has unregistered, so events resume once the fragment is back
     * in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * While paused, no MessageEvent reaches this fragment, so request results that finish in that
     * window trigger no reload.
     */
    @Override
    public void onPause() {
        // unregister event bus
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_forwarding_settings, container, false);
        // initializeView runs before onActivityCreated, so every view field is assigned before
        // loadForwardingSettings uses it.
        initializeView(view);
        return view;
    }

    /**
     * Returns false and shows a long Snackbar when the selected destination has no number yet. The
     * Snackbar is skipped if the view is already gone, but false is still returned.
     */
    public boolean allowedBackPress() {
        if (!forwardingNumberSet()) {
            if (getView() != null) {
                Snackbar.make(getView(),
                        getString(R.string.forwarding_number_not_set),
                        Snackbar.LENGTH_LONG).show();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks only the destination that is currently checked; a null or empty stored number counts
     * as unset. "No forwarding" and voicemail both fall through to true, because neither needs a
     * number.
     */
    private boolean forwardingNumberSet() {
        if (radioNoForwarding.isChecked()) {
            return true;
        } else if (radioForwardToColleague.isChecked() &&
                (ForwardingNumbers.getColleagueNumber(mFowardingSettingType) == null ||
                        ForwardingNumbers.getColleagueNumber(mFowardingSettingType).equals(""))) {
            return false;
        } else if (radioForwardToMainNumber.isChecked() &&
                (ForwardingNumbers.getSwitchboardNumber(mFowardingSettingType) == null ||
                        ForwardingNumbers.getSwitchboardNumber(mFowardingSettingType).equals(""))) {
            return false;
        } else if (radioForwardToOtherNumber.isChecked() &&
                (ForwardingNumbers.getForwardingNumber(mFowardingSettingType) == null ||
                        ForwardingNumbers.getForwardingNumber(mFowardingSettingType).equals(""))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Type 1 gets the private title, and every other value, including 0, gets the business title.
     */
    private void initializeView(View view) {
        // initializing views
        if (mFowardingSettingType == 1) {
            ((TextView) view.findViewById(R.id.configTitle)).setText(getString(R.string.private_forwarding_settings));
        } else {
            ((TextView) view.findViewById(R.id.configTitle)).setText((getString(R.string.business_forwarding_settings)));
        }

        forwardingSettingsLayout = (LinearLayout) view.findViewById(R.id.forwardingSettingsLayout);
        forwardingStatusLayout = (LinearLayout) view.findViewById(R.id.forwardingStatusLayout);
        // Both stay hidden until loadForwardingSettings has decided from the type and the
        // activation flag.
        forwardingSettingsLayout.setVisibility(View.GONE);
        forwardingStatusLayout.setVisibility(View.GONE);

        forwardingStatus = (SwitchCompat) view.findViewById(R.id.forwardingStatus);
        radioForwardAfter = (RadioButton) view.findViewById(R.id.radioForwardAfter);
        radioForwardImmediately = (RadioButton) view.findViewById(R.id.radioForwardImmediately);
        radioNoForwarding = (RadioButton) view.findViewById(R.id.radioNoForwarding);

        radioForwardAfter.setOnClickListener(this);
        radioForwardImmediately.setOnClickListener(this);
        radioNoForwarding.setOnClickListener(this);

        fowardingNumbersSection = (LinearLayout) view.findViewById(R.id.fowardingNumbersSection);
        radioForwardToVoicemail = (RadioButton) view.findViewById(R.id.radioForwardToVoicemail);
        // Voicemail is forced visible whatever the layout file sets.
        radioForwardToVoicemail.setVisibility(View.VISIBLE);
        radioForwardToColleague = (RadioButton) view.findViewById(R.id.radioForwardToColleague);
        radioForwardToMainNumber = (RadioButton) view.findViewById(R.id.radioForwardToMainNumber);
        radioForwardToOtherNumber = (RadioButton) view.findViewById(R.id.radioForwardToOtherNumber);

        radioForwardToVoicemail.setOnClickListener(this);
        radioForwardToColleague.setOnClickListener(this);
        radioForwardToMainNumber.setOnClickListener(this);
        radioForwardToOtherNumber.setOnClickListener(this);

        forwardingSecondsSetting = (LinearLayout) view.findViewById(R.id.forwardingSecondsSetting);
        colleagueNumberLayout = (LinearLayout) view.findViewById(R.id.colleagueNumberLayout);
        mainNumberLayout = (LinearLayout) view.findViewById(R.id.mainNumberLayout);
        otherNumberLayout = (LinearLayout) view.findViewById(R.id.otherNumberLayout);

        colleague = (TextView) view.findViewById(R.id.colleague);
        mainNumber = (TextView) view.findViewById(R.id.mainNumber);
        otherNumber = (TextView) view.findViewById(R.id.otherNumber);

        colleague.setOnClickListener(this);
        mainNumber.setOnClickListener(this);
        otherNumber.setOnClickListener(this);

        seconds = (NumberPicker) view.findViewById(R.id.secondsPicker);
        // Each entry is shown as a label. The seconds later sent are computed from the index, not
        // parsed from these strings.
        String[] values = getResources().getStringArray(R.array.allowed_forwarding_durations);

        // Fallback: i = 0 gives 5 * 2 = 10, i = 4 gives 30, and i = 10 gives 60, so index n always
        // means 5 * (n + 2) seconds.
        if (values.length == 0) {
            // no durations in resources: fall back to 10..60 seconds in steps of 5
            values = new String[11];
            for (int i = 0; i < 11; i++) {
                values[i] = Integer.toString(5 * (i + 2));
            }
        }

        // The range runs from 0 to length - 1, so the picker value is an index that matches one
        // entry of values.
        seconds.setMinValue(0);
        seconds.setMaxValue(values.length - 1);
        seconds.setDisplayedValues(values);
        seconds.setOnValueChangedListener(this);
        seconds.setOnScrollListener(this);
        // With wrapping off, scrolling stops at the first and last duration instead of looping.
        seconds.setWrapSelectorWheel(false);
    }

    /**
     * Starts background refreshes, then renders right away from whatever the static getters
     * already hold. The fresh values show up when the resulting events reach onEvent.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Contacts and service numbers are refreshed at most once per 300000 ms, which is five
        // minutes. LAST_UPDATED is static, so the limit is shared by every instance, and it is
        // stamped when the request starts, not when it finishes.
        Date d = new Date();
        // Example: if the last refresh was 200000 ms ago, then 200000 > 300000 is false and no
        // contacts request is sent.
        if ((d.getTime() - Contacts.LAST_UPDATED) > 300000L) {
            new Contacts(null, getActivity()).
                    execute(408);
            Contacts.LAST_UPDATED = d.getTime();
        }
        if ((d.getTime() - ServiceNumbers.LAST_UPDATED) > 300000L) {
            new ServiceNumbers(getActivity()).
                    execute(410);
            ServiceNumbers.LAST_UPDATED = d.getTime();
        }

        // Seven fetches for this type, each with a null value and its own code. They run
        // independently, and each completion can trigger its own reload through onEvent.
        new ForwardingNumbers(null, mFowardingSettingType, getActivity()).
                execute(592);
        new ForwardingNumbers(null, mFowardingSettingType, getActivity()).
                execute(591);
        new ForwardingNumbers(null, mFowardingSettingType, getActivity()).
                execute(524);
        new ForwardingNumbers(null, mFowardingSettingType, getActivity()).
                execute(526);
        new ForwardingNumbers(null, mFowardingSettingType, getActivity()).
                execute(522);
        new ForwardingNumbers(null, mFowardingSettingType, getActivity()).
                execute(535);
        new ForwardingNumbers(null, mFowardingSettingType, getActivity()).
                execute(543);

        // Usually shows cached or empty values at first, because the fetches above have not
        // finished yet.
        loadForwardingSettings();
    }

    /**
     * Renders every control from the ForwardingNumbers getters. It is called at start-up and after
     * each relevant event, so it must give the same result when repeated. A getter that returns
     * null leaves its control's previous state unchanged.
     */
    private void loadForwardingSettings() {
        // Type 2 has no on/off switch and always shows the settings. Types 1 and 3 show the
        // settings only when their flag equals "1", and any other type always ends in the
        // switched-off branch.
        if (mFowardingSettingType != 2) {
            forwardingStatusLayout.setVisibility(View.VISIBLE);
            if (mFowardingSettingType == 1 &&
                            "1".equals(ForwardingNumbers.getForwardingActivatedPrivate())) {
                // The listener is detached so that setChecked does not call onCheckedChanged and
                // send the loaded value straight back as a new request. The same pattern is
                // repeated in the two branches below.
                forwardingStatus.setOnCheckedChangeListener(null);
                forwardingStatus.setChecked(true);
                forwardingStatus.setOnCheckedChangeListener(this);
                forwardingSettingsLayout.setVisibility(View.VISIBLE);
            } else if (mFowardingSettingType == 3 &&
                    "1".equals(ForwardingNumbers.getTimeRoutingActivated())) {
                forwardingStatus.setOnCheckedChangeListener(null);
                forwardingStatus.setChecked(true);
                forwardingStatus.setOnCheckedChangeListener(this);
                forwardingSettingsLayout.setVisibility(View.VISIBLE);
            } else {
                forwardingStatus.setOnCheckedChangeListener(null);
                forwardingStatus.setChecked(false);
                forwardingStatus.setOnCheckedChangeListener(this);
                forwardingSettingsLayout.setVisibility(View.GONE);
            }
        } else {
            forwardingStatusLayout.setVisibility(View.GONE);
            forwardingSettingsLayout.setVisibility(View.VISIBLE);
        }

        // The same formatting is used for all three numbers: the number is formatted with the
        // app's COUNTRY_CODE resource, and a contact name found for the raw number is put in front
        // as "name - number".
        if (ForwardingNumbers.getSwitchboardNumber(mFowardingSettingType) != null) {
            String number = NumberUtil.formatNumberForDisplay(ForwardingNumbers.getSwitchboardNumber(mFowardingSettingType),
                    getString(R.string.COUNTRY_CODE), true);
            String name = NameUtil.getContactName(ForwardingNumbers.getSwitchboardNumber(mFowardingSettingType), getActivity());
            if (name != null && !name.equals("")) {
                name = name + " - " + number;
            } else {
                name = number;
            }
            mainNumber.setText(name);
        }
        if (ForwardingNumbers.getColleagueNumber(mFowardingSettingType) != null) {
            String number = NumberUtil.formatNumberForDisplay(ForwardingNumbers.getColleagueNumber(mFowardingSettingType),
                    getString(R.string.COUNTRY_CODE), true);
            String name = NameUtil.getContactName(ForwardingNumbers.getColleagueNumber(mFowardingSettingType), getActivity());
            if (name != null && !name.equals("")) {
                name = name + " - " + number;
            } else {
                name = number;
            }
            colleague.setText(name);
        }
        if (ForwardingNumbers.getForwardingNumber(mFowardingSettingType) != null) {
            String number = NumberUtil.formatNumberForDisplay(ForwardingNumbers.getForwardingNumber(mFowardingSettingType),
                    getString(R.string.COUNTRY_CODE), true);
            String name = NameUtil.getContactName(ForwardingNumbers.getForwardingNumber(mFowardingSettingType), getActivity());
            if (name != null && !name.equals("")) {
                name = name + " - " + number;
            } else {
                name = number;
            }
            otherNumber.setText(name);
        }
        // Turns stored seconds back into a picker index, the reverse of 5 * (index + 2): "30"
        // gives 30 / 5 - 2 = 4. A value that does not parse resets the picker to index 0.
        if (ForwardingNumbers.getNoReplyTimeFN(mFowardingSettingType) != null) {
            try {
                int value = Integer.parseInt(ForwardingNumbers.getNoReplyTimeFN(mFowardingSettingType));
                seconds.setValue((value / 5) - 2);
            } catch (Exception e) {
                seconds.setValue(0);
                e.printStackTrace();
            }
        }
        // All three number rows are hidden first, so at most the row that matches the profile ends
        // up visible. Profiles 1 to 4 are "after delay" and 5 to 8 are "immediately", each to
        // voicemail, colleague, main number or other number in that order, and 9 is no forwarding.
        if (ForwardingNumbers.getActiveProfile(mFowardingSettingType) != null) {
            colleagueNumberLayout.setVisibility(View.GONE);
            mainNumberLayout.setVisibility(View.GONE);
            otherNumberLayout.setVisibility(View.GONE);
            // Any other number, or a value that does not parse, leaves the radios unchanged and
            // all three number rows hidden.
            try {
                int profile = Integer.parseInt(ForwardingNumbers.getActiveProfile(mFowardingSettingType));
                if (profile == 1) {
                    forwardingSecondsSetting.setVisibility(View.VISIBLE);
                    radioForwardAfter.setChecked(true);
                    radioForwardToVoicemail.setChecked(true);
                    fowardingNumbersSection.setVisibility(View.VISIBLE);
                } else if (profile == 2) {
                    forwardingSecondsSetting.setVisibility(View.VISIBLE);
                    radioForwardAfter.setChecked(true);
                    radioForwardToColleague.setChecked(true);
                    colleagueNumberLayout.setVisibility(View.VISIBLE);
                    fowardingNumbersSection.setVisibility(View.VISIBLE);
                } else if (profile == 3) {
                    forwardingSecondsSetting.setVisibility(View.VISIBLE);
                    radioForwardAfter.setChecked(true);
                    radioForwardToMainNumber.setChecked(true);
                    mainNumberLayout.setVisibility(View.VISIBLE);
                    fowardingNumbersSection.setVisibility(View.VISIBLE);
                } else if (profile == 4) {
                    forwardingSecondsSetting.setVisibility(View.VISIBLE);
                    radioForwardAfter.setChecked(true);
                    radioForwardToOtherNumber.setChecked(true);
                    otherNumberLayout.setVisibility(View.VISIBLE);
                    fowardingNumbersSection.setVisibility(View.VISIBLE);
                } else if (profile == 5) {
                    forwardingSecondsSetting.setVisibility(View.GONE);
                    radioForwardImmediately.setChecked(true);
                    radioForwardToVoicemail.setChecked(true);
                    fowardingNumbersSection.setVisibility(View.VISIBLE);
                } else if (profile == 6) {
                    forwardingSecondsSetting.setVisibility(View.GONE);
                    radioForwardImmediately.setChecked(true);
                    radioForwardToColleague.setChecked(true);
                    colleagueNumberLayout.setVisibility(View.VISIBLE);
                    fowardingNumbersSection.setVisibility(View.VISIBLE);
                } else if (profile == 7) {
                    forwardingSecondsSetting.setVisibility(View.GONE);
                    radioForwardImmediately.setChecked(true);
                    radioForwardToMainNumber.setChecked(true);
                    mainNumberLayout.setVisibility(View.VISIBLE);
                    fowardingNumbersSection.setVisibility(View.VISIBLE);
                } else if (profile == 8) {
                    forwardingSecondsSetting.setVisibility(View.GONE);
                    radioForwardImmediately.setChecked(true);
                    radioForwardToOtherNumber.setChecked(true);
                    otherNumberLayout.setVisibility(View.VISIBLE);
                    fowardingNumbersSection.setVisibility(View.VISIBLE);
                } else if (profile == 9) {
                    forwardingSecondsSetting.setVisibility(View.GONE);
                    radioNoForwarding.setChecked(true);
                    fowardingNumbersSection.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Receives the number typed in SetNumberDialog, which reaches this method because of
     * setTargetFragment with NUMBER_FRAGMENT. On RESULT_OK the extras are read without a null
     * check, and a missing key becomes an empty string.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NUMBER_FRAGMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String number = data.getExtras().getString("number_value", "");
                // The screen is not updated here. The new number appears after the request's event
                // triggers loadForwardingSettings.
                new ForwardingNumbers(number, mFowardingSettingType, getActivity()).
                        execute(523);
            }
        }
    }

    /**
     * The three number fields open pickers. Each radio button sends the profile made from its own
     * choice and the other group's current state, with code 536. Only the seconds row and the
     * numbers section are toggled here; the number rows follow on the next reload.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.colleague) {
            FragmentManager fm = getFragmentManager();
            // Opens a contact list and passes the colleague text currently shown. The choice comes
            // back through onNumberSelected(EndUser).
            ListDialogFragment endUserFragment =
                    ListDialogFragment.newInstance(getString(R.string.select_number),
                            Configurations.EntryType.Contacts,
                            colleague.getText().toString());
            endUserFragment.setOnNumberSelectedListener(this);
            endUserFragment.show(fm, "endUserListDialog");
        } else if (id == R.id.mainNumber) {
            FragmentManager fm = getFragmentManager();
            // Opens a service-number list and passes the displayed main number and the
            // allowed_forwarding_patterns array. The choice comes back through
            // onNumberSelected(ServiceNumber).
            ListDialogFragment sharedNumbersFragment =
                    ListDialogFragment.newInstance(getString(R.string.select_number),
                            Configurations.EntryType.ServiceNumber,
                            mainNumber.getText().toString(),
                            getResources().getStringArray(R.array.allowed_forwarding_patterns));
            sharedNumbersFragment.setOnNumberSelectedListener(this);
            sharedNumbersFragment.show(fm, "serviceNumberListDialog");
        } else if (id == R.id.otherNumber) {
            FragmentManager fm = getFragmentManager();
            // Opens the dialog with the stored forwarding number, not the displayed text. Its
            // result is handled in onActivityResult.
            DialogFragment numberFragment = SetNumberDialog.newInstance(
                    ForwardingNumbers.getForwardingNumber(mFowardingSettingType));
            numberFragment.setTargetFragment(this, NUMBER_FRAGMENT);
            numberFragment.show(fm, "set_number_dialog");
        } else if (id == R.id.radioForwardAfter) {
            forwardingSecondsSetting.setVisibility(View.VISIBLE);
            fowardingNumbersSection.setVisibility(View.VISIBLE);
            // Delayed forwarding maps destinations to 1 to 4. With no destination checked it sends
            // 1, the same as voicemail.
            if (radioForwardToVoicemail.isChecked()) {
                new ForwardingNumbers("1", mFowardingSettingType, getActivity()).
                        execute(536);
            } else if (radioForwardToColleague.isChecked()) {
                new ForwardingNumbers("2", mFowardingSettingType, getActivity()).
                        execute(536);
            } else if (radioForwardToMainNumber.isChecked()) {
                new ForwardingNumbers("3", mFowardingSettingType, getActivity()).
                        execute(536);
            } else if (radioForwardToOtherNumber.isChecked()) {
                new ForwardingNumbers("4", mFowardingSettingType, getActivity()).
                        execute(536);
            } else {
                new ForwardingNumbers("1", mFowardingSettingType, getActivity()).
                        execute(536);
            }
        } else if (id == R.id.radioForwardImmediately) {
            forwardingSecondsSetting.setVisibility(View.GONE);
            fowardingNumbersSection.setVisibility(View.VISIBLE);
            // Immediate forwarding maps the same destinations to 5 to 8, and it also sends 5 when
            // no destination is checked.
            if (radioForwardToVoicemail.isChecked()) {
                new ForwardingNumbers("5", mFowardingSettingType, getActivity()).
                        execute(536);
            } else if (radioForwardToColleague.isChecked()) {
                new ForwardingNumbers("6", mFowardingSettingType, getActivity()).
                        execute(536);
            } else if (radioForwardToMainNumber.isChecked()) {
                new ForwardingNumbers("7", mFowardingSettingType, getActivity()).
                        execute(536);
            } else if (radioForwardToOtherNumber.isChecked()) {
                new ForwardingNumbers("8", mFowardingSettingType, getActivity()).
                        execute(536);
            } else {
                new ForwardingNumbers("5", mFowardingSettingType, getActivity()).
                        execute(536);
            }
        } else if (id == R.id.radioNoForwarding) {
            // Profile 9 hides both sections and ignores whatever destination is still checked.
            forwardingSecondsSetting.setVisibility(View.GONE);
            fowardingNumbersSection.setVisibility(View.GONE);
            new ForwardingNumbers("9", mFowardingSettingType, getActivity()).
                    execute(536);
        } else if (id == R.id.radioForwardToVoicemail) {
            // A destination click sends a profile only when a timing button is checked. With "no
            // forwarding" checked, neither branch runs and nothing is sent. The three destination
            // cases below follow the same rule.
            if (radioForwardAfter.isChecked()) {
                new ForwardingNumbers("1", mFowardingSettingType, getActivity()).
                        execute(536);
            } else if (radioForwardImmediately.isChecked()) {
                new ForwardingNumbers("5", mFowardingSettingType, getActivity()).
                        execute(536);
            }
        } else if (id == R.id.radioForwardToColleague) {
            if (radioForwardAfter.isChecked()) {
                new ForwardingNumbers("2", mFowardingSettingType, getActivity()).
                        execute(536);
            } else if (radioForwardImmediately.isChecked()) {
                new ForwardingNumbers("6", mFowardingSettingType, getActivity()).
                        execute(536);
            }
        } else if (id == R.id.radioForwardToMainNumber) {
            if (radioForwardAfter.isChecked()) {
                new ForwardingNumbers("3", mFowardingSettingType, getActivity()).
                        execute(536);
            } else if (radioForwardImmediately.isChecked()) {
                new ForwardingNumbers("7", mFowardingSettingType, getActivity()).
                        execute(536);
            }
        } else if (id == R.id.radioForwardToOtherNumber) {
            if (radioForwardAfter.isChecked()) {
                new ForwardingNumbers("4", mFowardingSettingType, getActivity()).
                        execute(536);
            } else if (radioForwardImmediately.isChecked()) {
                new ForwardingNumbers("8", mFowardingSettingType, getActivity()).
                        execute(536);
            }
        }
    }

    /**
     * Sends "1" or "0" with code 594 for type 1 and code 593 for type 3. Type 2 sends nothing, and
     * its switch row is hidden anyway.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.forwardingStatus) {
            if (isChecked) {
                if (mFowardingSettingType == 1) {
                    new ForwardingNumbers("1", mFowardingSettingType, getActivity()).
                            execute(594);
                } else if (mFowardingSettingType == 3) {
                    new ForwardingNumbers("1", mFowardingSettingType, getActivity()).
                            execute(593);
                }
            } else {
                if (mFowardingSettingType == 1) {
                    new ForwardingNumbers("0", mFowardingSettingType, getActivity()).
                            execute(594);
                } else if (mFowardingSettingType == 3) {
                    new ForwardingNumbers("0", mFowardingSettingType, getActivity()).
                            execute(593);
                }
            }
        }

    }

    /**
     * A scroll gesture sends one request when it comes to rest. Example: index 4 sends "30" with
     * code 544.
     */
    @Override
    public void onScrollStateChange(NumberPicker picker, int scrollState) {
        numberPickerScrollState = scrollState;
        if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
            new ForwardingNumbers(Integer.toString(5 * (picker.getValue() + 2)), mFowardingSettingType, getActivity()).
                    execute(544);
        }
    }

    /**
     * Sends each step only while no scroll is in progress, so a fling does not send every index it
     * passes through; onScrollStateChange sends the final value instead. The seconds use the same
     * 5 * (index + 2) formula.
     */
    @Override
    public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
        if (numberPickerScrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
            new ForwardingNumbers(Integer.toString(5 * (newValue + 2)), mFowardingSettingType, getActivity()).
                    execute(544);
        }
    }

    /**
     * A service number chosen for the main-number destination is sent with code 527.
     */
    @Override
    public void onNumberSelected(ServiceNumber serviceNumber) {
        new ForwardingNumbers(serviceNumber.getNumber(), mFowardingSettingType, getActivity()).
                execute(527);
    }

    /**
     * The colleague's full number is sent with code 525.
     */
    @Override
    public void onNumberSelected(EndUser endUser) {
        new ForwardingNumbers(endUser.getFullNumber(), mFowardingSettingType, getActivity()).
                execute(525);
    }

    // Called when a MessageEvent is posted
    @Subscribe
    public void onEvent(MessageEvent event) {
        // Logs every event code it receives, including codes that cause no reload.
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");
        int code = event.getEvent();
        // Events that arrive after the fragment has left its activity are ignored, because the
        // reload needs getActivity and string resources. Only the listed codes cause a reload.
        if (getActivity() != null &&
                (code == 400 ||
                        code == 405 ||
                        code == 589 ||
                        code == 590 ||
                        code == 508 ||
                        code == 507 ||
                        code == 506 ||
                        code == 234 ||
                        code == 545 ||
                        code == 1 ||
                        code == 0 ||
                        code == 413 ||
                        code == 575 ||
                        code == 1100 ||
                        code == 582 ||
                        code == 583 ||
                        code == 242)) {
            // Reads all getters again. Because the switch listener is detached while it is set, a
            // reload never sends a request of its own.
            loadForwardingSettings();
        }
    }
}
