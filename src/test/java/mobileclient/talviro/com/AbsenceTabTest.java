/*
 * Drives the Absence tab against the message server stub and checks both what the screen shows and
 * what the server stores. Each test logs on through tabScreen and acts on views such as the reason
 * buttons, the duration dialog, the end-time dialog and the settings screens. It then waits for
 * the screen to reach a state and reads the absence or reason back through askServer. Reason
 * buttons are found by reason id, because each button's view id is its reason id. The tests use id
 * 0 as Available, 1 as Lunch, 2 as Meeting and 5 as Sick.
 */
package mobileclient.talviro.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import mobileclient.talviro.com.activity.ClientFragmentActivity;
import mobileclient.talviro.com.activity.ClientTabActivity;
import mobileclient.talviro.com.fragment.AbsenceActionSettingFragment;
import mobileclient.talviro.com.fragment.AbsenceDurationSettingFragment;
import mobileclient.talviro.com.fragment.AbsenceFragment;
import mobileclient.talviro.com.fragment.AbsenceSettingsFragment;
import mobileclient.talviro.com.fragment.SettingsFragment;
import mobileclient.talviro.com.model.absence.AbsenceReason;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The Absence tab of the newer client. Users from stubs/msgserver/seed.json. */
public class AbsenceTabTest extends NewClientTest {

    private static final String ALICE = "+4791000001";
    private static final String BOB = "+4791000002";
    /**
     * One minute in milliseconds; end times from the server are epoch milliseconds.
     */
    private static final long MINUTE = 60000L;

    /**
     * The view must be a TextView or the cast throws; the CharSequence is turned into a String so
     * it can be compared with equals.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Any login other than ALICE gets BOB's password.
     */
    private static String password(String login) {
        return ALICE.equals(login) ? "alice123" : "bob123";
    }

    /** The user's current absence on the server, null when there is none. */
    private static JsonObject current(String login) throws Exception {
        // Gson's JsonObject.get returns null only when the member is missing, which is how the
        // server reports that there is no current absence.
        JsonElement entry = askServer(login, password(login), "GET", "/absence/current").get("absenceEntry");
        return entry == null ? null : entry.getAsJsonObject();
    }

    private static JsonObject reason(String login, int id) throws Exception {
        // Scans the user's reason list for the given id; a missing id fails the test with its own
        // message rather than a NullPointerException.
        for (JsonElement reason : askServer(login, password(login), "GET", "/absence/v2/reasons").getAsJsonArray("absenceReasons"))
            if (reason.getAsJsonObject().get("id").getAsInt() == id)
                return reason.getAsJsonObject();
        throw new AssertionError("no reason " + id);
    }

