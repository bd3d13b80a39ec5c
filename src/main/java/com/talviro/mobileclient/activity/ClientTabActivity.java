/*
 * Base tab screen of the client. It hosts one child activity per panel in a TabHost, switches
 * panels from a radio-button bar, and shows an active-call bar with a dialog for consultation
 * calls. onCreate builds the views and the tabs. onStart checks login, picks the starting tab and
 * starts a five-second poll, and onResume sets which panels show and refreshes call data.
 * AuthenticationTask and CallControlTask do the network work and report back to onTaskCompleted
 * with a status code that selects the UI update. The static currentTab, the shared dialog field
 * and the flags in CallStateListener carry state between these paths.
 */
package com.talviro.mobileclient.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.talviro.mobileclient.R;
import com.talviro.mobileclient.adapters.CallsAdapter;
import com.talviro.mobileclient.asynctasks.AuthenticationTask;
import com.talviro.mobileclient.asynctasks.CallControlTask;
import com.talviro.mobileclient.config.Config;
import com.talviro.mobileclient.config.Parameter;
import com.talviro.mobileclient.datahandlers.AuthenticationData;
import com.talviro.mobileclient.datahandlers.CallsData;
import com.talviro.mobileclient.datahandlers.ConferenceData;
import com.talviro.mobileclient.listeners.CallStateListener;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.services.ClientInitializer;
import com.talviro.mobileclient.types.ActiveCall;
import com.talviro.mobileclient.types.Call;
import mobileclient.talviro.com.util.AppUtil;
import com.talviro.mobileclient.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract, so a subclass supplies the concrete screen. It is its own listener for button clicks,
 * radio checks and task completion, which is why every task and view here is handed this.
 */
public abstract class ClientTabActivity extends TabActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, OnTaskCompleteListener
{
    private static String TAG = ClientTabActivity.class.getSimpleName();
    private Timer timer;
    /**
     * Created when the activity object is constructed on the main thread, so runnables posted from
     * the timer's background thread run where views may be changed.
     */
    private Handler handler = new Handler();
    /**
     * Used only when no first_tab preference is stored.
     */
    protected final Parameter.Tabs defaultTab = Parameter.Tabs.Absence;
    /**
     * Static, so one value is shared by every instance and can be read by other classes.
     * setTabSelection and onCheckedChanged set it, and refreshData, loadControls and onClick read
     * it to choose per-tab behaviour.
     */
    public static Parameter.Tabs currentTab;

    protected TabHost.TabSpec logsTabSpec;
    protected TabHost.TabSpec employeesTabSpec;
    protected TabHost.TabSpec contactsTabSpec;
    protected TabHost.TabSpec conferenceTabSpec;
    protected TabHost.TabSpec queuesTabSpec;
    protected TabHost.TabSpec agendaTabSpec;
    protected TabHost.TabSpec preferencesTabSpec;
    protected TabHost.TabSpec dialerTabSpec;

    protected ImageButton preferences;
    protected ImageButton refresh;
    protected ImageButton btnSearch;
    protected ImageButton btnAgenda;
    protected ImageButton btnAddAbsence;
    protected ImageButton btnList;
    protected ImageButton btnHelp;

    protected LinearLayout preferenceControls;
    protected LinearLayout absenceControls;
    protected LinearLayout absenceListControls;
    protected LinearLayout searchControl;
    protected LinearLayout activeCalls;

    private Button btnConsultedTransfer;

    protected RadioGroup menurg;
    protected RadioButton rbQueues;
    protected RadioButton rbAbsence;
    protected RadioButton rbAgenda;
    protected RadioButton rbLogs;
    protected RadioButton rbContacts;
    protected RadioButton rbCombinedContacts;
    protected RadioButton rbEmployees;
    protected RadioButton rbConference;
    protected RadioButton rbMobileIp;
    protected RadioButton rbDialer;

    protected SharedPreferences prefs;
    protected TabHost tabHost;
    /**
     * Holds whichever dialog was shown last: either the active calls dialog or the update alert
     * from UpdateCheckTask. Code that tests it for null cannot tell which one it holds.
     */
    protected Dialog dialog;
    protected TextView callsInfo;
    /**
     * Reassigned on each updateCallList run from the dialog currently held.
     */
    private ListView listView;

    @Override
    protected void onStart()
    {
        // prefs is set in onCreate, which runs before onStart, so the login check can read it.
        // openLoginActivity finishes this activity, but the method still goes on to start the
        // analytics session and the timer.
        super.onStart();
        // return to the login screen when not logged on
        if (!prefs.getBoolean("logged_on", false))
        {
            openLoginActivity();
        }

        // Logging is switched off before init; the session opened here is closed in onStop.
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, getResources().getString(R.string.FLURRY_API_KEY));
        FlurryAgent.onStartSession(this, getResources().getString(R.string.FLURRY_API_KEY));

