/*
 * Hosts one frame that shows a single settings or action screen at a time, picked by an id in the
 * launching intent's extras. onCreate copies that id and the screen arguments into fields, and
 * loadFragment maps the id to a fragment. Further screens open through the listener callbacks the
 * hosted fragments call; each callback replaces the frame and pushes a back-stack entry.
 * onBackPressed lets some screens refuse to be left, pops the stack, and closes the activity at
 * the first screen. While resumed, the activity listens on the default EventBus and turns
 * MessageEvent codes into Snackbar messages.
 */
package mobileclient.talviro.com.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.fragment.AbsenceActionSettingFragment;
import mobileclient.talviro.com.fragment.AbsenceAnsweringServiceFragment;
import mobileclient.talviro.com.fragment.AbsenceDurationSettingFragment;
import mobileclient.talviro.com.fragment.AbsenceReasonsSettingsListFragment;
import mobileclient.talviro.com.fragment.AbsenceSettingsFragment;
import mobileclient.talviro.com.fragment.AdvancedSettingsListFragment;
import mobileclient.talviro.com.fragment.ContactsFragment;
import mobileclient.talviro.com.fragment.DisplayNumberFragment;
import mobileclient.talviro.com.fragment.EndUserNumbersFragment;
import mobileclient.talviro.com.fragment.ForwardingSettingsFragment;
import mobileclient.talviro.com.fragment.ForwardingSettingsListFragment;
import mobileclient.talviro.com.fragment.NumberLookupSettingsFragment;
import mobileclient.talviro.com.fragment.OutlookSyncFragment;
import mobileclient.talviro.com.fragment.QueueAgentsFragment;
import mobileclient.talviro.com.fragment.ReserveConferenceFragment;
import mobileclient.talviro.com.fragment.SMSFragment;
import mobileclient.talviro.com.fragment.ScreeningListFragment;
import mobileclient.talviro.com.fragment.WorkingDayHoursFragment;
import mobileclient.talviro.com.fragment.WorkingWeekHoursFragment;
import mobileclient.talviro.com.model.absence.AbsenceReason;
import mobileclient.talviro.com.request.EndUserNumbers;
import mobileclient.talviro.com.util.ConnectivityReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Every listener method below commits a replace-and-push transaction into fragmentFrameLayout, so
 * all screens share one frame and one back stack.
 */
