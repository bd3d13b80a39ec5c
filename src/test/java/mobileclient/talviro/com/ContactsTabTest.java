/*
 * Robolectric tests that sign in through tabScreen from the parent test class, open the Contacts
 * tab and drive its list, search field, source radio buttons and contact card. Each check compares
 * the rows seen on screen with the stub server's seed, or asks that server what a tap caused. The
 * static helpers reduce each adapter row to a readable string, open a card by tapping its row and
 * choose a number in the service number picker. DialerTest and LogsTabTest reuse these helpers and
 * this cache reset. The reset runs before every test, so no test sees lists or call flags left by
 * another.
 */
package mobileclient.talviro.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobileclient.talviro.com.activity.ClientTabActivity;
import mobileclient.talviro.com.fragment.ContactsFragment;
import mobileclient.talviro.com.fragment.ContactsListFragment;
import mobileclient.talviro.com.listener.CallStateListener;
import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.request.AbsenceEntries;
import mobileclient.talviro.com.request.Contacts;
import mobileclient.talviro.com.request.EndUserNumbers;
import mobileclient.talviro.com.request.Logs;
import mobileclient.talviro.com.request.ServiceNumbers;
import mobileclient.talviro.com.request.Whitepages;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

/**
 * The Contacts tab of the newer client and the contact card. Users from
 * stubs/msgserver/seed.json: alice (3100 white pages) sees bob (in a meeting), carol, dave and the
 * three service numbers.
 */
public class ContactsTabTest extends NewClientTest {

    /**
     * Logins of the two seeded users. askServer also takes them as the user a request is made as,
     * so Bob's view of a call can be checked.
     */
    static final String ALICE = "+4791000001", BOB = "+4791000002";

    /**
     * Runs before each test. Clearing the lists and zeroing the stamps leaves nothing from an
     * earlier test in the static request caches.
     */
    @Before
    public void forgetCaches() {
        // The request classes keep their data and refresh stamps in statics, which outlive a test.
        Contacts.clearContacts();
        Logs.clearLogs();
        Whitepages.clearResults();
        ServiceNumbers.LAST_UPDATED = 0;
        AbsenceEntries.LAST_UPDATED = 0;
        EndUserNumbers.END_USER_ACCESS_LIST_LAST_UPDATED = 0;
        // The call-state flags are statics as well, so they are put back to false here.
        CallStateListener.IN_TRANSFERABLE_CALL = false;
        CallStateListener.IN_CONSULTATION_CALL = false;
    }

    /**
     * Maps a seeded login to its password; any login other than ALICE gets Bob's, so a third user
     * would need its own branch.
     */
    static String password(String login) {
        return login.equals(ALICE) ? "alice123" : "bob123";
    }

    /**
     * Selects every tab whose label equals the title, so the last match wins and no match leaves
     * the current tab. It then fetches the fragment of the given type through the parent class's
     * tab helper.
     */
    static <T extends Fragment> T showTab(ClientTabActivity tabs, String title, Class<T> type) {
        TabLayout tabLayout = tabs.findViewById(R.id.sliding_tabs);
        for (int i = 0; i < tabLayout.getTabCount(); i++)
            if (title.equals(String.valueOf(tabLayout.getTabAt(i).getText())))
                tabLayout.getTabAt(i).select();
        return tab(tabs, type);
    }

    /**
     * Returns null until the child list fragment exists and has a view. rows treats null as an
     * empty list, so polling before loading finishes does not throw.
     */
    static ListView contactList(ContactsFragment contacts) {
        Fragment list = contacts.getChildFragmentManager().findFragmentById(R.id.contactsList);
        return list == null || list.getView() == null ? null : ((ContactsListFragment) list).getListView();
    }

    /** Each row as the user reads it: "# header", or name, number and the shown icons. */
    static List<String> rows(ListView listView) {
        List<String> rows = new ArrayList<>();
        // A null list or adapter gives an empty list, and the loop never runs.
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built fresh with no view to recycle, so what is read is exactly what the
            // adapter produces for that position.
            View row = adapter.getView(i, null, listView);
            // Only header rows contain a headerName view; they become "# title" and skip the
            // contact fields.
            if (row.findViewById(R.id.headerName) != null) {
                rows.add("# " + text(row, R.id.headerName));
                continue;
            }
            // The number is added only when its view is visible; a phone contact reads "Mum 41 23
            // 45 67".
            String number = row.findViewById(R.id.contactNumber).getVisibility() == View.VISIBLE ? " " + text(row, R.id.contactNumber) : "";
            // Icons are added as tags in a fixed order, status before absence, so Bob in a meeting
            // reads "Bob Berg 91 00 00 02 [status] [absence]".
            rows.add(text(row, R.id.contactName) + number
                    + (row.findViewById(R.id.status).getVisibility() == View.VISIBLE ? " [status]" : "")
                    + (row.findViewById(R.id.absence).getVisibility() == View.VISIBLE ? " [absence]" : ""));
        }
        return rows;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Waits for one expected row to appear, then takes a fresh snapshot of all rows for the caller
     * to compare in full.
     */
    static List<String> waitForRows(ContactsFragment contacts, String row) {
        waitFor(() -> rows(contactList(contacts)).contains(row));
        return rows(contactList(contacts));
    }

