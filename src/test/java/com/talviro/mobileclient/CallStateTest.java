/*
 * Robolectric tests that feed CallStateListener the broadcasts Android sends for outgoing calls
 * and phone-state changes, then check the listener's static flags, the ongoing notification, the
 * number lookup overlay and the tab host's active-calls views. The network side of a call is a
 * click-to-call request to the test server through LogsDialerSmsTest.ask, sent before the phone
 * events, so the server already knows the call when the phone reports it. setUp starts the server
 * and runs AsyncTasks inline; tearDown returns the phone to idle before it stops the server.
 */
package com.talviro.mobileclient;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calronor.mobileclient.activity.ClientTabActivity;
import com.google.gson.JsonObject;
import com.talviro.mobileclient.layouts.NumberLookupLayout;
import com.talviro.mobileclient.listeners.CallStateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The call-state listener, the number lookup overlay and the active calls, from the events Android sends. */
@RunWith(RobolectricTestRunner.class)
public class CallStateTest {
    /**
     * The tests switch the app's prefix and lookup settings through the application's default
     * shared preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        OldClient.server();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Static fields such as IN_TRANSFERABLE_CALL can outlive one test; an IDLE broadcast
        // clears that flag, as the first test shows.
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        OldClient.stopServer();
    }

    /** Android's ordered NEW_OUTGOING_CALL broadcast; returns the number the phone then dials. */
    private String outgoing(String number) {
        // The explicit component sends the broadcast straight to CallStateListener; the initial
        // result data is the number itself, so a listener that leaves it alone hands it back
        // unchanged.
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number)
                .setComponent(new ComponentName(app, CallStateListener.class));
        // A one-element array lets the anonymous receiver pass its result out, since a local
        // captured by an inner class must be effectively final.
        String[] dialled = new String[1];
        // The final receiver runs after the ordered ones, so getResultData gives the number the
        // phone will actually dial.
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                dialled[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        OldClient.idle();
        return dialled[0];
    }

    private void phone(String state, String number) {
        // The incoming number may be null, as it is for a hidden caller.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number).setComponent(new ComponentName(app, CallStateListener.class)));
        OldClient.idle();
    }

    /** A click-to-call placed at the switchboard by the given user: the network's part of a call. */
    private static void call(String login, String password, String callee) throws IOException {
        JsonObject dto = new JsonObject();
        dto.addProperty("callee", callee);
        dto.addProperty("caller", login);
        LogsDialerSmsTest.ask(login, password, "POST", "/calls/callWithDto", dto);
    }

    private List<NumberLookupLayout> overlays() {
        // Overlays are found among every view added to Robolectric's window manager; the list is
        // empty when none is shown.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews().stream().filter(v -> v instanceof NumberLookupLayout).map(v -> (NumberLookupLayout) v).collect(Collectors.toList());
    }

    private String lookupText() {
        // Throws when no overlay is shown.
        return ((TextView) overlays().get(0).findViewById(R.id.lookup)).getText().toString();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Covers the dial prefix on an outgoing call, the answered call becoming transferable, and the
     * notification that opens the combined contacts.
     */
    @Test
    public void prefixOnOutgoingAndAnsweredCallTurnsTransferableAndOpensCombinedContacts() throws Exception {
        OldClient.logIn();
        prefs.edit().putBoolean("always_call_with_prefix", true).commit();
        // With always-prefix on, the eight digits come back with "199047" in front.
        assertEquals("19904741234567", outgoing("41234567"));

        call(LogsDialerSmsTest.BOB, "bob123", "4791000001");
        // A ringing call from BOB is not yet transferable; only OFFHOOK, the answer, makes it so.
        phone(TelephonyManager.EXTRA_STATE_RINGING, LogsDialerSmsTest.BOB);
        assertFalse(CallStateListener.IN_TRANSFERABLE_CALL);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertTrue(CallStateListener.IN_TRANSFERABLE_CALL);
        // The transfer notification must be ongoing, checked by its flag bit, and its content
        // intent must resolve to ClientTabActivity.
        Notification n = notifications().get(0);
        assertEquals(app.getString(R.string.callTransfer), shadowOf(n).getContentTitle());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ClientTabActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        // The logged-in client closes first, so the activity built from the notification's intent
        // stands alone and must open on the CombinedContacts tab.
        OldClient.close();
        ActivityController<ClientTabActivity> front = Robolectric.buildActivity(ClientTabActivity.class, open).setup();
        OldClient.idle();
        assertEquals("CombinedContacts", shadowOf(front.get().getTabHost()).getCurrentTabSpec().getTag());
        front.pause().stop();

        // IDLE ends the transferable state and removes the notification.
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertFalse(CallStateListener.IN_TRANSFERABLE_CALL);
        assertTrue(notifications().isEmpty());

        // a call from a hidden number rings without a number, and is answered as any other
        phone(TelephonyManager.EXTRA_STATE_RINGING, null);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertTrue(CallStateListener.IN_TRANSFERABLE_CALL);
        // A hidden caller leaves an empty string as the calling number, not null.
        assertEquals("", CallStateListener.getCallingNumber());
    }

    @Test
    public void lookupOverlayShowsWhitePagesOrUnknownOrOfflineAndCloses() {
        OldClient.logIn();
        // Without overlay permission the lookup window would not be drawn in Robolectric.
        ShadowSettings.setCanDrawOverlays(true);
        prefs.edit().putBoolean("show_number_lookup", true).commit();

        phone(TelephonyManager.EXTRA_STATE_RINGING, "+4799988877");
        String found = lookupText();
        assertTrue(found, found.startsWith("Hansen Kari") && found.contains("Kirkeveien 10") && found.contains("0368 Oslo"));
        // The close button removes the overlay while the phone is still ringing.
        overlays().get(0).findViewById(R.id.btnClose).performClick();
        assertTrue(overlays().isEmpty());
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);

        phone(TelephonyManager.EXTRA_STATE_RINGING, "90909090");
        // A number with no listing shows the unknown text.
        assertEquals(app.getString(R.string.unknown), lookupText());
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // IDLE removes the overlay without a tap on close.
        assertTrue(overlays().isEmpty());

        // A null active network makes the overlay show the no-internet text instead of a lookup.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "+4799988877");
        assertEquals(app.getString(R.string.no_internet), lookupText());
    }

