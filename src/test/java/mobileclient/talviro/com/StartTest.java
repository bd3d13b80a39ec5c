/*
 * Robolectric tests that drive the newer client's start against the seeded server: each test opens
 * the login or tab screen through helpers it inherits, then checks the tab titles, the message
 * shown, whether another activity was started, and how many login requests were logged under the
 * MSGClient tag.
 */
package mobileclient.talviro.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobileclient.talviro.com.activity.ClientTabActivity;
import mobileclient.talviro.com.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The newer client's start: launcher, login screen, tab screen, log-out. Users from stubs/msgserver/seed.json. */
public class StartTest extends NewClientTest {

    /**
     * Collects the tab titles in tab order; String.valueOf turns a tab without text into "null"
     * instead of throwing.
     */
    private static List<String> tabs(ClientTabActivity activity) {
        TabLayout tabLayout = activity.findViewById(R.id.sliding_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++)
            titles.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        return titles;
    }

    /**
     * Counts MSGClient log lines beginning with loginWithDto, each taken as one login request the
     * client sent.
     */
    private static long loginRequests() {
        return ShadowLog.getLogsForTag("MSGClient").stream().filter(log -> log.msg.startsWith("loginWithDto")).count();
    }

    @Test
    public void seedUserReachesTheTabsOfItsProducts() {
        // absence 2100, queues (skills), conferences 5000/5001, settings 2100/3100
        assertEquals(Arrays.asList("Absence", "Queues", "Conferences", "Contacts", "Logs", "Dialer", "Settings"),
                tabs(tabScreen("+4791000001", "alice123")));
    }

    @Test
    public void mobileMainNumberWithoutSkillsHasNoAbsenceOrQueuesTab() {
        // Only the four tabs that the other seed user shows after its product tabs are expected
        // here.
        assertEquals(Arrays.asList("Contacts", "Logs", "Dialer", "Settings"), tabs(tabScreen("+4791000004", "dave123")));
    }

    @Test
    public void wrongPasswordShowsUnauthorisedAndStays() {
        LoginActivity activity = loginScreen();
        logIn(activity, "+4791000001", "wrong");
        waitFor(() -> shows(activity, R.string.unauthorised_message));
        // Exactly one request: the wrong password is sent once and the failure is not retried.
        assertEquals(1, loginRequests());
        assertFalse(activity.isFinishing());
        // No activity was started, so the user stays on the login screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFieldSendsNoRequest() {
        LoginActivity activity = loginScreen();
        logIn(activity, "+4791000001", "");
        waitFor(() -> shows(activity, R.string.login_screen_empty_fields));
        // Zero requests: the empty field is caught on the device before anything is sent.
        assertEquals(0, loginRequests());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void logOutReturnsToTheLoginScreen() {
        ClientTabActivity tabs = tabScreen("+4791000002", "bob123");
        assertTrue(shadowOf(tabs).clickMenuItem(R.id.action_logout));
        LoginActivity activity = next(tabs, LoginActivity.class);
        drainRequests(); // the tab screen's requests still under way keep the user logged out
        // The login field is filled with the number of the user who just logged out.
        assertEquals("+4791000002", ((EditText) activity.findViewById(R.id.login)).getText().toString());
        // The default true makes this fail if logged_on was never written, so it passes only when
        // false was stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("logged_on", true));
    }

    @Test
    public void userWithoutSubscriptionsIsToldSo() {
        LoginActivity activity = loginScreen();
        logIn(activity, "+4791000003", "carol123");
        waitFor(() -> shows(activity, R.string.no_subscription));
        // Only checks that the login screen stays open after the no-subscription message.
        assertFalse(activity.isFinishing());
    }
}
