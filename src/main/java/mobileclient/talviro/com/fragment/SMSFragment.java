/*
 * Lets the user send one text message to a single receiver, passed in as an argument together with
 * a flag that shows a warning. The view prefills the message from a resource and shows the
 * receiver formatted for display. The send button opens a list dialog of service numbers, and the
 * chosen number comes back through an onNumberSelected overload. That number, the receiver and the
 * message text go into a Messaging request executed with code 806, and EventBus code 800 closes
 * the host activity.
 */
package mobileclient.talviro.com.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.request.Configurations;
import mobileclient.talviro.com.request.Messaging;
import mobileclient.talviro.com.util.NumberUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * fragment for creating of sending short message
 */

public class SMSFragment extends Fragment implements View.OnClickListener, ListDialogFragment.OnNumberSelectedListener {

    public static String TAG = "SMSFragment";
    private static final String ARG_RECEIVER_NUMBER = "receiverNumber";
    private static final String ARG_DISPLAY_WARNING = "displayWarning";
    String receiverNumber;
    TextView configTitle;
    boolean displayWarning;
    private static final int PERMISSION_REQUEST_SMS = 1;
    private EditText messageText;

    /**
     * create a new instance of this fragment
     * @param smsNumber number of short message reciver
     * @return instance of this fragment
     */
    public static SMSFragment newInstance(String smsNumber, boolean displayWarning) {
        SMSFragment fragment = new SMSFragment();

        Bundle args = new Bundle();
        args.putString(ARG_RECEIVER_NUMBER, smsNumber);
        args.putBoolean(ARG_DISPLAY_WARNING, displayWarning);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is guarded because onResume registers too, and EventBus throws on a second
        // registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Without arguments the receiver stays null and the warning flag false; a null receiver
        // later makes sendCompanySMS fail.
        if (getArguments() != null) {
            receiverNumber = getArguments().getString(ARG_RECEIVER_NUMBER);
            displayWarning = getArguments().getBoolean(ARG_DISPLAY_WARNING);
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
        // Events posted while the fragment is paused are not delivered to onEvent.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sms, container, false);
        initializeView(rootView);
        return rootView;
    }

    private void initializeView(View rootView) {
        messageText = rootView.findViewById(R.id.smsMessage);
        // The message starts with this resource text, which the user can edit before sending.
        messageText.setText(getString(R.string.sms_company_warning_message));
        if(displayWarning){
            // The warning stays in its layout visibility unless the flag is set.
            rootView.findViewById(R.id.warning).setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.btnCompanySMS).setOnClickListener(this);
        configTitle = rootView.findViewById(R.id.configTitle);
        // The receiver is formatted with the country code from resources for the title only; the
        // raw argument is what gets sent.
        configTitle.setText(getString(R.string.title_sms_section) + " - " +  NumberUtil.formatNumberForDisplay(receiverNumber, getString(R.string.COUNTRY_CODE), false));
    }

    @Override
    public void onNumberSelected(ServiceNumber serviceNumberSelected) {
        // Service numbers supply getNumber, while the end-user overload below supplies
        // getFullNumber; both end in sendCompanySMS.
        sendCompanySMS(serviceNumberSelected.getNumber());
    }

    @Override
    public void onNumberSelected(EndUser endUserSelected)
    {
        sendCompanySMS(endUserSelected.getFullNumber());
    }

    public void sendCompanySMS(String number) {
        try {
            // A null receiver is thrown into the catch below, which shows the error snackbar,
            // records the exception with Crashlytics and sends nothing.
            if(receiverNumber == null){
                throw new Exception("Send sms number is null");
            }
            List<String> messageReceivers = new ArrayList<>();
            // The request takes a list of receivers, but this fragment always fills it with
            // exactly one.
            messageReceivers.add(receiverNumber);
            Messaging task = new Messaging(messageReceivers, number, messageText.getText().toString(), getActivity());
            // The request result comes back through EventBus in onEvent.
            task.execute(806);
        }catch (Exception e){
            if(getView() != null) {
                Snackbar.make(getView(), getString(R.string.error_message), Snackbar.LENGTH_LONG).show();
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btnCompanySMS){
            createDisplayNumberDialog();
        }
    }

    public void createDisplayNumberDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        // The number list is filtered with the allowed display number patterns from resources; the
        // listener is set before show, so the selection reaches this fragment.
        ListDialogFragment serviceNumberDialog = ListDialogFragment.newInstance(getString(R.string.select_number), Configurations.EntryType.ServiceNumber, "", getResources().getStringArray(R.array.allowed_display_number_patterns), true);
        serviceNumberDialog.setOnNumberSelectedListener(this);
        serviceNumberDialog.show(fragmentManager, "serviceNumberListDialog");
    }

    @Subscribe
    public void onEvent(MessageEvent response) {
        int event = response.getEvent();
        Log.d(TAG, "onTaskCompleted(" + event + ")");
        // Only code 800 closes the host activity; every other code is only logged.
        if(event == 800) {
            getActivity().finish();
        }
    }
}
