/*
 * Runs a settings screen made of nine collapsible sections, each a header row paired with a
 * container that holds one freshly built settings layout. On each resume it checks which server
 * data sets are missing or flagged stale in the default SharedPreferences, starts background tasks
 * only for those, and rebuilds and collapses every section. Tasks report back through
 * onTaskCompleted with a status code; that callback sets the matching "_initialized" flag,
 * rebuilds only the sections tied to that status, and dismisses the loading dialog once a task
 * reports that all work is done. Header clicks act as an accordion tracked in selectedSection: the
 * code expands one section and collapses all the others.
 */
package com.talviro.mobileclient.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.talviro.mobileclient.R;
import com.talviro.mobileclient.asynctasks.AbsenceManagementTask;
import com.talviro.mobileclient.asynctasks.ConfigurationUpdateTask;
import com.talviro.mobileclient.asynctasks.DirectoryManagementTask;
import com.talviro.mobileclient.config.Config;
import com.talviro.mobileclient.datahandlers.AbsenceData;
import com.talviro.mobileclient.datahandlers.ConfigurationData;
import com.talviro.mobileclient.datahandlers.DirectoryData;
import com.talviro.mobileclient.layouts.AbsenceReasonSettingsLayout;
import com.talviro.mobileclient.layouts.AbsenceSettingsLayout;
import com.talviro.mobileclient.layouts.ApplicationPreferencesLayout;
import com.talviro.mobileclient.layouts.AttendantSettingsLayout;
import com.talviro.mobileclient.layouts.CallPrefixLayout;
import com.talviro.mobileclient.layouts.DisplayNumberLayout;
import com.talviro.mobileclient.layouts.ForwardingNumbersLayout;
import com.talviro.mobileclient.layouts.PrivateNumberSettingsLayout;
import com.talviro.mobileclient.layouts.WhiteListLayout;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import mobileclient.talviro.com.util.AppUtil;
import com.talviro.mobileclient.utils.LayoutExpander;

/**
 * onTaskCompleted is the only entry point for task results, and the tasks started in updateData
 * are handed this activity in their constructors. Clicks on every header and on the refresh and
 * back buttons all arrive at onClick.
 */
public class PreferencesActivity extends AbstractActivity implements View.OnClickListener, OnTaskCompleteListener {

    //Variables
    SharedPreferences prefs;
    /**
     * Fields come in pairs: a header row (the ...Settings names, plus appPreferences) that
     * receives clicks, and a ...Section container that updateLayouts rebuilds and onClick expands
     * or collapses. All of them are looked up once in initializeElements, so they are null until
     * onCreate has run it.
     */
    LinearLayout callPrefixSettings;
    LinearLayout callPrefixSection;
    LinearLayout displayNumberSettings;
    LinearLayout displayNumberSection;
    LinearLayout privateNumberSettings;
    LinearLayout privateNumberSection;
    LinearLayout absenceReasonSettings;
    LinearLayout absenceReasonDefaultsSection;
    LinearLayout absenceSettings;
    LinearLayout absenceSettingsSection;
    LinearLayout forwardingNumbersSettings;
    LinearLayout forwardingNumbersSettingsSection;
    LinearLayout attendantSettings;
    LinearLayout attendantSection;
    LinearLayout whiteListSettings;
    LinearLayout whiteListSection;
    LinearLayout appPreferences;
    LinearLayout appPreferencesSection;
    ImageButton refresh;
    ImageButton back;
    TextView helpLink;

    //Constants and their corresponding values
    final int CALL_PREFIX_SECTION = 0;
    /**
     * The nine section values 0 to 8 are only compared against selectedSection, so they need only
     * be distinct from each other and from -1, which means no section is open.
     */
    final int DISPLAY_NUMBER_SECTION = 1;
    final int PRIVATE_NUMBER_SECTION = 2;
    final int ABSENCE_REASONS_SECTION = 3;
    final int ABSENCE_SETTINGS_SECTION = 4;
    final int FORWARDING_NUMBERS_SECTION = 5;
    final int ATTENDANT_SETTINGS_SECTION = 6;
    final int WHITE_LIST_SECTION = 7;
    final int APPLICATION_PREFERENCES = 8;
    /**
     * Holds -1 or one of the section constants above. It is set to -1 in initializeElements,
     * onResume and onClick.
     */
    int selectedSection;

