/*
 * Drives the Dialer tab and the company SMS screen after signing in as Alice, then checks the
 * intents started, the messages shown and the state of the stub server. The last two tests call
 * NumberUtil directly, with "47" as the country code. They pin the database, display and dialling
 * forms of numbers and the check for mobile numbers. The UI tests must call dialerTab first,
 * because it fills the fields the other steps use.
 */
package mobileclient.talviro.com;

import static mobileclient.talviro.com.ContactsTabTest.ALICE;
import static mobileclient.talviro.com.ContactsTabTest.BOB;
import static mobileclient.talviro.com.ContactsTabTest.pickNumber;
import static mobileclient.talviro.com.ContactsTabTest.showTab;
import static mobileclient.talviro.com.ContactsTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.time.Duration;

import mobileclient.talviro.com.activity.ClientFragmentActivity;
import mobileclient.talviro.com.activity.ClientTabActivity;
import mobileclient.talviro.com.fragment.DialerFragment;
import mobileclient.talviro.com.util.NumberUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Dialer tab and the company SMS screen of the newer client, with the number rules they use. */
public class DialerTest extends NewClientTest {

    /**
     * Set by dialerTab for the UI tests; the NumberUtil tests leave them null.
     */
    private ClientTabActivity tabs;
    private View dialer;
    private EditText number;

    @Before
    public void forgetCaches() {
        // Reuses the Contacts test's reset of the static request caches and call flags.
        new ContactsTabTest().forgetCaches();
    }

    private void dialerTab() {
        // CALL_PHONE is granted before sign-in so the call button can start ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tabs = tabScreen(ALICE, "alice123");
        dialer = showTab(tabs, "Dialer", DialerFragment.class).getView();
        number = dialer.findViewById(R.id.number);
    }

    /**
     * Takes started intents until it finds a call or SMS, or there are none left. Other intents it
     * passes are used up and lost.
     */
    private Intent nextCallOrSms() {
        Intent intent;
        do {
            intent = shadowOf(tabs).getNextStartedActivity();
        } while (intent != null && !Intent.ACTION_CALL.equals(intent.getAction()) && !Intent.ACTION_SENDTO.equals(intent.getAction()));
        return intent;
    }

    @Test
    public void dialerCallsClicksToCallAndRefusesCallingYourself() throws Exception {
        dialerTab();
        // The spaces are dropped and +47 added, and the field is emptied once the call starts.
        number.setText("22 33 44 55");
        dialer.findViewById(R.id.btnCall).performClick();
        assertEquals("tel:+4722334455", nextCallOrSms().getDataString());
        assertEquals("", number.getText().toString());

        // Bob is typed without spaces and called through the switchboard, with the main number
        // picked as the caller shown to him.
        number.setText("91000002");
        dialer.findViewById(R.id.btnClickToCall).performClick();
        pickNumber(tabs.getSupportFragmentManager(), "+4722000000");
        waitFor(() -> shows(tabs, R.string.call_set_up));
        assertEquals("", number.getText().toString());
        JsonObject bobsCall = askServer(BOB, "bob123", "GET", "/calls/activecalls").getAsJsonArray("calls").get(0).getAsJsonObject();
        assertEquals("+4722000000", bobsCall.get("callingNumber").getAsString());

        // Calling her own number is refused. The typed text stays, and Alice still has only the
        // one call to Bob.
        number.setText("91 00 00 01");
        dialer.findViewById(R.id.btnClickToCall).performClick();
        pickNumber(tabs.getSupportFragmentManager(), "+4722000100");
        waitFor(() -> shows(tabs, R.string.cannot_call_self));
        assertEquals("91 00 00 01", number.getText().toString());
        assertEquals(1, askServer(ALICE, "alice123", "GET", "/calls/activecalls").getAsJsonArray("calls").size());
    }

