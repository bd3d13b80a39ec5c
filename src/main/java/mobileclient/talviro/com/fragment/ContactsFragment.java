/*
 * Hosts a search box, a radio group that picks the contact list type, and a container for a child
 * list fragment. Each keystroke, radio change, resume or visible-to-user hint rebuilds that child
 * as a new ContactsListFragment from contactType and the current search text. In transfer mode it
 * also refreshes active calls through Calls commands, either once or on a timer. It reacts to
 * EventBus MessageEvent 617 by updating the consultation panel or navigating back. It registers on
 * EventBus in onCreate and onResume and unregisters in onPause, where it also cancels the timer.
 * onCreateView must run before onResume, since onResume reads mSearchKey.
 */
package mobileclient.talviro.com.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.listener.CallStateListener;
import mobileclient.talviro.com.model.callcontrol.Call;
import mobileclient.talviro.com.request.AbsenceEntries;
import mobileclient.talviro.com.request.Calls;
import mobileclient.talviro.com.util.NameUtil;
import mobileclient.talviro.com.util.NumberUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContactsFragment extends Fragment
        implements RadioGroup.OnCheckedChangeListener {

    private static String TAG = ContactsFragment.class.getSimpleName();
    TextView mSearchKey;
    // Contact list type: 1 = mobile, 2 = company, 5 = white pages
    protected int contactType = 2;
    /**
     * Read from the arguments in onCreate, this flag controls the transfer heading, call polling
     * and the back navigation in onEvent.
     */
    boolean mIsTransferFragment = false;
    LinearLayout activeCalls;
    TextView callsInfo;
    Button btnTransfer;
    /**
     * A new Timer is created on each resume when consulted transfer is enabled, and it is
     * cancelled in onPause.
     */
    Timer timer;

    public static ContactsFragment newInstance(boolean isTransferFragment) {
        ContactsFragment contactsFragment = new ContactsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_transfer_fragment", isTransferFragment);
        contactsFragment.setArguments(bundle);
        return contactsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isRegistered check avoids registering twice; onResume repeats the same check because
        // onPause unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // When no arguments were set, transfer mode stays false.
        if (getArguments() != null) {
            mIsTransferFragment = getArguments().getBoolean("is_transfer_fragment");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (mIsTransferFragment) {
            // With consulted transfer on, active calls are refreshed 1000 ms after resume and then
            // every 5000 ms. The TimerTask runs on a background thread, so it posts to a Handler
            // created on the resuming thread.
            if (getResources().getBoolean(R.bool.consulted_call_transfer)) {
                final Handler handler = new Handler();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            public void run() {
                                updateActiveCalls();
                            }
                        });
                    }
                }, 1000, 5000);
            } else {
                // Without consulted transfer, active calls are refreshed only once per resume.
                updateActiveCalls();
            }
        }
        updateContacts(mSearchKey.getText().toString());

    }

    @Override
    public void onPause() {
        // This unregisters what onResume registered, so no events reach a paused fragment.
        // Cancelling the timer stops polling until the next resume.
        EventBus.getDefault().unregister(this);
        if (timer != null)
            timer.cancel();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);

        activeCalls = (LinearLayout) view.findViewById(R.id.activeCalls);
        callsInfo = (TextView) view.findViewById(R.id.callsInfo);
        btnTransfer = (Button) view.findViewById(R.id.btnTransfer);
        btnTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The transfer button sends command 622 through a new Calls instance.
                new Calls(getActivity()).execute(622);
            }
        });

        TextView transferHeading = (TextView) view.findViewById(R.id.transferHeading);
        if (mIsTransferFragment) {
            transferHeading.setVisibility(View.VISIBLE);
        } else {
            transferHeading.setVisibility(View.GONE);
        }

        mSearchKey = (TextView) view.findViewById(R.id.contactSearch);
        mSearchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change replaces the child list, filtered by the full current text.
                updateContacts(mSearchKey.getText().toString());
            }
        });

        RadioGroup contactSearchOption = (RadioGroup) view.findViewById(R.id.contactSearchOptions);
        contactSearchOption.setOnCheckedChangeListener(this);
        // The white pages option is hidden when the resource flag is false.
        if (!getResources().getBoolean(R.bool.search_white_pages)) {
            RadioButton radioButton = (RadioButton) view.findViewById(R.id.radioWhitePagesSearch);
            radioButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d(TAG, "setUserVisibleHint(" + isVisibleToUser + ")");
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists, and mSearchKey would be null then, so both
        // conditions are required.
        if (isVisibleToUser && getView() != null) {

            Date now = new Date();
            long nowInMillis = now.getTime();

            // The static LAST_SHORT_UPDATE throttles request 207 to once per 15000 ms across
            // instances. For example, if the last request was at t, a hint at t+10 s skips it and
            // one at t+16 s sends it and resets the timestamp.
            if (nowInMillis - AbsenceEntries.LAST_SHORT_UPDATE > (1000 * 15)) {
                new AbsenceEntries(null, getActivity()).execute(207);
                AbsenceEntries.LAST_SHORT_UPDATE = new Date().getTime();
            }

            updateContacts(mSearchKey.getText().toString());
        }
    }

    public void updateActiveCalls() {
        // The timer can fire after the fragment is detached, and then no request is made.
        if (getActivity() != null) {
            new Calls(getActivity()).execute(623);
        }
    }

    public void updateContacts(String keyword) {
        try {
            // Each call commits a fresh child list into R.id.contactsList. The three branches
            // differ only in the type number they pass, and any other contactType commits an empty
            // transaction. Any exception from building or committing is recorded in Crashlytics
            // instead of propagating.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            if (contactType == 1) {
                ft.replace(R.id.contactsList, ContactsListFragment.newInstance(mIsTransferFragment,
                        1, keyword));
            } else if (contactType == 2) {
                ft.replace(R.id.contactsList, ContactsListFragment.newInstance(mIsTransferFragment,
                        2, keyword));
            } else if (contactType == 5) {
                ft.replace(R.id.contactsList, ContactsListFragment.newInstance(mIsTransferFragment,
                        5, keyword));
            }
            ft.commit();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void loadConsultationInfo() {
        // When consulted transfer is disabled, the panel stays hidden whatever the call state.
        if (!getResources().getBoolean(R.bool.consulted_call_transfer)) {
            activeCalls.setVisibility(View.GONE);
        } else {
            if (CallStateListener.IN_CONSULTATION_CALL) {
                activeCalls.setVisibility(View.VISIBLE);
                // This local list shadows the activeCalls layout field, and its last entry
                // supplies the displayed answering number.
                List<Call> activeCalls = Calls.getActiveOutgoingCalls();
                Call call = activeCalls.get(activeCalls.size() - 1);
                String contactName = NameUtil.getContactName(call.getAnsweringNumber(),
                        getActivity());
                // An empty contact name shows only the formatted number; otherwise the text reads
                // "Name - number".
                String contactInfo = contactName.equals("") ? NumberUtil
                        .formatNumberForDisplay(call.getAnsweringNumber(),
                                getString(R.string.COUNTRY_CODE), true) : contactName + " - " +
                        NumberUtil.formatNumberForDisplay(call.getAnsweringNumber(),
                                getString(R.string.COUNTRY_CODE), true);
                callsInfo.setText(contactInfo);
            } else {
                activeCalls.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");

        int command = event.getEvent();
        // Events may arrive after detach, when getActivity returns null, so they are dropped.
        if (getActivity() == null) {
            return;
        }
        switch (command) {
            case 617:
                // In transfer mode, when neither call flag is set, the screen is left via back
                // navigation; the panel is refreshed in either case.
                if (!CallStateListener.IN_TRANSFERABLE_CALL && !CallStateListener
                        .IN_CONSULTATION_CALL && mIsTransferFragment) {
                    getActivity().onBackPressed();
                }
                loadConsultationInfo();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each radio option sets contactType and the matching hint, and the list is then rebuilt
        // with the existing search text.
        if (checkedId == R.id.radioCompanySearch) {
            contactType = 2;
            mSearchKey.setHint(getString(R.string.search_company_hint));
        } else if (checkedId == R.id.radioMobilSearch) {
            contactType = 1;
            mSearchKey.setHint(getString(R.string.search_mobile_hint));
        } else if (checkedId == R.id.radioWhitePagesSearch) {
            contactType = 5;
            mSearchKey.setHint(getString(R.string.search_white_pages_hint));
        }
        updateContacts(mSearchKey.getText().toString());
    }
}