    private static String nameValue(String name) {
        try {
            // Always asks as BOB, whatever name is read. Checked exceptions are rethrown unchecked
            // so the helper can be called inside waitFor lambdas.
            return askServer(BOB, "bob123", "GET", "/namevalues/enduser/" + name).get("value").getAsString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static View absenceView(ClientTabActivity tabs) {
        // The tab's view is taken once; the reason buttons are added into it later.
        View view = tab(tabs, AbsenceFragment.class).getView();
        // A view with id 1, the Lunch button, appears only once the reason grid has been built
        // from the server's reasons.
        waitFor(() -> view.findViewById(1) != null);
        return view;
    }

    /** Taps a reason of the grid; one without a default duration opens the duration dialog. */
    private static View tapReason(ClientTabActivity tabs, int id) {
        View view = absenceView(tabs);
        view.findViewById(id).performClick();
        return view;
    }

    private static View durationDialog(ClientTabActivity tabs) {
        AbsenceFragment absence = tab(tabs, AbsenceFragment.class);
        // The dialog is a child fragment of the Absence fragment, not of the activity. Its view
        // exists only after the fragment is added, so both conditions are checked.
        waitFor(() -> absence.getChildFragmentManager().findFragmentByTag("select_duration_dialog") != null
                && ((DialogFragment) absence.getChildFragmentManager().findFragmentByTag("select_duration_dialog")).getView() != null);
        return ((DialogFragment) absence.getChildFragmentManager().findFragmentByTag("select_duration_dialog")).getView();
    }

    private static void assertEndsAbout(long expected, JsonObject entry) {
        long end = entry.get("endTime").getAsLong();
        // Allows two minutes each way, because the test's clock is read before the tap and the
        // server uses its own clock. For example, with an expected value of now plus 30 minutes,
        // any end between 28 and 32 minutes after now passes.
        assertTrue("end " + end + " not about " + expected, Math.abs(end - expected) < 2 * MINUTE);
    }

    private static Fragment shown(ClientFragmentActivity activity) {
        // The activity shows one fragment at a time in fragmentFrameLayout; the null check waits
        // for the first one to be attached.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragmentFrameLayout) != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentFrameLayout);
    }

    private static void click(ClientFragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        waitFor(() -> true);
    }

    @Test
    public void tabShowsTheCurrentAbsenceAndAfterRefreshTheProfile() throws Exception {
        // Stores ALICE's number as BOB's secretary number before the tab opens, so the action line
        // can name the secretary.
        askServer(BOB, "bob123", "POST", "/namevalues/enduser/AbsenceSecretaryNumber/+4791000001");
        ClientTabActivity tabs = tabScreen(BOB, "bob123");
        AbsenceFragment absence = tab(tabs, AbsenceFragment.class);
        View view = absence.getView();
        // Waits for both lines, because the reason text and the secretary name can arrive at
        // different times.
        waitFor(() -> text(view, R.id.absenceInfo).startsWith("Meeting Ends ") && text(view, R.id.action).endsWith("Alice Andersen"));
        // The action text is the read-time string, a newline, then the secretary's name.
        assertEquals(tabs.getString(R.string.call_forward_read_absence_read_time) + "\nAlice Andersen", text(view, R.id.action));
        assertTrue(view.findViewById(R.id.agentStatus).isShown());

        askServer(BOB, "bob123", "DELETE", "/absence/current");
        // Deleting the absence on the server alone does not change the screen; onRefresh makes the
        // fragment load it again.
        absence.onRefresh();
        waitFor(() -> text(view, R.id.absenceInfo).equals("Available"));
        assertEquals("Forward calls to voicemail after 20 seconds", text(view, R.id.action));
        // The agent status view is shown only while an absence is registered.
        assertFalse(view.findViewById(R.id.agentStatus).isShown());
    }

    @Test
    public void tappingReasonsRegistersAndEndsAnAbsence() throws Exception {
        ClientTabActivity tabs = tabScreen(ALICE, "alice123");
        // Read before the tap, so every expected end time is an offset from this instant.
        long now = System.currentTimeMillis();
        // Lunch has a default duration, so a single tap registers it without a dialog, ending 30
        // minutes later.
        View view = tapReason(tabs, 1);
        waitFor(() -> text(view, R.id.absenceInfo).startsWith("Lunch Ends "));
        JsonObject lunch = current(ALICE);
        assertEquals(1, lunch.get("reasonId").getAsInt());
        assertEndsAbout(now + 30 * MINUTE, lunch);

        // Sick has no default duration, so the tap opens the duration dialog and its 60-minute
        // button sets the end.
        tapReason(tabs, 5);
        durationDialog(tabs).findViewById(R.id.min60).performClick();
        waitFor(() -> text(view, R.id.absenceInfo).startsWith("Sick Ends "));
        JsonObject sick = current(ALICE);
        assertEquals(5, sick.get("reasonId").getAsInt());
        assertEndsAbout(now + 60 * MINUTE, sick);
        // The grid marks the registered reason by checking its button.
        assertTrue(((CompoundButton) view.findViewById(5)).isChecked());

        // Reason 0 is Available: tapping it ends the absence, so the server then reports none and
        // current returns null.
        tapReason(tabs, 0);
        waitFor(() -> text(view, R.id.absenceInfo).equals("Available"));
        assertNull(current(ALICE));
    }

    @Test
    public void durationDialogCountsCustomMinutesAndTheEndOfTheDay() throws Exception {
        ClientTabActivity tabs = tabScreen(ALICE, "alice123");
        long now = System.currentTimeMillis();
        View view = tapReason(tabs, 5);
        View dialog = durationDialog(tabs);
        ((CompoundButton) dialog.findViewById(R.id.radioUseOtherDuration)).setChecked(true);
        assertTrue(dialog.findViewById(R.id.viewOtherDurations).isShown());
        ((NumberPicker) dialog.findViewById(R.id.daysPicker)).setValue(1);
        ((NumberPicker) dialog.findViewById(R.id.hoursPicker)).setValue(2);
        ((NumberPicker) dialog.findViewById(R.id.minutesPicker)).setValue(5);
        dialog.findViewById(R.id.btnSetOtherDuration).performClick();
        waitFor(() -> text(view, R.id.absenceInfo).startsWith("Sick Ends "));
        // 1 day, 2 hours and 5 minutes is 1440 + 120 + 5 = 1565 minutes after now.
        assertEndsAbout(now + (1440 + 120 + 5) * MINUTE, current(ALICE));

        // Ends the first Sick absence so that the next tap registers a new one.
        tapReason(tabs, 0);
        waitFor(() -> text(view, R.id.absenceInfo).equals("Available"));
        tapReason(tabs, 5);
        durationDialog(tabs).findViewById(R.id.dayEnd).performClick();
        waitFor(() -> text(view, R.id.absenceInfo).startsWith("Sick Ends "));
        // The next local midnight. For example, at 14:20 the calendar moves to tomorrow and is cut
        // to 00:00:00.000.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEndsAbout(midnight.getTimeInMillis(), current(ALICE));
    }

    @Test
    public void gridShowsTheReasonsNotHiddenTwoToARow() {
        ClientTabActivity tabs = tabScreen(ALICE, "alice123");
        ViewGroup grid = absenceView(tabs).findViewById(R.id.absenceReasons);
        // Hidden ids are listed in the resource as strings, so the ids are compared as strings
        // below.
        List<String> hidden = Arrays.asList(tabs.getResources().getStringArray(R.array.hidden_absence_reasons));
        List<Integer> expected = new ArrayList<>();
        // The visible reasons among ids 0 to 5, in ascending order.
        for (int id = 0; id <= 5; id++)
            if (!hidden.contains(Integer.toString(id)))
                expected.add(id);
        List<Integer> shown = new ArrayList<>();
        for (int row = 0; row < grid.getChildCount(); row++) {
            ViewGroup buttons = (ViewGroup) grid.getChildAt(row);
            // Every row holds two buttons except the last, which may hold one. For example, five
            // visible reasons give rows of 2, 2 and 1.
            assertTrue(buttons.getChildCount() == 2 || row == grid.getChildCount() - 1);
            for (int i = 0; i < buttons.getChildCount(); i++)
                shown.add(buttons.getChildAt(i).getId());
        }
        // Comparing whole lists also checks the order: row by row and left to right equals
        // ascending id.
        assertEquals(expected, shown);
        // no current absence: "Available" (id 0) is the checked reason
        assertTrue(((CompoundButton) grid.findViewById(0)).isChecked());
    }

    @Test
    public void changingTheEndTimeRefusesThePastAndStoresALaterTime() throws Exception {
        ClientTabActivity tabs = tabScreen(BOB, "bob123");
        View view = absenceView(tabs);
        // BOB starts with a Meeting absence, so there is an end time to change.
        waitFor(() -> text(view, R.id.absenceInfo).startsWith("Meeting Ends "));
        // Tapping the absence line opens the date-and-time dialog, taken as the latest dialog
        // shown.
        view.findViewById(R.id.absenceInfo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePicker date = dialog.findViewById(R.id.dpDate);
        TimePicker time = dialog.findViewById(R.id.dpTime);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // Only the date is moved back one day, which is enough to put the end in the past.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.btnSave).performClick();
        // A past end is refused with its message, and the dialog is left open for another try.
        waitFor(() -> shows(tabs, R.string.error_time_in_the_past));
        assertTrue(dialog.isShowing());

        // The calendar still holds yesterday, so adding 4 days gives three days from today.
        // Seconds and milliseconds are zeroed to match the pickers' minute resolution.
        day.add(Calendar.DAY_OF_MONTH, 4);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 30);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        time.setHour(10);
        time.setMinute(30);
        dialog.findViewById(R.id.btnSave).performClick();
        // The expected line uses a two-digit day, a two-digit month and a four-digit year, then
        // the time set in the picker.
        String shown = String.format("Meeting Ends %1$td-%1$tm-%1$tY at 10:30", day);
        waitFor(() -> text(view, R.id.absenceInfo).equals(shown));
        assertFalse(dialog.isShowing());
        JsonObject entry = current(BOB);
        assertEquals(2, entry.get("reasonId").getAsInt());
        // Exact equality holds only because the calendar's seconds and milliseconds were zeroed
        // above.
        assertEquals(day.getTimeInMillis(), entry.get("endTime").getAsLong());
    }

    @Test
    public void reasonSettingsAreSavedAndShownAgain() throws Exception {
        ClientTabActivity tabs = tabScreen(BOB, "bob123");
        // The profile button opens the settings of the current absence's reason, here Meeting (id
        // 2).
        absenceView(tabs).findViewById(R.id.absenceProfile).performClick();
        ClientFragmentActivity settings = next(tabs, ClientFragmentActivity.class);
        assertTrue(shown(settings) instanceof AbsenceSettingsFragment);
        // Read time starts enabled for Meeting; the wait lets the settings load before the switch
        // is toggled.
        waitFor(() -> ((CompoundButton) settings.findViewById(R.id.playEndTime)).isChecked());
        click(settings, R.id.playEndTime);
        click(settings, R.id.tempLogout);
        // There is no save button: each toggle is sent to the server, so the test waits until
        // reason 2 reads back both changes.
        waitFor(() -> {
            try {
                JsonObject meeting = reason(BOB, 2);
                return !meeting.get("defaultReadTime").getAsBoolean() && meeting.get("defaultTempLogoutAgent").getAsInt() == 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        click(settings, R.id.durationSettings);
        waitFor(() -> shown(settings) instanceof AbsenceDurationSettingFragment);
        // Meeting starts with a 60-minute default duration.
        waitFor(() -> ((CompoundButton) settings.findViewById(R.id.min60)).isChecked());
        click(settings, R.id.radioAlwaysSelectDuration);
        // Choosing to always select a duration removes the defaultDuration member from the reason
        // on the server, rather than setting it to zero.
        waitFor(() -> {
            try {
                return !reason(BOB, 2).has("defaultDuration");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        settings.onBackPressed();
        waitFor(() -> shown(settings) instanceof AbsenceSettingsFragment);

        click(settings, R.id.patternSettings);
        waitFor(() -> shown(settings) instanceof AbsenceActionSettingFragment);
        click(settings, R.id.radioForwardToOtherNumber);
        waitFor(() -> settings.findViewById(R.id.otherNumberLayout).isShown());
        // Leaving with forwarding chosen but no number is refused with a message, and the action
        // screen stays.
        settings.onBackPressed();
        waitFor(() -> shows(settings, R.string.forwarding_number_not_set));
        assertTrue(shown(settings) instanceof AbsenceActionSettingFragment);
        click(settings, R.id.otherNumber);
        // The number dialog belongs to the activity's fragment manager, unlike the duration
        // dialog.
        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("set_number_dialog") != null);
        View numberDialog = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("set_number_dialog")).getView();
        ((EditText) numberDialog.findViewById(R.id.numberValue)).setText("+4790000011");
        numberDialog.findViewById(R.id.buttonOk).performClick();
        // The shown number is formatted with spaces, so spaces are removed before comparing its
        // end.
        waitFor(() -> text(settings.findViewById(android.R.id.content), R.id.otherNumber).replace(" ", "").endsWith("90000011"));
        JsonObject meeting = reason(BOB, 2);
        // Choosing forwarding to another number leaves 5 as Meeting's defaultAction, and the
        // number is stored as a separate name value.
        assertEquals(5, meeting.get("defaultAction").getAsInt());
        assertEquals("+4790000011", nameValue("AbsenceUCCFNumber"));

        click(settings, R.id.radioUseAnswerService);
        waitFor(() -> settings.findViewById(R.id.answeringServiceSettings).isShown());
        click(settings, R.id.answeringServiceSettings);
        // Connect-call starts checked, and its presence also shows that the answering-service
        // screen has loaded.
        waitFor(() -> settings.findViewById(R.id.chkConnectCall) != null && ((CompoundButton) settings.findViewById(R.id.chkConnectCall)).isChecked());
        click(settings, R.id.chkConnectToMainNumber);
        waitFor(() -> settings.findViewById(R.id.mainNumberLayout).isShown());
        // Choosing the answering service sets the PAProfile name value to 5.
        assertEquals("5", nameValue("PAProfile"));
        settings.onBackPressed();
        waitFor(() -> shown(settings) instanceof AbsenceActionSettingFragment);
        // Two backs return from the answering-service and action screens to the reason's settings.
        settings.onBackPressed();
        waitFor(() -> shown(settings) instanceof AbsenceSettingsFragment);

        // Settings -> absence settings -> Meeting: the saved values again
        back(settings, tabs);
        tab(tabs, SettingsFragment.class).getView().findViewById(R.id.absenceSettings).performClick();
        ClientFragmentActivity list = next(tabs, ClientFragmentActivity.class);
        waitFor(() -> shown(list).getView() != null && texts(list).contains("Meeting"));
        ListView rows = shown(list).getView().findViewById(android.R.id.list);
        // The row is found by reason id, not by position, so the list order does not matter.
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (((AbsenceReason) rows.getAdapter().getItem(i)).getId() == 2)
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        waitFor(() -> shown(list) instanceof AbsenceSettingsFragment);
        assertFalse(((CompoundButton) list.findViewById(R.id.playEndTime)).isChecked());
        assertFalse(((CompoundButton) list.findViewById(R.id.tempLogout)).isChecked());
        // Play-reason was never touched, so it stays checked beside the two switches turned off.
        assertTrue(((CompoundButton) list.findViewById(R.id.playReason)).isChecked());

        // the next Meeting registered on the Absence tab uses the call handling set here
        back(list, tabs);
        // Ends the current Meeting first so the next tap registers a new one.
        View view = tapReason(tabs, 0);
        waitFor(() -> text(view, R.id.absenceInfo).equals("Available"));
        tapReason(tabs, 2);
        // Meeting no longer has a default duration, so the tap now opens the duration dialog.
        durationDialog(tabs).findViewById(R.id.min60).performClick();
        waitFor(() -> {
            try {
                JsonObject entry = current(BOB);
                // The new absence must carry the action saved as the reason's default; null is
                // checked first because the absence may not be registered yet.
                return entry != null && entry.get("actionId").getAsInt() == reason(BOB, 2).get("defaultAction").getAsInt();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
