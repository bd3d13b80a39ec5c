/*
 * Exercises the queues tab and the contact tabs of the logged-in tab host against the local
 * server, with AsyncTask work run inline. A content provider is registered for the contacts
 * authority so the phone-contacts tab has rows. Helpers switch tabs by clicking a radio button and
 * taking the child activity, open a contact's dialog by tapping its row, and read the number from
 * the next started ACTION_CALL intent. The call-state flags on CallStateListener are static and
 * outlive a single test, so setUp resets both. Server-side effects are checked through
 * ServerState, logged in either as the user or as another party to the call.
 */
package com.talviro.mobileclient;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calronor.mobileclient.activity.ClientTabActivity;
import com.calronor.mobileclient.activity.ContactsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talviro.mobileclient.activity.QueuesActivity;
import com.talviro.mobileclient.activity.SendSMSActivity;
import com.talviro.mobileclient.listeners.CallStateListener;
import com.talviro.mobileclient.types.ContactItem;
import com.talviro.mobileclient.types.EndUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static com.talviro.mobileclient.AbsenceAgendaTest.string;
import static com.talviro.mobileclient.AbsenceAgendaTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Queues tab and the contact tabs with the contact dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class QueuesContactsTest {
    /**
     * Full number of one colleague, used both to find that colleague's contact row and as the
     * login for requests made on that colleague's side of a call.
     */
    static final String BOB = "+4791000002";

    /** The phone's own address book, which the device keeps and Robolectric has not. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The number is stored with spaces; the contact dialog shows it normalised as "+47 41
            // 23 45 67".
            c.addRow(new Object[]{7, "Kari Hansen", "412 34 567"});
            c.addRow(new Object[]{8, "Pizza", "81549300"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        OldClient.server();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registering under ContactsContract.AUTHORITY makes the app's contact queries reach
        // PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // Both flags are static, so one test's call state would otherwise carry into the next.
        CallStateListener.IN_TRANSFERABLE_CALL = false;
        CallStateListener.IN_CONSULTATION_CALL = false;
    }

    @After
    public void tearDown() {
        OldClient.stopServer();
    }

    private static ContactsActivity tab(ClientTabActivity host, int radio) {
        host.findViewById(radio).performClick();
        // tabChild returns the activity the tab now shows.
        return OldClient.tabChild(host, ContactsActivity.class);
    }

    /** Taps the contact row of the given number, or of the given name, and returns its dialog. */
    static Dialog open(ContactsActivity contacts, String numberOrName) {
        ListView list = contacts.findViewById(R.id.contactsList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = ((ContactItem) list.getAdapter().getItem(i)).getContactObject();
            if (o instanceof EndUser && (numberOrName.equals(((EndUser) o).getFullNumber()) || numberOrName.equals(((EndUser) o).getFirstName()))) {
                list.performItemClick(null, i, i);
                OldClient.idle();
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no row " + numberOrName);
    }

    private static String dialed(ContactsActivity contacts) {
        // Each call consumes one started intent, so every dial must be followed by exactly one
        // dialed call.
        Intent call = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // For the tel: uri of the call intent, the scheme-specific part is the dialed number.
        return call.getData().getSchemeSpecificPart();
    }

    @Test
    public void queuesShowStateAgentLogsOutAndInAndQueueIsActivated() throws Exception {
        ClientTabActivity host = OldClient.logIn();
        host.findViewById(R.id.queues).performClick();
        QueuesActivity queues = OldClient.tabChild(host, QueuesActivity.class);
        CheckBox status = queues.findViewById(R.id.queueStatus);
        assertEquals(string(R.string.agent_active), status.getText().toString());
        ListView list = queues.findViewById(R.id.queueList);
        assertEquals(2, list.getAdapter().getCount());
        // The row is built directly from the adapter, so clicks go through that row view's own
        // listeners.
        View support = list.getAdapter().getView(1, null, list);
        assertEquals("Support (+47 22 00 02 00)", ((TextView) support.findViewById(R.id.listQueueName)).getText().toString());
        CheckBox supportActive = support.findViewById(R.id.chkActive);
        // An unchecked box means the queue is deactivated; checking it sets deactivated to false
        // for the second skill on the server.
        assertFalse(supportActive.isChecked());

        supportActive.performClick();
        OldClient.idle();
        assertFalse(ServerState.get("/queue/skills").getAsJsonArray("skills").get(1).getAsJsonObject().get("deactivated").getAsBoolean());

        // Switching the agent off stores status 0, changes the label and disables the queue rows'
        // boxes; switching it on again stores 1.
        status.performClick();
        OldClient.idle();
        assertEquals(0, ServerState.get("/queue/state").getAsJsonObject("agentState").get("status").getAsInt());
        assertEquals(string(R.string.agent_inactive), status.getText().toString());
        assertFalse(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.chkActive)).isEnabled());
        status.performClick();
        OldClient.idle();
        assertEquals(1, ServerState.get("/queue/state").getAsJsonObject("agentState").get("status").getAsInt());
        assertTrue(status.isChecked());
    }

    @Test
    public void contactsListsAndTheContactDialogCallsClickToCallsAndTexts() throws Exception {
        ClientTabActivity host = OldClient.logIn();
        // phone contacts (type 1)
        ContactsActivity phone = tab(host, R.id.contacts);
        // Both rows come from PhoneBook.
        assertEquals(2, ((ListView) phone.findViewById(R.id.contactsList)).getAdapter().getCount());
        Dialog dialog = open(phone, "Kari Hansen");
        assertEquals("+47 41 23 45 67", text(dialog.findViewById(R.id.contactNumber)));
        // Phone contacts show no status.
        assertEquals(View.GONE, dialog.findViewById(R.id.status).getVisibility());

        // colleagues and service numbers (type 2), searched
        ContactsActivity employees = tab(host, R.id.employees);
        ListView list = employees.findViewById(R.id.contactsList);
        assertEquals(1 + 4 + 1 + 3, list.getAdapter().getCount());
        ((TextView) employees.findViewById(R.id.search)).setText("Berg");
        // The search filters the rows to the two that contain "Berg".
        assertEquals(2, list.getAdapter().getCount());
        dialog = open(employees, BOB);
        assertEquals("Bob Berg", text(dialog.findViewById(R.id.contactName)));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.status).getVisibility());
        assertTrue(text(dialog.findViewById(R.id.absenceInfo)).startsWith("Meeting("));
        // With neither call flag set, the call button reads as a private call and transfer is
        // hidden.
        assertEquals(string(R.string.private_call), ((TextView) dialog.findViewById(R.id.buttonCall)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.buttonTransferCall).getVisibility());

        // call, with the prefix
        PreferenceManager.getDefaultSharedPreferences(host).edit().putBoolean("call_with_prefix", true)
                .putBoolean("ask_for_display_number", true).commit();
        dialog.findViewById(R.id.buttonCall).performClick();
        // With the prefix on, "+4791000002" is dialed as "1990" followed by the number without its
        // plus.
        assertEquals("19904791000002", dialed(employees));

        // click-to-call through the server, from the chosen service number
        dialog = open(employees, BOB);
        dialog.findViewById(R.id.mainNumberCall).performClick();
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The click-to-call dialog offers two calling numbers; picking the second makes the server
        // place the call from "+4722000200".
        assertEquals(2, numbers.getAdapter().getCount());
        numbers.performItemClick(null, 1, 1);
        OldClient.idle();
        assertEquals(string(R.string.call_set_up), ShadowToast.getTextOfLatestToast());
        // The call is checked on the colleague's side, logged in with that colleague's number.
        JsonArray bobsCalls = ServerState.call("GET", "/calls/activecalls", null, BOB, "bob123").getAsJsonArray("calls");
        assertEquals("+4722000200", bobsCalls.get(0).getAsJsonObject().get("callingNumber").getAsString());

        // SMS to a mobile number opens the SMS screen
        dialog = open(employees, BOB);
        dialog.findViewById(R.id.buttonSMS).performClick();
        Intent sms = shadowOf(employees).getNextStartedActivity();
        assertEquals(SendSMSActivity.class.getName(), sms.getComponent().getClassName());
        // The SMS screen receives the full number in the "number" extra.
        assertEquals("+4791000002", sms.getStringExtra("number"));
    }

    @Test
    public void transferAndConsultedTransferDuringACall() throws Exception {
        // Bob calls the user through the switchboard; the tab host finds the call transferable
        ServerState.call("POST", "/calls/callWithDto", "{\"callee\":\"" + OldClient.USER + "\"}", BOB, "bob123");
        ClientTabActivity host = OldClient.logIn();
        assertTrue(CallStateListener.IN_TRANSFERABLE_CALL);
        ContactsActivity employees = tab(host, R.id.combinedcontacts);
        Dialog dialog = open(employees, "Dave");
        // During a transferable call the call button reads as consult, and transfer is shown.
        assertEquals(string(R.string.consult), ((TextView) dialog.findViewById(R.id.buttonCall)).getText().toString());
        dialog.findViewById(R.id.buttonTransferCall).performClick();
        OldClient.idle();
        assertEquals(string(R.string.call_transfered), ShadowToast.getTextOfLatestToast());
        // After the transfer the user has no active calls, and the call reaches the transfer
        // target with the original caller as the calling number.
        assertEquals(0, ServerState.get("/calls/activecalls").getAsJsonArray("calls").size());
        JsonObject daves = ServerState.call("GET", "/calls/activecalls", null, "+4791000004", "dave123").getAsJsonArray("calls").get(0).getAsJsonObject();
        assertEquals(BOB, daves.get("callingNumber").getAsString());

        // next call: the user consults Carol first, then hands the caller over to her
        ServerState.call("POST", "/calls/callWithDto", "{\"callee\":\"" + OldClient.USER + "\"}", BOB, "bob123");
        // The host only learns of the new call when its active calls are read again.
        host.updateActiveCalls();
        OldClient.idle();
        open(employees, "Carol").findViewById(R.id.buttonCall).performClick();
        assertEquals("+4791000003", dialed(employees));
        // the phone dials, and the switchboard now holds the consultation leg
        ServerState.call("POST", "/calls/callWithDto", "{\"callee\":\"+4791000003\"}", OldClient.USER, OldClient.PASSWORD);
        host.updateActiveCalls();
        OldClient.idle();
        assertTrue(CallStateListener.IN_CONSULTATION_CALL);
        open(employees, "Carol").findViewById(R.id.buttonTransferCall).performClick();
        OldClient.idle();
        assertEquals(string(R.string.call_transfered), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ServerState.get("/calls/activecalls").getAsJsonArray("calls").size());
        JsonArray bobs = ServerState.call("GET", "/calls/activecalls", null, BOB, "bob123").getAsJsonArray("calls");
        // The caller's latest call ends up answered by the consulted colleague's number.
        assertEquals("+4791000003", bobs.get(bobs.size() - 1).getAsJsonObject().get("answeringNumber").getAsString());
    }

    @Test
    public void prefixRules() {
        ClientTabActivity host = OldClient.logIn();
        ContactsActivity employees = tab(host, R.id.employees);
        PreferenceManager.getDefaultSharedPreferences(host).edit().putBoolean("call_with_prefix", true).commit();
        // Each pair is input then expected dial string: national and plus-form numbers gain the
        // prefix, a string that already has it is kept, and these short numbers and "*" codes go
        // out unchanged.
        String[][] cases = {{"+47 91 00 00 02", "19904791000002"}, {"91000002", "19904791000002"}, {"19904791000002", "19904791000002"},
                {"102", "102"}, {"1234", "1234"}, {"123456", "123456"}, {"1161234", "1161234"}, {"*21*91000002", "*21*91000002"}};
        for (String[] c : cases) {
            employees.makeCall(c[0]);
            // The input is passed as the message, so a failure names the case.
            assertEquals(c[0], c[1], dialed(employees));
        }
        PreferenceManager.getDefaultSharedPreferences(host).edit().putBoolean("call_with_prefix", false).commit();
        employees.makeCall("+47 91 00 00 02");
        // With the prefix off, only the spaces are removed and the plus stays.
        assertEquals("+4791000002", dialed(employees));
    }
}
