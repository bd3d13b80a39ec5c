/*
 * Drives the older client's tab host under Robolectric against an in-process HTTP server to check
 * the call logs, the dialer keypad with click-to-call, and SMS sending from a log row. Each test
 * logs in through OldClient and opens a tab child by clicking its radio. It then acts on views and
 * drains the main looper with OldClient.idle before asserting on toasts, dialogs, started intents
 * or server state. Server-side effects are read back through ask, which logs in as a chosen user
 * in a separate HTTP session. setUp must run before any helper talks to the server, and tearDown
 * restores a fresh server for the next test.
 */
package com.talviro.mobileclient;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calronor.mobileclient.activity.ClientTabActivity;
import com.calronor.mobileclient.activity.LogsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talviro.mobileclient.activity.DialerActivity;
import com.talviro.mobileclient.activity.SendSMSActivity;
import com.talviro.mobileclient.types.ContactItem;
import com.talviro.mobileclient.types.EndUserCallLogEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The logs, the dialer and the SMS screen of the older client, from the flavour's tab host. */
@RunWith(RobolectricTestRunner.class)
public class LogsDialerSmsTest {
    /**
     * Logins of two further seeded users; password maps each of them to its own password so their
     * active calls can be read from the server.
     */
    static final String BOB = "+4791000002", DAVE = "+4791000004";

    @Before
    public void setUp() throws Exception {
        OldClient.server();
        // Runs AsyncTask work inline on the calling thread, so the background request behind a
        // click has finished before the next statement or idle() runs; otherwise the paused
        // executor would hold it and assertions would see the old UI.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // stopServer also pauses and stops the tab host that logIn built, so its timer does not
        // outlive the test.
        OldClient.stopServer();
    }