    @Override
    protected void onStart() {
        // Each visible period of the screen is wrapped in an analytics session, opened here with
        // logging off and closed in onStop, so the two calls stay paired across start and stop.
        super.onStart();
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, getResources().getString(R.string.FLURRY_API_KEY));
        FlurryAgent.onStartSession(this, getResources().getString(R.string.FLURRY_API_KEY));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the session opened in onStart.
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the views inflated from
        // R.layout.preferences use it.
        Config.setTheme(this);
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.preferences);
        // These default preferences hold the seven "_initialized" flags that updateData reads and
        // onClick and onTaskCompleted write, and the same object is handed to every task.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        //If locale changed finish activity
        if (!prefs.getString("locale", "").equals(this.getResources().getConfiguration().locale.getLanguage())) {
            // Closes the screen when the saved "locale" value does not match the current
            // configuration's language. Calling finish() does not return from onCreate, so
            // initializeElements below still runs.
            this.finish();
        }
        // Must run before onResume, which uses the section containers found here.
        initializeElements();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts any needed loads first; their results arrive later through onTaskCompleted, which
        // rebuilds the affected sections again.
        updateData();
        // Rebuilds every section from the data currently in memory, so the screen shows values
        // before any reload has finished.
        updateLayouts();
        //Contract all layouts on start
        LayoutExpander.collapse(callPrefixSection);
        LayoutExpander.collapse(displayNumberSection);
        LayoutExpander.collapse(privateNumberSection);
        LayoutExpander.collapse(absenceReasonDefaultsSection);
        LayoutExpander.collapse(absenceSettingsSection);
        LayoutExpander.collapse(forwardingNumbersSettingsSection);
        LayoutExpander.collapse(attendantSection);
        LayoutExpander.collapse(whiteListSection);
        LayoutExpander.collapse(appPreferencesSection);
        // Resetting to -1 together with the collapses above means the next header click in onClick
        // always expands its section instead of collapsing it.
        selectedSection = -1;

    }

    /**
     * Update data if necessary
     */
    @Override
    public void updateData() {
        // Offline branch: the "_initialized" flags are neither read nor changed, no loading dialog
        // is shown, and four directory tasks are started by command name.
        if (!ConnectivityListener.CONNECTED) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            new DirectoryManagementTask(prefs, this, this).execute("updateofflineservicenumbers");
            new DirectoryManagementTask(prefs, this, this).execute("updateOfflineEndUserAccessList");
            new DirectoryManagementTask(prefs, this, this).execute("updateofflinecontacts");
            new DirectoryManagementTask(prefs, this, this).execute("updatephonecontacts");
        } else {
            // Online branch, step one: a flag is cleared when its in-memory data is empty, or for
            // configurations when ConfigurationData.requiresRefresh() is true, so a flag stored as
            // true from an earlier run cannot hide data that is no longer in memory. Flags that
            // are already false stay false.
            if (ConfigurationData.requiresRefresh()) {
                prefs.edit().putBoolean("configurations_initialized", false).apply();
            }
            if (DirectoryData.getServiceNumbers().isEmpty()) {
                prefs.edit().putBoolean("service_numbers_initialized", false).apply();
            }
            if (DirectoryData.getEndUserAccessList().isEmpty()) {
                prefs.edit().putBoolean("end_user_access_initialized", false).apply();
            }
            if (DirectoryData.getOnlineContacts().isEmpty()) {
                prefs.edit().putBoolean("directory_initialized", false).apply();
            }
            if (AbsenceData.getAbsenceTypes().isEmpty()) {
                prefs.edit().putBoolean("absence_types_initialized", false).apply();
            }
            if (AbsenceData.getAbsenceReasons().isEmpty()) {
                prefs.edit().putBoolean("absence_reasons_initialized", false).apply();
            }
            if (AbsenceData.getModes().isEmpty()) {
                prefs.edit().putBoolean("modes_initialized", false).apply();
            }
            // Step two: if any of the seven flags is false, one loading dialog is shown and a task
            // is started only for each false flag. Example: after a refresh click all seven are
            // false, so three absence tasks, three directory tasks and ten configuration tasks
            // start; if only the absence modes list was empty, only "updateModes" starts. With
            // every flag true nothing starts and no dialog appears.
            if (!prefs.getBoolean("configurations_initialized", false) || !prefs.getBoolean("service_numbers_initialized", false) || !prefs.getBoolean("end_user_access_initialized", false) || !prefs.getBoolean("directory_initialized", false) || !prefs.getBoolean("absence_reasons_initialized", false) || !prefs.getBoolean("absence_types_initialized", false) || !prefs.getBoolean("modes_initialized", false)) {
                showDialog(getString(R.string.preferences) + " " + getString(R.string.loading), true);
                if (!prefs.getBoolean("absence_reasons_initialized", false)) {
                    // The absence reasons request also passes the language code of the current
                    // configuration.
                    new AbsenceManagementTask(prefs, this, this).execute("updateAbsenceReasonsV2", this.getResources().getConfiguration().locale.getLanguage());
                }
                if (!prefs.getBoolean("absence_types_initialized", false)) {
                    new AbsenceManagementTask(prefs, this, this).execute("updateAbsenceTypes");
                }
                if (!prefs.getBoolean("modes_initialized", false)) {
                    new AbsenceManagementTask(prefs, this, this).execute("updateModes");
                }
                if (!prefs.getBoolean("directory_initialized", false)) {
                    new DirectoryManagementTask(prefs, this, this).execute("updateonlinecontacts");
                }
                if (!prefs.getBoolean("service_numbers_initialized", false)) {
                    new DirectoryManagementTask(prefs, this, this).execute("updateservicenumbers");
                }
                if (!prefs.getBoolean("end_user_access_initialized", false)) {
                    new DirectoryManagementTask(prefs, this, this).execute("updateEndUserAccessList");
                }
                // All ten configuration commands share the single "configurations_initialized"
                // flag; unlike the absence and directory tasks, ConfigurationUpdateTask is built
                // with two constructor arguments.
                if (!prefs.getBoolean("configurations_initialized", false)) {
                    new ConfigurationUpdateTask(prefs, this).execute("updateDisplayNumber");
                    new ConfigurationUpdateTask(prefs, this).execute("updateDisplayNumberAfterWorkHours");
                    new ConfigurationUpdateTask(prefs, this).execute("updateForwardingNumber");
                    new ConfigurationUpdateTask(prefs, this).execute("updateColleagueNumber");
                    new ConfigurationUpdateTask(prefs, this).execute("updateSwitchboardNumber");
                    new ConfigurationUpdateTask(prefs, this).execute("updateAnswerGroupNumber");
                    new ConfigurationUpdateTask(prefs, this).execute("updateAbsenceActivatedForMobile");
                    new ConfigurationUpdateTask(prefs, this).execute("updateTimeRoutingActivatedForMobile");
                    new ConfigurationUpdateTask(prefs, this).execute("updateWhiteList");
                    new ConfigurationUpdateTask(prefs, this).execute("updateNoReplyTime");
                }
            }
        }
    }

    /**
     * Instantiate all UI elements
     */
    private void initializeElements() {
        // Builds the footer as HTML: the app version, a help message, and the help URL used as
        // both link target and link text.
        helpLink = (TextView) findViewById(R.id.helpLink);
        helpLink.setText(Html.fromHtml("Version: " + AppUtil.getInstance(this).getCurrentVersion() + "<br>" + getString(R.string.help_message) + "<br> <a href=\"" + getString(R.string.help_link) + "\">" + getString(R.string.help_link) + "</a>"));
        // LinkMovementMethod makes the anchor produced by Html.fromHtml respond to taps; without
        // it the link is shown but cannot be followed.
        helpLink.setMovementMethod(LinkMovementMethod.getInstance());
        // Starts with no section selected, the same state onResume sets.
        selectedSection = -1;
        //Section headers
        callPrefixSettings = (LinearLayout) findViewById(R.id.callPrefixSettings);
        // The header ids found here are the ids that onClick branches on.
        displayNumberSettings = (LinearLayout) findViewById(R.id.displayNumberSettings);
        privateNumberSettings = (LinearLayout) findViewById(R.id.privateNumberSettings);
        absenceReasonSettings = (LinearLayout) findViewById(R.id.absenceReasonSettings);
        absenceSettings = (LinearLayout) findViewById(R.id.absenceSettings);
        forwardingNumbersSettings = (LinearLayout) findViewById(R.id.forwardingSettings);
        attendantSettings = (LinearLayout) findViewById(R.id.attendantSettings);
        whiteListSettings = (LinearLayout) findViewById(R.id.whiteList);
        appPreferences = (LinearLayout) findViewById(R.id.applicationPreferences);
        //Layouts
        callPrefixSection = (LinearLayout) findViewById(R.id.callPrefixSection);
        // These containers are filled by updateLayouts and opened or closed through
        // LayoutExpander.
        displayNumberSection = (LinearLayout) findViewById(R.id.displayNumberSection);
        privateNumberSection = (LinearLayout) findViewById(R.id.privateNumberSection);
        absenceReasonDefaultsSection = (LinearLayout) findViewById(R.id.absenceReasonsDefaultsSection);
        absenceSettingsSection = (LinearLayout) findViewById(R.id.absenceSettingsSection);
        forwardingNumbersSettingsSection = (LinearLayout) findViewById(R.id.forwardingSettingsSection);
        attendantSection = (LinearLayout) findViewById(R.id.attendantSettingsSection);
        whiteListSection = (LinearLayout) findViewById(R.id.whiteListSection);
        appPreferencesSection = (LinearLayout) findViewById(R.id.applicationPreferencesSection);
        //Buttons
        refresh = (ImageButton) findViewById(R.id.btnRefresh);
        back = (ImageButton) findViewById(R.id.back);
        // Refresh and back share onClick with the headers and are told apart by view id.
        refresh.setOnClickListener(this);
        back.setOnClickListener(this);
        // Set onClickListener
        callPrefixSettings.setOnClickListener(this);
        // A header added to the layout needs both a listener here and its own branch in onClick.
        displayNumberSettings.setOnClickListener(this);
        privateNumberSettings.setOnClickListener(this);
        absenceReasonSettings.setOnClickListener(this);
        absenceSettings.setOnClickListener(this);
        forwardingNumbersSettings.setOnClickListener(this);
        attendantSettings.setOnClickListener(this);
        whiteListSettings.setOnClickListener(this);
        appPreferences.setOnClickListener(this);
    }

    /**
     * Rebuild the content of all settings sections
     */
    public void updateLayouts() {
        // Each container is cleared before its new layout is added, so it holds exactly one child;
        // without removeAllViews every resume would stack another copy. Building new layout
        // objects is how fresh data reaches a section, and onTaskCompleted does the same for
        // single sections.
        callPrefixSection.removeAllViews();
        callPrefixSection.addView(new CallPrefixLayout(this));
        displayNumberSection.removeAllViews();
        displayNumberSection.addView(new DisplayNumberLayout(this, this));
        privateNumberSection.removeAllViews();
        privateNumberSection.addView(new PrivateNumberSettingsLayout(this, this));
        absenceReasonDefaultsSection.removeAllViews();
        // The absence reasons section takes the extra arguments 1 and R.layout.absence_reasons,
        // and onTaskCompleted passes the same ones when it rebuilds this section alone.
        absenceReasonDefaultsSection.addView(new AbsenceReasonSettingsLayout(this, this, 1, R.layout.absence_reasons));
        absenceSettingsSection.removeAllViews();
        absenceSettingsSection.addView(new AbsenceSettingsLayout(this, this));
        forwardingNumbersSettingsSection.removeAllViews();
        forwardingNumbersSettingsSection.addView(new ForwardingNumbersLayout(this, this));
        attendantSection.removeAllViews();
        attendantSection.addView(new AttendantSettingsLayout(this, this));
        whiteListSection.removeAllViews();
        whiteListSection.addView(new WhiteListLayout(this, this));
        appPreferencesSection.removeAllViews();
        appPreferencesSection.addView(new ApplicationPreferencesLayout(this));

    }


    @Override
    public void onClick(View v) {
        // Headers are matched by view id. If the tapped header's section is not the open one, that
        // section is expanded, the other eight are collapsed and selectedSection takes its
        // constant; if it is already open, it is only collapsed and selectedSection returns to -1.
        // Example: with the private number section open (2), tapping the display number header
        // opens it, closes the rest and sets 1; tapping it again closes it and sets -1.
        int id = v.getId();
        if (id == R.id.callPrefixSettings) {
            // Every header branch below follows this pattern; the order of the collapse calls
            // differs from branch to branch, but each one collapses all eight other containers.
            if (selectedSection != (CALL_PREFIX_SECTION)) {
                LayoutExpander.expand(callPrefixSection);
                LayoutExpander.collapse(displayNumberSection);
                LayoutExpander.collapse(privateNumberSection);
                LayoutExpander.collapse(absenceReasonDefaultsSection);
                LayoutExpander.collapse(absenceSettingsSection);
                LayoutExpander.collapse(forwardingNumbersSettingsSection);
                LayoutExpander.collapse(attendantSection);
                LayoutExpander.collapse(whiteListSection);
                LayoutExpander.collapse(appPreferencesSection);
                selectedSection = CALL_PREFIX_SECTION;
            } else {
                // A second tap on the open header only closes it; no other section is opened.
                LayoutExpander.collapse(callPrefixSection);
                selectedSection = -1;
            }
        } else if (id == R.id.displayNumberSettings) {
            if (selectedSection != (DISPLAY_NUMBER_SECTION)) {
                LayoutExpander.collapse(callPrefixSection);
                LayoutExpander.expand(displayNumberSection);
                LayoutExpander.collapse(privateNumberSection);
                LayoutExpander.collapse(absenceReasonDefaultsSection);
                LayoutExpander.collapse(absenceSettingsSection);
                LayoutExpander.collapse(forwardingNumbersSettingsSection);
                LayoutExpander.collapse(attendantSection);
                LayoutExpander.collapse(whiteListSection);
                LayoutExpander.collapse(appPreferencesSection);
                selectedSection = DISPLAY_NUMBER_SECTION;
            } else {
                LayoutExpander.collapse(displayNumberSection);
                selectedSection = -1;
            }
        } else if (id == R.id.privateNumberSettings) {
            if (selectedSection != (PRIVATE_NUMBER_SECTION)) {
                LayoutExpander.collapse(callPrefixSection);
                LayoutExpander.expand(privateNumberSection);
                LayoutExpander.collapse(displayNumberSection);
                LayoutExpander.collapse(absenceReasonDefaultsSection);
                LayoutExpander.collapse(absenceSettingsSection);
                LayoutExpander.collapse(forwardingNumbersSettingsSection);
                LayoutExpander.collapse(attendantSection);
                LayoutExpander.collapse(whiteListSection);
                LayoutExpander.collapse(appPreferencesSection);
                selectedSection = PRIVATE_NUMBER_SECTION;
            } else {
                LayoutExpander.collapse(privateNumberSection);
                selectedSection = -1;
            }
        } else if (id == R.id.absenceReasonSettings) {
            if (selectedSection != (ABSENCE_REASONS_SECTION)) {
                LayoutExpander.collapse(callPrefixSection);
                LayoutExpander.expand(absenceReasonDefaultsSection);
                LayoutExpander.collapse(absenceSettingsSection);
                LayoutExpander.collapse(displayNumberSection);
                LayoutExpander.collapse(whiteListSection);
                LayoutExpander.collapse(forwardingNumbersSettingsSection);
                LayoutExpander.collapse(attendantSection);
                LayoutExpander.collapse(privateNumberSection);
                LayoutExpander.collapse(appPreferencesSection);
                selectedSection = ABSENCE_REASONS_SECTION;
            } else {
                LayoutExpander.collapse(absenceReasonDefaultsSection);
                selectedSection = -1;
            }
        } else if (id == R.id.absenceSettings) {
            if (selectedSection != (ABSENCE_SETTINGS_SECTION)) {
                LayoutExpander.collapse(callPrefixSection);
                LayoutExpander.expand(absenceSettingsSection);
                LayoutExpander.collapse(absenceReasonDefaultsSection);
                LayoutExpander.collapse(displayNumberSection);
                LayoutExpander.collapse(whiteListSection);
                LayoutExpander.collapse(forwardingNumbersSettingsSection);
                LayoutExpander.collapse(attendantSection);
                LayoutExpander.collapse(privateNumberSection);
                LayoutExpander.collapse(appPreferencesSection);
                selectedSection = ABSENCE_SETTINGS_SECTION;
            } else {
                LayoutExpander.collapse(absenceSettingsSection);
                selectedSection = -1;
            }
        } else if (id == R.id.forwardingSettings) {
            if (selectedSection != (FORWARDING_NUMBERS_SECTION)) {
                LayoutExpander.collapse(callPrefixSection);
                LayoutExpander.expand(forwardingNumbersSettingsSection);
                LayoutExpander.collapse(displayNumberSection);
                LayoutExpander.collapse(absenceReasonDefaultsSection);
                LayoutExpander.collapse(absenceSettingsSection);
                LayoutExpander.collapse(attendantSection);
                LayoutExpander.collapse(privateNumberSection);
                LayoutExpander.collapse(whiteListSection);
                LayoutExpander.collapse(appPreferencesSection);
                selectedSection = FORWARDING_NUMBERS_SECTION;
            } else {
                LayoutExpander.collapse(forwardingNumbersSettingsSection);
                selectedSection = -1;
            }
        } else if (id == R.id.attendantSettings) {
            if (selectedSection != (ATTENDANT_SETTINGS_SECTION)) {
                LayoutExpander.collapse(callPrefixSection);
                LayoutExpander.expand(attendantSection);
                LayoutExpander.collapse(displayNumberSection);
                LayoutExpander.collapse(absenceReasonDefaultsSection);
                LayoutExpander.collapse(absenceSettingsSection);
                LayoutExpander.collapse(forwardingNumbersSettingsSection);
                LayoutExpander.collapse(privateNumberSection);
                LayoutExpander.collapse(whiteListSection);
                LayoutExpander.collapse(appPreferencesSection);
                selectedSection = ATTENDANT_SETTINGS_SECTION;
            } else {
                LayoutExpander.collapse(attendantSection);
                selectedSection = -1;
            }
        } else if (id == R.id.whiteList) {
            if (selectedSection != (WHITE_LIST_SECTION)) {
                LayoutExpander.collapse(callPrefixSection);
                LayoutExpander.expand(whiteListSection);
                LayoutExpander.collapse(displayNumberSection);
                LayoutExpander.collapse(absenceReasonDefaultsSection);
                LayoutExpander.collapse(absenceSettingsSection);
                LayoutExpander.collapse(forwardingNumbersSettingsSection);
                LayoutExpander.collapse(attendantSection);
                LayoutExpander.collapse(privateNumberSection);
                LayoutExpander.collapse(appPreferencesSection);
                selectedSection = WHITE_LIST_SECTION;
            } else {
                LayoutExpander.collapse(whiteListSection);
                selectedSection = -1;
            }
        } else if (id == R.id.applicationPreferences) {
            if (selectedSection != (APPLICATION_PREFERENCES)) {
                LayoutExpander.collapse(callPrefixSection);
                LayoutExpander.expand(appPreferencesSection);
                LayoutExpander.collapse(displayNumberSection);
                LayoutExpander.collapse(absenceReasonDefaultsSection);
                LayoutExpander.collapse(absenceSettingsSection);
                LayoutExpander.collapse(attendantSection);
                LayoutExpander.collapse(forwardingNumbersSettingsSection);
                LayoutExpander.collapse(privateNumberSection);
                LayoutExpander.collapse(whiteListSection);
                selectedSection = APPLICATION_PREFERENCES;
            } else {
                LayoutExpander.collapse(appPreferencesSection);
                selectedSection = -1;
            }
        } else if (id == R.id.back) {
            // overridePendingTransition is called right after finish() so the slide animations
            // apply to this closing transition.
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id == R.id.btnRefresh) {
            // Clearing all seven flags makes updateData reload every data set when connected. When
            // offline, updateData ignores the flags, and they stay false until onTaskCompleted
            // sets them.
            prefs.edit().putBoolean("absence_reasons_initialized", false).apply();
            prefs.edit().putBoolean("absence_types_initialized", false).apply();
            prefs.edit().putBoolean("modes_initialized", false).apply();
            prefs.edit().putBoolean("directory_initialized", false).apply();
            prefs.edit().putBoolean("configurations_initialized", false).apply();
            prefs.edit().putBoolean("service_numbers_initialized", false).apply();
            prefs.edit().putBoolean("end_user_access_initialized", false).apply();
            updateData();
        }
    }

    @Override
    public void onTaskCompleted(boolean allTaskComplete, int status) {
        //Add data to resp. layouts
        if (status == 1) {
            // Status 1 marks configurations loaded and rebuilds every section.
            prefs.edit().putBoolean("configurations_initialized", true).apply();
            updateLayouts();
        } else if (status == 72) {
            prefs.edit().putBoolean("configurations_initialized", true).apply();
            displayNumberSection.removeAllViews();
            displayNumberSection.addView(new DisplayNumberLayout(this, this));
        } else if (status == 79) {
            prefs.edit().putBoolean("configurations_initialized", true).apply();
            forwardingNumbersSettingsSection.removeAllViews();
            forwardingNumbersSettingsSection.addView(new ForwardingNumbersLayout(this, this));
        } else if (status == 78) {
            prefs.edit().putBoolean("configurations_initialized", true).apply();
            forwardingNumbersSettingsSection.removeAllViews();
            forwardingNumbersSettingsSection.addView(new ForwardingNumbersLayout(this, this));
        } else if (status == 77) {
            prefs.edit().putBoolean("configurations_initialized", true).apply();
            forwardingNumbersSettingsSection.removeAllViews();
            forwardingNumbersSettingsSection.addView(new ForwardingNumbersLayout(this, this));
        } else if (status == 76) {
            prefs.edit().putBoolean("configurations_initialized", true).apply();
            forwardingNumbersSettingsSection.removeAllViews();
            forwardingNumbersSettingsSection.addView(new ForwardingNumbersLayout(this, this));
        } else if (status == 75) {
            prefs.edit().putBoolean("configurations_initialized", true).apply();
            privateNumberSection.removeAllViews();
            privateNumberSection.addView(new PrivateNumberSettingsLayout(this, this));
        } else if (status == 81) {
            prefs.edit().putBoolean("configurations_initialized", true).apply();
            privateNumberSection.removeAllViews();
            privateNumberSection.addView(new PrivateNumberSettingsLayout(this, this));
        }  else if (status == 73) {
            prefs.edit().putBoolean("configurations_initialized", true).apply();
            whiteListSection.removeAllViews();
            whiteListSection.addView(new WhiteListLayout(this, this));
        }  else if (status == 84) {
            prefs.edit().putBoolean("configurations_initialized", true).apply();
            attendantSection.removeAllViews();
            attendantSection.addView(new AttendantSettingsLayout(this, this));
        }  else if (status == 61) {
            prefs.edit().putBoolean("directory_initialized", true).apply();
            forwardingNumbersSettingsSection.removeAllViews();
            forwardingNumbersSettingsSection.addView(new ForwardingNumbersLayout(this, this));
        } else if (status == 67) {
            prefs.edit().putBoolean("service_numbers_initialized", true).apply();
            forwardingNumbersSettingsSection.removeAllViews();
            forwardingNumbersSettingsSection.addView(new ForwardingNumbersLayout(this, this));
            absenceReasonDefaultsSection.removeAllViews();
            absenceReasonDefaultsSection.addView(new AbsenceReasonSettingsLayout(this, this, 1, R.layout.absence_reasons));
            displayNumberSection.removeAllViews();
            displayNumberSection.addView(new DisplayNumberLayout(this, this));
        } else if (status == 11) {
            prefs.edit().putBoolean("absence_reasons_initialized", true).apply();
            forwardingNumbersSettingsSection.removeAllViews();
            forwardingNumbersSettingsSection.addView(new ForwardingNumbersLayout(this, this));
            absenceReasonDefaultsSection.removeAllViews();
            absenceReasonDefaultsSection.addView(new AbsenceReasonSettingsLayout(this, this, 1, R.layout.absence_reasons));
        } else if (status == 12) {
            prefs.edit().putBoolean("absence_types_initialized", true).apply();
            forwardingNumbersSettingsSection.removeAllViews();
            forwardingNumbersSettingsSection.addView(new ForwardingNumbersLayout(this, this));
            absenceReasonDefaultsSection.removeAllViews();
            absenceReasonDefaultsSection.addView(new AbsenceReasonSettingsLayout(this, this, 1, R.layout.absence_reasons));
            absenceSettingsSection.removeAllViews();
            absenceSettingsSection.addView(new AbsenceSettingsLayout(this, this));
        } else if (status == 82 || status == 83) {
            if (status == 83) {
                prefs.edit().putBoolean("modes_initialized", true).apply();
            }
            absenceReasonDefaultsSection.removeAllViews();
            absenceReasonDefaultsSection.addView(new AbsenceReasonSettingsLayout(this, this, 1, R.layout.absence_reasons));
        } else if (status == 3) {
            updateLayouts();
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        } else if (status == 2) {
            Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
        }
        // The loading dialog is dismissed only when the callback reports allTaskComplete, whatever
        // the status, including error statuses and codes not handled above.
        if (allTaskComplete) {
            dismissDialog();
        }
    }
}