    /**
     * Only sets the search text; the tests rely on the fragment reacting to that change, then poll
     * the rows.
     */
    static void search(ContactsFragment contacts, String keyword) {
        ((TextView) contacts.getView().findViewById(R.id.contactSearch)).setText(keyword);
    }

    /** Taps the row whose text starts with the given name; returns the card it opens. */
    static DialogFragment openCard(ContactsFragment contacts, String name) {
        ListView listView = contactList(contacts);
        List<String> rows = rows(listView);
        // Clicks every row whose text starts with the name. Header rows begin with "# ", so a name
        // never matches them.
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).startsWith(name))
                listView.performItemClick(listView.getAdapter().getView(i, null, listView), i, i);
        // The card is a dialog with tag contact_dialog in the Contacts fragment's child manager.
        return shownDialog(contacts.getChildFragmentManager(), "contact_dialog");
    }

    /**
     * Waits until the tagged fragment exists and has a view, so callers can look up its widgets at
     * once.
     */
    static DialogFragment shownDialog(FragmentManager fragmentManager, String tag) {
        waitFor(() -> fragmentManager.findFragmentByTag(tag) != null && fragmentManager.findFragmentByTag(tag).getView() != null);
        return (DialogFragment) fragmentManager.findFragmentByTag(tag);
    }

    /** In the number picker the card or dialer opened, taps the given number. */
    static void pickNumber(FragmentManager fragmentManager, String number) {
        // The card and the dialer both show their picker with tag serviceNumberListDialog, each in
        // its own fragment manager.
        DialogFragment picker = shownDialog(fragmentManager, "serviceNumberListDialog");
        ListView listView = picker.getView().findViewById(R.id.list);
        // Retries until the list holds the number. performItemClick returns true only if a click
        // listener ran, so a click that nothing handled keeps the wait going.
        waitFor(() -> {
            for (int i = 0; i < listView.getAdapter().getCount(); i++)
                if (number.equals(((ServiceNumber) listView.getAdapter().getItem(i)).getNumber()))
                    return listView.performItemClick(null, i, i);
            return false;
        });
    }

    @Test
    public void contactsTabListsFiltersAndSearchesPhoneAndWhitePages() {
        // Grants the contacts permission and serves one fake row from the phone's contacts
        // provider; "+47 412 34 567" should then show as "41 23 45 67".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        RoboCursor phoneContacts = new RoboCursor();
        phoneContacts.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER));
        phoneContacts.setResults(new Object[][]{{"7", "Mum", "+47 412 34 567"}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneContacts);

        ClientTabActivity tabs = tabScreen(ALICE, "alice123");
        ContactsFragment contacts = showTab(tabs, "Contacts", ContactsFragment.class);
        // The default list has colleagues under one header and service numbers under another. Only
        // colleagues get a status icon, and only Bob gets the absence icon.
        assertEquals(Arrays.asList("# " + tabs.getString(R.string.contact_list_end_user_section_title),
                "Alice Andersen 91 00 00 01 [status]", "Bob Berg 91 00 00 02 [status] [absence]",
                "Carol Carlsen 91 00 00 03 [status]", "Dave Dahl 91 00 00 04 [status]",
                "# " + tabs.getString(R.string.contact_list_service_number_section_title),
                "Main number 22 00 00 00", "Sales 22 00 01 00", "Support 22 00 02 00"),
                waitForRows(contacts, "Bob Berg 91 00 00 02 [status] [absence]"));

        // "berg" matches "Bob Berg" regardless of case. The service number header drops out
        // because no service number matches.
        search(contacts, "berg");
        assertEquals(Arrays.asList("# " + tabs.getString(R.string.contact_list_end_user_section_title),
                "Bob Berg 91 00 00 02 [status] [absence]"), waitForRows(contacts, "Bob Berg 91 00 00 02 [status] [absence]"));
        // No match leaves the list empty and shows the no_contacts message.
        search(contacts, "nobody");
        waitFor(() -> rows(contactList(contacts)).isEmpty() && shows(tabs, R.string.no_contacts));

        // The search is cleared before switching to phone contacts, so only Mum's row is expected
        // there.
        search(contacts, "");
        contacts.getView().findViewById(R.id.radioMobilSearch).performClick();
        assertEquals(Arrays.asList("Mum 41 23 45 67"), waitForRows(contacts, "Mum 41 23 45 67"));

        // White pages results come from the stub server for the typed query; one name can come
        // back with two numbers.
        contacts.getView().findViewById(R.id.radioWhitePagesSearch).performClick();
        search(contacts, "ola nordmann");
        assertEquals(Arrays.asList("Ola Nordmann 41 23 45 67", "Ola Nordmann 22 33 44 55"),
                waitForRows(contacts, "Ola Nordmann 22 33 44 55"));
        search(contacts, "ola nobody");
        waitFor(() -> rows(contactList(contacts)).isEmpty() && shows(tabs, R.string.no_white_pages_result));
    }

    @Test
    public void contactCardShowsTheColleagueAndCallsTextsAndClicksToCall() throws Exception {
        // CALL_PHONE lets the card's call button start an ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ClientTabActivity tabs = tabScreen(ALICE, "alice123");
        ContactsFragment contacts = showTab(tabs, "Contacts", ContactsFragment.class);
        waitForRows(contacts, "Bob Berg 91 00 00 02 [status] [absence]");

        DialogFragment card = openCard(contacts, "Bob Berg");
        View view = card.getView();
        // The card fills in after it opens, so the status icon is waited for before any field is
        // read.
        waitFor(() -> view.findViewById(R.id.status).isShown());
        assertEquals("Bob Berg", text(view, R.id.contactName));
        assertEquals("91 00 00 02", text(view, R.id.contactNumber));
        assertTrue(text(view, R.id.absenceInfo).startsWith("Meeting("));
        assertTrue(view.findViewById(R.id.absence).isShown());
        // forgetCaches left the call flags false, and with them so the transfer button is expected
        // to stay hidden.
        assertTrue(!view.findViewById(R.id.btnTransfer).isShown());

        // The card shows the national form, but the SMS intent carries the full +47 number.
        view.findViewById(R.id.btnPhoneSMS).performClick();
        Intent sms = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+4791000002", sms.getDataString());

        // Click-to-call asks for a calling number first. Choosing Sales should make the server
        // ring Bob with Sales as the caller, and should close the card.
        view.findViewById(R.id.btnClickToCall).performClick();
        pickNumber(contacts.getChildFragmentManager(), "+4722000100");
        waitFor(() -> shows(tabs, R.string.call_set_up) && card.getDialog() == null);
        JsonObject bobsCall = askServer(BOB, "bob123", "GET", "/calls/activecalls").getAsJsonArray("calls").get(0).getAsJsonObject();
        assertEquals("+4722000100", bobsCall.get("callingNumber").getAsString());

        // The card was dismissed, so it is opened again before the plain call button is tried.
        View reopened = openCard(contacts, "Bob Berg").getView();
        reopened.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+4791000002", call.getDataString());
    }

    @Test
    public void ownCardSendsANewPhotoToTheServer() throws Exception {
        // Registers a fake camera activity for ACTION_IMAGE_CAPTURE so the capture intent resolves
        // in Robolectric's package manager.
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera.app";
        cameraApp.activityInfo.name = "camera.app.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(camera, cameraApp);
        ClientTabActivity tabs = tabScreen(ALICE, "alice123");
        ContactsFragment contacts = showTab(tabs, "Contacts", ContactsFragment.class);
        waitForRows(contacts, "Alice Andersen 91 00 00 01 [status]");
        // Before the tap, the server holds no image for this contact id and answers 404.
        assertEquals(404, askServer(ALICE, "alice123", "GET", "/directory/contactimage?contactId=1").get("code").getAsInt());

        openCard(contacts, "Alice Andersen").getView().findViewById(R.id.contactImage).performClick();
        Intent request = shadowOf(tabs).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        // The camera result is faked as a small bitmap under the "data" extra, where
        // ACTION_IMAGE_CAPTURE returns a thumbnail.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(tabs).receiveResult(request, Activity.RESULT_OK, photo);
        // Polls until the upload lands and the same request answers 200. The checked exception
        // from askServer is wrapped because the condition cannot throw it.
        waitFor(() -> {
            try {
                return askServer(ALICE, "alice123", "GET", "/directory/contactimage?contactId=1").get("code").getAsInt() == 200;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
