/*
 * Exercises the Settings tab and every screen it opens, checking each change the UI makes against
 * what the server then holds. Each test logs in through settingsTab() and opens a row with open().
 * It drives views with tap(), pick(), enterNumber(), pickTime() and turnWheel(), then polls the
 * server under the user's own session through server(), call() and nameValue(). Results records
 * every MessageEvent code posted on the EventBus while registered, so tapAndAwait() can wait for
 * one more answer of a given code. The request classes keep caches and refresh stamps in statics,
 * so forgetFetchTimes() resets them before each test and no test sees data loaded by another.
 */
package mobileclient.talviro.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobileclient.talviro.com.activity.ClientFragmentActivity;
import mobileclient.talviro.com.activity.ClientTabActivity;
import mobileclient.talviro.com.activity.LoginActivity;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.fragment.ForwardingSettingsFragment;
import mobileclient.talviro.com.fragment.ForwardingSettingsListFragment;
import mobileclient.talviro.com.fragment.TimePickerFragment;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.model.namevalue.ListEntry;
import mobileclient.talviro.com.request.Contacts;
import mobileclient.talviro.com.request.DisplayNumbers;
import mobileclient.talviro.com.request.EWSSynchronization;
import mobileclient.talviro.com.request.EndUserNumbers;
import mobileclient.talviro.com.request.ForwardingNumbers;
import mobileclient.talviro.com.request.ScreeningLists;
import mobileclient.talviro.com.request.ServiceNumbers;
import mobileclient.talviro.com.request.WorkingHours;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

/**
 * The Settings tab of the newer client and every screen it opens, run
 * against the stand-in server. Users come from stubs/msgserver/seed.json: alice has products
 * 2100/3002/3100, two phones, a private number and a sync member; bob has 2100 only and one phone.
 */
public class SettingsTabTest extends NewClientTest {

    /**
     * Logins of the two seeded users that most tests use; password() maps each one to its
     * password.
     */
    static final String ALICE = "+4791000001", BOB = "+4791000002";

    /** Every result code the request tasks post, in order, as the screens receive them. */
    public static class Results {
        /**
         * Codes are appended in arrival order and can repeat, so callers count occurrences with
         * Collections.frequency wherever the same code may arrive more than once.
         */
        final List<Integer> codes = new ArrayList<>();

        /**
         * Receives every MessageEvent posted while this object is registered, whichever screen or
         * task posted it.
         */
        @Subscribe
        public void onEvent(MessageEvent event) {
            codes.add(event.getEvent());
        }
    }

    /**
     * A new recorder is created for each test instance, so codes from an earlier test never count
     * here.
     */
    final Results results = new Results();

    @After
    public void stopListening() {
        // JUnit runs this before the base class's stopServer, so answers to requests drained there
        // are no longer recorded.
        EventBus.getDefault().unregister(results);
    }

    /** Taps and waits until the screen has had the server's answer (this result code). */
    void tapAndAwait(ClientFragmentActivity screen, int id, int code) {
        // The count is taken before the tap, so an answer of the same code received earlier (for
        // example, the 545 from the tab's own loading) cannot end the wait; only a new one can.
        int answered = Collections.frequency(results.codes, code);
        tap(screen, id);
        waitFor(() -> Collections.frequency(results.codes, code) > answered);
    }

    /** Taps a forwarding radio; the server's answer is 234. */
    void chooseProfile(ClientFragmentActivity screen, int radio, String profile) {
        // The read happens only after the radio's own save has been answered, so ActiveProfile
        // holds the value this tap produced and not the one before it.
        tapAndAwait(screen, radio, 234);
        assertEquals(profile, nameValue(ALICE, "ActiveProfile"));
    }

    @Before
    public void forgetFetchTimes() {
        // Registered before the log-in, so answers to requests started while logging in are
        // already counted; forwarding() and outlookSyncIsSwitchedOffAndOn wait for 545 and 567
        // from that loading.
        EventBus.getDefault().register(results);
        // The request classes keep their five-minute refresh stamps in statics, which outlive a test.
        EndUserNumbers.END_USER_NUMBERS_LAST_UPDATED = 0;
        // A stamp of zero falls outside any five-minute window, so each of these requests goes to
        // the server the next time it is used.
        EndUserNumbers.END_USER_ACCESS_LIST_LAST_UPDATED = 0;
        EWSSynchronization.LAST_UPDATED = 0;
        Contacts.LAST_UPDATED = 0;
        ServiceNumbers.LAST_UPDATED = 0;
        // and their caches, which the screens show before the server's answers arrive
        ForwardingNumbers.clearForwardingNumbers();
        DisplayNumbers.clearDisplayNumbers();
        WorkingHours.clearWorkingHours();
        ScreeningLists.clearScreeningLists();
    }

    // ------------------------------------------------------------------ helpers

    private static String password(String login) {
        // Any login other than the two constants gets the third seeded user's password; this is
        // how rowsFollowProductsPhonesAndMobileMainNumber logs in its mobile-number user.
        return login.equals(ALICE) ? "alice123" : login.equals(BOB) ? "bob123" : "dave123";
    }

