/*
 * Shows and edits how calls are handled for one absence reason, picked by the id in the fragment
 * arguments. onCreate reads that id and registers on the EventBus, the inflated view is wired to
 * this fragment as listener, and onActivityCreated starts background requests to refresh cached
 * data before filling the radio group from the cached reason. A radio change writes a new default
 * action back through an AbsenceReasons request, while the number pickers and the set-number
 * dialog send ForwardingNumbers requests. Events posted on the bus with certain codes make the
 * fragment reload both the forwarding-number labels and the radio selection from the shared
 * caches.
 */
package mobileclient.talviro.com.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.Date;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.absence.AbsenceReason;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.request.AbsenceReasons;
import mobileclient.talviro.com.request.Configurations;
import mobileclient.talviro.com.request.Contacts;
import mobileclient.talviro.com.request.ForwardingNumbers;
import mobileclient.talviro.com.request.ServiceNumbers;
import mobileclient.talviro.com.util.NameUtil;
import mobileclient.talviro.com.util.NumberUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is its own listener for the radio group, for the number list dialogs and for clicks
 * on the setting rows, so every user action is routed through the callbacks below.
 */
public class AbsenceActionSettingFragment extends Fragment
        implements RadioGroup.OnCheckedChangeListener, ListDialogFragment.OnNumberSelectedListener, View.OnClickListener {

    /**
     * Request code given to SetNumberDialog as its target request code; onActivityResult acts only
     * on results that carry this value.
     */
    final static public int NUMBER_FRAGMENT = 1;
    private static String TAG = "AbsenceActionSettingFragment";
    private static final String ARG_REASON_ID = "reasonId";
    /**
     * Stays at the int default of 0 when the fragment has no arguments; every lookup goes through
     * AbsenceReasons.getAbsenceReason with this id, and a null result makes both loading and
     * saving do nothing.
     */
    private int mReasonId;

    TextView configTitle;
    LinearLayout answeringServiceSettings;
    LinearLayout colleagueNumberLayout;
    LinearLayout mainNumberLayout;
    LinearLayout otherNumberLayout;
    TextView mainNumber;
    TextView colleague;
    TextView otherNumber;
    RadioGroup callOptions;
    RadioButton radioAllowCall;
    RadioButton radioUseAnswerService;
    RadioButton radioForwardToVoicemail;
    RadioButton radioForwardToColleague;
    RadioButton radioForwardToMainNumber;
    RadioButton radioForwardToOtherNumber;

    // Container Activity must implement this interface
    OnCallManagementSettingsSelectedListener mListener;


    /**
     * Puts the reason id into the argument bundle rather than a field, because onCreate reads it
     * back from getArguments.
     */
    public static AbsenceActionSettingFragment newInstance(int reasonId) {
        AbsenceActionSettingFragment fragment = new AbsenceActionSettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_REASON_ID, reasonId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because onResume also registers; EventBus rejects registering the same
        // subscriber twice, and onCreate and onResume both run on a fresh start.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (getArguments() != null) {
            mReasonId = getArguments().getInt(ARG_REASON_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_absence_action_setting, container, false);
        // The view fields must be assigned here before onActivityCreated calls
        // loadAbsenceActionSettings, which dereferences them.
        initializeView(view);
        return view;
    }

    private void initializeView(View view)
    {
        configTitle = (TextView) view.findViewById(R.id.configTitle);
        answeringServiceSettings = (LinearLayout) view.findViewById(R.id.answeringServiceSettings);
        colleagueNumberLayout = (LinearLayout) view.findViewById(R.id.colleagueNumberLayout);
        mainNumberLayout = (LinearLayout) view.findViewById(R.id.mainNumberLayout);
        otherNumberLayout = (LinearLayout) view.findViewById(R.id.otherNumberLayout);
        colleague = (TextView) view.findViewById(R.id.colleague);
        mainNumber = (TextView) view.findViewById(R.id.mainNumber);
        otherNumber = (TextView) view.findViewById(R.id.otherNumber);
        callOptions = (RadioGroup) view.findViewById(R.id.callOptions);
        radioAllowCall = (RadioButton) view.findViewById(R.id.radioAllowCall);
        radioUseAnswerService = (RadioButton) view.findViewById(R.id.radioUseAnswerService);
        radioForwardToVoicemail = (RadioButton) view.findViewById(R.id.radioForwardToVoicemail);
        radioForwardToColleague = (RadioButton) view.findViewById(R.id.radioForwardToColleague);
        radioForwardToMainNumber = (RadioButton) view.findViewById(R.id.radioForwardToMainNumber);
        radioForwardToOtherNumber = (RadioButton) view.findViewById(R.id.radioForwardToOtherNumber);
        // Attached here and also reattached at the end of loadAbsenceActionSettings, which
        // detaches it while it changes the checked button.
        callOptions.setOnCheckedChangeListener(this);
        answeringServiceSettings.setOnClickListener(this);
        colleague.setOnClickListener(this);
        mainNumber.setOnClickListener(this);
        otherNumber.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // One timestamp serves all three age checks and becomes the new LAST_UPDATED, so the limit
        // is 5 * 60 * 1000 = 300000 ms: data refreshed 200000 ms ago is kept, and data refreshed
        // 400000 ms ago is requested again.
        Date date = new Date();
        if (date.getTime() - AbsenceReasons.LAST_UPDATED > (5 * 60 * 1000)) {
            // Reload absence reasons if older than five minutes
            AbsenceReasons task = new AbsenceReasons(null, getActivity());
            task.execute(218);
            // The timestamp is stored when the request is started, not when it finishes, so any
            // screen checking within the next five minutes skips the reload even if this request
            // is still running or has failed.
            AbsenceReasons.LAST_UPDATED = date.getTime();
        }

        if (date.getTime() - Contacts.LAST_UPDATED > (5 * 60 * 1000)) {
            // Reload contacts if older than five minutes
            Contacts c = new Contacts(null, getActivity());
            c.execute(408);
            Contacts.LAST_UPDATED = date.getTime();
        }

        if (date.getTime() - ServiceNumbers.LAST_UPDATED > (5 * 60 * 1000)) {
            // Reload service numbers if older than five minutes
            ServiceNumbers s = new ServiceNumbers(getActivity());
            s.execute(410);
            ServiceNumbers.LAST_UPDATED = date.getTime();
        }

        // Unlike the three requests above, these forwarding-number requests run every time with no
        // age check; each code gets its own new task object and the variable is only reused.
        ForwardingNumbers serviceNumbers = new ForwardingNumbers(null, getActivity());
        serviceNumbers.execute(227);

        serviceNumbers = new ForwardingNumbers(null, getActivity());
        serviceNumbers.execute(229);

        serviceNumbers = new ForwardingNumbers(null, getActivity());
        serviceNumbers.execute(225);

        // Runs at once against whatever reason is cached now; the forwarding-number labels are not
        // filled here but only by onEvent when one of its listed codes arrives.
        loadAbsenceActionSettings();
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
        // While paused the fragment receives no events, so changes posted then are shown only
        // after a later matching event; onResume registers again.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Checks that the container activity has implemented
        // the callback interface. If not, this is only logged
        try {
            // A failed cast is only logged, leaving mListener null.
            mListener = (OnCallManagementSettingsSelectedListener) getActivity();
        } catch (ClassCastException e) {
            Log.d(TAG, "Parent must implement OnCurrentAbsenceChangedListener");
        }
    }

    private void loadAbsenceActionSettings()
    {
        // Toggle off listener to avoid updates apply for every update
        callOptions.setOnCheckedChangeListener(null);

        // When no reason is cached for the id, the title, radio selection and layout visibility
        // are all left unchanged.
        AbsenceReason reason = AbsenceReasons.getAbsenceReason(mReasonId);
        if (reason != null) {
            // All four detail sections are hidden first so that only the one for the chosen action
            // is shown; for example a default action of 3 checks the colleague button and shows
            // only colleagueNumberLayout, while a value outside 1 to 6 leaves every section hidden
            // and the checked button unchanged.
            answeringServiceSettings.setVisibility(LinearLayout.GONE);
            colleagueNumberLayout.setVisibility(LinearLayout.GONE);
            mainNumberLayout.setVisibility(LinearLayout.GONE);
            otherNumberLayout.setVisibility(LinearLayout.GONE);
            configTitle.setText(getString(R.string.call_action) + " - " + reason.getValue());
            // Default action codes: 1 allow call, 2 answering service, 3 colleague,
            // 4 main number, 5 other number, 6 voicemail
            switch (reason.getDefaultAction()) {
                case 1:
                    radioAllowCall.setChecked(true);
                    break;
                case 2:
                    radioUseAnswerService.setChecked(true);
                    answeringServiceSettings.setVisibility(LinearLayout.VISIBLE);
                    break;
                case 3:
                    radioForwardToColleague.setChecked(true);
                    colleagueNumberLayout.setVisibility(LinearLayout.VISIBLE);
                    break;
                case 4:
                    radioForwardToMainNumber.setChecked(true);
                    mainNumberLayout.setVisibility(LinearLayout.VISIBLE);
                    break;
                case 5:
                    radioForwardToOtherNumber.setChecked(true);
                    otherNumberLayout.setVisibility(LinearLayout.VISIBLE);
                    break;
                case 6:
                    radioForwardToVoicemail.setChecked(true);
                    break;
            }
        }

        // Reset listener after update
        callOptions.setOnCheckedChangeListener(this);
    }

    /**
     * For each of the three cached numbers, formats it for display with the country code and
     * prefixes a contact name when one is found; for example a number whose contact name is "Front
     * desk" becomes "Front desk - " followed by the formatted number. A null number leaves its
     * label untouched, while an empty string is still formatted.
     */
    private void loadForwardingNumbers()
    {
        if (ForwardingNumbers.getAbsenceSwitchboardNumber() != null) {
            String number = NumberUtil.formatNumberForDisplay(ForwardingNumbers.getAbsenceSwitchboardNumber(), getString(R.string.COUNTRY_CODE), true);
            String contact = NameUtil.getContactName(ForwardingNumbers.getAbsenceSwitchboardNumber(), getActivity());
            if (contact != null && !contact.equals("")) number = contact + " - " + number;
            mainNumber.setText(number);
        }

        if (ForwardingNumbers.getAbsenceColleagueNumber() != null) {
            String number = NumberUtil.formatNumberForDisplay(ForwardingNumbers.getAbsenceColleagueNumber(), getString(R.string.COUNTRY_CODE), true);
            String contact = NameUtil.getContactName(ForwardingNumbers.getAbsenceColleagueNumber(), getActivity());
            if (contact != null && !contact.equals("")) number = contact + " - " + number;
            colleague.setText(number);
        }

        if (ForwardingNumbers.getAbsenceForwardingNumber() != null) {
            String number = NumberUtil.formatNumberForDisplay(ForwardingNumbers.getAbsenceForwardingNumber(), getString(R.string.COUNTRY_CODE), true);
            String contact = NameUtil.getContactName(ForwardingNumbers.getAbsenceForwardingNumber(), getActivity());
            if (contact != null && !contact.equals("")) number = contact + " - " + number;
            otherNumber.setText(number);
        }
    }

    /**
     * Returns false and shows a long snackbar when the chosen forwarding option has no number; the
     * snackbar is skipped if the view is already gone, but false is still returned.
     */
    public boolean allowedBackPress()
    {
        if (!forwardingNumberSet()) {
            if (getView() != null) {
                Snackbar.make(getView(), getString(R.string.forwarding_number_not_set), Snackbar.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Only the colleague, main number and other number options need a number; the allow call,
     * answering service and voicemail options always pass, and null and the empty string both
     * count as unset.
     */
    private boolean forwardingNumberSet()
    {
        if (radioForwardToColleague.isChecked() &&
                (ForwardingNumbers.getAbsenceColleagueNumber() == null || ForwardingNumbers.getAbsenceColleagueNumber().equals(""))) {
            return false;
        }

        if (radioForwardToMainNumber.isChecked() &&
                (ForwardingNumbers.getAbsenceSwitchboardNumber() == null || ForwardingNumbers.getAbsenceSwitchboardNumber().equals(""))) {
            return false;
        }

        // True when the other-number option is not checked, or when it is checked and the
        // forwarding number is non-null and non-empty.
        return !radioForwardToOtherNumber.isChecked() || (ForwardingNumbers.getAbsenceForwardingNumber() != null && !ForwardingNumbers.getAbsenceForwardingNumber().equals(""));

    }

    /**
     * Changes the cached reason object in place and sends it with request code 219, using the same
     * action codes that loadAbsenceActionSettings reads. It does not change which detail section
     * is visible; that happens only when a later event reloads the settings. An id that matches no
     * button sends nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        Log.d(TAG, "onCheckedChanged()");
        AbsenceReason reason = AbsenceReasons.getAbsenceReason(mReasonId);
        if (reason == null) return;

        AbsenceReasons task;
        if (checkedId == R.id.radioAllowCall) {
            reason.setDefaultAction(1);
            task = new AbsenceReasons(reason, getActivity());
            task.execute(219);
        }
        else if (checkedId == R.id.radioUseAnswerService) {
            reason.setDefaultAction(2);
            task = new AbsenceReasons(reason, getActivity());
            task.execute(219);
        }
        else if (checkedId == R.id.radioForwardToColleague) {
            reason.setDefaultAction(3);
            task = new AbsenceReasons(reason, getActivity());
            task.execute(219);
        }
        else if (checkedId == R.id.radioForwardToMainNumber) {
            reason.setDefaultAction(4);
            task = new AbsenceReasons(reason, getActivity());
            task.execute(219);
        }
        else if (checkedId == R.id.radioForwardToOtherNumber) {
            reason.setDefaultAction(5);
            task = new AbsenceReasons(reason, getActivity());
            task.execute(219);
        }
        else if (checkedId == R.id.radioForwardToVoicemail) {
            reason.setDefaultAction(6);
            task = new AbsenceReasons(reason, getActivity());
            task.execute(219);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Each tappable row opens its own editor; the answering-service row is handed to the host
        // activity through mListener.
        if (id == R.id.answeringServiceSettings) {
            mListener.onAnsweringServiceSettingsSelected();
        }
        else if (id == R.id.colleague) {
            FragmentManager fm = getFragmentManager();
            // Passes the current label text, which may be the "name - number" form built by
            // loadForwardingNumbers rather than a bare number.
            ListDialogFragment dialog = ListDialogFragment.newInstance(getString(R.string.select_number), Configurations.EntryType.Contacts, colleague.getText().toString());
            dialog.setOnNumberSelectedListener(this);
            dialog.show(fm, "endUserListDialog");
        }
        else if (id == R.id.mainNumber) {
            FragmentManager fm = getFragmentManager();
            // Unlike the colleague dialog, this list also receives the allowed_forwarding_patterns
            // string array from resources.
            ListDialogFragment dialog = ListDialogFragment.newInstance(getString(R.string.select_number), Configurations.EntryType.ServiceNumber, mainNumber.getText().toString(), getResources().getStringArray(R.array.allowed_forwarding_patterns));
            dialog.setOnNumberSelectedListener(this);
            dialog.show(fm, "serviceNumberListDialog");
        }
        else if (id == R.id.otherNumber) {
            FragmentManager fm = getFragmentManager();
            // Passes the cached raw number rather than the label text; the result comes back
            // through onActivityResult because this fragment is set as target with
            // NUMBER_FRAGMENT.
            DialogFragment dialog = SetNumberDialog.newInstance(ForwardingNumbers.getAbsenceForwardingNumber());
            dialog.setTargetFragment(this, NUMBER_FRAGMENT);
            dialog.show(fm, "set_number_dialog");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NUMBER_FRAGMENT) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                // A missing extra gives the empty string, which is still sent with code 226;
                // forwardingNumberSet treats an empty number as unset.
                String number = bundle.getString("number_value", "");
                Log.d(TAG, "Number value: " + number);
                ForwardingNumbers forwardingNumber = new ForwardingNumbers(number, getActivity());
                forwardingNumber.execute(226);
            }
        }
    }

    @Subscribe
    public void onEvent(MessageEvent response){
        Log.d(TAG, "onTaskCompleted(" + response.getEvent() + ")");
        int code = response.getEvent();
        // Reload the settings on the events that may change them
        if (getActivity() != null && (code == 400
                || code == 405
                || code == 220
                || code == 201
                || code == 203
                || code == 204
                || code == 237
                || code == 236
                || code == 235
                || code == 0
                || code == 1
                || code == 244
                || code == 239
                || code == 1101
                || code == 240
                || code == 241))
        {
            loadForwardingNumbers();
            loadAbsenceActionSettings();
        }
    }

    //When number has been selected from call forwarding number list dialog
    @Override
    public void onNumberSelected(ServiceNumber endpoint)
    {
        // A service number is sent by its getNumber value with code 230; the main-number label is
        // not changed here but only when a later event triggers a reload.
        ForwardingNumbers number = new ForwardingNumbers(endpoint.getNumber(), getActivity());
        number.execute(230);
    }

    //When number has been selected from call forwarding number list dialog
    @Override
    public void onNumberSelected(EndUser endpoint)
    {
        // An end user is sent by getFullNumber with code 228, unlike the service-number overload,
        // and the colleague label likewise waits for a reload event.
        ForwardingNumbers number = new ForwardingNumbers(endpoint.getFullNumber(), getActivity());
        number.execute(228);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropped so the fragment holds no reference to an activity it is no longer attached to.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this fragment to allow an
     * interaction in this fragment to be communicated to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnCallManagementSettingsSelectedListener
    {
        /**
         * Called from onClick when the answering service settings row is tapped.
         */
        void onAnsweringServiceSettingsSelected();
    }
}
