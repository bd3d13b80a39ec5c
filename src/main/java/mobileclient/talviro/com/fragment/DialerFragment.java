/*
 * Dialer screen that takes a typed number and, depending on the button pressed, places a phone
 * call, opens an SMS in the phone's messaging app or in ClientFragmentActivity, starts a server
 * click-to-call through a chosen service number, or transfers the current call. onClick is the
 * single entry point: it rejects an empty number first, then dispatches on the view id. For call
 * and transfer it checks the CALL_PHONE runtime permission. When the permission must be requested,
 * isTransferCall records which action onRequestPermissionsResult should resume. Server work goes
 * through Calls requests, whose outcomes arrive later as MessageEvent codes on the default
 * EventBus and are handled in onEvent while the fragment is registered.
 */
package mobileclient.talviro.com.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.activity.ClientFragmentActivity;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.listener.CallStateListener;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.model.directory.Terminal;
import mobileclient.talviro.com.request.Calls;
import mobileclient.talviro.com.request.Configurations;
import mobileclient.talviro.com.request.Contacts;
import mobileclient.talviro.com.util.CallUtil;
import mobileclient.talviro.com.util.NumberUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DialerFragment extends Fragment implements View.OnClickListener,
                                                        ListDialogFragment.OnNumberSelectedListener{

    /**
     * Log tag used by the debug line in onEvent.
     */
    private static String TAG = "DialerFragment";
    /**
     * All five buttons share this fragment as their click listener, so onClick tells them apart by
     * view id rather than by field.
     */
    Button btnCall, btnPhoneSMS, btnCompanySMS, btnTransfer, btnClickToCall;
    private EditText numberText;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; call
     * and transfer both use it, and isTransferCall tells them apart.
     */
    private static final int PERMISSION_REQUEST_CALL = 1;
    private static final int PERMISSION_REQUEST_RECORD_AUDIO = 2;

    /**
     * Set to false by the call button and true by the transfer button just before
     * requestPermissions, so the result callback resumes the action that asked; it is not read
     * anywhere else.
     */
    boolean isTransferCall = false;

    public DialerFragment() {}

    public static DialerFragment newInstance() {
        return new DialerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard is needed because onResume also registers, and EventBus throws if the same
        // subscriber is registered twice, which would happen on the first onResume after onCreate.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers after a pause; on the first resume the guard skips it because onCreate
        // already registered.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        // Events are received only while the fragment is resumed, so a MessageEvent posted while
        // paused does not clear the number field or end calls here.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // inflate dialer layout
        View view =  inflater.inflate(R.layout.fragment_dialer, container, false);
        // Views must exist before onClick or setUserVisibleHint touch the buttons; both rely on
        // initializeView having run.
        initializeView(view);
        return view;
    }


    /**
     * Looks up the number field and buttons, then decides visibility once. Click-to-call, phone
     * SMS and company SMS appear only when their boolean resources are true. Transfer appears only
     * if CallStateListener.IN_TRANSFERABLE_CALL is set at the moment the view is built. Each
     * optional button is hidden first and then shown on its flag, so the layout's default
     * visibility never decides.
     */
    private void initializeView(View rootView) {
        numberText = (EditText) rootView.findViewById(R.id.number);

        btnCall = (Button) rootView.findViewById(R.id.btnCall);
        btnClickToCall = (Button) rootView.findViewById(R.id.btnClickToCall);
        btnPhoneSMS = (Button) rootView.findViewById(R.id.btnPhoneSMS);
        btnCompanySMS = (Button) rootView.findViewById(R.id.btnCompanySMS);
        btnTransfer = (Button) rootView.findViewById(R.id.btnTransfer);
        btnTransfer.setVisibility(View.GONE);

        btnClickToCall.setVisibility(View.GONE);
        if (getResources().getBoolean(R.bool.click_to_call)) {
            btnClickToCall.setVisibility(View.VISIBLE);
        }

        // This reads call state only at view creation; setUserVisibleHint re-evaluates it later
        // when the page becomes visible again.
        if (CallStateListener.IN_TRANSFERABLE_CALL) {
            btnTransfer.setVisibility(View.VISIBLE);
        }

        btnPhoneSMS.setVisibility(View.GONE);
        btnCompanySMS.setVisibility(View.GONE);

        if (getResources().getBoolean(R.bool.sms_from_phone)) {
            btnPhoneSMS.setVisibility(View.VISIBLE);
        }
        if (getResources().getBoolean(R.bool.sms_from_company)) {
            btnCompanySMS.setVisibility(View.VISIBLE);
        }

        // Listeners are attached even to hidden buttons; a hidden button simply cannot be pressed.
        btnCall.setOnClickListener(this);
        btnClickToCall.setOnClickListener(this);
        btnPhoneSMS.setOnClickListener(this);
        btnCompanySMS.setOnClickListener(this);
        btnTransfer.setOnClickListener(this);
    }

    /**
     * Refreshes the transfer button when the fragment becomes visible, because a call may have
     * started or ended since the view was built. The getView() check prevents touching null button
     * fields before onCreateView has run.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            if (CallStateListener.IN_TRANSFERABLE_CALL) {
                btnTransfer.setVisibility(View.VISIBLE);
            } else {
                btnTransfer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {

        // An empty field stops every action, including click-to-call, before the button id is
        // looked at. Whitespace is not trimmed, so a single space passes this check.
        if (numberText.getText().toString().equals("")) {
            if (getView() != null) {
                Snackbar.make(getView(), getString(R.string.error_invalid_number),
                        Snackbar.LENGTH_LONG).show();
            }
        } else {

            int i = view.getId();
            if (i == R.id.btnCall) {
                // Below API 23 permissions are granted at install time, so the call goes out
                // without a runtime check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        //Should we show an explanation?
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                            // When the system would show no rationale, the permission is requested
                            // and the result arrives asynchronously in onRequestPermissionsResult,
                            // which reads this flag to pick makeCall.
                            isTransferCall = false;
                            // No explanation needed, we can request the permission.
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                    PERMISSION_REQUEST_CALL);
                        } else if (getView() != null) {
                            // When a rationale would be shown, no request is made at all; the user
                            // only sees the unauthorized-action message.
                            Snackbar.make(getView(), getString(R.string.error_unauthorized_action),
                                    Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        // Permission has already been granted
                        makeCall();
                    }
                } else {
                    // Permission has already been granted
                    makeCall();
                }
            } else if (i == R.id.btnClickToCall) {
                createServiceNumberDialog();
            } else if (i == R.id.btnPhoneSMS) {
                // The typed number is put into database format and looked up among online contacts
                // for a GSM terminal. If none is found, the raw typed text is used instead. Either
                // way, it is formatted to E.164 with COUNTRY_CODE for the smsto URI.
                String gsmNumber = getGSMNumber(NumberUtil.formatNumberForDatabase(numberText.getText().toString(),
                                getString(R.string.COUNTRY_CODE), false));

                if (gsmNumber == null) {
                    gsmNumber = numberText.getText().toString();
                }
                Uri uri = Uri.parse("smsto:" + NumberUtil.formatNumberToE164(gsmNumber, getString(R.string.COUNTRY_CODE), false));

                final Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                // A number that does not validate as mobile gets a warning snackbar first. The
                // messaging app opens only if the snackbar times out, so a swipe or other
                // dismissal cancels the send. Without a view, the intent starts at once.
                if (!NumberUtil.isValidMobileNumber(gsmNumber, getString(R.string.COUNTRY_CODE), false)
                                            && getView() != null) {

                    Snackbar.make(getView(), getString(R.string.sms_warning_message),
                            Snackbar.LENGTH_LONG).addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                            super.onDismissed(transientBottomBar, event);
                            if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                                startActivity(smsIntent);
                                // The field is cleared only when the intent actually starts, so a
                                // cancelled warning keeps the typed number for correction.
                                numberText.setText("");
                            }
                        }
                    }).show();

                } else {
                    startActivity(smsIntent);
                    numberText.setText("");
                }

            } else if (i == R.id.btnCompanySMS) {
                try {
                    // Same GSM lookup and fallback as the phone SMS path, but the mobile check is
                    // not shown here; it is handed to ClientFragmentActivity as show_sms_warning.
                    String gsmNumber = getGSMNumber(NumberUtil.formatNumberForDatabase(numberText.getText().toString(),
                                getString(R.string.COUNTRY_CODE), false));
                    if (gsmNumber == null) {
                        gsmNumber = numberText.getText().toString();
                    }
                    boolean showSmsWarning = !NumberUtil.isValidMobileNumber(gsmNumber, getString(R.string.COUNTRY_CODE), false);

                    Intent myIntent = new Intent(getActivity(), ClientFragmentActivity.class);
                    // app_setting carries the company SMS button id so the receiving activity can
                    // identify the request; number_value is already E.164.
                    myIntent.putExtra("app_setting", R.id.btnCompanySMS);
                    myIntent.putExtra("number_value", NumberUtil.formatNumberToE164(gsmNumber, getString(R.string.COUNTRY_CODE), false));
                    myIntent.putExtra("show_sms_warning", showSmsWarning);
                    startActivity(myIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared even if building or starting the intent threw, because this line sits
                // after the try block.
                numberText.setText("");
            } else if (i == R.id.btnTransfer) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                            // No explanation needed, we can request the permission.
                            isTransferCall = true;
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                    PERMISSION_REQUEST_CALL);
                        } else if (getView() != null) {
                            Snackbar.make(getView(), getString(R.string.error_unauthorized_action),
                                    Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        // Permission has already been granted
                        transferCall();
                    }
                } else {
                    // Permission has already been granted
                    transferCall();
                }
            }
        }
    }

    /**
     * Resolves a database-format number to an online contact, then scans that user's terminals and
     * returns the first one of type 0 as E.164, passing true as the last argument where callers
     * pass false. Returns null when there is no contact, the contact has no login, or no terminal
     * has type 0.
     */
    private String getGSMNumber(String number) {

        EndUser hintUser = Contacts.getOnlineContactUsingFullNumber(number);
        if (hintUser != null && hintUser.getLogin() != null) {
            // Look for the user's GSM terminal
            for (Terminal terminal : Contacts.getEndUserTerminals(hintUser.getLogin())) {
                if (terminal.getTerminalType() == 0) {
                    return NumberUtil.formatNumberToE164(terminal.getFullNumber(),
                           getString(R.string.COUNTRY_CODE), true);
                }
            }
        }
        return null;
    }

    private void makeCall() {
        // The number is formatted for mobile dialing with COUNTRY_CODE before going into the tel:
        // URI. ACTION_CALL dials without user confirmation, which is why CALL_PHONE is checked
        // first.
        String uri = "tel:" + NumberUtil.formatNumberForMobileDialing(numberText.getText().toString(),
                            getString(R.string.COUNTRY_CODE), false);
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
            startActivity(intent);
            // Cleared only if startActivity did not throw, so a failed dial keeps the number.
            numberText.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the typed number in database format to the server as a Calls request with code 619.
     * The outcome comes back later as a MessageEvent. Exceptions are recorded to Crashlytics, and
     * nothing is shown to the user.
     */
    private void transferCall() {
        try {
            String destinationList = NumberUtil.formatNumberForDatabase(numberText.getText().toString(),
                            getString(R.string.COUNTRY_CODE), false);

            Calls calls = new Calls(destinationList, getActivity());
            calls.execute(619);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Opens a ListDialogFragment of service numbers filtered by allowed_display_number_patterns,
     * with an empty string where the display-number screen passes the current number. The pick
     * comes back through onNumberSelected(ServiceNumber).
     */
    public void createServiceNumberDialog() {
        FragmentManager fm = getFragmentManager();
        ListDialogFragment serviceNumberListDialogFragment = ListDialogFragment.newInstance(getString(R.string.select_number),
                Configurations.EntryType.ServiceNumber,
                "",
                getResources().getStringArray(R.array.allowed_display_number_patterns),
                true);
        serviceNumberListDialogFragment.setOnNumberSelectedListener(this);
        serviceNumberListDialogFragment.show(fm, "serviceNumberListDialog");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the first result is read because only CALL_PHONE is requested. An empty array, as
        // on a cancelled request, does nothing.
        if (requestCode == PERMISSION_REQUEST_CALL) {
            if (permissions.length > 0 && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isTransferCall) {
                        transferCall();
                    } else {
                        makeCall();
                    }
                } else if (getView() != null) {
                    Snackbar.make(getView(), getString(R.string.error_unauthorized_action),
                            Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onNumberSelected(EndUser endUser) {
        // Do nothing
    }

    @Override
    public void onNumberSelected(ServiceNumber serviceNumber) {
        // Selecting a service number immediately starts the click-to-call with the number still in
        // the field.
        clickToCall(serviceNumber.getNumber());
    }

    /**
     * Sends the typed number in database format and the selected service number to the server as a
     * Calls request with code 618. Failures go to Crashlytics only.
     */
    public void clickToCall(String number) {
        try {
            String userNumber = NumberUtil.formatNumberForDatabase(numberText.getText().toString(),
                            getString(R.string.COUNTRY_CODE), false);
            // The character class is negated and holds digits, a literal '^' and '+', so
            // everything else is stripped: "+1 (555) 010-0199" becomes "+15550100199".
            number = number.replaceAll("[^\\d^\\+]", "");

            Calls calls = new Calls(userNumber, number, getActivity());
            calls.execute(618);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Subscribe
    public void onEvent(MessageEvent message){
        Log.d(TAG, "onTaskCompleted(" + message.getEvent() + ")");
        int eventCode = message.getEvent();

        // Events arriving after detach are ignored because getActivity() is then null. Code 600
        // only clears the field, while 604 and 605 clear it and end all calls through CallUtil.
        if (getActivity() != null) {
            if (eventCode == 600) {
                numberText.setText("");
            } else if (eventCode == 604
                            || eventCode == 605) {
                numberText.setText("");
                CallUtil.getInstance(getActivity()).endAllCalls();
            }
        }
    }
}