    /**
     * Resolves a string resource in the current locale, so assertions compare against the exact
     * text the UI shows.
     */
    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The stand-in server asked over HTTP in a session of the user's own, beside the app's cookies. */
    static JsonObject ask(String login, String password, String method, String path, JsonObject body) throws IOException {
        // The default cookie handler is cleared for the length of the call, so this user's session
        // cookie is neither stored in nor taken from the app's cookies; finally puts it back even
        // when a request throws.
        CookieHandler appCookies = CookieHandler.getDefault();
        CookieHandler.setDefault(null);
        try {
            JsonObject dto = new JsonObject();
            dto.addProperty("login", login);
            dto.addProperty("password", password);
            HttpURLConnection logIn = send("POST", "/authentication/loginWithDto", null, dto);
            // Keeps only the name=value pair before the first ';', dropping attributes such as
            // Path; a response without Set-Cookie makes getHeaderField return null and this line
            // throw.
            String cookie = logIn.getHeaderField("Set-Cookie").split(";")[0];
            // Closing the log-in response ends that exchange before the second request, which
            // carries the cookie by hand.
            logIn.getInputStream().close();
            HttpURLConnection call = send(method, path, cookie, body);
            // Reads the whole body as UTF-8 and parses it as one JSON object; an error status
            // makes getInputStream throw IOException, which fails the test.
            return JsonParser.parseString(new String(call.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            CookieHandler.setDefault(appCookies);
        }
    }

    /**
     * The connection is set up but only sent when the body is written here or when the caller
     * first reads headers or the response.
     */
    private static HttpURLConnection send(String method, String path, String cookie, JsonObject body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18089/ServiceGateway/rest" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (cookie != null)
            c.setRequestProperty("Cookie", cookie);
        // Only a non-null body turns on output, so the GET of activeCalls sends no request body.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    static JsonArray activeCalls(String login, String password) throws IOException {
        // Gson's getAsJsonArray yields null when the answer has no "calls" key, so callers would
        // then fail on size().
        return ask(login, password, "GET", "/calls/activecalls", null).getAsJsonArray("calls");
    }

    static String password(String login) {
        // Any login other than the two constants gets the main user's password.
        return BOB.equals(login) ? "bob123" : DAVE.equals(login) ? "dave123" : OldClient.PASSWORD;
    }

    /** The calling number of the user's latest active call, as the server holds it. */
    static String callingNumberAt(String login) throws IOException {
        // Treats the last element of the array as the latest call; an empty array gives null
        // instead of an index error.
        JsonArray calls = activeCalls(login, password(login));
        return calls.size() == 0 ? null : calls.get(calls.size() - 1).getAsJsonObject().get("callingNumber").getAsString();
    }

    static DialerActivity dialer(ClientTabActivity host) {
        // Clicking the radio only switches the host's current tab; tabChild then builds and
        // attaches the child activity from that tab's intent.
        host.findViewById(R.id.dialer).performClick();
        return OldClient.tabChild(host, DialerActivity.class);
    }

    static LogsActivity logs(ClientTabActivity host) {
        host.findViewById(R.id.logs).performClick();
        return OldClient.tabChild(host, LogsActivity.class);
    }

    static void dial(DialerActivity dialer, String digits) {
        // Index i holds the key for digit i, so keys[c - '0'] turns '4' into button4; '*' and '#'
        // have their own keys. Any other character, such as '+', gives an index outside 0..9 and
        // throws ArrayIndexOutOfBoundsException, which is why the dialer test enters '+' by
        // long-pressing button0.
        int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
                R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (char c : digits.toCharArray())
            dialer.findViewById(c == '*' ? R.id.buttonstar : c == '#' ? R.id.buttonpound : keys[c - '0']).performClick();
    }

    /** Taps the own-log row of this peer and returns the contact dialog it opens. */
    static Dialog openLogRow(LogsActivity logs, String peer) {
        ListView list = logs.findViewById(R.id.contactsList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ContactItem item = (ContactItem) list.getAdapter().getItem(i);
            // Only own-log entries are matched, so header rows and queue rows are passed over; the
            // peer is compared after removing '+', so callers pass digits only, for instance BOB
            // without its leading plus. The first match wins.
            if (item.getContactObject() instanceof EndUserCallLogEntry
                    && peer.equals(((EndUserCallLogEntry) item.getContactObject()).getPeerNumber().replace("+", ""))) {
                // performItemClick with a null view and the position as id fires the list's
                // item-click listener; the newest dialog is taken to be the one it opened.
                list.performItemClick(null, i, i);
                return ShadowDialog.getLatestDialog();
            }
        }
        // A missing row becomes a test failure rather than a null dialog.
        throw new AssertionError("no log row of " + peer);
    }

    static String rowText(ListView list, int position) {
        StringBuilder b = new StringBuilder();
        // Asks the adapter for a freshly built row view instead of reading an on-screen child, so
        // rows outside the visible area can be read as well.
        View row = list.getAdapter().getView(position, null, list);
        for (int id : new int[]{R.id.headerName, R.id.listContactName, R.id.listContactNumber, R.id.listLogInfo}) {
            TextView t = row.findViewById(id);
            // Header and entry layouts hold different ids, so absent ones are skipped; each
            // present text ends with '|', which lets callers match a whole first field, as in
            // "Sales|".
            if (t != null)
                b.append(t.getText()).append('|');
        }
        return b.toString();
    }

    @Test
    public void logsShowOwnAndQueueLogsSearchAndCallFromTheFlavourDialog() throws Exception {
        ClientTabActivity host = OldClient.logIn();
        dialer(host);
        LogsActivity logs = logs(host);
        ListView list = logs.findViewById(R.id.contactsList);
        // The main user's own log holds three entries; the search text filters the adapter at
        // once, and "4123" leaves one row.
        assertEquals(3, list.getAdapter().getCount());
        EditText search = logs.findViewById(R.id.search);
        search.setText("4123");
        assertEquals(1, list.getAdapter().getCount());
        search.setText("");

        ((RadioButton) logs.findViewById(R.id.serviceNumber)).setChecked(true);
        // idle() lets the queue-log load settle before rows are counted.
        OldClient.idle();
        // queue headers in skill order, each queue's entries under it
        assertEquals(5, list.getAdapter().getCount());
        // Five rows as two headers and three entries: the second header at index 3 means the first
        // queue owns rows 1 and 2 and the second queue row 4.
        assertTrue(rowText(list, 0).startsWith("Sales|"));
        assertTrue(rowText(list, 3).startsWith("Support|"));

        ((RadioButton) logs.findViewById(R.id.endUser)).setChecked(true);
        // Back on the own log, BOB's row opens the contact dialog, where in this flavour only the
        // bottom call button is shown.
        Dialog dialog = openLogRow(logs, "4791000002");
        assertEquals("Bob Berg", ((TextView) dialog.findViewById(R.id.contactName)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.mainNumberCallBottom).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.mainNumberCall).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.buttonSipCall).getVisibility());

        // The click asks the server for a call; after the success toast, the server's latest
        // active call for BOB carries the company display number as the calling side.
        dialog.findViewById(R.id.mainNumberCallBottom).performClick();
        OldClient.idle();
        assertEquals(string(R.string.call_set_up), ShadowToast.getTextOfLatestToast());
        assertEquals("+4722000000", callingNumberAt(BOB));
    }

