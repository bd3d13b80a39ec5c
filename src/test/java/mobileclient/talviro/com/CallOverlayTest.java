/*
 * Drives the call features of the newer client by broadcasting phone state changes as Android
 * does, after logging on ALICE. The number-lookup overlay is found among the window manager's
 * views, and the transfer notification among the notification manager's. The transfer screen is
 * reached by launching the tab activity with the intent saved in that notification. The transfer
 * tests set up a live call on the server stub, then check through askServer which number answers
 * BOB's call after the transfer.
 */
package mobileclient.talviro.com;

import static mobileclient.talviro.com.ContactsTabTest.ALICE;
import static mobileclient.talviro.com.ContactsTabTest.BOB;
import static mobileclient.talviro.com.ContactsTabTest.openCard;
import static mobileclient.talviro.com.ContactsTabTest.text;
import static mobileclient.talviro.com.ContactsTabTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import mobileclient.talviro.com.activity.ClientFragmentActivity;
import mobileclient.talviro.com.activity.ClientTabActivity;
import mobileclient.talviro.com.fragment.ContactsFragment;
import mobileclient.talviro.com.listener.CallStateListener;
import mobileclient.talviro.com.view.NumberLookupLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * What the phone's call events start in the newer client: the number lookup over a ringing call
 * and the transfer notification, and the transfer screen.
 */
public class CallOverlayTest extends NewClientTest {

    /**
     * A third user, the colleague the transfers hand BOB's call to.
     */
    static final String CAROL = "+4791000003";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetCaches() {
        // Reuses the contacts tests' cache reset so lookups and contact lists start from the
        // server each time.
        new ContactsTabTest().forgetCaches();
        // The overlay is a window drawn over other apps; without this permission reported as
        // granted, it would not be added.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The phone broadcasts a change of its call state, as Android does. */
    private void phone(String state, String number) {
        // The incoming number is only set for ringing; null is passed for the other states.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Runs the main looper so the receivers have handled the broadcast before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NumberLookupLayout overlay() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Returns the first lookup layout among the added windows, or null once it has been
        // removed.
        for (View view : windowManager.getViews())
            if (view instanceof NumberLookupLayout)
                return (NumberLookupLayout) view;
        return null;
    }

    private ClientTabActivity loggedOnWithNumberLookup() {
        ClientTabActivity tabs = tabScreen(ALICE, "alice123");
        // Turned on after logging on. commit() writes at once, so the first broadcast already sees
        // the setting.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_number_lookup", true).commit();
        return tabs;
    }

    private static JsonObject callee(String number) {
        JsonObject dto = new JsonObject();
        dto.addProperty("callee", number);
        return dto;
    }

    private Notification transferNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification, or null when none is posted, so tests can assert that it
        // was removed.
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void ringingCallShowsTheCallerFromTheWhitePagesAndAnsweringOffersTransfer() {
        loggedOnWithNumberLookup();
        phone(TelephonyManager.EXTRA_STATE_RINGING, "+4799988877");
        // The caller's name, number and address are the first lines of the lookup text, which may
        // go on after them.
        waitFor(() -> text(overlay(), R.id.lookup).startsWith("Hansen Kari\n99 98 88 77\nKirkeveien 10\n0368 Oslo"));

        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // Answering makes the call transferable and posts the transfer notification.
        assertTrue(CallStateListener.IN_TRANSFERABLE_CALL);
        assertEquals(app.getString(R.string.callTransfer), transferNotification().extras.getString(Notification.EXTRA_TITLE));

        // The overlay's transfer button opens the tab screen and removes the overlay.
        overlay().findViewById(R.id.btnTransfer).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ClientTabActivity.class.getName(), open.getComponent().getClassName());
        assertNull(overlay());

        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Hanging up removes the notification and clears the transferable flag.
        assertNull(transferNotification());
        assertFalse(CallStateListener.IN_TRANSFERABLE_CALL);
    }

