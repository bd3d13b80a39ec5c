/*
 * Screen where the user picks which number is presented on outgoing calls, as radio options that
 * map to a numeric display-number profile. On activity creation it requests the end user numbers
 * at most once per five minutes, using a static timestamp shared by every instance. It also
 * requests the current settings and fills the radios from the cached DisplayNumbers values. Each
 * radio change sends one or two DisplayNumbers requests. Results come back as MessageEvent codes
 * on EventBus, and some of those codes reload the radios. The change listener is detached while
 * radios are set in code, so loading never sends the loaded profile back.
 */
package mobileclient.talviro.com.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.Date;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.request.Configurations;
import mobileclient.talviro.com.request.DisplayNumbers;
import mobileclient.talviro.com.request.EndUserNumbers;
import mobileclient.talviro.com.request.ServiceNumbers;
import mobileclient.talviro.com.util.NameUtil;
import mobileclient.talviro.com.util.NumberUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DisplayNumberFragment extends Fragment
                        implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,
                                    ListDialogFragment.OnNumberSelectedListener {

    private static String TAG = "DisplayNumberFragment";

    /**
     * Radios map to profiles as follows: my number 1, main in work hours 2 with work-hour 0,
     * business in work hours 2 with 1, main 3, business 4, private 5. loadDisplayNumberSettings
     * reads this mapping and onCheckedChanged writes it.
     */
    RadioGroup displayNumberOptions;
    RadioButton radioMyNumber;
    RadioButton radioMainNumberWorkHours;
    RadioButton radioBusinessNumberWorkHours;
    RadioButton radioMainNumber;
    RadioButton radioBusinessNumber;
    RadioButton radioPrivateNumber;
    /**
     * The row holding mainNumber is visible only for the two main-number options; tapping
     * mainNumber opens the service number picker.
     */
    LinearLayout mainNumberLayout;
    TextView mainNumber;

    public DisplayNumberFragment() {}

    public static DisplayNumberFragment newInstance() {
        return new DisplayNumberFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard is needed because onResume registers too, and a second registration of the
        // same subscriber makes EventBus throw.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onPause() {
        // Reload events posted while paused are missed; the next onActivityCreated or a later
        // event refreshes the radios.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // inflate fragment layout
        View view =  inflater.inflate(R.layout.fragment_display_number, container, false);

        initializeView(view);
        return view;
    }

    /**
     * Only mainNumber gets a click listener here; the radio group listener is attached at the end
     * of loadDisplayNumberSettings instead.
     */
    private void initializeView(View rootView) {

        displayNumberOptions = (RadioGroup) rootView.findViewById(R.id.displayNumberOptions);
        radioMyNumber = (RadioButton) rootView.findViewById(R.id.radioMyNumber);
        radioPrivateNumber = (RadioButton) rootView.findViewById(R.id.radioPrivateNumber);
        radioBusinessNumberWorkHours = (RadioButton) rootView.findViewById(R.id.radioBusinessNumberWorkHours);
        radioBusinessNumber = (RadioButton) rootView.findViewById(R.id.radioBusinessNumber);
        radioMainNumberWorkHours = (RadioButton) rootView.findViewById(R.id.radioMainNumberWorkHours);
        radioMainNumber = (RadioButton) rootView.findViewById(R.id.radioMainNumber);
        mainNumberLayout = (LinearLayout) rootView.findViewById(R.id.mainNumberLayout);
        mainNumber = (TextView) rootView.findViewById(R.id.mainNumber);

        mainNumber.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Date now = new Date();

        // Refresh the end user numbers from the server at most every five minutes
        if ((now.getTime() - EndUserNumbers.END_USER_ACCESS_LIST_LAST_UPDATED) > 300000L) {
            // The timestamp is stored when the request is sent, so any fragment created within the
            // next 300000 ms, five minutes, skips this refresh whatever the request's outcome.
            EndUserNumbers endUserNumbers = new EndUserNumbers(getActivity());
            endUserNumbers.execute(595);
            EndUserNumbers.END_USER_ACCESS_LIST_LAST_UPDATED = now.getTime();
        }

        // Fetch the display number settings from the server
        DisplayNumbers displayNumbers = new DisplayNumbers(getActivity());
        // Two settings reads with codes 546 and 548 go out. The radios are filled immediately from
        // cached values below and filled again when a listed reload event arrives.
        displayNumbers.execute(546);

        DisplayNumbers displayNumbers2 = new DisplayNumbers(getActivity());
        displayNumbers2.execute(548);

        // Populate the layout with the currently known settings
        loadDisplayNumberSettings();
    }

    /**
     * Shows the current display number settings
     */
    private void loadDisplayNumberSettings() {
        // Without this, each setChecked below would fire onCheckedChanged and send the loaded
        // profile straight back to the server; the listener is restored at the end.
        displayNumberOptions.setOnCheckedChangeListener(null);

        // Business options appear only when the private_number_settings flag is on and a private
        // number is known. The private option additionally needs
        // allow_private_number_as_display_number.
        if (getResources().getBoolean(R.bool.private_number_settings)
                && EndUserNumbers.hasPrivateNumber()) {
            radioBusinessNumber.setVisibility(View.VISIBLE);
            radioBusinessNumberWorkHours.setVisibility(View.VISIBLE);

            if (getResources().getBoolean(R.bool.allow_private_number_as_display_number)) {
                radioPrivateNumber.setVisibility(View.VISIBLE);
            } else {
                radioPrivateNumber.setVisibility(View.GONE);
            }
        }
        else {
            radioPrivateNumber.setVisibility(View.GONE);
            radioBusinessNumber.setVisibility(View.GONE);
            radioBusinessNumberWorkHours.setVisibility(View.GONE);
        }

        // Example: profile "2" with work-hour profile "0" checks main-in-work-hours and shows the
        // main number row, while "1" checks business-in-work-hours and hides it. An unparsable
        // work-hour profile leaves -1 and checks nothing. A non-numeric profile is caught below,
        // and an unknown value leaves the radios untouched. Only a null profile falls back to my
        // number.
        if (DisplayNumbers.getDisplayNumberProfile() != null) {
            try {
                int profile = Integer.parseInt(DisplayNumbers.getDisplayNumberProfile());

                if (profile == 1) {
                    radioMyNumber.setChecked(true);
                    mainNumberLayout.setVisibility(View.GONE);
                } else if (profile == 2) {
                    int workHoursProfile = -1;
                    try {
                        workHoursProfile =
                                Integer.parseInt(DisplayNumbers.getWorkHourDisplayNumberProfile());
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }

                    if (workHoursProfile == 0) {
                        radioMainNumberWorkHours.setChecked(true);
                        mainNumberLayout.setVisibility(View.VISIBLE);
                    } else if (workHoursProfile == 1) {
                        radioBusinessNumberWorkHours.setChecked(true);
                        mainNumberLayout.setVisibility(View.GONE);
                    }
                } else if (profile == 3) {
                    radioMainNumber.setChecked(true);
                    mainNumberLayout.setVisibility(View.VISIBLE);
                } else if (profile == 4) {
                    radioBusinessNumber.setChecked(true);
                    mainNumberLayout.setVisibility(View.GONE);
                } else if (profile == 5) {
                    radioPrivateNumber.setChecked(true);
                    mainNumberLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            radioMyNumber.setChecked(true);
            mainNumberLayout.setVisibility(View.GONE);
        }

        // When there is no main number, the previous text stays. A contact name that is null or
        // empty leaves just the formatted number.
        if (DisplayNumbers.getEUNVDisplayNumber() != null) {
            // Show the main number, prefixed with the contact name if known
            String displayNumber = NumberUtil.formatNumberForDisplay(DisplayNumbers.getEUNVDisplayNumber(),
                    getString(R.string.COUNTRY_CODE), true);
            String contactName = NameUtil.getContactName(DisplayNumbers.getEUNVDisplayNumber(), getActivity());
            if (contactName != null && !contactName.equals("")) {
                displayNumber = contactName + " - " + displayNumber;
            }
            mainNumber.setText(displayNumber);
        }

        displayNumberOptions.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // 549 sends a single profile value. Work-hour profiles use 599 with two values. Business
        // and private also send the number itself, with 597 and 596.
        Integer event = 549;

        if (id == R.id.radioMyNumber) {
            DisplayNumbers displayNumbers = new DisplayNumbers(new String[]{
                "1"}, getActivity());
            displayNumbers.execute(event);
        } else if (id == R.id.radioMainNumberWorkHours) {
            // Main-number options need the current main number to be a service number. Otherwise
            // the first service number matching allowed_display_number_patterns becomes the main
            // number together with the profile, and nothing at all is sent when none matches.
            if (isServiceNumber(DisplayNumbers.getEUNVDisplayNumber()))  {
                DisplayNumbers displayNumbers = new DisplayNumbers(new String[]{
                                "2",
                                "0"}, getActivity());
                displayNumbers.execute(599);
            } else {
                setMainNumberAsEndUserDisplayNumber("2",
                        "0");
            }
        } else if (id == R.id.radioBusinessNumberWorkHours) {
            DisplayNumbers displayNumbers = new DisplayNumbers(new String[]{
                            "2",
                            "1"}, getActivity());
            displayNumbers.execute(599);

            // The business number is sent alongside the profile, so the server gets both the
            // choice and the number it refers to.
            DisplayNumbers displayNumbers2 = new DisplayNumbers(
                            new String[]{EndUserNumbers.getBusinessNumber()}, getActivity());
            displayNumbers2.execute(597);
        } else if (id == R.id.radioMainNumber) {
            if (isServiceNumber(DisplayNumbers.getEUNVDisplayNumber()))  {
                DisplayNumbers displayNumbers = new DisplayNumbers(
                                new String[]{"3"}, getActivity());
                displayNumbers.execute(event);
            } else {
                setMainNumberAsEndUserDisplayNumber("3");
            }
        } else if (id == R.id.radioBusinessNumber) {
            DisplayNumbers displayNumbers = new DisplayNumbers(
                            new String[]{"4"}, getActivity());
            displayNumbers.execute(event);

            DisplayNumbers displayNumbers2 = new DisplayNumbers(
                            new String[]{EndUserNumbers.getBusinessNumber()}, getActivity());
            displayNumbers2.execute(597);
        } else if (id == R.id.radioPrivateNumber) {
            DisplayNumbers displayNumbers = new DisplayNumbers(
                    new String[]{"5"}, getActivity());
            displayNumbers.execute(event);

            DisplayNumbers displayNumbers2 = new DisplayNumbers(
                    new String[]{EndUserNumbers.getPrivateNumber()}, getActivity());
            displayNumbers2.execute(596);
        }
    }

    /**
     * Answers from the cached service number list. When that list is empty, it also sends a
     * refresh with code 410, at most once per 300000 ms across instances, but the answer for this
     * call still comes from the cache as it stands now.
     */
    private boolean isServiceNumber(String number) {
        if (ServiceNumbers.isServiceNumberListEmpty())  {
            Date now = new Date();
            if ((now.getTime() - ServiceNumbers.LAST_UPDATED) > 300000L) {
                ServiceNumbers numbers = new ServiceNumbers(getActivity());
                numbers.execute(410);
                ServiceNumbers.LAST_UPDATED = now.getTime();
            }
        }
        return ServiceNumbers.isServiceNumber(number);
    }

    /**
     * Single-profile variant: sends the profile with 549, then the first service number matching
     * the allowed patterns as main number with 547. Both are skipped if none matches.
     */
    private void setMainNumberAsEndUserDisplayNumber(String profile) {
        ServiceNumber serviceNumber =
                    ServiceNumbers.getFirstServiceNumber(getResources().getStringArray(
                                                R.array.allowed_display_number_patterns));

        if (serviceNumber != null) {
            DisplayNumbers displayNumbers = new DisplayNumbers(
                            new String[]{profile}, getActivity());
            displayNumbers.execute(549);

            DisplayNumbers displayNumbers2 = new DisplayNumbers(
                            new String[]{serviceNumber.getNumber()}, getActivity());
            displayNumbers2.execute(547);
        }
    }

    /**
     * Work-hour variant: sends the profile pair with 599, then the first matching service number
     * with 547, under the same skip rule as the single-profile variant.
     */
    private void setMainNumberAsEndUserDisplayNumber(String displayNumberProfile,
                                                     String workingHourProfile) {
        ServiceNumber serviceNumber =
                        ServiceNumbers.getFirstServiceNumber(getResources().getStringArray(
                                        R.array.allowed_display_number_patterns));

        if (serviceNumber != null) {
            DisplayNumbers displayNumbers = new DisplayNumbers(
                            new String[]{displayNumberProfile, workingHourProfile},
                                getActivity());
            displayNumbers.execute(599);

            DisplayNumbers displayNumbers2 = new DisplayNumbers(
                            new String[]{serviceNumber.getNumber()}, getActivity());
            displayNumbers2.execute(547);
        }
    }

    /**
     * Lets the hosting screen refuse to close while a main-number option is checked without a
     * service number as main number. It shows a message and returns false in that case.
     */
    public boolean allowedBackPress() {
        if (!isEndUserDisplayNumberSet()) {
            if (getView() != null) {
                Snackbar.make(getView(), getString(R.string.display_number_not_set),
                        Snackbar.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    /**
     * False only when a main-number option is checked and the stored main number is not a service
     * number; every other option counts as set.
     */
    private boolean isEndUserDisplayNumberSet() {
        return  !(radioMainNumberWorkHours.isChecked()
                    || radioMainNumber.isChecked()) || isServiceNumber(DisplayNumbers.getEUNVDisplayNumber());
    }

    @Override
    public void onClick(View v) {
        // The current main number text is passed to the picker along with the allowed patterns;
        // the choice returns through onNumberSelected(ServiceNumber).
        if (v.getId() == R.id.mainNumber) {
            FragmentManager fm = getFragmentManager();
            ListDialogFragment serviceNumberListDialogFragment =
                    ListDialogFragment.newInstance(getString(R.string.select_number),
                            Configurations.EntryType.ServiceNumber,
                            mainNumber.getText().toString(),
                            getResources().getStringArray(R.array.allowed_display_number_patterns));
            serviceNumberListDialogFragment.setOnNumberSelectedListener(this);
            serviceNumberListDialogFragment.show(fm, "serviceNumberListDialog");
        }
    }

    @Override
    public void onNumberSelected(EndUser endUser) {
        // Do nothing
    }

    @Override
    public void onNumberSelected(ServiceNumber serviceNumber) {
        // Picking a service number only replaces the main number with code 547; the checked
        // profile is not resent.
        DisplayNumbers displayNumbers = new DisplayNumbers(
                    new String[]{serviceNumber.getNumber()}, getActivity());
        displayNumbers.execute(547);
    }

    @Subscribe
    public void onEvent(MessageEvent message){
        Log.d(TAG, "onTaskCompleted(" + message.getEvent() + ")");
        int eventCode = message.getEvent();

        // The listed codes reload the radios from cached values. Other codes are ignored, and so
        // is every event after detach, when getActivity() is null.
        if (getActivity() != null) {
            if (eventCode == 550
                    || eventCode == 501
                    || eventCode == 562
                    || eventCode == 1
                    || eventCode == 0
                    || eventCode == 573
                    || eventCode == 572) {
                loadDisplayNumberSettings();
            }
        }
    }
}