    @Test
    public void companySmsGoesOutFromTheChosenNumber() {
        dialerTab();
        number.setText("22 33 44 55");
        dialer.findViewById(R.id.btnCompanySMS).performClick();
        // next is a parent helper that returns the activity opened from tabs. Its title ends with
        // the typed number in display form.
        ClientFragmentActivity screen = next(tabs, ClientFragmentActivity.class);
        View sms = screen.findViewById(R.id.fragmentFrameLayout);
        assertEquals(screen.getString(R.string.sms_company_warning_message), text(sms, R.id.smsMessage));
        assertEquals(screen.getString(R.string.title_sms_section) + " - 22 33 44 55", text(sms, R.id.configTitle));
        assertTrue(sms.findViewById(R.id.warning).isShown());

        ((EditText) sms.findViewById(R.id.smsMessage)).setText("Your table is ready");
        sms.findViewById(R.id.btnCompanySMS).performClick();
        // The sender is the number picked in this screen's own picker. The screen then finishes,
        // and the stub server's outbox holds the message with the recipient in +47 form.
        pickNumber(screen.getSupportFragmentManager(), "+4790000011");
        waitFor(screen::isFinishing);
        assertTrue(shows(screen, R.string.sms_sent));
        JsonObject sent = server.outbox("sentSms").get(0).getAsJsonObject();
        assertEquals("+4790000011", sent.get("sender").getAsString());
        assertEquals("+4722334455", sent.getAsJsonArray("recipients").get(0).getAsString());
        assertEquals("Your table is ready", sent.get("message").getAsString());
    }

    @Test
    public void phoneSmsToANonMobileNumberWaitsForTheWarningToPass() {
        dialerTab();
        // An eight-digit number starting with 4 counts as mobile, so the SMS intent starts at
        // once.
        number.setText("41234567");
        dialer.findViewById(R.id.btnPhoneSMS).performClick();
        assertEquals("smsto:+4741234567", nextCallOrSms().getDataString());

        // A non-mobile number first shows a warning, and no intent starts yet.
        number.setText("22334455");
        dialer.findViewById(R.id.btnPhoneSMS).performClick();
        waitFor(() -> shows(tabs, R.string.sms_warning_message));
        assertNull(nextCallOrSms());
        // Moving the main looper on four seconds runs the delayed send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("smsto:+4722334455", nextCallOrSms().getDataString());
    }

    @Test
    public void numbersAreFormattedForDisplayServerAndDialling() {
        // typed or from the phone: national, with trunk 0, with 00, foreign, short, a code
        assertEquals("+4722334455", NumberUtil.formatNumberForDatabase("22 33 44 55", "47", false));
        assertEquals("+4722334455", NumberUtil.formatNumberForDatabase("022-33 44 55", "47", false));
        assertEquals("+4722334455", NumberUtil.formatNumberForDatabase("0047 22334455", "47", false));
        assertEquals("+468123456", NumberUtil.formatNumberForDatabase("+46 (8) 123 456", "47", false));
        assertEquals("101", NumberUtil.formatNumberForDatabase("101", "47", false));
        // the switchboard may leave out the "+"; a typed number that starts with 47 is national
        assertEquals("+4722334455", NumberUtil.formatNumberForDatabase("4722334455", "47", true));
        assertEquals("+474722334455", NumberUtil.formatNumberForDatabase("4722334455", "47", false));
        // Null input gives an empty string, not an exception.
        assertEquals("", NumberUtil.formatNumberForDatabase(null, "47", true));

        assertEquals("22 33 44 55", NumberUtil.formatNumberForDisplay("+4722334455", "47", true));
        // Seven national digits are grouped as 3-2-2 rather than in pairs, so "4123456" shows as
        // "412 34 56".
        assertEquals("412 34 56", NumberUtil.formatNumberForDisplay("+474123456", "47", true));
        // A foreign number written with 00 is shown with a plus instead.
        assertEquals("+468123456", NumberUtil.formatNumberForDisplay("00468123456", "47", false));
        assertEquals("1101", NumberUtil.formatNumberForDisplay(" 1101 ", "47", true));

        assertEquals("+4722334455", NumberUtil.formatNumberForMobileDialing("22 33 44 55", "47", false));
        // Service codes keep their stars and get no +47 prefix. The "#" becomes %23, its
        // URL-encoded form.
        assertEquals("*21*22334455%23", NumberUtil.formatNumberForMobileDialing("*21*22334455#", "47", false));
    }

    @Test
    public void onlyMobileNumbersTakeAnSms() {
        assertTrue(NumberUtil.isValidMobileNumber("+4791000002", "47", true));
        assertTrue(NumberUtil.isValidMobileNumber("412 34 567", "47", false));
        assertTrue(NumberUtil.isValidMobileNumber("+46701234567", "47", false));
        assertFalse(NumberUtil.isValidMobileNumber("+4722334455", "47", true));
        // Nine digits after +47 is too long for a mobile number, even though the number starts
        // with 9.
        assertFalse(NumberUtil.isValidMobileNumber("+47912345678", "47", true));
        assertFalse(NumberUtil.isValidMobileNumber("101", "47", false));
        // Null is not a mobile number.
        assertFalse(NumberUtil.isValidMobileNumber(null, "47", false));
    }
}