public class ClientFragmentActivity extends AppCompatActivity
        implements AdvancedSettingsListFragment.OnSettingsSelectedListener,
        ForwardingSettingsListFragment.OnSettingsSelectedListener,
        AbsenceReasonsSettingsListFragment.OnAbsenceReasonSelectedListener,
        AbsenceSettingsFragment.OnAbsenceSettingsSelectedListener,
        AbsenceActionSettingFragment.OnCallManagementSettingsSelectedListener,
        WorkingWeekHoursFragment.OnWorkingDaySelectedListener{
    private static String TAG = "ClientFragmentActivity";
    /**
     * Id of the screen the activity was launched with. It is kept after onCreate because
     * onBackPressed compares it with btnTransfer when the last screen closes. It stays 0 when the
     * intent has no extras.
     */
    int fragmentIdentifier;
    ConnectivityReceiver connectivityReceiver;
    LinearLayout activityLayout;
    TextView configTitle;
    /**
     * Holds the most recently stored Snackbar so that event code 3 can dismiss it. A later message
     * replaces the reference, so code 3 then dismisses that newer one instead.
     */
    Snackbar snackbar;
    /**
     * These argument fields are filled only from the intent extras and read only by loadFragment.
     * Missing keys leave the Bundle defaults of 0, null or false.
     */
    int mAbsenceReasonId;
    short mQueueCid;
    String mServiceNumber;
    String mConferenceId;
    String mReceiverNumber;
    boolean showSMSWarning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_fragment);
        activityLayout = findViewById(R.id.fragmentActivityLayout);
        Bundle extras;
        // A recreated instance is closed instead of rebuilt. finish() does not return from
        // onCreate, so the view lookups and toolbar setup below still run.
        if (savedInstanceState != null) {
            finish();
        }

        configTitle = findViewById(R.id.configTitle);

        // With no extras, no fragment is loaded and the frame stays empty until a callback loads
        // one.
        extras = getIntent().getExtras();

        // Check whether extras are present
        if (extras != null) {

            // Get the id specifying which fragment to load
            this.fragmentIdentifier = extras.getInt("app_setting");
            // A missing absence_reason reads as 0. For the absenceProfile screen,
            // absenceReasonSelected treats 0 as a request for business forwarding, not an absence
            // reason.
            this.mAbsenceReasonId = extras.getInt("absence_reason");
            this.mQueueCid = extras.getShort("queue_cid");
            this.mServiceNumber = extras.getString("service_number");
            this.mReceiverNumber = extras.getString("number_value");
            this.showSMSWarning = extras.getBoolean("show_sms_warning");
            // Each argument is read before loadFragment runs, because the newInstance calls there
            // take these fields.
            this.mConferenceId = extras.getString("conference_id");

            // Load the fragment
            loadFragment(fragmentIdentifier);
        }

        // Find the toolbar view inside the activity layout
        Toolbar toolbar = findViewById(R.id.tool_bar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);

        // The support action bar is null only if no bar is set. Up is routed through
        // onOptionsItemSelected to onBackPressed, so it gets the same guards as the back key.
        ActionBar ab = getSupportActionBar();

        // Add back button to support action bar
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        // The receiver is created once here. It is registered in onResume and unregistered in
        // onPause, so it only runs while the activity is in front.
        connectivityReceiver = new ConnectivityReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Register the event bus to activity if it is not already registered
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        connectivityReceiver.register();
    }

    @Override
    public void onPause() {
        // Unregisters the activity from the event bus
        EventBus.getDefault().unregister(this);

        // Unregistering here pairs with the register in onResume. Without it, the receiver would
        // keep running while the activity is paused.
        connectivityReceiver.unregister();

        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Respond to the action bar's Up/Home button being pressed
        if (item.getItemId() == android.R.id.home) {
            // Returning true marks the item as handled, so the superclass does not also act on the
            // Up button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        // The default is true, so any screen without a guard can always be left.
        boolean allowedBackPress = true;
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentFrameLayout);

        // Check whether it is allowed to press back on the forwarding settings screen
        if ( fragment instanceof ForwardingSettingsFragment) {
            allowedBackPress  = ((ForwardingSettingsFragment)fragment).allowedBackPress();
        } else if(fragment instanceof DisplayNumberFragment) { // Check whether it is allowed to press back on the display number screen
            allowedBackPress = ((DisplayNumberFragment)fragment).allowedBackPress();
        }else if(fragment instanceof AbsenceActionSettingFragment){
            allowedBackPress = ((AbsenceActionSettingFragment) fragment).allowedBackPress();
        }else if(fragment instanceof  AbsenceAnsweringServiceFragment){
            allowedBackPress = ((AbsenceAnsweringServiceFragment)fragment).allowedBackPress();
        }
        if ( allowedBackPress == false) {
            // do nothing - it is not allowed to press back now
            Log.d(TAG, "Back press not allowed");
        } else {
            // Every load adds a back-stack entry, so the first screen is entry 1. Example:
            // forwarding settings is opened from the intent (count 1), then business is picked
            // (count 2). Back pops to the list; back again sees count 1 and closes the activity.
            if (fm.getBackStackEntryCount() > 1) {
                fm.popBackStack();
            } else {
                // The flag is written only when the activity was launched for a transfer and its
                // last screen is being closed. Popping inner screens leaves it untouched.
                if ( fragmentIdentifier == R.id.btnTransfer ) {
                    // Indicate that the transfer activity has been closed
                    PreferenceManager.getDefaultSharedPreferences(this)
                            .edit()
                            .putBoolean("transfer_activity_closed", true)
                            .apply();
                }
                // Closing here, instead of popping, keeps the user from reaching an empty frame
                // after the first entry is removed.
                finish();
            }
        }
    }
    @Override
    public void onSettingsSelected(int identifier) {
        // A settings id picked in a list screen goes through the same mapping as the launch id, so
        // both paths open identical screens.
        loadFragment(identifier);
    }

    /**
     * Maps a view id to a screen, replaces the frame with it and pushes the change onto the back
     * stack. If the id matches no branch, an empty transaction is still committed and the frame is
     * unchanged. Any exception is recorded and the activity closes. An example is the
     * IllegalStateException that FragmentTransaction.commit throws after state has been saved.
     */
    public void loadFragment(int identifier) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The list-or-single decision below reads hasPrivateNumber right after the fetch is
            // started, so this same call does not wait for that fetch's result.
            if( identifier == R.id.forwardingSettings ) {
                // Fetch the end user numbers in the background, so this thread does not wait
                new EndUserNumbers(this).execute(595);
                // hasPrivateNumber reflects the last fetch that has finished; the list screen shows
                // the private row again when this one ends. The list screen appears when time routing
                // is enabled, or when private settings are enabled and a private number exists.
                if (getResources().getBoolean(R.bool.time_routing_forwarding) ||
                        (getResources().getBoolean(R.bool.private_number_settings) && EndUserNumbers.hasPrivateNumber()) ) {
                    // Load the list of settings
                    transaction.replace(R.id.fragmentFrameLayout, new ForwardingSettingsListFragment());
                    // Every branch pushes, so the first loaded screen counts as one entry, which
                    // onBackPressed depends on.
                    transaction.addToBackStack(null);
                } else { // Configured to show only business forwarding settings
                    // This shows the same screen as the businessForwardingSettings branch below,
                    // used when the list screen would offer no other choice.
                    transaction.replace(R.id.fragmentFrameLayout, ForwardingSettingsFragment.newInstance(2));
                    transaction.addToBackStack(null);
                }
            } else if ( identifier == R.id.businessForwardingSettings ) {
                transaction.replace(R.id.fragmentFrameLayout, ForwardingSettingsFragment.newInstance(2));
                transaction.addToBackStack(null);
            } else if ( identifier == R.id.privateForwardingSettings ) {
                // The newInstance argument follows the branch id: 1 for private, 2 for business, 3
                // for working-hours forwarding.
                transaction.replace(R.id.fragmentFrameLayout, ForwardingSettingsFragment.newInstance(1));
                transaction.addToBackStack(null);
            } else if ( identifier == R.id.workingHoursForwardingSettings ) {
                transaction.replace(R.id.fragmentFrameLayout, ForwardingSettingsFragment.newInstance(3));
                transaction.addToBackStack(null);
            } else if ( identifier == R.id.displayNumberSettings ) {
                transaction.replace(R.id.fragmentFrameLayout, DisplayNumberFragment.newInstance());
                transaction.addToBackStack(null);
            } else if ( identifier == R.id.workingHours ) {
                transaction.replace(R.id.fragmentFrameLayout, WorkingWeekHoursFragment.newInstance());
                transaction.addToBackStack(null);
            } else if ( identifier == R.id.blackList ) {
                // The argument selects the list: 1 for blackList, 2 for whiteList.
                transaction.replace(R.id.fragmentFrameLayout, ScreeningListFragment.newInstance(1));
                transaction.addToBackStack(null);
            } else if ( identifier == R.id.whiteList ) {
                transaction.replace(R.id.fragmentFrameLayout, ScreeningListFragment.newInstance(2));
                transaction.addToBackStack(null);
            } else if ( identifier == R.id.absenceSettings ) {
                transaction.replace(R.id.fragmentFrameLayout, new AbsenceReasonsSettingsListFragment());
                transaction.addToBackStack(null);
            }else if ( identifier == R.id.absenceProfile ){
                // This branch delegates to absenceReasonSelected, which begins and commits its own
                // transaction. The outer transaction stays empty and commits with no effect.
                absenceReasonSelected(mAbsenceReasonId);
            } else if ( identifier == R.id.terminalSettings ) {
                transaction.replace(R.id.fragmentFrameLayout, new EndUserNumbersFragment());
                transaction.addToBackStack(null);
            } else if (identifier == R.id.outlook_synchronization) {
                transaction.replace(R.id.fragmentFrameLayout, new OutlookSyncFragment());
                transaction.addToBackStack(null);
            } else if (identifier == R.id.numberLookupSettings) {
                transaction.replace(R.id.fragmentFrameLayout, NumberLookupSettingsFragment.newInstance());
                transaction.addToBackStack(null);
            } else if (identifier == R.id.advancedSettings) {
                transaction.replace(R.id.fragmentFrameLayout, new AdvancedSettingsListFragment());
                transaction.addToBackStack(null);
            } else if (identifier == R.id.btnTransfer) {
                transaction.replace(R.id.fragmentFrameLayout, ContactsFragment.newInstance(true));
                transaction.addToBackStack(null);
            } else if (identifier == R.id.agentStatus) {
                // These arguments come straight from the extras read in onCreate. Null or 0 is
                // passed through when a key was missing.
                transaction.replace(R.id.fragmentFrameLayout, QueueAgentsFragment.newInstance(mServiceNumber, mQueueCid));
                transaction.addToBackStack(null);
            } else if (identifier == R.id.btnCompanySMS) {
                // The receiver number and the warning flag both come from the launching intent.
                transaction.replace(R.id.fragmentFrameLayout, SMSFragment.newInstance(mReceiverNumber, showSMSWarning));
                transaction.addToBackStack(null);
            } else if (identifier == R.id.btnAddConference) {
                transaction.replace(R.id.fragmentFrameLayout, ReserveConferenceFragment.newInstance(mConferenceId));
                transaction.addToBackStack(null);
            }
            // The commit runs once for whichever branch was taken, including when no branch
            // matched.
            transaction.commit();
        } catch(Exception e) {
            // The failure is reported and the activity is closed, so the user is not left on a
            // half-changed screen.
            FirebaseCrashlytics.getInstance().recordException(e);
            finish();
        }
    }

    @Override
    public void absenceReasonSelected(int absenceReasonId) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if( absenceReasonId != 0 ) {    // Load absence settings sub menu
                transaction.replace(R.id.fragmentFrameLayout, AbsenceSettingsFragment.newInstance(absenceReasonId));
            } else {    // load business forwarding settings
                if (getResources().getBoolean(R.bool.time_routing_forwarding) ||
                        (getResources().getBoolean(R.bool.private_number_settings) && EndUserNumbers.hasPrivateNumber()))
                    transaction.replace(R.id.fragmentFrameLayout, new ForwardingSettingsListFragment());
                else
                    transaction.replace(R.id.fragmentFrameLayout, ForwardingSettingsFragment.newInstance(2));
            }
            // A single push covers either branch, so back returns to the screen that made the
            // selection.
            transaction.addToBackStack(null);
            transaction.commit();
        } catch(Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            finish();
        }
    }

    @Override
    public void onDurationSettingsSelected(AbsenceReason absenceReason) {
        // A null reason is ignored with no screen change and no report.
        if(absenceReason == null) {
            return;
        }
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Only the reason's id is passed, so the new screen looks the reason up itself.
            transaction.replace(R.id.fragmentFrameLayout, AbsenceDurationSettingFragment.newInstance(absenceReason.getId()));
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            finish();
        }
    }

    @Override
    public void onActionSettingsSelected(AbsenceReason absenceReason) {
        if(absenceReason == null) {
            return;
        }
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // This follows the same pattern as the duration screen: only the id travels, and the
            // entry is pushed so back returns to the absence settings.
            transaction.replace(R.id.fragmentFrameLayout, AbsenceActionSettingFragment.newInstance(absenceReason.getId()));
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            finish();
        }
    }

    @Override
    public void onAnsweringServiceSettingsSelected() {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The answering-service screen takes no argument.
            transaction.replace(R.id.fragmentFrameLayout, AbsenceAnsweringServiceFragment.newInstance());
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // Failure handling matches the other callbacks: record the exception, then close.
            finish();
        }
    }

    @Override
    public void onWorkingDaySelected(int dayIndex) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // dayIndex is passed on unchanged; its range is set by WorkingWeekHoursFragment, which
            // supplies it.
            transaction.replace(R.id.fragmentFrameLayout, WorkingDayHoursFragment.newInstance(dayIndex));
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            finish();
        }
    }

    @Subscribe
    public void onEvent(final MessageEvent event){
        // The log text names onTaskCompleted, but it comes from this handler.
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");
        switch (event.getEvent()) {
            case 2:
                // This message stays until event code 3 dismisses it, because it is
                // LENGTH_INDEFINITE and not timed.
                snackbar = Snackbar.make(activityLayout, getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
                break;
            case 3:
                // The null check covers code 3 arriving before any Snackbar was stored.
                if (snackbar != null)
                    snackbar.dismiss();
                break;
            // Failure codes that all show the generic error message
            case 205:
            // The order of these labels has no effect; all of them fall through to one LENGTH_LONG
            // generic error.
            case 244:
            case 238:
            case 305:
            case 306:
            case 413:
            case 572:
            case 579:
            case 571:
            case 578:
            case 575:
            case 582:
            case 570:
            case 583:
            case 239:
            case 240:
            case 241:
            case 584:
            case 242:
            case 243:
            case 585:
            case 577:
            case 576:
            case 569:
            case 573:
            case 580:
            case 586:
            case 581:
            case 564:
            case 574:
            case 610:
            case 612:
            case 614:
            case 616:
            case 628:
            case 710:
            case 801:
            case 804:
                Log.d(TAG, "FAIL");
                snackbar = Snackbar.make(activityLayout, getString(R.string.error_message), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 600:
                Log.d(TAG, "CALL_SET_UP");
                snackbar = Snackbar.make(activityLayout, getString(R.string.call_set_up), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 603:
                // Each case from here on logs its own tag and shows its own string, replacing the
                // stored snackbar reference.
                Log.d(TAG, "CANNOT_CALL_SELF");
                snackbar = Snackbar.make(activityLayout, getString(R.string.cannot_call_self), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 604:
                Log.d(TAG, "CALL_TRANSFERED");
                snackbar = Snackbar.make(activityLayout, getString(R.string.call_transfered), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 605:
                Log.d(TAG, "CALL_TRANSFERED_REQUIRES_MANUAL_HANGUP");
                // 605 shows the same text as 604; only the log tag differs.
                snackbar = Snackbar.make(activityLayout, getString(R.string.call_transfered), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 601:
                Log.d(TAG, "CLICK_TO_CALL_FAIL");
                snackbar = Snackbar.make(activityLayout, getString(R.string.setting_up_call_failed), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 608:
                Log.d(TAG, "CALL_TRANSFER_FAIL");
                snackbar = Snackbar.make(activityLayout, getString(R.string.call_transfer_failed), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 606:
                Log.d(TAG, "CALL_TRANSFER_NOT_SUPPORTED");
                snackbar = Snackbar.make(activityLayout, getString(R.string.call_transfer_not_possible), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 607:
                Log.d(TAG, "CANNOT_TRANSFER_CALL_TO_SELF");
                snackbar = Snackbar.make(activityLayout, getString(R.string.cannot_transfer_call_to_self), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 104:
            case 711:
                // 104 and 711 share one message.
                Log.d(TAG, "NOT_AUTHORIZED");
                snackbar = Snackbar.make(activityLayout, getString(R.string.error_unauthorized_action), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 103:
                Log.d(TAG, "SESSION_TIMEOUT");
                snackbar = Snackbar.make(activityLayout, getString(R.string.timeout_message), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 1000:
                Log.d(TAG, "WHITEPAGES_NOT_SUPPORTED");
                // This Snackbar is not stored in the field, so a later code 3 cannot dismiss it.
                Snackbar.make(activityLayout, getString(R.string.number_lookup_unsupported), Snackbar.LENGTH_LONG).show();
                break;
            case 702:
                Log.d(TAG, "CONFERENCE_RESERVED");
                snackbar = Snackbar.make(activityLayout, getString(R.string.conference_reserved), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 705:
                Log.d(TAG, "CONFERENCE_RESERVED_EMAIL_AND_SMS_SENT");
                snackbar = Snackbar.make(activityLayout, getString(R.string.conference_reserved_email_and_sms_sent), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 703:
                Log.d(TAG, "CONFERENCE_RESERVED_EMAIL_SENT");
                snackbar = Snackbar.make(activityLayout, getString(R.string.conference_reserved_email_sent), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 704:
                Log.d(TAG, "CONFERENCE_RESERVED_SMS_SENT");
                snackbar = Snackbar.make(activityLayout, getString(R.string.conference_reserved_sms_sent), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 708:
                Log.d(TAG, "CONFERENCE_RESERVED_SMS_FAILED_EMAIL_FAILED");
                snackbar = Snackbar.make(activityLayout, getString(R.string.conference_reserved_email_and_sms_failed), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 707:
                Log.d(TAG, "CONFERENCE_RESERVED_SMS_SENT_EMAIL_FAILED");
                snackbar = Snackbar.make(activityLayout, getString(R.string.conference_reserved_email_failed), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 706:
                Log.d(TAG, "CONFERENCE_RESERVED_EMAIL_SENT_SMS_FAILED");
                snackbar = Snackbar.make(activityLayout, getString(R.string.conference_reserved_sms_failed), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 800:
                Log.d(TAG, "SMS_SENT");
                snackbar = Snackbar.make(activityLayout, getString(R.string.sms_sent), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 1100:
            case 1101:
                Log.d(TAG, "FORWARDING_NUMBER_UPDATE_FAIL_OUTSIDE_WHITELIST or ABSENCE_FORWARDING_NUMBER_UPDATE_FAIL_OUTSIDE_WHITELIST");
                // 1100 and 1101 share one message, as the combined log tag shows.
                snackbar = Snackbar.make(activityLayout, getString(R.string.error_update_forwarding_number_outside_company_whitelist), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            // Codes not listed here, including any new ones, are ignored with no log and no
            // message.
            default:
                break;
        }

    }
}
