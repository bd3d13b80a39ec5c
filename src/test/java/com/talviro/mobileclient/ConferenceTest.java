/*
 * Robolectric tests for the ad-hoc conference screen and the reserved conferences, each driven
 * through the views and checked against toasts, field texts and the server's state from
 * OldClient.running() or ServerState. The ad-hoc screen is built on its own with the logged-in tab
 * host set as its parent; reserved conferences are reached through the host's conference tab,
 * where the list and the reservation form swap inside a ConferenceGroupActivity. Participants come
 * from typed numbers or from a contacts dialog that pick() searches by name. setUp and tearDown
 * start and stop the test server and run AsyncTasks inline, as the other tests do.
 */
package com.talviro.mobileclient;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.calronor.mobileclient.activity.ClientTabActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talviro.mobileclient.activity.ConferenceGroupActivity;
import com.talviro.mobileclient.activity.ConferenceListActivity;
import com.talviro.mobileclient.activity.InboundConferenceActivity;
import com.talviro.mobileclient.activity.ReserveConferenceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static com.talviro.mobileclient.AbsenceAgendaTest.string;
import static com.talviro.mobileclient.AbsenceAgendaTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The ad-hoc conference and the reserved conferences. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ConferenceTest {
    /**
     * PICKED matches the text of the start and end fields, so parsing two fields reading 10:00 and
     * 10:30 on one day gives a difference of 30 * 60000 ms.
     */
    private static final SimpleDateFormat PICKED = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);

    @Before
    public void setUp() throws Exception {
        OldClient.server();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        OldClient.stopServer();
    }

    /** The ad-hoc conference screen, the base tab host's conference content, under the flavour's host. */
    private static InboundConferenceActivity adHoc(ClientTabActivity host) {
        ActivityController<InboundConferenceActivity> c = Robolectric.buildActivity(InboundConferenceActivity.class,
                new Intent(host, InboundConferenceActivity.class));
        // The parent is set before setup, so the activity already has its host while it is
        // created, started and resumed.
        shadowOf(c.get()).setParent(host);
        c.setup();
        OldClient.idle();
        return c.get();
    }

    private static void type(InboundConferenceActivity conference, String number) {
        ((EditText) conference.findViewById(R.id.contact)).setText(number);
        // Adds whatever the number field holds, an empty text included.
        conference.findViewById(R.id.btnAdd).performClick();
    }

    /** Taps the row of a contacts dialog's list whose name is given. */
    private static void pick(Dialog contacts, String name) {
        // Each row is built from the adapter and its name compared exactly; the first match is
        // clicked, and a missing name fails the test with the name in its message.
        ListView list = contacts.findViewById(R.id.contactsList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row.findViewById(R.id.listContactName)))) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no contact " + name);
    }

    /**
     * Builds a participant list from typed and picked numbers, removes one, then starts the
     * conference and ends it with the same button.
     */
    @Test
    public void adHocConferenceWithTypedAndPickedNumbersStartsAndEnds() {
        InboundConferenceActivity conference = adHoc(OldClient.logIn());
        ListView participants = conference.findViewById(R.id.participantsList);
        type(conference, "22334455");
        conference.findViewById(R.id.btnContacts).performClick();
        pick(ShadowDialog.getLatestDialog(), "Bob Berg");
        type(conference, "99998888");
        // Three rows: the first typed number, Bob and the second typed number.
        assertEquals(3, participants.getAdapter().getCount());
        // a long press removes one
        participants.getOnItemLongClickListener().onItemLongClick(participants, null, 2, 2);
        assertEquals(2, participants.getAdapter().getCount());

        conference.findViewById(R.id.btnConferenceControl).performClick();
        OldClient.idle();
        assertEquals(string(R.string.confernce_call_set_up), ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.endConference), text(conference.findViewById(R.id.btnConferenceControl)));
        JsonObject running = OldClient.running().conferences();
        assertEquals(1, running.size());
        JsonArray parties = running.entrySet().iterator().next().getValue().getAsJsonObject().getAsJsonArray("participants");
        // The server lists the user as party 0, then the typed number, then Bob in his stored,
        // spaced form; partyId equals the index.
        String[] expected = {OldClient.USER, "22334455", "+47 91 00 00 02"};
        assertEquals(expected.length, parties.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], parties.get(i).getAsJsonObject().get("address").getAsString());
            assertEquals(i, parties.get(i).getAsJsonObject().get("partyId").getAsInt());
        }

        conference.findViewById(R.id.btnConferenceControl).performClick();
        OldClient.idle();
        assertEquals(string(R.string.conference_call_ended), ShadowToast.getTextOfLatestToast());
        assertEquals(0, OldClient.running().conferences().size());
        assertEquals(string(R.string.startConference), text(conference.findViewById(R.id.btnConferenceControl)));
    }

    @Test
    public void participantListNeedsANumber() {
        InboundConferenceActivity conference = adHoc(OldClient.logIn());
        // An empty number adds no row, and starting with no participants only shows a toast.
        type(conference, "");
        assertEquals(0, ((ListView) conference.findViewById(R.id.participantsList)).getAdapter().getCount());
        conference.findViewById(R.id.btnConferenceControl).performClick();
        OldClient.idle();
        assertEquals(string(R.string.participants_required), ShadowToast.getTextOfLatestToast());
        assertEquals(0, OldClient.running().conferences().size());
    }

    /**
     * No idle here: each check reads a toast or field text that the save sets at once.
     */
    private static void pickTime(ReserveConferenceActivity reserve, int field, Calendar at) {
        reserve.findViewById(field).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.dpDate)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        TimePicker time = picker.findViewById(R.id.dpTime);
        time.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(at.get(Calendar.MINUTE));
        picker.findViewById(R.id.btnSave).performClick();
    }

    /**
     * Lists the seeded reservation, reserves a new conference with its time checks and
     * invitations, then opens the seeded one and invites a number typed into the contacts dialog.
     */
    @Test
    public void reservedConferencesListReserveInviteAndOpen() throws Exception {
        ClientTabActivity host = OldClient.logIn();
        host.findViewById(R.id.conference).performClick();
        ConferenceGroupActivity group = OldClient.tabChild(host, ConferenceGroupActivity.class);
        ConferenceListActivity list = (ConferenceListActivity) group.getCurrentActivity();
        ListView rows = list.findViewById(R.id.conferenceList);
        assertEquals(1, rows.getAdapter().getCount());
        // The seeded reservation's pin ends in 4711.
        assertTrue(text(rows.getAdapter().getView(0, null, rows).findViewById(R.id.pinCode)).endsWith("4711"));

        // reserve: a start in the past and a conference under 30 minutes are refused
        list.findViewById(R.id.btnAddConference).performClick();
        ReserveConferenceActivity reserve = (ReserveConferenceActivity) group.getCurrentActivity();
        // Kept so the test can show that a refused start leaves the field as it was.
        String start = text(reserve.findViewById(R.id.conferenceStartDate));
        Calendar at = Calendar.getInstance();
        // One hour ago: a start in the past is refused.
        at.add(Calendar.HOUR_OF_DAY, -1);
        pickTime(reserve, R.id.conferenceStartDate, at);
        assertEquals(string(R.string.setting_up_conference_illegal_time), ShadowToast.getTextOfLatestToast());
        assertEquals(start, text(reserve.findViewById(R.id.conferenceStartDate)));
        // Clearing the toasts keeps the next check from passing on the earlier one.
        ShadowToast.reset();
        // -60 + 80 puts this end 20 minutes from now; it is refused, and the fields then sit
        // exactly 30 minutes apart.
        at.add(Calendar.MINUTE, 80);
        pickTime(reserve, R.id.conferenceEndDate, at);
        assertEquals(string(R.string.setting_up_conference_illegal_time), ShadowToast.getTextOfLatestToast());
        assertEquals(30 * 60000, PICKED.parse(text(reserve.findViewById(R.id.conferenceEndDate))).getTime()
                - PICKED.parse(text(reserve.findViewById(R.id.conferenceStartDate))).getTime());
        // tomorrow at 10:00; the end follows to 10:30
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, 10);
        at.set(Calendar.MINUTE, 0);
        pickTime(reserve, R.id.conferenceStartDate, at);
        // at still carries seconds, but the format shows only minutes, as the field does.
        assertEquals(PICKED.format(at.getTime()), text(reserve.findViewById(R.id.conferenceStartDate)));

        reserve.findViewById(R.id.btnContacts).performClick();
        pick(ShadowDialog.getLatestDialog(), "Bob Berg");
        ((EditText) reserve.findViewById(R.id.conferenceMessage)).setText("Budget");
        ((CheckBox) reserve.findViewById(R.id.chkSMS)).setChecked(true);
        ((CheckBox) reserve.findViewById(R.id.chkEmail)).setChecked(true);
        reserve.findViewById(R.id.btnreserveConference).performClick();
        OldClient.idle();
        JsonArray reserved = ServerState.get("/conference/reservations").getAsJsonArray("reservedConferences");
        // The new reservation follows the seeded one at index 1.
        assertEquals(2, reserved.size());
        JsonObject made = reserved.get(1).getAsJsonObject();
        // Compared in whole minutes, since the picker drops at's seconds.
        assertEquals(at.getTimeInMillis() / 60000, made.get("scheduled").getAsLong() / 60000);
        // 30 is the span the end took when it followed the 10:00 start.
        assertEquals(30, made.get("duration").getAsInt());
        JsonObject sms = OldClient.running().outbox("sentSms").get(0).getAsJsonObject();
        // Bob's SMS address carries no plus or spaces, unlike his conference address; the message
        // starts with the typed text and ends with the new pin.
        assertEquals("4791000002", sms.getAsJsonArray("recipients").get(0).getAsString());
        String message = sms.get("message").getAsString();
        assertTrue(message, message.startsWith("Budget") && message.endsWith(made.get("pinCode").getAsString()));
        JsonObject mail = OldClient.running().outbox("sentEmails").get(0).getAsJsonObject();
        assertEquals("bob@talvirodemo.example", mail.getAsJsonArray("recipients").get(0).getAsString());
        assertEquals(string(R.string.conference_email_subject), mail.get("subject").getAsString());
        assertTrue(group.getCurrentActivity() instanceof ConferenceListActivity);

        // open the existing one and invite by SMS a number typed in
        list = (ConferenceListActivity) group.getCurrentActivity();
        rows = list.findViewById(R.id.conferenceList);
        assertEquals(2, rows.getAdapter().getCount());
        // A null view is enough for the list's item click; row 0, the seeded conference, opens in
        // the form, where the button now adds participants.
        rows.performItemClick(null, 0, 0);
        reserve = (ReserveConferenceActivity) group.getCurrentActivity();
        assertEquals(string(R.string.addParticipants), text(reserve.findViewById(R.id.btnreserveConference)));
        reserve.findViewById(R.id.btnContacts).performClick();
        Dialog contacts = ShadowDialog.getLatestDialog();
        ((EditText) contacts.findViewById(R.id.entryName)).setText("Kari");
        ((EditText) contacts.findViewById(R.id.entryNumber)).setText("+4741234567");
        // OK in the contacts dialog adds the typed name and number without a list pick.
        contacts.findViewById(R.id.buttonOk).performClick();
        ((CheckBox) reserve.findViewById(R.id.chkSMS)).setChecked(true);
        reserve.findViewById(R.id.btnreserveConference).performClick();
        OldClient.idle();
        sms = OldClient.running().outbox("sentSms").get(1).getAsJsonObject();
        // "+4741234567" reaches the SMS without its plus, and the message ends with the seeded
        // pin.
        assertEquals("4741234567", sms.getAsJsonArray("recipients").get(0).getAsString());
        assertTrue(sms.get("message").getAsString().endsWith("4711"));
        // Inviting to an existing conference makes no new reservation.
        assertEquals(2, ServerState.get("/conference/reservations").getAsJsonArray("reservedConferences").size());
    }
}