    /** Logs in and selects the Settings tab; returns its list once the end-user numbers are in. */
    ClientTabActivity settingsTab(String login) {
        // Starts from a new SplashScreen and login screen; the two-argument form lets a test reuse
        // a login screen after logging out.
        return settingsTab(loginScreen(), login);
    }

    ClientTabActivity settingsTab(LoginActivity loginActivity, String login) {
        logIn(loginActivity, login, password(login));
        // Waits for whatever the login screen starts next, which may be a permission request
        // rather than the tab screen.
        waitFor(() -> shadowOf(loginActivity).peekNextStartedActivity() != null);
        if (shadowOf(loginActivity).peekNextStartedActivity().getComponent() == null) // a permission request
            shadowOf(loginActivity).getNextStartedActivity();
        // next() asserts the class of the next started activity, so any permission intent must
        // already have been consumed from the queue.
        ClientTabActivity tabs = next(loginActivity, ClientTabActivity.class);
        TabLayout tabLayout = tabs.findViewById(R.id.sliding_tabs);
        // Settings is the last tab, so selecting index tabCount - 1 reaches it.
        tabLayout.getTabAt(tabLayout.getTabCount() - 1).select();
        // A shown version row means the tab's view is built and visible; also waiting for cached
        // end-user numbers keeps later row checks from running before that request has answered.
        waitFor(() -> settingsRow(tabs, R.id.appVersion) != null && settingsRow(tabs, R.id.appVersion).isShown()
                && !EndUserNumbers.getEndUserNumbers("").isEmpty());
        return tabs;
    }

    static View settingsRow(ClientTabActivity tabs, int id) {
        // Returns null while the frame is absent; settingsTab's wait checks for that before it
        // calls isShown.
        View list = tabs.findViewById(R.id.appSettingsFrameLayout);
        return list == null ? null : list.findViewById(id);
    }

    /** Taps a row of the Settings tab and moves to the settings screen it opens. */
    ClientFragmentActivity open(ClientTabActivity tabs, int row) {
        // After the click, next() takes the started ClientFragmentActivity intent, stops the tab
        // screen and keeps it so back() can bring it back.
        waitFor(() -> settingsRow(tabs, row).isShown());
        settingsRow(tabs, row).performClick();
        return next(tabs, ClientFragmentActivity.class);
    }

    /** Taps a row on the current settings screen (advanced list, forwarding list, week). */
    static void tap(ClientFragmentActivity screen, int id) {
        // A view may be missing or hidden until an answer arrives or a fragment is swapped in, so
        // the click waits for it.
        waitFor(() -> screen.findViewById(id) != null && screen.findViewById(id).isShown());
        screen.findViewById(id).performClick();
        // waitFor idles the main looper before its first check, so a condition of true just runs
        // the work the click posted, once.
        waitFor(() -> true);
    }

