/*
 * Drives the settings screen under Robolectric against a local HTTP server that is started, with
 * the user logged in, before each test. Each change is checked in the phone's default shared
 * preferences or by reading the matching configuration back from the server in a separate request.
 * AsyncTask work runs inline, and settle advances the main looper so posted work and dialog
 * results land before each assertion. open needs the logged-in host from setUp because it starts
 * the screen from the host's own button. pick and typeInDialog act on whichever dialog is latest,
 * so each must follow the click that shows that dialog.
 */
package com.talviro.mobileclient;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calronor.mobileclient.activity.ClientTabActivity;
import com.google.gson.JsonObject;
import com.talviro.mobileclient.activity.PreferencesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The older client's settings screen, each section against the server. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    /**
     * Logged-in tab host, set again in every setUp; open reads the started intent from it.
     */
    private ClientTabActivity host;
    /**
     * Controller of the most recently opened settings screen, kept so a test can drive its
     * lifecycle, as with pause and resume.
     */
    private ActivityController<PreferencesActivity> screen;

    @Before
    public void setUp() throws Exception {
        // The server must be up before logIn, which talks to it.
        OldClient.server();
        // Runs AsyncTask bodies on the calling thread, so server requests a click starts finish
        // within that click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = OldClient.logIn();
    }

    @After
    public void tearDown() {
        OldClient.stopServer();
    }

    /** The tab bar's settings button, and the screen it opens. */
    private PreferencesActivity open() {
        host.findViewById(R.id.preferences).performClick();
        // The intent the click queued is taken from the host and used to build the activity, so
        // the screen gets the same extras; setup runs it through create, start and resume.
        screen = Robolectric.buildActivity(PreferencesActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        PreferencesActivity p = screen.get();
        // Lets the screen's initial load from the server finish before fields are read.
        settle();
        return p;
    }

    private static void settle() {
        // Runs every main-looper task due within the next second of the paused clock, delayed ones
        // included.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static JsonObject config(String key) throws IOException {
        // A fresh GET as the test user, so the answer reflects the server's current state rather
        // than what the screen shows.
        return LogsDialerSmsTest.ask(OldClient.USER, OldClient.PASSWORD, "GET", "/configuration/" + key, null);
    }

    /** Taps a row of the list in the latest dialog, the one whose text contains the given text. */
    private static void pick(String text) {
        // Rows are matched on String.valueOf of the adapter item, so any item type works through
        // its toString; the first matching row wins.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
                // Clicks with no row view and with the position used as the id.
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        // A missing row fails the test, naming the text that was sought.
        throw new AssertionError("no row " + text);
    }

    private static void typeInDialog(int field, String text) {
        // The field id differs by dialog; the latest dialog's field is set and then its OK button
        // is pressed.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(field)).setText(text);
        d.findViewById(R.id.buttonOk).performClick();
        settle();
    }

    private static String text(PreferencesActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    @Test
    public void sectionsExpandCollapseAndNumberSettingsReachTheServer() throws Exception {
        PreferencesActivity p = open();
        // The help link line starts with the version and also carries the help-link string.
        assertTrue(text(p, R.id.helpLink).startsWith("Version: "));
        assertTrue(text(p, R.id.helpLink).contains(p.getString(R.string.help_link)));
        // Every section starts collapsed.
        assertEquals(View.GONE, p.findViewById(R.id.displayNumberSection).getVisibility());
        p.findViewById(R.id.displayNumberSettings).performClick();
        settle();
        assertEquals(View.VISIBLE, p.findViewById(R.id.displayNumberSection).getVisibility());
        // Opening one section closes the open one, and tapping an open section's header closes it.
        p.findViewById(R.id.forwardingSettings).performClick();
        settle();
        assertEquals(View.GONE, p.findViewById(R.id.displayNumberSection).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.forwardingSettingsSection).getVisibility());
        p.findViewById(R.id.forwardingSettings).performClick();
        settle();
        assertEquals(View.GONE, p.findViewById(R.id.forwardingSettingsSection).getVisibility());
        // left and come back to with a section open, all are closed and the next tap opens it
        p.findViewById(R.id.forwardingSettings).performClick();
        // The tap before this line is not settled, and after the pause and resume the section is
        // still shut.
        screen.pause().resume();
        settle();
        assertEquals(View.GONE, p.findViewById(R.id.forwardingSettingsSection).getVisibility());
        p.findViewById(R.id.forwardingSettings).performClick();
        settle();
        assertEquals(View.VISIBLE, p.findViewById(R.id.forwardingSettingsSection).getVisibility());

        // call prefix: a setting of the phone
        ((CheckBox) p.findViewById(R.id.chkCallWithPrefix)).performClick();
        // The prefix choice is stored only on the phone, so the preference is read straight away
        // with no settle.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(p).getBoolean("call_with_prefix", false));

        // display number, and the one after working hours
        assertEquals("+47 22 00 00 00", text(p, R.id.displayNumber));
        p.findViewById(R.id.displayNumber).performClick();
        pick("Sales");
        // The stored number is compared without any plus sign, e.g. "+4722000100" becomes
        // "4722000100".
        assertEquals("4722000100", config("displayNumber").getAsJsonObject("displayNumber").get("displayNumber").getAsString().replace("+", ""));
        // The screen shows the stored number in spaced groups, "+47 22 00 01 00".
        assertEquals("+47 22 00 01 00", text(p, R.id.displayNumber));
        p.findViewById(R.id.chkAlternativeNumber).performClick();
        settle();
        assertTrue(config("displayNumberClosed").getAsJsonObject("displayNumber").get("enabled").getAsBoolean());
        p.findViewById(R.id.alternativeDisplayNumber).performClick();
        pick("Support");
        assertEquals("4722000200", config("displayNumberClosed").getAsJsonObject("displayNumber").get("displayNumber").getAsString().replace("+", ""));

        // private number: time routing and absence for the mobile
        p.findViewById(R.id.chkTimeRoutingActivated).performClick();
        settle();
        // These keys carry "enabled" at the top level, whereas the display-number keys nest it
        // under "displayNumber".
        assertTrue(config("timeRoutingActivatedForMobile").get("enabled").getAsBoolean());
        p.findViewById(R.id.chkAbsenceActivated).performClick();
        settle();
        assertTrue(config("absenceActivatedForMobile").get("enabled").getAsBoolean());

        // forwarding: external, service, main, colleague, answer group
        p.findViewById(R.id.externalNumber).performClick();
        // A local eight-digit number is stored with the country code and no plus: "41234567"
        // becomes "4741234567".
        typeInDialog(R.id.forwardingNumber, "41234567");
        assertEquals("4741234567", config("forwardingNumber").get("number").getAsString());
        // The service and main number spinners both write switchboardNumber, so the main pick
        // (Sales, 4722000100) replaces the service pick (Support, 4722000200).
        p.findViewById(R.id.serviceNumberSpinner).performClick();
        pick("Support");
        assertEquals("4722000200", config("switchboardNumber").get("number").getAsString());
        p.findViewById(R.id.mainNumberSpinner).performClick();
        pick("Sales");
        assertEquals("4722000100", config("switchboardNumber").get("number").getAsString());
        p.findViewById(R.id.colleagueSpinner).performClick();
        pick("Berg");
        assertEquals("4791000002", config("colleagueNumber").get("number").getAsString());
        p.findViewById(R.id.answerGroup).performClick();
        pick("Main");
        assertEquals("4722000000", config("acdGroupNumber").get("number").getAsString());

        // attendant: the no-reply time
        p.findViewById(R.id.alertTime).performClick();
        // The no-reply dialog reuses the forwardingNumber field id for its input.
        typeInDialog(R.id.forwardingNumber, "35");
        assertEquals(35, config("noReplyTime").get("noReplyTime").getAsInt());

        // reopened, the screen shows what the server holds
        p.findViewById(R.id.back).performClick();
        assertTrue(p.isFinishing());
        // A second open builds a new activity from a new intent, so each value below comes from
        // the server, not from the previous screen.
        p = open();
        assertEquals("+47 22 00 01 00", text(p, R.id.displayNumber));
        assertEquals("+47 22 00 02 00", text(p, R.id.alternativeDisplayNumber));
        assertEquals("+47 41 23 45 67", text(p, R.id.externalNumber));
        // The main number shows Sales because the main number spinner was the last to write
        // switchboardNumber.
        assertEquals("+47 22 00 01 00", text(p, R.id.mainNumberSpinner));
        assertEquals("+47 91 00 00 02", text(p, R.id.colleagueSpinner));
        assertEquals("+47 22 00 00 00", text(p, R.id.answerGroup));
        assertEquals("35", text(p, R.id.alertTime));
        assertTrue(((CheckBox) p.findViewById(R.id.chkTimeRoutingActivated)).isChecked());
        assertTrue(((CheckBox) p.findViewById(R.id.chkAbsenceActivated)).isChecked());
        // This box shows the inverse of the server's absenceActivatedForMobile flag, which is now
        // enabled, so it is unchecked.
        assertFalse(((CheckBox) p.findViewById(R.id.chkAbsenceActivatedForMobile)).isChecked());
    }

    @Test
    public void absenceDefaultsAbsenceSettingsWhiteListAndApplication() throws Exception {
        PreferencesActivity p = open();
        ListView reasons = p.findViewById(R.id.absenceReasonList);
        // Taps the first reason whose text contains "Lunch", or the last row when none does.
        for (int i = 0; i < reasons.getAdapter().getCount(); i++)
            if (String.valueOf(reasons.getAdapter().getItem(i)).contains("Lunch") || i == reasons.getAdapter().getCount() - 1) {
                reasons.performItemClick(null, i, i);
                break;
            }
        // The defaults dialog is kept in a variable because each spinner opens a list dialog above
        // it, and pick then acts on that list dialog.
        Dialog defaults = ShadowDialog.getLatestDialog();
        defaults.findViewById(R.id.actionSpinner).performClick();
        pick("Voicemail");
        defaults.findViewById(R.id.displayNumberSpinner).performClick();
        pick("Sales");
        defaults.findViewById(R.id.buttonOk).performClick();
        settle();
        // Takes the entry whose mode is 1, the last one if there are several; with none, lunch
        // stays null and the next line throws.
        JsonObject lunch = null;
        for (com.google.gson.JsonElement m : config("modes").getAsJsonArray("modes"))
            if (m.getAsJsonObject().get("mode").getAsInt() == 1)
                lunch = m.getAsJsonObject();
        // These are the stored pattern and display number that the two choices above produce.
        assertEquals(6, lunch.get("pattern").getAsInt());
        assertEquals("4722000100", lunch.get("displayNumber").getAsString());

        // absence settings: local choices, and the inverted "absence for mobile" box
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(p);
        p.findViewById(R.id.chkTempLogout).performClick();
        // Temporary logout is stored only on the phone.
        assertTrue(prefs.getBoolean("temp_logout", false));
        CheckBox inverted = p.findViewById(R.id.chkAbsenceActivatedForMobile);
        // The box starts checked while the server flag is off; unchecking it turns the flag on.
        assertTrue(inverted.isChecked());
        inverted.performClick();
        settle();
        assertTrue(config("absenceActivatedForMobile").get("enabled").getAsBoolean());

        // white list: add, then delete
        p.findViewById(R.id.btnAdd).performClick();
        // The entry dialog is captured before typeInDialog presses OK, so the name can be set on
        // it first.
        Dialog entry = ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.whitelistName)).setText("Ola");
        // No other dialog opens in between, so the latest dialog is still the entry dialog.
        typeInDialog(R.id.whitelistNumber, "41234567");
        assertEquals("4741234567", config("whitelist").getAsJsonArray("whitelist").get(0).getAsJsonObject().get("number").getAsString());
        ListView white = p.findViewById(R.id.participantsList);
        assertEquals(1, white.getAdapter().getCount());
        // Deletion is reached by calling the long-click listener directly with no row view, on
        // position 0.
        white.getOnItemLongClickListener().onItemLongClick(white, null, 0, 0);
        settle();
        assertEquals(0, config("whitelist").getAsJsonArray("whitelist").size());
        // The count is read again through the screen's list after the delete has settled.
        assertEquals(0, ((ListView) p.findViewById(R.id.participantsList)).getAdapter().getCount());

        // application: auto log-in, start tab, log out
        p.findViewById(R.id.chkAutoLogin).performClick();
        // The default of true in the read means only a stored false passes.
        assertFalse(prefs.getBoolean("auto_login", true));
        ((RadioButton) p.findViewById(R.id.logsPanel)).performClick();
        assertEquals("Logs", prefs.getString("first_tab", ""));
        p.findViewById(R.id.btnLogout).performClick();
        settle();
        // As with auto_login, a default of true means the check proves logging out stored false.
        assertFalse(prefs.getBoolean("logged_on", true));
        assertTrue(p.isFinishing());
    }

    @Test
    public void forwardingOutsideTheCompanyListIsRefusedAndAWhiteListEntryNeedsNameAndNumber() throws Exception {
        PreferencesActivity p = open();
        p.findViewById(R.id.externalNumber).performClick();
        // This number with another country code is refused: an error toast is shown and nothing
        // reaches the server.
        typeInDialog(R.id.forwardingNumber, "+46701234567");
        assertEquals(p.getString(R.string.error_message), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A null here means the reply has no "number" member at all.
        assertNull(config("forwardingNumber").get("number"));

        p.findViewById(R.id.btnAdd).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        // With only the number filled in and the name left empty, OK leaves the dialog open and
        // nothing is stored.
        typeInDialog(R.id.whitelistNumber, "41234567");
        assertTrue(entry.isShowing());
        assertEquals(0, config("whitelist").getAsJsonArray("whitelist").size());
    }
}