    @Test
    public void dialerKeypadAndClickToCallWithTheDisplayNumberButNotToOneself() throws Exception {
        ClientTabActivity host = OldClient.logIn();
        DialerActivity dialer = dialer(host);
        EditText input = dialer.findViewById(R.id.textnumber);
        // Three backspaces then remove '5', '#' and '*' in that order, leaving the eight digits.
        dial(dialer, "91000004*#5");
        assertEquals("91000004*#5", input.getText().toString());
        dialer.findViewById(R.id.buttonbackspace).performClick();
        dialer.findViewById(R.id.buttonbackspace).performClick();
        dialer.findViewById(R.id.buttonbackspace).performClick();
        assertEquals("91000004", input.getText().toString());
        // A long press on backspace empties the field, and a long press on 0 enters '+' instead of
        // a digit.
        dialer.findViewById(R.id.buttonbackspace).performLongClick();
        assertEquals("", input.getText().toString());
        dialer.findViewById(R.id.button0).performLongClick();
        assertEquals("+", input.getText().toString());
        dial(dialer, "4791000004");

        // A call that is set up clears the input and leaves DAVE with an active call whose calling
        // number is the display number.
        dialer.findViewById(R.id.buttoncall).performClick();
        OldClient.idle();
        assertEquals(string(R.string.call_set_up), ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());
        assertEquals("+4722000000", callingNumberAt(DAVE));

        // The user's own number without its country prefix is still refused as self: the toast
        // says so, the typed digits stay, and the user has only the one earlier call to DAVE.
        dial(dialer, "91000001");
        dialer.findViewById(R.id.buttoncall).performClick();
        OldClient.idle();
        assertEquals(string(R.string.cannot_call_self), ShadowToast.getTextOfLatestToast());
        assertEquals("91000001", input.getText().toString());
        assertEquals(1, activeCalls(OldClient.USER, OldClient.PASSWORD).size());
    }