        setTabSelection();
        // Each onStart creates a new Timer and onStop cancels it, so polling runs only between
        // these two callbacks.
        startTimer();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
        // Paired with startTimer in onStart; stopping here prevents the timer thread from posting
        // view updates while the activity is stopped.
        stopTimer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Theme, orientation and the progress window feature are set before super.onCreate and
        // setContentView. The window rejects requestFeature once content has been added.
        Config.setTheme(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);

        // Started here and stopped in onDestroy, so the service's lifetime follows this
        // activity's.
        startService(new Intent(this, ClientInitializer.class));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Compares the stored locale preference with the language of the current configuration,
        // and restarts through the splash screen on a mismatch. reloadApplication finishes the
        // activity but does not end this method, so the rest of onCreate still runs.
        if (!prefs.getString("locale", "").equals(getResources().getConfiguration().locale.getLanguage()))
        {
            reloadApplication();
        }

        // Colours the title: the text white and the title view's parent container black.
        setTitleColor(Color.WHITE);
        View title = getWindow().findViewById(android.R.id.title);
        ((View) title.getParent()).setBackgroundColor(Color.BLACK);

        setContentView(R.layout.tablayout);

        // initializeElements needs the layout set above for its findViewById calls; populateTabs
        // then adds the child activities to the same host.
        initializeElements();
        populateTabs();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The resource flag turns the check on or off per build; when on, the task runs the
        // version lookup off the main thread.
        if (getResources().getBoolean(R.bool.check_for_update))
        {
            // check for updates
            new UpdateCheckTask(this).execute();
        }