    @Test
    public void overlayTellsUnknownAndOfflineLeavesWithTheCallAndNeedsLogOn() {
        loggedOnWithNumberLookup();
        phone(TelephonyManager.EXTRA_STATE_RINGING, "+4781549399");
        // A number found nowhere is shown with the unknown text.
        waitFor(() -> app.getString(R.string.unknown).equals(text(overlay(), R.id.lookup)));
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(overlay());

        // With no active network, the lookup shows the no-internet text instead of querying.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "+4799988877");
        waitFor(() -> app.getString(R.string.no_internet).equals(text(overlay(), R.id.lookup)));
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);

        // Once marked as logged off, a ringing call adds no overlay at all.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("logged_on", false).commit();
        phone(TelephonyManager.EXTRA_STATE_RINGING, "+4799988877");
        assertNull(overlay());
    }

    /** Bob's call reaches alice's mobile and she answers; from the notification the tab screen opens the transfer screen. */
    private ClientFragmentActivity transferScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        tabScreen(ALICE, "alice123");
        // BOB's call is placed on the server first, so the switchboard has a call to transfer when
        // ALICE's phone rings.
        askServer(BOB, "bob123", "POST", "/calls/callWithDto", callee(ALICE));
        phone(TelephonyManager.EXTRA_STATE_RINGING, BOB);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // The notification's content intent is opened by hand: its saved intent launches the tab
        // screen, which goes on to the transfer screen.
        Intent fromNotification = shadowOf(transferNotification().contentIntent).getSavedIntent();
        ClientFragmentActivity transfer = next(launch(ClientTabActivity.class, fromNotification), ClientFragmentActivity.class);
        assertTrue(transfer.findViewById(R.id.transferHeading).isShown());
        return transfer;
    }

    @Test
    public void consultedTransferConnectsTheCallerToTheConsultedColleague() throws Exception {
        ClientFragmentActivity transfer = transferScreen();
        View screen = transfer.findViewById(R.id.fragmentFrameLayout);
        // alice's phone calls carol to consult her; the switchboard sees that call
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        askServer(ALICE, "alice123", "POST", "/calls/callWithDto", callee(CAROL));
        // Once the screen shows the consulted colleague, the transfer button joins the two calls.
        waitFor(() -> text(screen, R.id.callsInfo).equals("Carol Carlsen - 91 00 00 03"));

        screen.findViewById(R.id.btnTransfer).performClick();
        waitFor(transfer::isFinishing);
        // After the transfer, ALICE has no calls left, and BOB's call is answered by CAROL's
        // number.
        assertEquals(0, askServer(ALICE, "alice123", "GET", "/calls/activecalls").getAsJsonArray("calls").size());
        JsonArray bobsCalls = askServer(BOB, "bob123", "GET", "/calls/activecalls").getAsJsonArray("calls");
        assertEquals(CAROL, bobsCalls.get(0).getAsJsonObject().get("answeringNumber").getAsString());
    }

    @Test
    public void blindTransferHandsTheCallToTheTappedColleague() throws Exception {
        // Granted here, in addition to what transferScreen grants, for the card's transfer.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        ClientFragmentActivity transfer = transferScreen();
        ContactsFragment contacts = (ContactsFragment) transfer.getSupportFragmentManager().findFragmentById(R.id.fragmentFrameLayout);
        // The transfer screen shows the contacts list; the row text ends with a status
        // placeholder.
        waitForRows(contacts, "Carol Carlsen 91 00 00 03 [status]");
        View card = openCard(contacts, "Carol Carlsen").getView();
        // In a transfer, a contact's card offers a transfer button.
        assertTrue(card.findViewById(R.id.btnTransfer).isShown());

        card.findViewById(R.id.btnTransfer).performClick();
        waitFor(transfer::isFinishing);
        assertEquals(0, askServer(ALICE, "alice123", "GET", "/calls/activecalls").getAsJsonArray("calls").size());
        JsonObject bobsCall = askServer(BOB, "bob123", "GET", "/calls/activecalls").getAsJsonArray("calls").get(0).getAsJsonObject();
        assertEquals(CAROL, bobsCall.get("answeringNumber").getAsString());
    }
}