    @Test
    public void smsFromALogRowByPhoneOrCompanyWithTheMobileCheckWarning() throws Exception {
        ClientTabActivity host = OldClient.logIn();
        DialerActivity dialer = dialer(host);
        // Calling the main number here puts it in the own log, so the warning step below can find
        // its row.
        dial(dialer, "22000000");
        dialer.findViewById(R.id.buttoncall).performClick();
        OldClient.idle();
        LogsActivity logs = logs(host);
        // the SMS screen loads the display number itself, not only what the dialer loaded: one set just now
        ServerState.call("POST", "/configuration/displayNumber", "{\"displayNumber\":\"+4722000100\",\"enabled\":true}", OldClient.USER, OldClient.PASSWORD);

        // a mobile number opens the SMS screen at once
        openLogRow(logs, "4741234567").findViewById(R.id.buttonSMS).performClick();
        // A mobile number starts SendSMSActivity with no dialog, passing the full number with its
        // '+' in the "number" extra.
        Intent sms = shadowOf(logs).getNextStartedActivity();
        assertEquals(SendSMSActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("+4741234567", sms.getStringExtra("number"));
        // Robolectric only records the started intent, so the SMS screen is built from it by hand.
        SendSMSActivity screen = Robolectric.buildActivity(SendSMSActivity.class, sms).setup().get();
        assertEquals(string(R.string.no_reply_message), ((EditText) screen.findViewById(R.id.smsMessage)).getText().toString());
        // The server path: after the sent toast, the outbox holds the display number set above as
        // sender and the recipient, both without '+', and the screen finishes.
        screen.findViewById(R.id.btnCoSend).performClick();
        OldClient.idle();
        assertEquals(string(R.string.sms_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        JsonObject message = OldClient.server.outbox("sentSms").get(0).getAsJsonObject();
        assertEquals("4722000100", message.get("sender").getAsString());
        assertEquals("4741234567", message.getAsJsonArray("recipients").get(0).getAsString());
        assertEquals(string(R.string.no_reply_message), message.get("message").getAsString());

        // A second screen from the same intent checks the phone path: the text goes to the
        // platform SmsManager as a multipart message, so its parts are joined before comparing.
        screen = Robolectric.buildActivity(SendSMSActivity.class, sms).setup().get();
        screen.findViewById(R.id.btnPhoneSend).performClick();
        ShadowSmsManager.TextMultipartParams params = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+4741234567", params.getDestinationAddress());
        assertEquals(string(R.string.no_reply_message), String.join("", params.getParts()));
        assertTrue(screen.isFinishing());

        // the company's main number, just called from the dialer, fails the mobile check: a warning first
        openLogRow(logs, "4722000000").findViewById(R.id.buttonSMS).performClick();
        // Tapping SMS on a number that fails the mobile check shows this warning and starts
        // nothing; only the Yes button then starts the SMS screen for the landline.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.sms_sending_might_fail), ((TextView) warning.findViewById(R.id.dialogText)).getText().toString());
        assertNull(shadowOf(logs).getNextStartedActivity());
        warning.findViewById(R.id.btnYes).performClick();
        assertEquals("+4722000000", shadowOf(logs).getNextStartedActivity().getStringExtra("number"));
    }

    @Test
    public void logRowsNameTheirCauses() {
        ClientTabActivity host = OldClient.logIn();
        LogsActivity logs = logs(host);
        ListView list = logs.findViewById(R.id.contactsList);
        StringBuilder own = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            own.append(rowText(list, i));
        // The concatenated own rows serve as the assertion message, so a missing cause shows every
        // row's text.
        assertTrue(own.toString(), own.toString().contains(string(R.string.cause_answered)) && own.toString().contains(string(R.string.cause_no_reply)));
        ((RadioButton) logs.findViewById(R.id.serviceNumber)).setChecked(true);
        OldClient.idle();
        // Rows 1 and 2 are the first queue's entries and are tested together, so the assertion
        // holds whichever of them carries which cause; row 4 is the second queue's single entry.
        assertTrue(rowText(list, 1) + rowText(list, 2), (rowText(list, 1) + rowText(list, 2)).contains(string(R.string.cause_answered_by) + " Alice Andersen"));
        assertTrue((rowText(list, 1) + rowText(list, 2)).contains(string(R.string.cause_abandon)));
        assertTrue(rowText(list, 4).contains(string(R.string.cause_answered_by) + " Bob Berg"));

        // getLogEntryCause is called straight with each code, a false flag and a null third
        // argument; every pair in the table gives a code and the string it must yield, and the
        // message names the failing code.
        com.talviro.mobileclient.adapters.ContactsAdapter adapter = (com.talviro.mobileclient.adapters.ContactsAdapter) list.getAdapter();
        int[][] causes = {{2, R.string.cause_call_rejected}, {9, R.string.cause_busy}, {10, R.string.cause_no_reply},
                {11, R.string.cause_abandon}, {100, R.string.cause_answered}, {101, R.string.cause_a_abandon},
                {102, R.string.cause_net_redirect}, {103, R.string.cause_error}, {104, R.string.cause_kickout},
                {105, R.string.cause_C2C_no_answer}, {106, R.string.cause_manual_rejected}, {107, R.string.cause_transfer},
                {108, R.string.cause_transfer_supervised}, {200, R.string.cause_captured}, {7, R.string.cause_unknown}};
        for (int[] c : causes)
            assertEquals("cause " + c[0], string(c[1]), adapter.getLogEntryCause(c[0], false, null));
    }
}