    static Fragment current(FragmentActivity activity) {
        // The fragment now in the settings screen's frame; tests compare its class to tell whether
        // a back press was refused or went through.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentFrameLayout);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        // Returns false for a missing view as well as a hidden one, so it can be polled before a
        // fragment has built its layout.
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** What the stand-in server holds (GET), or a change made there (POST), under the user's own session. */
    static JsonObject server(String login, String path) {
        return call(login, "GET", path);
    }

    static JsonObject call(String login, String method, String path) {
        try {
            // Each call logs in afresh and keeps only the cookie's name=value pair from
            // Set-Cookie, dropping attributes such as Path.
            HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:18089/authentication/loginWithDto").openConnection();
            post.setRequestMethod("POST");
            post.setDoOutput(true);
            post.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = post.getOutputStream()) {
                out.write(("{\"login\":\"" + login + "\",\"password\":\"" + password(login) + "\"}").getBytes(StandardCharsets.UTF_8));
            }
            String cookie = post.getHeaderField("Set-Cookie").split(";")[0];
            post.getInputStream().close();
            // A '+' in the path is sent as %2B so the server gets the plus of an international
            // number rather than something it may decode as a space.
            HttpURLConnection request = (HttpURLConnection) new URL("http://127.0.0.1:18089" + path.replace("+", "%2B")).openConnection();
            request.setRequestMethod(method);
            request.setRequestProperty("Cookie", cookie);
            // A reply with an error status makes getInputStream throw; the catch turns that into a
            // RuntimeException, which fails a waitFor at once instead of letting it retry.
            try (InputStream in = request.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The content of the dialog fragment with this tag, once it is up. */
    static View dialog(FragmentActivity activity, String tag) {
        // Checks both the fragment and its view, since a dialog fragment can be found by its tag
        // before its view is built.
        waitFor(() -> {
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return dialog != null && dialog.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Picks the entry with this number from a ListDialogFragment. */
    static void pick(FragmentActivity activity, String tag, String number) {
        ListView list = dialog(activity, tag).findViewById(R.id.list);
        // The dialog's list is filled by a request, so the number may appear only after several
        // idles.
        waitFor(() -> position(list, number) >= 0);
        int position = position(list, number);
        // The position is passed as both position and id; performItemClick calls the list's
        // item-click listener, which makes the choice.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Waiting until the tag no longer resolves keeps later steps from running while the dialog
        // is still up.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }

    private static int position(ListView list, String number) {
        // Stops at the first match; while the adapter is still null the method returns -1, and
        // pick keeps waiting.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // && binds tighter than ||, so each instanceof test is paired with its own number
            // comparison.
            if (item instanceof ServiceNumber && number.equals(((ServiceNumber) item).getNumber())
                    || item instanceof EndUser && number.equals(((EndUser) item).getFullNumber()))
                return i;
        }
        return -1;
    }

    /** Types into the number dialog (SetNumberDialog family) and presses OK. */
    static void enterNumber(FragmentActivity activity, String tag, String name, String number) {
        View dialog = dialog(activity, tag);
        // The name field is looked up only when a name is given, as for
        // set_white_list_entry_dialog; a null name leaves the dialog's name untouched.
        if (name != null)
            ((EditText) dialog.findViewById(R.id.nameValue)).setText(name);
        ((EditText) dialog.findViewById(R.id.numberValue)).setText(number);
        dialog.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> true);
    }

    /** Waits until the server holds this value under the name. */
    static void serverHas(String login, String name, String value) {
        // nameValue logs in and sends a GET on every poll, so this tracks the server's state until
        // the value matches or waitFor's 20-second limit fails the test.
        waitFor(() -> value.equals(nameValue(login, name)));
    }

    /** Turns a NumberPicker's wheel to this index, as its own scrolling does (it tells its listener). */
    static void turnWheel(NumberPicker picker, int index) {
        try {
            // NumberPicker.setValue does not call the value-change listener, so the private method
            // is called with its notify flag set, which makes the screen save the value.
            Method setValue = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            setValue.setAccessible(true);
            setValue.invoke(picker, index, true);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        waitFor(() -> true);
    }

    static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    static String nameValue(String login, String name) {
        // A missing value field and a JSON null both become null; the refused-number test relies
        // on this for a UCCFNumber that was never set.
        JsonElement value = server(login, "/namevalues/enduser/" + name).get("value");
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    // ------------------------------------------------------------------ settings hub

    @Test
    public void settingsHubShowsRowsByProductAndOpensAdvancedRows() {
        // With ALICE's products, each of these hub rows is shown.
        ClientTabActivity tabs = settingsTab(ALICE);
        for (int row : new int[]{R.id.forwardingSettings, R.id.displayNumberSettings, R.id.workingHours,
                R.id.absenceSettings, R.id.advancedSettings})
            assertTrue(settingsRow(tabs, row).isShown());
        assertTrue(((TextView) settingsRow(tabs, R.id.appVersion)).getText().toString().startsWith("version: "));
        assertTrue(((TextView) settingsRow(tabs, R.id.helpLink)).getText().toString().contains(tabs.getString(R.string.privacy_policy)));

        ClientFragmentActivity advanced = open(tabs, R.id.advancedSettings);
        // Waits for two of the advanced rows first, so the screen has loaded before the other rows
        // are checked all at once.
        waitFor(() -> shown(advanced, R.id.outlook_synchronization) && shown(advanced, R.id.terminalSettings));
        assertTrue(shown(advanced, R.id.blackList) && shown(advanced, R.id.whiteList) && shown(advanced, R.id.numberLookupSettings));
        // Absence is a hub row and is not repeated on the advanced screen.
        assertFalse(shown(advanced, R.id.absenceSettings));
    }

    // ------------------------------------------------------------------ call forwarding

    /** Settings -> Forwarding (alice has a private number, so the list of three) -> one of its rows. */
    ClientFragmentActivity forwarding(String login, int row) {
        ClientTabActivity tabs = settingsTab(login);
        waitFor(() -> results.codes.contains(545)); // the settings tab has loaded, so its answers come first
        ClientFragmentActivity screen = open(tabs, R.id.forwardingSettings);
        tapAndAwait(screen, row, 545); // loaded when the seconds, fetched last, have come
        return screen;
    }

    @Test
    public void businessForwardingSetsColleagueMainNumberOtherNumberAndSeconds() {
        ClientFragmentActivity screen = forwarding(ALICE, R.id.businessForwardingSettings);
        // The screen opens on After with Voicemail, the pair that
        // forwardingRadioChoicesGiveProfilesOneToNine shows as profile 1.
        assertTrue(checked(screen, R.id.radioForwardAfter) && checked(screen, R.id.radioForwardToVoicemail));

        // Each radio changes one half of the pair (when, or where to), and the profile follows
        // both: Colleague with After gives 2, and Immediately with Colleague then gives 6.
        chooseProfile(screen, R.id.radioForwardToColleague, "2");
        tap(screen, R.id.colleague);
        // Picking BOB stores his full number as SecretaryNumber; the row then shows it in groups
        // of two digits.
        pick(screen, "endUserListDialog", BOB);
        serverHas(ALICE, "SecretaryNumber", BOB);
        waitFor(() -> text(screen, R.id.colleague).contains("91 00 00 02"));

        chooseProfile(screen, R.id.radioForwardImmediately, "6");
        chooseProfile(screen, R.id.radioForwardToMainNumber, "7");
        tap(screen, R.id.mainNumber);
        pick(screen, "serviceNumberListDialog", "+4722000100");
        serverHas(ALICE, "SwitchboardNumber", "+4722000100");

        chooseProfile(screen, R.id.radioForwardAfter, "3");
        chooseProfile(screen, R.id.radioForwardToOtherNumber, "4");
        tap(screen, R.id.otherNumber);
        // A number typed without a country code is stored with +47 in front, as the next line
        // checks.
        enterNumber(screen, "set_number_dialog", null, "41234567");
        serverHas(ALICE, "UCCFNumber", "+4741234567");
        waitFor(() -> text(screen, R.id.otherNumber).contains("41 23 45 67"));

        turnWheel(screen.findViewById(R.id.secondsPicker), 4); // 30 s
        serverHas(ALICE, "NoReplyTimeFN", "30");

        // reopened, the screen shows what the server holds
        screen.onBackPressed();
        // Back returns to the forwarding list, and the tap reopens the business screen, which
        // fetches its values again.
        tap(screen, R.id.businessForwardingSettings);
        // older seconds from the cache may show first; the screen's own fetch brings the 30 s
        waitFor(() -> checked(screen, R.id.radioForwardToOtherNumber) && checked(screen, R.id.radioForwardAfter)
                && ((NumberPicker) screen.findViewById(R.id.secondsPicker)).getValue() == 4);
        assertEquals(4, ((NumberPicker) screen.findViewById(R.id.secondsPicker)).getValue());
        assertTrue(text(screen, R.id.otherNumber).contains("41 23 45 67"));
    }

    @Test
    public void privateAndWorkingHoursForwardingAreSwitchedOnAndSet() {
        ClientFragmentActivity screen = forwarding(ALICE, R.id.privateForwardingSettings);
        // Private forwarding starts switched off, and its settings stay hidden until the switch is
        // turned on.
        assertFalse(checked(screen, R.id.forwardingStatus) || shown(screen, R.id.forwardingSettingsLayout));
        tap(screen, R.id.forwardingStatus);
        serverHas(ALICE, "ForwardingActivatedPrivate", "1");
        waitFor(() -> shown(screen, R.id.forwardingSettingsLayout));
        // No forwarding on the private screen stores 9 under ActiveProfilePrivate, the same number
        // as on the business screen.
        tap(screen, R.id.radioNoForwarding);
        serverHas(ALICE, "ActiveProfilePrivate", "9");

        screen.onBackPressed();
        tap(screen, R.id.workingHoursForwardingSettings);
        // The working-hours screen also starts switched off; its radios write ActiveProfileOOO,
        // and the last check shows the business ActiveProfile keeping its seeded 1.
        waitFor(() -> shown(screen, R.id.forwardingStatus) && !checked(screen, R.id.forwardingStatus));
        tap(screen, R.id.forwardingStatus);
        serverHas(ALICE, "TimeRoutingActivatedFixed", "1");
        tap(screen, R.id.radioForwardImmediately);
        serverHas(ALICE, "ActiveProfileOOO", "5");
        assertEquals("1", nameValue(ALICE, "ActiveProfile"));
    }

    @Test
    public void forwardingRadioChoicesGiveProfilesOneToNine() {
        // The server holds 45 seconds before the screen opens, so the wheel's index 7 in the wait
        // below can only come from the first fetch.
        call(ALICE, "POST", "/namevalues/enduser/NoReplyTimeFN/45");
        ClientFragmentActivity screen = forwarding(ALICE, R.id.businessForwardingSettings);
        waitFor(() -> ((NumberPicker) screen.findViewById(R.id.secondsPicker)).getValue() == 7); // 45 s, first open
        // Each step changes one radio and gives the expected profile. Targets count Voicemail 1,
        // Colleague 2, Main number 3 and Other number 4, and Immediately adds 4. Tracing from
        // After with Voicemail: Immediately gives 5, then Colleague 6, Main number 7 and Other
        // number 8. After keeps Other number at 4, then Main number gives 3, Colleague 2 and
        // Voicemail 1, and No forwarding gives 9.
        int[][] steps = {{R.id.radioForwardImmediately, 5}, {R.id.radioForwardToColleague, 6}, {R.id.radioForwardToMainNumber, 7},
                {R.id.radioForwardToOtherNumber, 8}, {R.id.radioForwardAfter, 4}, {R.id.radioForwardToMainNumber, 3},
                {R.id.radioForwardToColleague, 2}, {R.id.radioForwardToVoicemail, 1}, {R.id.radioNoForwarding, 9}};
        for (int[] step : steps)
            chooseProfile(screen, step[0], Integer.toString(step[1]));
        // After No forwarding, the section holding the forwarding numbers is hidden.
        assertFalse(shown(screen, R.id.fowardingNumbersSection));
    }

    @Test
    public void leavingForwardingWithoutTheChosenNumberIsRefused() {
        ClientFragmentActivity screen = forwarding(ALICE, R.id.businessForwardingSettings);
        chooseProfile(screen, R.id.radioForwardToOtherNumber, "4");
        screen.onBackPressed();
        waitFor(() -> shows(screen, R.string.forwarding_number_not_set));
        assertTrue(current(screen) instanceof ForwardingSettingsFragment);

        // a Swedish number is outside the company's forwarding whitelist (+47)
        waitFor(() -> shown(screen, R.id.otherNumber));
        tap(screen, R.id.otherNumber);
        enterNumber(screen, "set_number_dialog", null, "+46812345678");
        waitFor(() -> shows(screen, R.string.error_update_forwarding_number_outside_company_whitelist));
        // The rejection leaves UCCFNumber unset, so the next back press is refused again.
        assertNull(nameValue(ALICE, "UCCFNumber"));
        screen.onBackPressed();
        assertTrue(current(screen) instanceof ForwardingSettingsFragment);

        tap(screen, R.id.otherNumber);
        // A +47 number is accepted and stored, after which back returns to
        // ForwardingSettingsListFragment.
        enterNumber(screen, "set_number_dialog", null, "+4722334455");
        serverHas(ALICE, "UCCFNumber", "+4722334455");
        screen.onBackPressed();
        waitFor(() -> current(screen) instanceof ForwardingSettingsListFragment);
    }

    // ------------------------------------------------------------------ caller ID

    @Test
    public void callerIdChoicesAreStoredAndShownAgain() {
        ClientFragmentActivity screen = open(settingsTab(ALICE), R.id.displayNumberSettings);
        // ALICE starts on My number, and the private-number radio is shown because she has a
        // private number.
        waitFor(() -> checked(screen, R.id.radioMyNumber) && shown(screen, R.id.radioPrivateNumber));

        // Main number stores profile 3 and reveals the main-number row, and picking a service
        // number there stores DisplayNumber.
        tap(screen, R.id.radioMainNumber);
        serverHas(ALICE, "DisplayNumberProfile", "3");
        waitFor(() -> shown(screen, R.id.mainNumber));
        tap(screen, R.id.mainNumber);
        pick(screen, "serviceNumberListDialog", "+4722000200");
        serverHas(ALICE, "DisplayNumber", "+4722000200");

        // One tap writes three values: the work-hours profile 1, DisplayNumberProfile 2, and
        // BusinessDisplayNumber set to ALICE's own number.
        tap(screen, R.id.radioBusinessNumberWorkHours);
        serverHas(ALICE, "WorkHourDisplayNumberProfile", "1");
        serverHas(ALICE, "DisplayNumberProfile", "2");
        serverHas(ALICE, "BusinessDisplayNumber", ALICE);

        tap(screen, R.id.radioPrivateNumber);
        serverHas(ALICE, "DisplayNumberProfile", "5");
        // The stored private number is ALICE's seeded private number; nothing was typed.
        serverHas(ALICE, "PrivateDisplayNumber", "+4790000011");

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // The cache is cleared and the screen is launched fresh with the row id under app_setting,
        // so the checked private radio can only come from the server's answer.
        DisplayNumbers.clearDisplayNumbers();
        ClientFragmentActivity again = launch(ClientFragmentActivity.class,
                new Intent(screen, ClientFragmentActivity.class).putExtra("app_setting", R.id.displayNumberSettings));
        waitFor(() -> checked(again, R.id.radioPrivateNumber));
    }

    @Test
    public void leavingCallerIdWithMainNumberThatIsNoServiceNumberIsRefused() {
        // Seeds profile 3 with ALICE's own number as DisplayNumber, a main number that is not a
        // service number.
        call(ALICE, "POST", "/namevalues/enduser/DisplayNumberProfile/3");
        call(ALICE, "POST", "/namevalues/enduser/DisplayNumber/+4791000001");
        ClientFragmentActivity screen = open(settingsTab(ALICE), R.id.displayNumberSettings);
        // Also waits until the service numbers are known, so the check made on back compares
        // against a loaded list.
        waitFor(() -> checked(screen, R.id.radioMainNumber) && ServiceNumbers.isServiceNumber("+4722000000"));
        screen.onBackPressed();
        waitFor(() -> shows(screen, R.string.display_number_not_set));
        assertFalse(screen.isFinishing());

        tap(screen, R.id.mainNumber);
        pick(screen, "serviceNumberListDialog", "+4722000000");
        serverHas(ALICE, "DisplayNumber", "+4722000000");
        // Back is pressed only after the app's cached display number has become a service number,
        // so the check judges the picked value.
        waitFor(() -> ServiceNumbers.isServiceNumber(DisplayNumbers.getEUNVDisplayNumber()));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    // ------------------------------------------------------------------ working hours

    static JsonObject workingDay(String login, int index) {
        // Entries run in weekday order from index 0, and each value reads day,hour,minute,length:
        // 1,8,0,480 is Monday from 08:00 for 480 minutes, ending at 16:00.
        return server(login, "/namevalues/enduserlist/WorkingHours").getAsJsonArray("entries").get(index).getAsJsonObject();
    }

    /** Opens the time picker of a day screen field, turns it to h:m and presses OK. */
    static void pickTime(ClientFragmentActivity screen, int field, int hour, int minute) {
        tap(screen, field);
        Fragment day = current(screen);
        // The time picker lives in the day fragment's child fragment manager, and its dialog
        // exists only once the fragment has created it, so both are waited for.
        waitFor(() -> day.getChildFragmentManager().findFragmentByTag("timePicker") != null
                && ((TimePickerFragment) day.getChildFragmentManager().findFragmentByTag("timePicker")).getDialog() != null);
        TimePickerDialog dialog = (TimePickerDialog) ((TimePickerFragment) day.getChildFragmentManager().findFragmentByTag("timePicker")).getDialog();
        // updateTime sets the time directly, and the positive button then hands it to the screen.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    @Test
    public void workingHoursOfADayAreChangedAndADayIsTakenOff() {
        // The seeded Monday runs from 08:00 to 16:00; Saturday is off and shows its off label
        // instead of times.
        ClientFragmentActivity screen = open(settingsTab(ALICE), R.id.workingHours);
        waitFor(() -> text(screen, R.id.mondayStart).equals("08:00") && text(screen, R.id.mondayEnd).equals("16:00"));
        assertTrue(shown(screen, R.id.saturdayOff) && !shown(screen, R.id.saturdayTimes));

        tapAndAwait(screen, R.id.mondayStart, 556); // the day screen has loaded the week again
        assertEquals("08:00", text(screen, R.id.dayStart));
        pickTime(screen, R.id.dayStart, 9, 0);
        // Moving the start to 09:00 keeps the 16:00 end, so the length drops from 480 to 420
        // minutes (09:00 plus 420 minutes is 16:00).
        waitFor(() -> "1,9,0,420".equals(workingDay(ALICE, 0).get("value").getAsString()));
        screen.onBackPressed();
        waitFor(() -> text(screen, R.id.mondayStart).equals("09:00") && text(screen, R.id.mondayEnd).equals("16:00"));

        tapAndAwait(screen, R.id.fridayStart, 556);
        tap(screen, R.id.chkDayOff);
        // Day off stores zero hour, minute and length for day 5, which is Friday at index 4.
        waitFor(() -> "5,0,0,0".equals(workingDay(ALICE, 4).get("value").getAsString()));
        screen.onBackPressed();
        waitFor(() -> shown(screen, R.id.fridayOff) && !shown(screen, R.id.fridayTimes));
    }

    @Test
    public void aDayOffThatComesBackAsAWorkingDayKeepsItsNewTimes() {
        ClientFragmentActivity screen = open(settingsTab(ALICE), R.id.workingHours);
        waitFor(() -> text(screen, R.id.mondayStart).equals("08:00"));
        tapAndAwait(screen, R.id.mondayStart, 556);
        tap(screen, R.id.chkDayOff);
        waitFor(() -> "1,0,0,0".equals(workingDay(ALICE, 0).get("value").getAsString()));

        // the week arrives with Monday from 09:00 to 17:00; unchecking the box saves the day again
        int answered = Collections.frequency(results.codes, 556);
        // A week holding only Monday from 09:00 for 480 minutes (ending at 17:00) is handed to the
        // screen as if fetched, by running a WorkingHours task directly with 555.
        List<ListEntry> week = new ArrayList<>(Collections.singletonList(new ListEntry(true, 0, "WorkingHours", "1,9,0,480")));
        new WorkingHours(week, screen).execute(555);
        // Waits for at least two more 556 answers rather than one, so the save that follows the
        // arrived week has also been answered before the checks.
        waitFor(() -> Collections.frequency(results.codes, 556) > answered + 1);
        assertEquals("09:00", text(screen, R.id.dayStart));
        assertEquals("17:00", text(screen, R.id.dayEnd));
        // The server now holds the new times in place of the day off stored above.
        assertEquals("1,9,0,480", workingDay(ALICE, 0).get("value").getAsString());
    }

    @Test
    public void workingDayTimesAreChecked() {
        ClientFragmentActivity screen = open(settingsTab(ALICE), R.id.workingHours);
        waitFor(() -> text(screen, R.id.mondayStart).equals("08:00"));
        tapAndAwait(screen, R.id.mondayEnd, 556);
        assertEquals("16:00", text(screen, R.id.dayEnd));

        // 07:30 is before the 08:00 start, so the screen shows an error and the stored value stays
        // unchanged.
        pickTime(screen, R.id.dayEnd, 7, 30); // before the start
        waitFor(() -> shows(screen, R.string.error_start_time_after_end_time));
        assertEquals("1,8,0,480", workingDay(ALICE, 0).get("value").getAsString());
        // 17:00 is after the 16:00 end, and the stored value again stays unchanged.
        pickTime(screen, R.id.dayStart, 17, 0); // after the end
        assertEquals("1,8,0,480", workingDay(ALICE, 0).get("value").getAsString());

        pickTime(screen, R.id.dayEnd, 0, 0); // midnight ends the day
        // An end of 00:00 counts as 24:00: 08:00 plus 960 minutes. This stored value has a
        // two-digit hour and minute, unlike 1,8,0,480, and the exact string is compared.
        waitFor(() -> "1,08,00,960".equals(workingDay(ALICE, 0).get("value").getAsString()));
        waitFor(() -> text(screen, R.id.dayEnd).equals("24:00"));
    }

    // ------------------------------------------------------------------ advanced settings

    ClientFragmentActivity advanced(String login, int row) {
        ClientFragmentActivity screen = open(settingsTab(login), R.id.advancedSettings);
        tap(screen, row);
        return screen;
    }

    @Test
    public void numberLookupAsksForTheOverlayPermissionAndKeepsItsPrefs() {
        ClientFragmentActivity screen = advanced(ALICE, R.id.numberLookupSettings);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        waitFor(() -> shown(screen, R.id.chkShowNumberLookUp));
        // Top is the display position selected at the start.
        assertTrue(checked(screen, R.id.top));

        tap(screen, R.id.chkShowNumberLookUp);
        // Checking the lookup box starts the overlay-permission screen for a result; the box stays
        // unchecked, and the preference false, until that result arrives.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertFalse(checked(screen, R.id.chkShowNumberLookUp) || prefs.getBoolean("show_number_lookup", false));
        // Overlays are allowed before the result is delivered, so the screen finds the permission
        // granted when it handles the result.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, null);
        waitFor(() -> checked(screen, R.id.chkShowNumberLookUp) && prefs.getBoolean("show_number_lookup", false));

        tap(screen, R.id.middle);
        // The middle radio stores "Middle" under display_position straight away.
        assertEquals("Middle", prefs.getString("display_position", null));
        tap(screen, R.id.chkBatteryOptimizationDeactivated);
        // The battery row starts the system settings screen with a plain start rather than for a
        // result.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        tap(screen, R.id.chkShowNumberLookUp);
        // The default of true means this passes only if false was actually stored.
        assertFalse(prefs.getBoolean("show_number_lookup", true));
    }

    static ListView list(ClientFragmentActivity screen) {
        return ((ListFragment) current(screen)).getListView();
    }

    static JsonArray blackList() {
        return server(ALICE, "/namevalues/enduserlist/BlackListIncoming").getAsJsonArray("entries");
    }

    @Test
    public void blockListEntriesAreAddedEditedDeletedAndCallerIdHidden() {
        ClientFragmentActivity screen = advanced(ALICE, R.id.blackList);
        // ALICE starts with one blocked entry, and the caller-ID switch is shown on this list;
        // allowListTakesAnEntry checks that it is absent there.
        waitFor(() -> list(screen).getCount() == 1 && shown(screen, R.id.clirStatus));
        assertEquals(screen.getString(R.string.black_list),
                ((TextView) current(screen).getView().findViewById(R.id.configTitle)).getText().toString());

        tap(screen, R.id.btnAdd);
        enterNumber(screen, "set_white_list_entry_dialog", "Spam Co", "41234567");
        // The new entry becomes index 0 on the server, and the typed number gains the +47 prefix.
        waitFor(() -> blackList().size() == 2);
        assertEquals("Spam Co", blackList().get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("+4741234567", blackList().get(0).getAsJsonObject().get("value").getAsString());

        ListView list = list(screen);
        waitFor(() -> list.getCount() == 2);
        // Tapping a row opens the same entry dialog for that entry, and OK replaces it, so the
        // count stays at 2.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        enterNumber(screen, "set_white_list_entry_dialog", "Spam AS", "41234568");
        waitFor(() -> blackList().size() == 2 && "+4741234568".equals(blackList().get(0).getAsJsonObject().get("value").getAsString()));

        // Index 1 is the seeded entry; a row view built fresh by the adapter carries its delete
        // button.
        list(screen).getAdapter().getView(1, null, list(screen)).findViewById(R.id.delete).performClick();
        waitFor(() -> blackList().size() == 1);
        waitFor(() -> list(screen).getCount() == 1);

        tap(screen, R.id.clirStatus);
        serverHas(ALICE, "BlockCLIR", "1");

        screen.onBackPressed();
        tap(screen, R.id.blackList);
        // Reopening shows the server's state: the switch is on and only the edited entry is left.
        waitFor(() -> checked(screen, R.id.clirStatus) && list(screen).getCount() == 1);
        TextView row = list(screen).getAdapter().getView(0, null, list(screen)).findViewById(R.id.item);
        assertTrue(row.getText().toString().startsWith("Spam AS"));
    }

    @Test
    public void allowListTakesAnEntry() {
        ClientFragmentActivity screen = advanced(ALICE, R.id.whiteList);
        // The allow list has no caller-ID switch and starts empty.
        waitFor(() -> shown(screen, R.id.btnAdd) && !shown(screen, R.id.clirStatus));
        tap(screen, R.id.btnAdd);
        enterNumber(screen, "set_white_list_entry_dialog", "Mum", "+4799988877");
        waitFor(() -> server(ALICE, "/namevalues/enduserlist/WhiteListIncoming").getAsJsonArray("entries").size() == 1);
        waitFor(() -> list(screen).getCount() == 1);
    }

    /**
     * Looks up a terminal by idx and fails the test if the server lists none with that idx.
     */
    static boolean terminalEnabled(int idx) {
        for (JsonElement terminal : server(ALICE, "/directory/terminals").getAsJsonArray("endUserNumbers"))
            if (terminal.getAsJsonObject().get("idx").getAsInt() == idx)
                return terminal.getAsJsonObject().get("enabled").getAsBoolean();
        throw new AssertionError("no terminal " + idx);
    }

    @Test
    public void terminalsAreSwitchedOffExceptTheFirst() {
        ClientFragmentActivity screen = advanced(ALICE, R.id.terminalSettings);
        waitFor(() -> list(screen).getCount() == 2);
        for (int i = 0; i < 2; i++) {
            View row = list(screen).getAdapter().getView(i, null, list(screen));
            SwitchCompat active = row.findViewById(R.id.chkActive);
            // The row showing ALICE's main number in grouped digits has a disabled switch; the
            // other rows have enabled switches, and all start checked.
            boolean first = ((TextView) row.findViewById(R.id.endUserTerminal)).getText().toString().contains("91 00 00 01");
            assertEquals(!first, active.isEnabled());
            assertTrue(active.isChecked());
            // Only the enabled switch is clicked, so the server should turn idx 1 off and keep idx
            // 0 on.
            if (!first)
                active.performClick();
        }
        waitFor(() -> !terminalEnabled(1));
        assertTrue(terminalEnabled(0));
    }

    static JsonObject syncMember() {
        // ALICE's first sync member, the one the overview mentions.
        return server(ALICE, "/synchronization/syncmember").getAsJsonArray("members").get(0).getAsJsonObject();
    }

    @Test
    public void outlookSyncIsSwitchedOffAndOn() {
        ClientFragmentActivity screen = open(settingsTab(ALICE), R.id.advancedSettings);
        // the sync members fetched after the log-in have come (567), so the screen shows them without a fetch
        waitFor(() -> results.codes.contains(567) && shown(screen, R.id.outlook_synchronization));
        tap(screen, R.id.outlook_synchronization);
        waitFor(() -> shown(screen, R.id.outlookSyncStatus) && checked(screen, R.id.outlookSyncStatus));
        tap(screen, R.id.outlookSyncStatus);
        // Switching off adds a deactivatedAbsence field to the member, and switching on removes it
        // again.
        waitFor(() -> syncMember().has("deactivatedAbsence"));

        screen.onBackPressed();
        tap(screen, R.id.outlook_synchronization);
        waitFor(() -> shown(screen, R.id.outlookSyncStatus) && !checked(screen, R.id.outlookSyncStatus));
        tap(screen, R.id.outlookSyncStatus);
        waitFor(() -> !syncMember().has("deactivatedAbsence"));
    }

    // ------------------------------------------------------------------ rows by product and number

    @Test
    public void rowsFollowProductsPhonesAndMobileMainNumber() {
        // With this user's products and mobile main number, only working hours and caller ID show
        // among these rows.
        ClientTabActivity dave = settingsTab("+4791000004"); // mobile main number
        waitFor(() -> settingsRow(dave, R.id.workingHours).isShown());
        assertTrue(settingsRow(dave, R.id.displayNumberSettings).isShown());
        assertFalse(settingsRow(dave, R.id.forwardingSettings).isShown() || settingsRow(dave, R.id.absenceSettings).isShown()
                || settingsRow(dave, R.id.advancedSettings).isShown());

        // Logging out from the menu leads to a login screen, which is reused below for BOB's
        // log-in.
        assertTrue(shadowOf(dave).clickMenuItem(R.id.action_logout));
        LoginActivity loginActivity = next(dave, LoginActivity.class);
        // dave's requests still queued (their session is gone: they log in again as dave) end before
        // bob logs in, as they do while a user types
        drainRequests();
        ClientTabActivity bob = settingsTab(loginActivity, BOB);
        waitFor(() -> settingsRow(bob, R.id.forwardingSettings).isShown() && settingsRow(bob, R.id.advancedSettings).isShown());
        ClientFragmentActivity advanced = open(bob, R.id.advancedSettings);
        waitFor(() -> shown(advanced, R.id.blackList));
        // With BOB's single product and phone, the advanced screen shows the block list but not
        // number lookup, terminals or synchronization.
        assertFalse(shown(advanced, R.id.numberLookupSettings) || shown(advanced, R.id.terminalSettings)
                || shown(advanced, R.id.outlook_synchronization));
    }
}
