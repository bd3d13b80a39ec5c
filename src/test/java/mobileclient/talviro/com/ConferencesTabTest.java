/*
 * Drives the Conferences tab of the newer client against the server stub. Times are chosen through
 * the date-and-time dialog, and contacts through the whitelist dialog, either typed by hand or
 * picked from the online contacts. Results are read back from the screen's fields, from the
 * server's reservations and from the stub's outboxes. The list starts with one conference, id 301,
 * so new reservations are told apart from it by id. Reservation times are checked against a
 * 30-minute minimum length and against the past.
 */
package mobileclient.talviro.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobileclient.talviro.com.activity.ClientFragmentActivity;
import mobileclient.talviro.com.activity.ClientTabActivity;
import mobileclient.talviro.com.fragment.ConferencesFragment;
import mobileclient.talviro.com.fragment.ReserveConferenceFragment;
import mobileclient.talviro.com.model.conference.Conference;
import mobileclient.talviro.com.model.directory.ContactItem;
import mobileclient.talviro.com.model.directory.EndUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The Conferences tab of the newer client. Users from stubs/msgserver/seed.json. */
public class ConferencesTabTest extends NewClientTest {

    private static final String ALICE = "+4791000001";
    /**
     * The same day-month-year hour:minute format the start and end fields show; the fixed locale
     * keeps the formatting independent of the device locale.
     */
    private static final SimpleDateFormat FIELD = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Seconds and milliseconds are zeroed because the pickers only hold minutes, which lets the
     * stored start be compared exactly.
     */
    private static Calendar tomorrowAt(int hour, int minute) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static String field(Calendar when) {
        return FIELD.format(when.getTime());
    }

