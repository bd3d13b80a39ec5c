/*
 * Robolectric tests that drive the Absence tab through its views and check each result twice: on
 * screen, and in the absence entries the test server holds. setUp starts that server through
 * OldClient.server() and makes AsyncTasks run on the calling thread, so a click followed by
 * OldClient.idle() has finished its request before the assertions read state; tearDown stops the
 * server. The helpers find views by text or id, read the current absence and the user's absences
 * back through ServerState.get, and fill the app's own date/time picker dialog. Times are compared
 * on whole minutes through MIN.
 */
package com.talviro.mobileclient;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calronor.mobileclient.activity.ClientTabActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talviro.mobileclient.activity.AbsenceActivity;
import com.talviro.mobileclient.activity.AbsenceGroupActivity;
import com.talviro.mobileclient.activity.AbsenceListActivity;
import com.talviro.mobileclient.activity.AgendaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.*;

/** The Absence tab (agenda, own absences, the absence form), from the flavour's tab host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class AbsenceAgendaTest {
    /**
     * One minute in milliseconds; for example, end % MIN == 0 means an end falls exactly on a
     * minute.
     */
    static final long MIN = 60000;

    @Before
    public void setUp() throws Exception {
        OldClient.server();
        // Running each AsyncTask inline through Runnable::run makes a click's server request
        // finish before the click returns, instead of waiting on Robolectric's paused executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        OldClient.stopServer();
    }

    /**
     * Resolves the app's own string resources, so assertions follow its texts rather than copies
     * of them.
     */
    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The shown view whose text is the given one. */
    static View withText(View root, String text) {
        // The root is checked before its children, so the first match in depth-first child order
        // wins; the text must match exactly, and null comes back when no view in the tree carries
        // it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Starting from the decor view covers the activity's whole window, not only its content view.
     */
    static View withText(Activity a, String text) {
        return withText(a.getWindow().getDecorView(), text);
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    /**
     * Throws if the view is null or not a TextView, which fails the calling test on a wrong id.
     */
    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static AgendaActivity agenda(ClientTabActivity host) {
        // The agenda is the current child of the tab's AbsenceGroupActivity; the cast fails while
        // the group shows another screen, such as the list.
        return (AgendaActivity) OldClient.tabChild(host, AbsenceGroupActivity.class).getCurrentActivity();
    }

    private static JsonObject current() throws Exception {
        // Gson's getAsJsonObject gives null when the response has no absenceEntry member, and the
        // assertNull checks read that as "no current absence".
        return ServerState.get("/absence/current").getAsJsonObject("absenceEntry");
    }

    /** The user's absences as the server holds them. */
    private static JsonArray mine() throws Exception {
        // The first character of USER is replaced by %2B, the percent-encoded plus sign, so a
        // login that begins with '+' survives the query string.
        return ServerState.get("/absence/entries?login=%2B" + OldClient.USER.substring(1)).getAsJsonArray("absenceEntries");
    }

    /**
     * Seconds are never set here, so the saved moment lands on a whole minute; idle lets the save
     * request finish before the caller asserts.
     */
    private static void pick(Dialog picker, Calendar at) {
        ((DatePicker) picker.findViewById(R.id.dpDate)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        TimePicker time = picker.findViewById(R.id.dpTime);
        time.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(at.get(Calendar.MINUTE));
        picker.findViewById(R.id.btnSave).performClick();
        OldClient.idle();
    }

    /**
     * Sets the Lunch absence from the agenda, then moves its end with the picker, once refused and
     * once accepted, and finally ends it with "available".
     */
    @Test
    public void agendaSetsAbsenceFromReasonChangesItsEndAndEndsIt() throws Exception {
        // the user's mode 1 now plays pattern 5: a reason's mode wins over its default action (2)
        ServerState.call("POST", "/configuration/mode", "{\"mode\":1,\"pattern\":5,\"displayNumber\":\"\"}", OldClient.USER, OldClient.PASSWORD);
        // The screen text is gathered from the agenda's parent group, so it takes in the status
        // line as well as the reason buttons.
        AgendaActivity agenda = agenda(OldClient.logIn());
        String screen = OldClient.texts(agenda.getParent());
        assertTrue(screen, screen.contains(string(R.string.available)) && screen.contains("Lunch") && screen.contains("Vacation"));
        assertNull(current());

        // Taking before ahead of the click bounds the end: after a click at 12:00:40 the end must
        // be above 12:29:40, at most about 12:30:40 and on a whole minute, which leaves only
        // 12:30:00.
        long before = System.currentTimeMillis();
        withText(agenda, "Lunch").performClick();
        OldClient.idle();
        JsonObject entry = current();
        assertEquals(1, entry.get("reasonId").getAsInt());
        assertEquals(5, entry.get("actionId").getAsInt());
        assertTrue(entry.get("tempLogoutAgent").getAsBoolean());
        long end = entry.get("endTime").getAsLong();
        assertTrue(end % MIN == 0 && end > before + 29 * MIN && end <= System.currentTimeMillis() + 30 * MIN);
        assertEquals("Lunch", text(agenda, R.id.absenceStatus));
        // The last five characters of agendaTime must be the end as 24-hour HH:mm; the English
        // locale keeps the digits ASCII.
        assertEquals(new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(end), text(agenda, R.id.agendaTime).substring(text(agenda, R.id.agendaTime).length() - 5));

        // a new end under five minutes ahead is refused; two hours ahead is stored
        agenda.findViewById(R.id.absenceInfo).performClick();
        // The same dialog serves both picks below, so it has to stay usable after a refused save.
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar at = Calendar.getInstance();
        // Three minutes ahead, with the current seconds left in place.
        at.add(Calendar.MINUTE, 3);
        pick(picker, at);
        assertEquals(string(R.string.absence_illegal_time), ShadowToast.getTextOfLatestToast());
        // A refused pick only shows a toast; the stored end is still the one Lunch set.
        assertEquals(end, current().get("endTime").getAsLong());
        // 3 + 117 minutes puts the pick 120 minutes after the original now.
        at.add(Calendar.MINUTE, 117);
        pick(picker, at);
        // Zeroing the seconds and milliseconds gives the whole-minute value that the exact
        // comparison needs; for example, 14:02:37.512 becomes 14:02:00.000.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        entry = current();
        assertEquals(at.getTimeInMillis(), entry.get("endTime").getAsLong());
        // Changing the end keeps the reason.
        assertEquals(1, entry.get("reasonId").getAsInt());
        assertTrue(text(agenda, R.id.agendaTime).endsWith(new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(at.getTime())));

        // "available" ends it
        agenda.findViewById(R.id.available).performClick();
        OldClient.idle();
        assertNull(current());
        assertEquals(string(R.string.available), text(agenda, R.id.absenceStatus));
    }

    /**
     * An absence posted without endTime before log-in is open-ended, yet a tap on its info still
     * opens the end-time picker.
     */
    @Test
    public void anOpenEndedAbsenceOpensTheEndTimePicker() throws Exception {
        ServerState.call("POST", "/absence/current", "{\"reasonId\":4,\"actionId\":2}", OldClient.USER, OldClient.PASSWORD);
        AgendaActivity agenda = agenda(OldClient.logIn());
        assertEquals("Vacation", text(agenda, R.id.absenceStatus));
        agenda.findViewById(R.id.absenceInfo).performClick();
        // The dpDate view marks the dialog as the app's own date/time picker.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dpDate));
    }

    @Test
    public void ownAbsencesAreListedEditedDeletedAndCreated() throws Exception {
        ClientTabActivity host = OldClient.logIn();
        // Every screen of the tab swaps inside this group, so getCurrentActivity shows which
        // screen is on top after each click.
        AbsenceGroupActivity group = (AbsenceGroupActivity) agenda(host).getParent();
        group.getCurrentActivity().findViewById(R.id.btnList).performClick();
        AbsenceListActivity list = (AbsenceListActivity) group.getCurrentActivity();
        ListView rows = list.findViewById(R.id.absenceList);
        // the seed holds one absence of the user (Vacation, in a week) and one of a colleague
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Vacation", ((TextView) row.findViewById(R.id.listAbsenceReason)).getText().toString());
        // The server's copy of the seeded entry is kept so its times can be compared after the
        // edit.
        JsonObject seeded = mine().get(0).getAsJsonObject();
        assertEquals(2, seeded.get("id").getAsInt());

        // edit: the form shows the entry as stored; a changed flag is saved, its times stay
        rows.performItemClick(row, 0, 0);
        AbsenceActivity form = (AbsenceActivity) group.getCurrentActivity();
        // The form shows the stored end as HH:mm in the default time zone.
        assertEquals(new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(seeded.get("endTime").getAsLong()), text(form, R.id.absenceEndTime));
        assertEquals("Vacation", ((Spinner) form.findViewById(R.id.reasonSpinner)).getSelectedItem());
        assertEquals("Main number", ((Spinner) form.findViewById(R.id.actionSpinner)).getSelectedItem());
        ((CheckBox) form.findViewById(R.id.chkEndTime)).setChecked(true);
        form.findViewById(R.id.btnSave).performClick();
        OldClient.idle();
        // Saving returns the group to the list.
        assertTrue(group.getCurrentActivity() instanceof AbsenceListActivity);
        JsonArray mine = mine();
        assertEquals(1, mine.size());
        JsonObject edited = mine.get(0).getAsJsonObject();
        // The count stays 1 while the id changes, so the edit is stored as a new entry in place of
        // the old one.
        assertNotEquals(2, edited.get("id").getAsInt());
        assertEquals(4, edited.get("reasonId").getAsInt());
        assertTrue(edited.get("readTime").getAsBoolean());
        // Comparing whole minutes tolerates seconds lost on the way through the form's HH:mm
        // fields.
        assertEquals(seeded.get("startTime").getAsLong() / MIN, edited.get("startTime").getAsLong() / MIN);
        assertEquals(seeded.get("endTime").getAsLong() / MIN, edited.get("endTime").getAsLong() / MIN);

        // delete it from the list
        list = (AbsenceListActivity) group.getCurrentActivity();
        rows = list.findViewById(R.id.absenceList);
        // A freshly built row's delete button still acts on position 0.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnDelAbsence).performClick();
        OldClient.idle();
        assertEquals(0, mine().size());
        assertEquals(0, rows.getAdapter().getCount());

        // create: the tab bar's add button opens an empty form, from now to an hour later
        long before = System.currentTimeMillis();
        // The add button sits in the host's tab bar, not in the group.
        host.findViewById(R.id.btnAddAbsence).performClick();
        form = (AbsenceActivity) group.getCurrentActivity();
        ((CheckBox) form.findViewById(R.id.chkTempLogout)).setChecked(true);
        ((Spinner) form.findViewById(R.id.reasonSpinner)).setSelection(5);
        ((Spinner) form.findViewById(R.id.actionSpinner)).setSelection(5);
        // Position 5 is the sixth item of each spinner; "Sick" is stored as reason 5 but
        // "Voicemail" as action 6, so ids do not follow positions the same way in both lists.
        assertEquals("Sick", ((Spinner) form.findViewById(R.id.reasonSpinner)).getSelectedItem());
        assertEquals("Voicemail", ((Spinner) form.findViewById(R.id.actionSpinner)).getSelectedItem());
        form.findViewById(R.id.btnSave).performClick();
        OldClient.idle();
        mine = mine();
        assertEquals(1, mine.size());
        JsonObject created = mine.get(0).getAsJsonObject();
        assertTrue(created.get("startTime").getAsLong() > before - MIN && created.get("startTime").getAsLong() <= System.currentTimeMillis());
        // With no times touched, the form spans exactly one hour.
        assertEquals(60 * MIN, created.get("endTime").getAsLong() - created.get("startTime").getAsLong());
        assertTrue(created.get("tempLogoutAgent").getAsBoolean());
        assertEquals(5, created.get("reasonId").getAsInt());
        assertEquals(6, created.get("actionId").getAsInt());
        assertTrue(group.getCurrentActivity() instanceof AbsenceListActivity);
    }

    /**
     * Checks how reason durations turn into end times, and how the form corrects a start or end
     * the user picks.
     */
    @Test
    public void absenceTimeArithmeticAndFormChecks() throws Exception {
        ClientTabActivity host = OldClient.logIn();
        AgendaActivity agenda = agenda(host);
        // "00:00" lasts until the coming midnight
        withText(agenda, "Gone for the day").performClick();
        OldClient.idle();
        // Tomorrow with hour, minute, second and millisecond zeroed; at 15:42 today this gives
        // 00:00:00.000 tomorrow.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        for (int field : new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
            midnight.set(field, 0);
        }
        assertEquals(midnight.getTimeInMillis(), current().get("endTime").getAsLong());
        // no duration: an absence without end, which replaces the current one
        withText(agenda, "Sick").performClick();
        OldClient.idle();
        JsonObject sick = current();
        assertEquals(5, sick.get("reasonId").getAsInt());
        // An absence without end has no endTime member at all, rather than a zero.
        assertFalse(sick.has("endTime"));
        assertEquals(string(R.string.indefinitely), text(agenda, R.id.agendaTime));
        // the seeded absence next week and this one
        assertEquals(2, mine().size());

        // the form moves a start in the past to now, and an end before the start to the start
        host.findViewById(R.id.btnAddAbsence).performClick();
        // The form opens inside the same group as the agenda.
        AbsenceActivity form = (AbsenceActivity) ((AbsenceGroupActivity) agenda.getParent()).getCurrentActivity();
        Calendar now = Calendar.getInstance();
        // nowText is taken before the picks, in the zero-padded HH:mm form the fields use.
        String nowText = String.format(Locale.ENGLISH, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        form.findViewById(R.id.absenceStartTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 00:00 today lies in the past, so the form shows now in its place.
        time.updateTime(0, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OldClient.idle();
        assertEquals(nowText, text(form, R.id.absenceStartTime));
        form.findViewById(R.id.absenceStartDate).performClick();
        // This is the platform DatePickerDialog, not the custom picker that pick() fills.
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar later = Calendar.getInstance();
        // A start three days ahead puts the end, still at now, before the start, so the form moves
        // the end to the start: the same day and the same nowText.
        later.add(Calendar.DAY_OF_MONTH, 3);
        date.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OldClient.idle();
        String startDay = text(form, R.id.absenceStartDate);
        // Both dates are trimmed, so padding around the field text does not decide the result.
        assertEquals(startDay.trim(), text(form, R.id.absenceEndDate).trim());
        assertEquals(nowText, text(form, R.id.absenceEndTime));
    }
}