        // With no cached subscriptions, a fetch is started and visibility is applied when it
        // completes. Otherwise visibility is applied at once.
        if (AuthenticationData.getSubscriptions().isEmpty())
        {
            updateSubscriptions();
        }
        else
        {
            loadSubscriptions();
        }
        // Runs on every resume, so the call bar reflects the current state after returning from
        // another screen.
        updateActiveCalls();

    }

    /**
     * Called from UpdateCheckTask.doInBackground, so it runs off the main thread.
     */
    private boolean checkForUpdate()
    {
        return AppUtil.getInstance(this).isNewerVersionAvailable();
    }

    /**
     * The task runs in the background, so this call returns without waiting for it. The task
     * reports back through onTaskCompleted with status 100, which reapplies tab visibility. An
     * exception while starting the task shows the error toast and returns to login.
     */
    private void updateSubscriptions()
    {
        try
        {
            // The connectivity flag only chooses the online or offline command; both tasks report
            // back to this activity.
            if (ConnectivityListener.CONNECTED)
            {
                new AuthenticationTask(prefs, this, this).execute("getsubscriptions");
            }
            else
            {
                new AuthenticationTask(prefs, this, this).execute("getofflinesubscriptions");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
            openLoginActivity();
        }
    }

    /**
     * Hides all ten panel buttons first, so a panel whose flag is now off does not stay visible
     * from an earlier call. It then shows each button whose resource flag is true. Only the
     * conference button also needs ConferenceData to report the product.
     */
    private void loadSubscriptions()
    {
        rbAgenda.setVisibility(View.GONE);
        rbAbsence.setVisibility(View.GONE);
        rbConference.setVisibility(View.GONE);
        rbQueues.setVisibility(View.GONE);
        rbContacts.setVisibility(View.GONE);
        rbDialer.setVisibility(View.GONE);
        rbEmployees.setVisibility(View.GONE);
        rbCombinedContacts.setVisibility(View.GONE);
        rbMobileIp.setVisibility(View.GONE);
        rbLogs.setVisibility(View.GONE);

        if (getResources().getBoolean(R.bool.agenda_panel)) rbAgenda.setVisibility(View.VISIBLE);
        if (getResources().getBoolean(R.bool.absence_panel)) rbAbsence.setVisibility(View.VISIBLE);
        if (ConferenceData.hasConferenceProduct() && getResources().getBoolean(R.bool.conference_panel)) rbConference.setVisibility(View.VISIBLE);
        if (getResources().getBoolean(R.bool.queues_panel)) rbQueues.setVisibility(View.VISIBLE);
        if (getResources().getBoolean(R.bool.contacts_panel)) rbContacts.setVisibility(View.VISIBLE);
        if (getResources().getBoolean(R.bool.dialer_panel)) rbDialer.setVisibility(View.VISIBLE);
        if (getResources().getBoolean(R.bool.employees_panel)) rbEmployees.setVisibility(View.VISIBLE);
        if (getResources().getBoolean(R.bool.combined_contacts_panel)) rbCombinedContacts.setVisibility(View.VISIBLE);
        if (getResources().getBoolean(R.bool.mobile_ip_panel)) rbMobileIp.setVisibility(View.VISIBLE);
        if (getResources().getBoolean(R.bool.logs_panel)) rbLogs.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed()
    {
        // Sends the whole task to the background instead of finishing, so this activity and its
        // hosted tabs stay alive.
        moveTaskToBack(true);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the service started in onCreate.
        stopService(new Intent(this, ClientInitializer.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // True marks the item as handled; only the default branch asks the superclass.
        boolean result = true;

        switch (item.getItemId())
        {
            case R.id.logout_mi:
                // The logout request is sent only when connected and is not awaited. The logged_on
                // flag is cleared and login opened right away, online or not.
                if (ConnectivityListener.CONNECTED)
                {
                    new AuthenticationTask(prefs, this, this).execute("logout");
                }
                prefs.edit().putBoolean("logged_on", false).apply();
                openLoginActivity();
                break;
            case R.id.refresh:
                refreshData();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public void initializeElements()
    {
        // Must run after setContentView, because every lookup reads the inflated layout. The casts
        // assume the layout's view types. All buttons and the call bar send clicks to onClick, and
        // the radio bar sends checks to onCheckedChanged.
        tabHost = getTabHost();

        preferences = (ImageButton) findViewById(R.id.preferences);
        refresh = (ImageButton) findViewById(R.id.btnRefresh);
        btnSearch = (ImageButton) findViewById(R.id.btnSearch);
        btnAgenda = (ImageButton) findViewById(R.id.btnAgenda);
        btnAddAbsence = (ImageButton) findViewById(R.id.btnAddAbsence);
        btnList = (ImageButton) findViewById(R.id.btnList);
        btnHelp = (ImageButton) findViewById(R.id.btnHelp);

        btnConsultedTransfer = (Button) findViewById(R.id.btnConsultedTransfer);

        activeCalls = (LinearLayout) findViewById(R.id.activeCalls);
        callsInfo = (TextView) findViewById(R.id.callsInfo);
        preferenceControls = (LinearLayout) findViewById(R.id.preferenceControls);
        searchControl = (LinearLayout) findViewById(R.id.searchControls);
        absenceListControls = (LinearLayout) findViewById(R.id.absenceListControls);
        absenceControls = (LinearLayout) findViewById(R.id.absenceControls);

        preferences.setOnClickListener(this);
        refresh.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnAgenda.setOnClickListener(this);
        btnAddAbsence.setOnClickListener(this);
        btnList.setOnClickListener(this);
        btnHelp.setOnClickListener(this);
        btnConsultedTransfer.setOnClickListener(this);
        activeCalls.setOnClickListener(this);

        menurg = (RadioGroup) findViewById(R.id.menubar);
        rbAgenda = (RadioButton) findViewById(R.id.agenda);
        rbAbsence = (RadioButton) findViewById(R.id.absence);
        rbQueues = (RadioButton) findViewById(R.id.queues);
        rbLogs = (RadioButton) findViewById(R.id.logs);
        rbEmployees = (RadioButton) findViewById(R.id.employees);
        rbCombinedContacts = (RadioButton) findViewById(R.id.combinedcontacts);
        rbContacts = (RadioButton) findViewById(R.id.contacts);
        rbConference = (RadioButton) findViewById(R.id.conference);
        rbDialer = (RadioButton) findViewById(R.id.dialer);
        rbMobileIp = (RadioButton) findViewById(R.id.mobile_ip);

        menurg.setOnCheckedChangeListener(this);
    }

    /**
     * Dismisses any earlier dialog, including an update alert, so only one is tracked. The list is
     * filled before show, so the dialog appears already populated.
     */
    private void loadActiveCallsDialog()
    {
        if (dialog != null)
        {
            dialog.dismiss();
        }

        dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.active_calls);
        dialog.setTitle(getResources().getString(R.string.active_calls));
        updateCallList();
        dialog.show();
    }

    private void updateCallList()
    {
        // Looks up the list inside whatever dialog is held. If that is the update alert, or the
        // layout lacks the view, the result is null and nothing changes.
        listView = (ListView) dialog.findViewById(R.id.activeCallsList);
        if (listView == null)
        {
            return;
        }

        // The two-leg list is built when there is an active incoming call, and only the first of
        // them is read. Both legs come from that one Call: the incoming leg pairs agent login with
        // calling number, the outgoing leg pairs answering number with agent login.
        if (CallsData.getActiveIncomingCalls().size() > 0)
        {
            Call call = CallsData.getActiveIncomingCalls().get(0);

            // Java groups this as (trigger point 0 and transfer state 5) or transfer state 8, so
            // state 8 passes with any trigger point. If neither holds, the list keeps its previous
            // adapter.
            if (call.getTriggerPoint() == 0 && call.getTransferState() == 5 || call.getTransferState() == 8)
            {
                List<ActiveCall> activeCalls = new ArrayList<ActiveCall>();
                ActiveCall incomingCall = new ActiveCall(call.getFromAgentLogin(), call.getCallingNumber(), call.getCreationTime(), call.getSessionId(), call.getTransferState(), false);
                ActiveCall outgoingCall = new ActiveCall(call.getAnsweringNumber(), call.getFromAgentLogin(), call.getCreationTime(), call.getSessionId(), call.getTransferState(), true);

                // Marks one leg as active. State 5 marks the outgoing leg and state 8 the incoming
                // one; for example, state 8 leaves the incoming leg active and the outgoing leg
                // inactive.
                if (call.getTransferState() == 5)
                {
                    incomingCall.setActiveCall(false);
                    outgoingCall.setActiveCall(true);
                }
                else if (call.getTransferState() == 8)
                {
                    incomingCall.setActiveCall(true);
                    outgoingCall.setActiveCall(false);
                }

                activeCalls.add(incomingCall);
                activeCalls.add(outgoingCall);

                // A new adapter is built on every pass and replaces the old one, so the rows
                // always come from the latest call data.
                CallsAdapter callsAdapter = new CallsAdapter(this, R.layout.list_call, activeCalls, this);
                listView.setAdapter(callsAdapter);
            }
        }
    }

    /**
     * When offline, the bar is hidden at once. When online, CallControlTask runs and its result
     * reaches onTaskCompleted.
     */
    public void updateActiveCalls()
    {
        if (!ConnectivityListener.CONNECTED)
        {
            activeCalls.setVisibility(View.GONE);
        }
        else
        {
            new CallControlTask(prefs, this, this).execute("updateactivecalls");
        }
    }

    public void startTimer()
    {
        // Timer runs its task on its own background thread, so the work is posted to handler to
        // touch views on the main thread. The first run comes after 1000 ms, then one every 5000
        // ms: at 1 s, 6 s, 11 s and so on after start.
        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        Log.d("ActiveCalls", "Updating active calls: " + CallStateListener.IN_CONSULTATION_CALL);

                        // Polls only during a consultation call; otherwise the bar is kept hidden,
                        // so it disappears within one period after the flag clears.
                        if (CallStateListener.IN_CONSULTATION_CALL)
                        {
                            updateActiveCalls();
                        }
                        else
                        {
                            activeCalls.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }, 1000, 5000);
    }

    public void stopTimer()
    {
        // The null check makes a second stop, or a stop before any start, harmless. Clearing the
        // field lets the next startTimer build a fresh Timer, since a cancelled Timer cannot take
        // new tasks.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    public void loadSearchControl(int visibility)
    {
        searchControl.setVisibility(visibility);
    }

    /**
     * For Agenda and Absence the argument is ignored. AbsenceGroupActivity.CURRENT_ACTIVTY picks
     * exactly one of the three bars for the values 1, 2 and 3, and any other value leaves all
     * three as they were. On every other tab the argument sets the preference bar and both absence
     * bars are hidden.
     */
    public void loadControls(int visibility)
    {
        if (currentTab == Parameter.Tabs.Agenda || currentTab == Parameter.Tabs.Absence)
        {
            if (AbsenceGroupActivity.CURRENT_ACTIVTY == 1)
            {
                preferenceControls.setVisibility(View.VISIBLE);
                absenceListControls.setVisibility(View.GONE);
                absenceControls.setVisibility(View.GONE);
            }
            else if (AbsenceGroupActivity.CURRENT_ACTIVTY == 2)
            {
                preferenceControls.setVisibility(View.GONE);
                absenceListControls.setVisibility(View.VISIBLE);
                absenceControls.setVisibility(View.GONE);
            }
            else if (AbsenceGroupActivity.CURRENT_ACTIVTY == 3)
            {
                preferenceControls.setVisibility(View.GONE);
                absenceListControls.setVisibility(View.GONE);
                absenceControls.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            preferenceControls.setVisibility(visibility);
            absenceListControls.setVisibility(View.GONE);
            absenceControls.setVisibility(View.GONE);
        }

    }

    /**
     * A transferable call overrides the stored choice and forces CombinedContacts. Otherwise
     * first_tab is read, defaulting to Absence. valueOf throws IllegalArgumentException if the
     * stored text is not an exact constant name.
     */
    public void setTabSelection()
    {
        if (CallStateListener.IN_TRANSFERABLE_CALL)
        {
            currentTab = Parameter.Tabs.CombinedContacts;
        }
        else
        {
            String stringTab = prefs.getString("first_tab", defaultTab.name());
            currentTab = Parameter.Tabs.valueOf(stringTab);
        }

        // Checking a button fires onCheckedChanged when its state changes, and that sets
        // currentTab again and switches the TabHost. Preferences has no branch here, so a stored
        // Preferences checks no button.
        if (currentTab == Parameter.Tabs.Agenda)
        {
            Log.d("CurrentTab", "Agenda checekd");
            rbAgenda.setChecked(true);
        }
        else if (currentTab == Parameter.Tabs.Absence)
        {
            Log.d("CurrentTab", "Absence checekd");
            rbAbsence.setChecked(true);
        }
        else if (currentTab == Parameter.Tabs.Queues)
        {
            Log.d("CurrentTab", "Queues checekd");
            rbQueues.setChecked(true);
        }
        else if (currentTab == Parameter.Tabs.Logs)
        {
            Log.d("CurrentTab", "Logs checekd");
            rbLogs.setChecked(true);
        }
        else if (currentTab == Parameter.Tabs.Contacts)
        {
            Log.d("CurrentTab", "Contacts checekd");
            rbContacts.setChecked(true);
        }
        else if (currentTab == Parameter.Tabs.Employees)
        {
            Log.d("CurrentTab", "Employees checekd");
            rbEmployees.setChecked(true);
        }
        else if (currentTab == Parameter.Tabs.CombinedContacts)
        {
            Log.d("CurrentTab", "CombinedContacts checekd");
            rbCombinedContacts.setChecked(true);
        }
        else if (currentTab == Parameter.Tabs.Conference)
        {
            Log.d("CurrentTab", "Conference checekd");
            rbConference.setChecked(true);
        }
        else if (currentTab == Parameter.Tabs.Dialer)
        {
            Log.d("CurrentTab", "Dialer checekd");
            rbDialer.setChecked(true);
        }
        else if (currentTab == Parameter.Tabs.MobilIP)
        {
            Log.d("CurrentTab", "MobilIP checekd");
            rbMobileIp.setChecked(true);
        }
    }

    public void populateTabs()
    {
        Intent contactsIntent = new Intent().setClass(this, ContactsActivity.class);
        Intent agendaIntent = new Intent().setClass(this, AbsenceGroupActivity.class);
        Intent queuesIntent = new Intent().setClass(this, QueuesActivity.class);
        Intent conferenceIntent = new Intent().setClass(this, InboundConferenceActivity.class);
        Intent settingsIntent = new Intent().setClass(this, PreferencesActivity.class);
        // Employees reuse ContactsActivity; the contactType extra of 2 is what tells the two
        // apart.
        Intent employeesIntent = new Intent().setClass(this, ContactsActivity.class).putExtra("contactType", 2);
        Intent dialerIntent = new Intent().setClass(this, DialerActivity.class);

        // This local shadows the field but refers to the same host.
        TabHost tabHost = getTabHost();

        // Agenda and Absence both use AbsenceGroupActivity. Each tab is tagged with its
        // Parameter.Tabs name, which setCurrentTabByTag reads. The order of addTab fixes each
        // tab's index.
        contactsTabSpec = tabHost.newTabSpec(Parameter.Tabs.Contacts.name()).setIndicator("CONTACTS_PANEL").setContent(contactsIntent);
        agendaTabSpec = tabHost.newTabSpec(Parameter.Tabs.Agenda.name()).setIndicator("AGENDA_PANEL").setContent(agendaIntent);
        queuesTabSpec = tabHost.newTabSpec(Parameter.Tabs.Queues.name()).setIndicator("QUEUES_PANEL").setContent(queuesIntent);
        conferenceTabSpec = tabHost.newTabSpec(Parameter.Tabs.Conference.name()).setIndicator("CONFERENCE_PANEL").setContent(conferenceIntent);
        preferencesTabSpec = tabHost.newTabSpec(Parameter.Tabs.Preferences.name()).setIndicator("PREFERENCES_PANEL").setContent(settingsIntent);
        employeesTabSpec = tabHost.newTabSpec(Parameter.Tabs.Employees.name()).setIndicator("EMPLOYEES_PANEL").setContent(employeesIntent);
        dialerTabSpec = tabHost.newTabSpec(Parameter.Tabs.Dialer.name()).setIndicator("DIALER_PANEL").setContent(dialerIntent);

        // Agenda is added first, so it has index 0 and is the tab shown until another is selected
        // by tag.
        tabHost.addTab(agendaTabSpec);
        tabHost.addTab(queuesTabSpec);
        tabHost.addTab(contactsTabSpec);
        tabHost.addTab(conferenceTabSpec);
        tabHost.addTab(preferencesTabSpec);
        tabHost.addTab(employeesTabSpec);
        tabHost.addTab(dialerTabSpec);
    }

    /**
     * Runs the version check on a background thread, then on the main thread offers to open the
     * store listing when a newer version exists.
     */
    private class UpdateCheckTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * The activity itself, used to build the alert and to resolve the package name.
         */
        Context mContext;

        public UpdateCheckTask(Context context)
        {
            mContext = context;
        }

        protected Boolean doInBackground(Void... urls)
        {
            return checkForUpdate();
        }

        protected void onPostExecute(Boolean result)
        {
            // Dismisses whatever dialog is held, including an open active calls dialog, before
            // possibly replacing it.
            if (dialog != null)
            {
                dialog.dismiss();
            }

            if (result)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getString(R.string.update_available));
                builder.setPositiveButton("Update", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Opens the store details page for this package through the market scheme.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppUtil.getInstance(mContext).getPackageName())));
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                // Not cancelable, so only the two buttons can close it.
                builder.setCancelable(false);
                // Stored in the shared dialog field, so a later active calls dialog or update
                // check dismisses it.
                dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * Re-fetches subscriptions and active calls, then clears the cached-data flags for the current
     * tab and reloads the hosted activity. SharedPreferences.apply updates the in-memory values at
     * once, so updateData already sees the flags as false while the disk write happens later. The
     * type checks run in order and the first match wins; a tab with no branch under the matched
     * type gets no reload.
     */
    public void refreshData()
    {
        updateSubscriptions();
        updateActiveCalls();

        if (getCurrentActivity() instanceof AbsenceGroupActivity)
        {
            // Agenda and Absence are hosted by the same class, so currentTab decides which set of
            // flags to clear.
            if (currentTab == Parameter.Tabs.Agenda)
            {
                prefs.edit().putBoolean("skills_initialized", false).apply();
                prefs.edit().putBoolean("agent_status_initialized", false).apply();
                prefs.edit().putBoolean("absences_initialized", false).apply();
                prefs.edit().putBoolean("current_absence_initialized", false).apply();
                ((AbsenceGroupActivity) getCurrentActivity()).updateData();
            }
            else if (currentTab == Parameter.Tabs.Absence)
            {
                prefs.edit().putBoolean("absences_initialized", false).apply();
                prefs.edit().putBoolean("absence_reasons_initialized", false).apply();
                prefs.edit().putBoolean("absence_types_initialized", false).apply();
                prefs.edit().putBoolean("modes_initialized", false).apply();
                prefs.edit().putBoolean("current_absence_initialized", false).apply();
                ((AbsenceGroupActivity) getCurrentActivity()).updateData();
            }
        }
        else if (getCurrentActivity() instanceof ConferenceGroupActivity)
        {
            // The conference branch clears its flags whatever currentTab says.
            prefs.edit().putBoolean("contacts_initialized", false).apply();
            prefs.edit().putBoolean("directory_initialized", false).apply();
            prefs.edit().putBoolean("conference_initialized", false).apply();
            ((ConferenceGroupActivity) getCurrentActivity()).updateData();
        }
        else if (getCurrentActivity() instanceof AbstractActivity)
        {
            if (currentTab == Parameter.Tabs.Queues)
            {
                prefs.edit().putBoolean("skills_initialized", false).apply();
                prefs.edit().putBoolean("agent_status_initialized", false).apply();
                ((AbstractActivity) getCurrentActivity()).updateData();
            }
            else if (currentTab == Parameter.Tabs.Logs)
            {
                prefs.edit().putBoolean("service_data_initialized", false).apply();
                prefs.edit().putBoolean("skills_initialized", false).apply();
                prefs.edit().putBoolean("service_numbers_initialized", false).apply();
                prefs.edit().putBoolean("user_logs_initialized", false).apply();
                ((AbstractActivity) getCurrentActivity()).updateData();
            }
            else if (currentTab == Parameter.Tabs.Contacts)
            {
                prefs.edit().putBoolean("contacts_initialized", false).apply();
                ((AbstractActivity) getCurrentActivity()).updateData();
            }
            else if (currentTab == Parameter.Tabs.Employees)
            {
                prefs.edit().putBoolean("absences_initialized", false).apply();
                prefs.edit().putBoolean("absence_reasons_initialized", false).apply();
                prefs.edit().putBoolean("service_numbers_initialized", false).apply();
                prefs.edit().putBoolean("directory_initialized", false).apply();
                ((AbstractActivity) getCurrentActivity()).updateData();
            }
            else if (currentTab == Parameter.Tabs.CombinedContacts)
            {
                prefs.edit().putBoolean("absences_initialized", false).apply();
                prefs.edit().putBoolean("absence_reasons_initialized", false).apply();
                prefs.edit().putBoolean("contacts_initialized", false).apply();
                prefs.edit().putBoolean("service_numbers_initialized", false).apply();
                prefs.edit().putBoolean("directory_initialized", false).apply();
                ((AbstractActivity) getCurrentActivity()).updateData();
            }
            else if (currentTab == Parameter.Tabs.Dialer)
            {
                prefs.edit().putBoolean("service_numbers_initialized", false).apply();
                prefs.edit().putBoolean("directory_initialized", false).apply();
                ((AbstractActivity) getCurrentActivity()).updateData();
            }
            else if (currentTab == Parameter.Tabs.Preferences)
            {
                prefs.edit().putBoolean("configurations_initialized", false).apply();
                ((AbstractActivity) getCurrentActivity()).updateData();
            }
        }
    }

    /**
     * Acts only when the consulted_call_transfer resource is on and the call state is 3. Otherwise
     * nothing changes, including the bar's visibility.
     */
    private void updateConsultationInfo(Call call)
    {
        if (getResources().getBoolean(R.bool.consulted_call_transfer) && call.getState() == 3)
        {
            // update consulting number
            CallStateListener.CONSULTING_NUMBER = call.getAnsweringNumber();
            // The number is stored in the shared CallStateListener field before the bar is shown.
            activeCalls.setVisibility(View.VISIBLE);

            String consultationInfo;
            String name = ListUtils.getContactName(call.getAnsweringNumber());

            // An empty name means no contact matched, so only the number follows the label. With a
            // match, the text is the label, a colon, the name in parentheses and then the number.
            if (name.equals(""))
            {
                consultationInfo = getString(R.string.to) + ": " + call.getAnsweringNumber();
            }
            else
            {
                consultationInfo = getString(R.string.to) + ": (" + name + ") " + call.getAnsweringNumber();
            }

            callsInfo.setText(consultationInfo);

            // Refreshes an open list so both legs follow the new state. When dialog holds the
            // update alert, updateCallList finds no list and returns.
            if (dialog != null)
            {
                updateCallList();
            }
        }
    }

    /**
     * CLEAR_TOP removes activities above an existing login activity in the task, and finish closes
     * this one, so Back from login does not return here.
     */
    public void openLoginActivity()
    {
        Intent intent = new Intent(getApplicationContext(), LogInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Finishes before starting the splash screen; CLEAR_TOP drops activities above an existing
     * splash instance.
     */
    public void reloadApplication()
    {
        finish();
        Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void openSettingsActivity()
    {
        // open settings module
        Intent i = new Intent(getApplicationContext(), PreferencesActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Slides in the direction opposite to openSettingsActivity.
     */
    public void openHelpActivity()
    {
        // open help module
        Intent i = new Intent(getApplicationContext(), HelpActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.preferences:
                openSettingsActivity();
                break;
            case R.id.btnRefresh:
                refreshData();
                break;
            case R.id.btnSearch:
                // Search casts the hosted activity by tab: LogsActivity for Logs, and
                // ContactsActivity for the three contact-style tabs. On other tabs the button does
                // nothing.
                if (currentTab == Parameter.Tabs.Logs)
                {
                    ((LogsActivity) getLocalActivityManager().getCurrentActivity()).displaySearchBox();
                }
                else if (currentTab == Parameter.Tabs.CombinedContacts || currentTab == Parameter.Tabs.Employees || currentTab == Parameter.Tabs.Contacts)
                {
                    ((ContactsActivity) getLocalActivityManager().getCurrentActivity()).displaySearchBox();
                }
                break;
            // The absence buttons assume the hosted activity is an AbsenceGroupActivity;
            // loadControls shows their bars only on Agenda and Absence. Afterwards loadControls
            // reads CURRENT_ACTIVTY again to swap the bar.
            case R.id.btnAddAbsence:
                ((AbsenceGroupActivity) getLocalActivityManager().getCurrentActivity()).loadAbsenceActivity();
                loadControls(View.VISIBLE);
                break;
            // The agenda and list buttons both step back inside the group activity and then resync
            // the bars.
            case R.id.btnAgenda:
                ((AbsenceGroupActivity) getLocalActivityManager().getCurrentActivity()).onBackPressed();
                loadControls(View.VISIBLE);
                break;
            case R.id.btnList:
                ((AbsenceGroupActivity) getLocalActivityManager().getCurrentActivity()).onBackPressed();
                loadControls(View.VISIBLE);
                break;
            case R.id.btnHelp:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_link)));
                startActivity(browserIntent);
                break;
            case R.id.btnConsultedTransfer:
                // Asks the server to join the two call legs; the result comes back through
                // onTaskCompleted.
                new CallControlTask(prefs, this, this).execute("connectAtoC");
                break;
            case R.id.activeCalls:
                // The call bar opens the dialog only while a consultation call is flagged.
                if (CallStateListener.IN_CONSULTATION_CALL)
                {
                    loadActiveCallsDialog();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Depending on the selected tab, set the proper tab properties
        if (checkedId == R.id.agenda)
        {
            // Every tab branch sets currentTab and shows the preference bar through loadControls.
            // The search bar is shown only for Contacts, Logs, Employees and CombinedContacts.
            currentTab = Parameter.Tabs.Agenda;
            loadControls(View.VISIBLE);
            loadSearchControl(View.GONE);
        }
        else if (checkedId == R.id.absence)
        {
            currentTab = Parameter.Tabs.Absence;
            loadControls(View.VISIBLE);
            loadSearchControl(View.GONE);
        }
        else if (checkedId == R.id.conference)
        {
            currentTab = Parameter.Tabs.Conference;
            loadControls(View.VISIBLE);
            loadSearchControl(View.GONE);
        }
        else if (checkedId == R.id.queues)
        {
            currentTab = Parameter.Tabs.Queues;
            loadControls(View.VISIBLE);
            loadSearchControl(View.GONE);
        }
        else if (checkedId == R.id.contacts)
        {
            currentTab = Parameter.Tabs.Contacts;
            loadControls(View.VISIBLE);
            loadSearchControl(View.VISIBLE);
        }
        else if (checkedId == R.id.logs)
        {
            currentTab = Parameter.Tabs.Logs;
            loadControls(View.VISIBLE);
            loadSearchControl(View.VISIBLE);
        }
        else if (checkedId == R.id.employees)
        {
            currentTab = Parameter.Tabs.Employees;
            loadControls(View.VISIBLE);
            loadSearchControl(View.VISIBLE);
        }
        else if (checkedId == R.id.combinedcontacts)
        {
            currentTab = Parameter.Tabs.CombinedContacts;
            loadControls(View.VISIBLE);
            loadSearchControl(View.VISIBLE);
        }
        else if (checkedId == R.id.preferences)
        {
            currentTab = Parameter.Tabs.Preferences;
            loadControls(View.VISIBLE);
            loadSearchControl(View.GONE);
        }
        else if (checkedId == R.id.dialer)
        {
            currentTab = Parameter.Tabs.Dialer;
            loadControls(View.VISIBLE);
            loadSearchControl(View.GONE);
        }
        else if (checkedId == R.id.mobile_ip)
        {
            // Mobile IP is not a tab. It launches an external app by the package name in
            // mobile_ip_app, or opens that app's store page through the market scheme, and falls
            // back to the web store if no app handles that scheme. currentTab is left unchanged,
            // so the final line re-selects the previous tab.
            Intent mobileIpIntent = getPackageManager().getLaunchIntentForPackage(getString(R.string.mobile_ip_app));

            if (mobileIpIntent != null)
            {
                mobileIpIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(mobileIpIntent);
            }
            else
            {
                try
                {
                    Uri uri = Uri.parse("market://details?id=" + getString(R.string.mobile_ip_app));
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                catch (ActivityNotFoundException anfe)
                {
                    anfe.printStackTrace();
                    String base = "http://play.google.com/store/apps/details?id=";
                    Uri uri = Uri.parse(base + getString(R.string.mobile_ip_app));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        }

        // Tags are the Parameter.Tabs names given to the specs in populateTabs.
        getTabHost().setCurrentTabByTag(currentTab.name());
    }

    /**
     * Dispatches on status alone: allTasksComplete is not read, and any status not listed here is
     * ignored.
     */
    @Override
    public void onTaskCompleted(boolean allTasksComplete, int status)
    {
        if (status == 100)
        {
            loadSubscriptions();
        }
        else if (status == 57)
        {
            // Takes the last element of the outgoing calls list, so that list must not be empty
            // while IN_CONSULTATION_CALL is set.
            if (CallStateListener.IN_CONSULTATION_CALL)
            {
                List<Call> outgoingCalls = CallsData.getActiveOutgoingCalls();
                Call call = outgoingCalls.get(outgoingCalls.size() - 1);
                updateConsultationInfo(call);
            }
            else
            {
                activeCalls.setVisibility(View.GONE);

                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }
        }
        else if (status == 55)
        {
            // Statuses 55, 54 and 50 also refresh an open call list, while 44 and 45 show the same
            // toast.
            Toast.makeText(this, getString(R.string.call_toggled), Toast.LENGTH_SHORT).show();

            if (dialog != null)
            {
                updateCallList();
            }
        }
        else if (status == 44)
        {
            Toast.makeText(this, getString(R.string.call_transfered), Toast.LENGTH_SHORT).show();
        }
        else if (status == 45)
        {
            Toast.makeText(this, getString(R.string.call_transfered), Toast.LENGTH_SHORT).show();
        }
        else if (status == 48)
        {
            // The failure toasts use the application context instead of the activity.
            Toast.makeText(getApplicationContext(), getString(R.string.call_transfer_failed), Toast.LENGTH_SHORT).show();
        }
        else if (status == 54)
        {
            Toast.makeText(getApplicationContext(), getString(R.string.call_park_failed), Toast.LENGTH_SHORT).show();

            if (dialog != null)
            {
                updateCallList();
            }
        }
        else if (status == 50)
        {
            Toast.makeText(getApplicationContext(), getString(R.string.call_retrieve_failed), Toast.LENGTH_SHORT).show();

            if (dialog != null)
            {
                updateCallList();
            }
        }
        else if (status == 46)
        {
            Toast.makeText(getApplicationContext(), getString(R.string.call_transfer_not_possible), Toast.LENGTH_SHORT).show();
        }
    }
}