    /** Taps a start or end field and saves the given time in the date-and-time dialog. */
    private static Dialog pick(ClientFragmentActivity activity, int field, Calendar when) {
        activity.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.dpDate)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        TimePicker time = dialog.findViewById(R.id.dpTime);
        time.setHour(when.get(Calendar.HOUR_OF_DAY));
        time.setMinute(when.get(Calendar.MINUTE));
        dialog.findViewById(R.id.btnSave).performClick();
        waitFor(() -> true);
        return dialog;
    }

    private static ListView conferenceList(ClientTabActivity tabs, int count) {
        ListView list = tab(tabs, ConferencesFragment.class).getView().findViewById(android.R.id.list);
        // Waits for exactly the given number of rows, so the count also shows that a new
        // reservation has been loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private ClientFragmentActivity reservationScreen(ClientTabActivity tabs) {
        tab(tabs, ConferencesFragment.class).getView().findViewById(R.id.btnAddConference).performClick();
        return next(tabs, ClientFragmentActivity.class);
    }

    private static View contactDialog(ClientFragmentActivity activity) {
        activity.findViewById(R.id.btnContacts).performClick();
        // The dialog fragment must exist and have its view before its fields can be filled.
        waitFor(() -> dialogFragment(activity) != null && dialogFragment(activity).getView() != null);
        return dialogFragment(activity).getView();
    }

    private static DialogFragment dialogFragment(ClientFragmentActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("set_white_list_entry_dialog");
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array)
            list.add(e.getAsString());
        return list;
    }

    @Test
    public void reservingListsTheConferenceAndSendsTheInvitations() throws Exception {
        ClientTabActivity tabs = tabScreen(ALICE, "alice123");
        // One conference, with pin 4711, is listed before anything is reserved.
        ListView list = conferenceList(tabs, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("4711", text(row, R.id.pinCode));

        ClientFragmentActivity reserve = reservationScreen(tabs);
        Calendar start = tomorrowAt(10, 0);
        pick(reserve, R.id.conferenceStartDate, start);
        // An end one hour after the start gives the duration of 60 minutes checked below.
        pick(reserve, R.id.conferenceEndDate, tomorrowAt(11, 0));

        View typed = contactDialog(reserve);
        ((EditText) typed.findViewById(R.id.nameValue)).setText("Kari Hansen");
        ((EditText) typed.findViewById(R.id.numberValue)).setText("+4799988877");
        ((EditText) typed.findViewById(R.id.emailValue)).setText("kari.hansen@example.com");
        typed.findViewById(R.id.buttonOk).performClick();
        // The dialog closes once the typed contact is accepted.
        waitFor(() -> dialogFragment(reserve) == null);

        View online = contactDialog(reserve);
        ((CompoundButton) online.findViewById(R.id.onlineContacts)).setChecked(true);
        DialogFragment picker = dialogFragment(reserve);
        // The contacts list is a child fragment of the dialog and loads asynchronously, so the
        // test waits for more than two entries before choosing one.
        waitFor(() -> {
            Fragment contacts = picker.getChildFragmentManager().findFragmentById(R.id.contactsList);
            ListView people = contacts == null || contacts.getView() == null ? null : contacts.getView().findViewById(android.R.id.list);
            return people != null && people.getAdapter() != null && people.getAdapter().getCount() > 2;
        });
        ListView people = picker.getChildFragmentManager().findFragmentById(R.id.contactsList).getView().findViewById(android.R.id.list);
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            ContactItem item = (ContactItem) people.getAdapter().getItem(i);
            // Contact type 0 entries hold an EndUser; the first of them with BOB's first name is
            // clicked.
            if (item.getContactType() == 0 && "Bob".equals(((EndUser) item.getContactObject()).getFirstName())) {
                people.performItemClick(people.getAdapter().getView(i, null, people), i, i);
                break;
            }
        }
        waitFor(() -> dialogFragment(reserve) == null);
        ListView participants = reserve.findViewById(android.R.id.list);
        // Participants are listed in the order added, with the number formatted with spaces and
        // the e-mail on a second line.
        assertEquals("Kari Hansen (99 98 88 77)\nkari.hansen@example.com", text(participants.getAdapter().getView(0, null, participants), R.id.item));
        assertEquals("Bob Berg (91 00 00 02)\nbob@talvirodemo.example", text(participants.getAdapter().getView(1, null, participants), R.id.item));

        ((EditText) reserve.findViewById(R.id.conferenceMessage)).setText("Project kick-off");
        ((CompoundButton) reserve.findViewById(R.id.chkSMS)).setChecked(true);
        ((CompoundButton) reserve.findViewById(R.id.chkEmail)).setChecked(true);
        reserve.findViewById(R.id.btnreserveConference).performClick();
        waitFor(reserve::isFinishing);

        JsonObject reserved = null;
        for (JsonElement c : askServer(ALICE, "alice123", "GET", "/conference/reservations").getAsJsonArray("reservedConferences"))
            if (!c.getAsJsonObject().get("id").getAsString().equals("301"))
                reserved = c.getAsJsonObject();
        assertEquals(start.getTimeInMillis(), reserved.get("scheduled").getAsLong());
        assertEquals(60, reserved.get("duration").getAsInt());
        String pin = reserved.get("pinCode").getAsString();
        JsonObject sms = server.outbox("sentSms").get(0).getAsJsonObject();
        assertEquals(List.of("+4799988877", "+4791000002"), strings(sms.getAsJsonArray("recipients")));
        assertTrue(sms.get("message").getAsString().startsWith("Project kick-off"));
        // The SMS begins with the message typed and ends with the new conference's pin.
        assertTrue(sms.get("message").getAsString().endsWith(" " + pin));
        JsonObject mail = server.outbox("sentEmails").get(0).getAsJsonObject();
        // Both outboxes list recipients in participant order: the typed contact first, then BOB.
        assertEquals(List.of("kari.hansen@example.com", "bob@talvirodemo.example"), strings(mail.getAsJsonArray("recipients")));

        // listed, and opened again read-only with its pin and its end an hour after the start
        back(reserve, tabs);
        ListView both = conferenceList(tabs, 2);
        // The new conference is the one whose id is not 301, wherever the list puts it.
        int index = ((Conference) both.getAdapter().getItem(0)).getId().equals("301") ? 1 : 0;
        assertEquals(pin, text(both.getAdapter().getView(index, null, both), R.id.pinCode));
        both.performItemClick(both.getAdapter().getView(index, null, both), index, index);
        ClientFragmentActivity opened = next(tabs, ClientFragmentActivity.class);
        waitFor(() -> opened.getSupportFragmentManager().findFragmentById(R.id.fragmentFrameLayout) instanceof ReserveConferenceFragment);
        View view = opened.getSupportFragmentManager().findFragmentById(R.id.fragmentFrameLayout).getView();
        assertEquals(opened.getString(R.string.conference_pin) + pin, text(view, R.id.conferenceId));
        assertEquals(field(start), text(view, R.id.conferenceStartDate));
        assertEquals(field(tomorrowAt(11, 0)), text(view, R.id.conferenceEndDate));
        // An opened reservation is read-only: its start field is disabled.
        assertFalse(view.findViewById(R.id.conferenceStartDate).isEnabled());
    }

    @Test
    public void reservationTimesKeepThirtyMinutesAndRefuseThePast() throws Exception {
        ClientTabActivity tabs = tabScreen(ALICE, "alice123");
        conferenceList(tabs, 1);
        ClientFragmentActivity reserve = reservationScreen(tabs);
        View view = reserve.findViewById(R.id.fragmentFrameLayout);

        pick(reserve, R.id.conferenceStartDate, tomorrowAt(10, 0));
        // an end less than 30 minutes after the start moves the start back
        pick(reserve, R.id.conferenceEndDate, tomorrowAt(10, 10));
        assertEquals(field(tomorrowAt(9, 40)), text(view, R.id.conferenceStartDate));
        assertEquals(field(tomorrowAt(10, 10)), text(view, R.id.conferenceEndDate));
        // a start later than 30 minutes before the end moves the end on
        pick(reserve, R.id.conferenceStartDate, tomorrowAt(12, 0));
        assertEquals(field(tomorrowAt(12, 30)), text(view, R.id.conferenceEndDate));

        // a start in the past is refused with its message, the dialog stays
        Calendar yesterday = tomorrowAt(10, 0);
        // Tomorrow at 10:00 minus two days is yesterday at 10:00.
        yesterday.add(Calendar.DAY_OF_MONTH, -2);
        Dialog dialog = pick(reserve, R.id.conferenceStartDate, yesterday);
        assertTrue(shows(reserve, R.string.setting_up_conference_illegal_time));
        assertTrue(dialog.isShowing());
        // The refused start leaves the field at its earlier value.
        assertEquals(field(tomorrowAt(12, 0)), text(view, R.id.conferenceStartDate));
        dialog.findViewById(R.id.btnCancel).performClick();

        // an end within 30 minutes of now gives now .. now + 30 minutes
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 10);
        // The field holds only minutes, so the parsed start can fall up to 59 seconds before the
        // time of the pick. Starting the window one minute earlier covers that.
        long before = System.currentTimeMillis() - 60000;
        pick(reserve, R.id.conferenceEndDate, soon);
        Date from = FIELD.parse(text(view, R.id.conferenceStartDate));
        Date to = FIELD.parse(text(view, R.id.conferenceEndDate));
        assertTrue(from.getTime() >= before && from.getTime() <= System.currentTimeMillis());
        // The end is exactly 30 minutes after the start, which is now cut to the minute.
        assertEquals(30 * 60000L, to.getTime() - from.getTime());
    }
}
