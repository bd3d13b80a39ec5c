/*
 * Walks the older client from launcher to tab host under Robolectric: the splash delay and log-in
 * with empty, wrong, stored and offline credentials, then the tab host's visible tabs and their
 * intents, refresh and search in the employee list, help and password links, the update check,
 * log-out and a locale change. setUp starts the in-process server and makes AsyncTask work run
 * inline. Each test then reaches its screen through OldClient's launch, logInScreen, type and host
 * steps and asserts on started intents, toasts, dialogs and shared preferences. OldClient keeps
 * the built host in a static field, which tearDown's stopServer pauses and stops before the server
 * goes away.
 */
package com.talviro.mobileclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.calronor.mobileclient.activity.ClientTabActivity;
import com.calronor.mobileclient.activity.ContactsActivity;
import com.calronor.mobileclient.activity.LogInActivity;
import com.calronor.mobileclient.activity.LogsActivity;
import com.calronor.mobileclient.activity.SplashScreen;
import com.talviro.mobileclient.activity.AbsenceGroupActivity;
import com.talviro.mobileclient.activity.ConferenceGroupActivity;
import com.talviro.mobileclient.activity.DialerActivity;
import com.talviro.mobileclient.activity.HelpActivity;
import com.talviro.mobileclient.activity.QueuesActivity;
import com.talviro.mobileclient.datahandlers.ConferenceData;
import com.talviro.mobileclient.services.ClientInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The older client's start, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class OldClientStartTest {

    @Before
    public void setUp() throws Exception {
        OldClient.server();
        // Runs AsyncTask work inline, so each log-in or refresh request has completed when the
        // click or idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        OldClient.stopServer();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Each call takes one recorded intent off the queue, so a second call sees a later one or
     * null.
     */
    private static Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void splashShowsThenOpensLogIn() {
        SplashScreen splash = OldClient.launch();
        // The splash's own startService is only recorded, and launch creates the service
        // separately; this reads the recorded request.
        assertEquals(ClientInitializer.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        // The switch to log-in fires at three seconds: after 2.9 s nothing has started, and the
        // remaining 0.1 s brings the log-in intent and finishes the splash.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(next(splash));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LogInActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void logInRefusesEmptyAndWrongThenReachesTabHost() {
        LogInActivity login = OldClient.logInScreen();
        // type clicks log-in and drains the looper; the empty and the wrong password each give the
        // unauthorised toast, two toasts in all, and no screen starts.
        OldClient.type(login, OldClient.USER, "");
        assertEquals(string(R.string.unauthorised_message), ShadowToast.getTextOfLatestToast());
        OldClient.type(login, OldClient.USER, "wrong");
        assertEquals(string(R.string.unauthorised_message), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(next(login));
        assertFalse(login.isFinishing());

        // The right password finishes the log-in screen, and the host finds logged_on stored as
        // true.
        OldClient.type(login, OldClient.USER, OldClient.PASSWORD);
        assertTrue(login.isFinishing());
        ClientTabActivity host = OldClient.host(login);
        assertFalse(host.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host).getBoolean("logged_on", false));
    }

    @Test
    public void autoLogInAndOfflineLogIn() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // With logged_on and stored credentials, the log-in screen goes straight to the tab host
        // once its queued work runs, without any typing.
        prefs.edit().putBoolean("logged_on", true).putString("userid", OldClient.USER).putString("password", OldClient.PASSWORD).commit();
        LogInActivity login = OldClient.logInScreen();
        OldClient.idle();
        assertEquals(ClientTabActivity.class.getName(), next(login).getComponent().getClassName());

        // offline: the typed values are compared with the stored ones
        prefs.edit().putBoolean("logged_on", false).commit();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection; the first network info is kept so
        // it can be restored below.
        shadowOf(cm).setActiveNetworkInfo(null);
        login = OldClient.logInScreen();
        OldClient.type(login, OldClient.USER, "wrong");
        assertEquals(string(R.string.unauthorised_message), ShadowToast.getTextOfLatestToast());
        assertNull(next(login));
        OldClient.type(login, OldClient.USER, OldClient.PASSWORD);
        assertEquals(ClientTabActivity.class.getName(), next(login).getComponent().getClassName());

        // a password that the server refused does not open the offline log-in
        prefs.edit().putBoolean("logged_on", false).commit();
        shadowOf(cm).setActiveNetworkInfo(online);
        // A password that the server refuses while online must not replace the stored one, so the
        // offline attempt with it afterwards starts nothing.
        OldClient.type(OldClient.logInScreen(), OldClient.USER, "wrong");
        shadowOf(cm).setActiveNetworkInfo(null);
        login = OldClient.logInScreen();
        OldClient.type(login, OldClient.USER, "wrong");
        assertNull(next(login));
    }

    @Test
    public void forgotAndChangePasswordOpenTheirLinks() {
        LogInActivity login = OldClient.logInScreen();
        // Each link button starts an ACTION_VIEW intent whose data is the link from string
        // resources.
        login.findViewById(R.id.forgotPassword).performClick();
        Intent forgot = next(login);
        assertEquals(Intent.ACTION_VIEW, forgot.getAction());
        assertEquals(string(R.string.forgot_password_link), forgot.getDataString());
        login.findViewById(R.id.changePassword).performClick();
        assertEquals(string(R.string.change_password_link), next(login).getDataString());
    }

    @Test
    public void tabHostShowsAllowedTabsSwitchesRefreshesAndSearches() {
        ClientTabActivity host = OldClient.logIn();
        Resources res = host.getResources();
        // Each radio must be visible exactly when its panel bool is true; the subscription check
        // comes first, since the conference radio also depends on the product being loaded.
        int[][] radios = {{R.id.agenda, R.bool.agenda_panel}, {R.id.absence, R.bool.absence_panel},
                {R.id.queues, R.bool.queues_panel}, {R.id.contacts, R.bool.contacts_panel},
                {R.id.dialer, R.bool.dialer_panel}, {R.id.employees, R.bool.employees_panel},
                {R.id.combinedcontacts, R.bool.combined_contacts_panel}, {R.id.mobile_ip, R.bool.mobile_ip_panel},
                {R.id.logs, R.bool.logs_panel}, {R.id.conference, R.bool.conference_panel}};
        assertTrue("subscriptions loaded", ConferenceData.hasConferenceProduct());
        for (int[] r : radios) {
            assertEquals(res.getResourceEntryName(r[0]), res.getBoolean(r[1]), host.findViewById(r[0]).getVisibility() == View.VISIBLE);
        }

        // radio, tag, child, contactType extra, search bar shown
        Object[][] tabs = {{R.id.agenda, "Agenda", AbsenceGroupActivity.class, null, false},
                {R.id.queues, "Queues", QueuesActivity.class, null, false}, {R.id.logs, "Logs", LogsActivity.class, null, true},
                {R.id.contacts, "Contacts", ContactsActivity.class, 1, true}, {R.id.employees, "Employees", ContactsActivity.class, 2, true},
                {R.id.combinedcontacts, "CombinedContacts", ContactsActivity.class, null, true},
                {R.id.conference, "Conference", ConferenceGroupActivity.class, null, false},
                {R.id.dialer, "Dialer", DialerActivity.class, null, false}, {R.id.absence, "Absence", AbsenceGroupActivity.class, null, false}};
        // For each radio this checks the current tab's tag, the child class in its content intent,
        // the contactType extra and whether searchControls show. A missing extra maps to null, so
        // it differs from 0; Contacts and Employees share a child class and differ only by that
        // extra.
        for (Object[] t : tabs) {
            host.findViewById((Integer) t[0]).performClick();
            TabHost.TabSpec spec = shadowOf(host.getTabHost()).getCurrentTabSpec();
            Intent content = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
            assertEquals(t[1], spec.getTag());
            assertEquals(((Class<?>) t[2]).getName(), content.getComponent().getClassName());
            assertEquals(t[3], content.hasExtra("contactType") ? content.getIntExtra("contactType", 0) : null);
            assertEquals(t[4], host.findViewById(R.id.searchControls).getVisibility() == View.VISIBLE);
        }

        host.findViewById(R.id.employees).performClick();
        // The employee list must be non-empty so that the refresh and search comparisons below
        // test something.
        ContactsActivity employees = OldClient.tabChild(host, ContactsActivity.class);
        ListView list = employees.findViewById(R.id.contactsList);
        assertTrue(list.getAdapter() instanceof com.calronor.mobileclient.adapters.ContactsAdapter);
        int all = list.getAdapter().getCount();
        assertTrue(all > 0);

        // Refresh shows a progress dialog that stays up until the looper is drained; afterwards
        // the directory is marked initialized and the row count is the same.
        host.findViewById(R.id.btnRefresh).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        OldClient.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host).getBoolean("directory_initialized", false));
        assertEquals(all, list.getAdapter().getCount());

        // The filter runs as the text changes: a text no name contains empties the list, and
        // clearing it restores the full count.
        employees.displaySearchBox();
        android.widget.EditText search = employees.findViewById(R.id.search);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("zzzz-no-such-name");
        assertEquals(0, list.getAdapter().getCount());
        search.setText("");
        assertEquals(all, list.getAdapter().getCount());
    }

    @Test
    public void conferenceTabNeedsItsProduct() {
        LogInActivity login = OldClient.logInScreen();
        // Logging in as the fourth seeded user hides the conference radio even though its panel
        // flag is set, while the absence radio still follows its flag.
        OldClient.type(login, "+4791000004", "dave123");
        ClientTabActivity host = OldClient.host(login);
        assertEquals(View.GONE, host.findViewById(R.id.conference).getVisibility());
        assertEquals(host.getResources().getBoolean(R.bool.absence_panel), host.findViewById(R.id.absence).getVisibility() == View.VISIBLE);
    }

    @Test
    public void helpLinkAndHelpScreen() {
        ClientTabActivity host = OldClient.logIn();
        // The help button starts a browser intent for the help link; openHelpActivity starts
        // HelpActivity instead, whose visible texts include that link.
        host.findViewById(R.id.btnHelp).performClick();
        Intent help = next(host);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(string(R.string.help_link), help.getDataString());

        host.openHelpActivity();
        Intent screen = next(host);
        assertEquals(HelpActivity.class.getName(), screen.getComponent().getClassName());
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, screen).setup().get();
        assertTrue(OldClient.texts(activity).contains(string(R.string.help_link)));
    }

    @Test
    public void updateCheckStaysQuietWithoutStore() {
        ClientTabActivity host = OldClient.logIn();
        // The update check is switched on in resources, but OldClient's proxy selector sends every
        // non-local host to a closed local port, so neither an "update available" dialog nor a
        // started intent may appear.
        assertTrue(host.getResources().getBoolean(R.bool.check_for_update));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog == null || !string(R.string.update_available).equals(String.valueOf(shadowOf(dialog).getTitle())));
        assertNull(next(host));
    }

    @Test
    public void logOutFromMenuReturnsToLogIn() {
        ClientTabActivity host = OldClient.logIn();
        // Log-out stores logged_on as false, starts the log-in screen with FLAG_ACTIVITY_CLEAR_TOP
        // and finishes the host.
        assertTrue(shadowOf(host).clickMenuItem(R.id.logout_mi));
        OldClient.idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host).getBoolean("logged_on", true));
        Intent login = next(host);
        assertEquals(LogInActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(host.isFinishing());
    }

    @Test
    public void mobileIpRadioAndLocaleReload() {
        ClientTabActivity host = OldClient.logIn();
        // The mobile-IP radio opens the store page of the app named in resources instead of
        // switching tabs, so the current tab stays Absence.
        host.findViewById(R.id.mobile_ip).performClick();
        Intent store = next(host);
        assertEquals("market://details?id=" + string(R.string.mobile_ip_app), store.getDataString());
        assertEquals("Absence", shadowOf(host.getTabHost()).getCurrentTabSpec().getTag());
        // Stops this host, so that the next log-in builds a new one.
        OldClient.close();

        // the user switches the phone's language: the tab host reloads through the splash screen
        LogInActivity login = OldClient.logInScreen();
        OldClient.type(login, OldClient.USER, OldClient.PASSWORD);
        // The locale changes after log-in but before the host is built; the new host then finishes
        // at once and starts the splash screen.
        RuntimeEnvironment.setQualifiers("+nb");
        host = OldClient.host(login);
        assertTrue(host.isFinishing());
        assertEquals(SplashScreen.class.getName(), next(host).getComponent().getClassName());
    }
}