    /**
     * Answers Bob's call and consults Dave, then parks and ends calls from the active-calls
     * dialog, and finally transfers Bob to Dave.
     */
    @Test
    public void consultationBannerCallsDialogParksEndsAndConnectsAtoC() throws Exception {
        ClientTabActivity host = OldClient.logIn();
        call(LogsDialerSmsTest.BOB, "bob123", "4791000001");
        phone(TelephonyManager.EXTRA_STATE_RINGING, LogsDialerSmsTest.BOB);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        consult(host);
        assertTrue(((TextView) host.findViewById(R.id.callsInfo)).getText().toString().contains("4791000004"));

        host.findViewById(R.id.activeCalls).performClick();
        // The dialog lists two calls: Bob's and the consultation with Dave.
        ListView calls = ShadowDialog.getLatestDialog().findViewById(R.id.activeCallsList);
        assertEquals(2, calls.getAdapter().getCount());
        // Park on row 0 gives a toast, and the server then reports transferState 8 for the user's
        // first call.
        calls.getAdapter().getView(0, null, calls).findViewById(R.id.btnParkCall).performClick();
        OldClient.idle();
        assertEquals(app.getString(R.string.call_toggled), ShadowToast.getTextOfLatestToast());
        assertEquals(8, LogsDialerSmsTest.activeCalls(OldClient.USER, OldClient.PASSWORD).get(0).getAsJsonObject().get("transferState").getAsInt());
        // Ending row 1 leaves Dave with no active calls on the server.
        calls.getAdapter().getView(1, null, calls).findViewById(R.id.btnEndCall).performClick();
        OldClient.idle();
        assertEquals(0, LogsDialerSmsTest.activeCalls(LogsDialerSmsTest.DAVE, "dave123").size());

        // A second consultation is set up for the transfer, since the first one has been ended.
        consult(host);
        host.findViewById(R.id.btnConsultedTransfer).performClick();
        OldClient.idle();
        assertEquals(app.getString(R.string.call_transfered), ShadowToast.getTextOfLatestToast());
        assertEquals(0, LogsDialerSmsTest.activeCalls(OldClient.USER, OldClient.PASSWORD).size());
        // After the transfer the user holds no calls and Dave's caller is Bob.
        assertEquals(LogsDialerSmsTest.BOB, LogsDialerSmsTest.callingNumberAt(LogsDialerSmsTest.DAVE));
    }

    /** Alice calls Dave from the phone during Bob's call; the tab host's timer tick then shows the banner. */
    private void consult(ClientTabActivity host) throws Exception {
        // The server is told of the call to "4791000004" before the phone dials the local form
        // "91000004".
        call(OldClient.USER, OldClient.PASSWORD, "4791000004");
        outgoing("91000004");
        assertTrue(CallStateListener.IN_CONSULTATION_CALL);
        // Calling the tick's work directly shows the banner without waiting for the timer.
        host.updateActiveCalls();
        OldClient.idle();
        assertEquals(View.VISIBLE, host.findViewById(R.id.activeCalls).getVisibility());
    }

    /**
     * Checks which numbers the outgoing-call listener prefixes, and what tel: URI the dialer
     * starts under call_with_prefix.
     */
    @Test
    public void prefixRulesOfTheDialerAndTheOutgoingCallListener() {
        ClientTabActivity host = OldClient.logIn();
        prefs.edit().putBoolean("always_call_with_prefix", true).commit();
        // Even with always-prefix on, these numbers pass through unchanged, including one that
        // already carries the prefix.
        for (String kept : new String[]{"112", "116117", "123456", "*21*", "19904741234567"})
            assertEquals(kept, outgoing(kept));
        // With the setting off, an ordinary number is dialled as typed.
        prefs.edit().putBoolean("always_call_with_prefix", false).commit();
        assertEquals("41234567", outgoing("41234567"));

        prefs.edit().putBoolean("call_with_prefix", true).commit();
        com.talviro.mobileclient.activity.DialerActivity dialer = LogsDialerSmsTest.dialer(host);
        // In the dialer "+4741234567" loses its plus and gets "1990" in front, an eight-digit
        // number gets "199047", and short or already prefixed numbers stay as typed.
        String[][] dialled = {{"91000004", "tel:19904791000004"}, {"+4741234567", "tel:19904741234567"}, {"1102", "tel:1102"},
                {"116117", "tel:116117"}, {"19904741234567", "tel:19904741234567"}};
        for (String[] d : dialled) {
            ((android.widget.EditText) dialer.findViewById(R.id.textnumber)).setText(d[0]);
            dialer.findViewById(R.id.buttoncall).performClick();
            // getNextStartedActivity takes the queued intent off, so each pass reads the call its
            // own click started.
            Intent call = shadowOf(dialer).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals(d[1], call.getDataString());
        }
    }
}
