/*
 * Tests the Logs tab as Alice: her own calls, the service number calls grouped under a header per
 * number, search, and opening a caller's card. Each row is reduced to "name | outcome" with its
 * date stamp removed, so comparisons hold no matter when the seeded calls took place. The last
 * test builds log entries by hand and passes them through LogsAdapter.updateLogInfo to pin the
 * cause and duration texts.
 */
package mobileclient.talviro.com;

import static mobileclient.talviro.com.ContactsTabTest.ALICE;
import static mobileclient.talviro.com.ContactsTabTest.shownDialog;
import static mobileclient.talviro.com.ContactsTabTest.showTab;
import static mobileclient.talviro.com.ContactsTabTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mobileclient.talviro.com.activity.ClientTabActivity;
import mobileclient.talviro.com.adapter.LogsAdapter;
import mobileclient.talviro.com.fragment.LogsFragment;
import mobileclient.talviro.com.fragment.LogsListFragment;
import mobileclient.talviro.com.model.calllog.CallLogEntry;
import mobileclient.talviro.com.model.calllog.EndUserCallLogEntry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Logs tab of the newer client and the cause and duration texts of its rows. */
public class LogsTabTest extends NewClientTest {

    @Before
    public void forgetCaches() {
        // Same reset as the Contacts tests, so cached logs from another test never show up.
        new ContactsTabTest().forgetCaches();
    }

    private static ListView logList(LogsFragment logs) {
        Fragment list = logs.getChildFragmentManager().findFragmentById(R.id.logsList);
        // Null until the child list fragment exists and has a view; rows then returns an empty
        // list.
        return list == null || list.getView() == null ? null : ((LogsListFragment) list).getListView();
    }

    /** Each row as "name | cause - duration", without the date; headers as "# name". */
    private static List<String> rows(LogsFragment logs) {
        List<String> rows = new ArrayList<>();
        ListView listView = logList(logs);
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            rows.add(row.findViewById(R.id.headerName) != null ? "# " + text(row, R.id.headerName)
                    : text(row, R.id.contactName) + " | " + withoutDate(text(row, R.id.callInfo)));
        }
        return rows;
    }

    private static String withoutDate(String callInfo) {
        // Removes the first line break followed by a dd-dd-yyyy hh:mm stamp. An outcome line
        // followed by its stamp keeps only the outcome.
        return callInfo.replaceFirst("\n\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d", "");
    }

    /**
     * Waits for the whole list to match in order, not just one row. With no arguments it waits for
     * an empty list.
     */
    private static List<String> waitForRows(LogsFragment logs, String... expected) {
        waitFor(() -> rows(logs).equals(Arrays.asList(expected)));
        return rows(logs);
    }

    private static void search(LogsFragment logs, String keyword) {
        ((TextView) logs.getView().findViewById(R.id.logSearch)).setText(keyword);
    }

    @Test
    public void logsTabListsOwnAndServiceNumberCallsAndOpensTheCard() {
        ClientTabActivity tabs = tabScreen(ALICE, "alice123");
        LogsFragment logs = showTab(tabs, "Logs", LogsFragment.class);
        // In Alice's own list, unnamed numbers show in display form, and a missed call has no
        // duration.
        waitForRows(logs, "99 98 88 77 | Answered - 2m 15s", "Bob Berg | Answered - 1m 2s", "41 23 45 67 | No reply");

        logs.getView().findViewById(R.id.radioServiceNumberSearch).performClick();
        // Switching to service numbers groups the calls under a "# name" header per service
        // number. A call answered by a colleague names who answered it.
        waitForRows(logs, "# Sales", "Kari Hansen | Answered by Alice Andersen - 10m 0s", "41 23 45 67 | Abandoned - 0m 0s",
                "# Support", "41 23 45 67 | Answered by Bob Berg - 5m 0s");

        logs.getView().findViewById(R.id.radioEndUserSearch).performClick();
        search(logs, "berg");
        waitForRows(logs, "Bob Berg | Answered - 1m 2s");
        ListView listView = logList(logs);
        // Tapping a log row opens the same contact_dialog card used by the Contacts tab.
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        View card = shownDialog(logs.getChildFragmentManager(), "contact_dialog").getView();
        assertEquals("Bob Berg", text(card, R.id.contactName));
        assertEquals("91 00 00 02", text(card, R.id.contactNumber));
    }

    @Test
    public void logSearchMatchesNumbersAndNamesInBothLists() {
        ClientTabActivity tabs = tabScreen(ALICE, "alice123");
        LogsFragment logs = showTab(tabs, "Logs", LogsFragment.class);
        // The search matches digits of the number and names regardless of case, so "4123" and
        // "BOB" each keep one row.
        search(logs, "4123");
        waitForRows(logs, "41 23 45 67 | No reply");
        search(logs, "BOB");
        waitForRows(logs, "Bob Berg | Answered - 1m 2s");

        // The search "BOB" is still in place after the switch, and no service call matches it, so
        // the list is expected empty.
        logs.getView().findViewById(R.id.radioServiceNumberSearch).performClick();
        waitForRows(logs);
        search(logs, "kari");
        waitForRows(logs, "# Sales", "Kari Hansen | Answered by Alice Andersen - 10m 0s");
        // "+4741" matches the stored +47 form of the caller's number, not only the digits as
        // displayed.
        search(logs, "+4741");
        waitForRows(logs, "# Sales", "41 23 45 67 | Abandoned - 0m 0s", "# Support", "41 23 45 67 | Answered by Bob Berg - 5m 0s");
    }

    /**
     * Formats one of the user's own calls, whose duration is in seconds, through a fresh adapter
     * with no rows, then strips the date.
     */
    private static String ownCall(int cause, Short cid, int seconds) {
        EndUserCallLogEntry entry = new EndUserCallLogEntry();
        entry.setCause(cause);
        entry.setCid(cid);
        entry.setDuration(seconds);
        entry.setCallStart(new Date());
        TextView info = new TextView(RuntimeEnvironment.getApplication());
        new LogsAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>()).updateLogInfo(info, new ImageView(info.getContext()), entry);
        return withoutDate(info.getText().toString());
    }

    /**
     * For a service number call, the duration is end minus start. With the start at epoch zero,
     * the millisecond argument is the duration; cidName supplies the "Sales" in the texts.
     */
    private static String serviceCall(int cause, String login, long milliseconds) {
        CallLogEntry entry = new CallLogEntry();
        entry.setCause(cause);
        entry.setLogin(login);
        entry.setCidName("Sales");
        entry.setStart(new Date(0));
        entry.setEnd(new Date(milliseconds));
        TextView info = new TextView(RuntimeEnvironment.getApplication());
        new LogsAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>()).updateLogInfo(info, new ImageView(info.getContext()), entry);
        return withoutDate(info.getText().toString());
    }

    @Test
    public void causeAndDurationTexts() {
        // 3725 s is 62 min 5 s; minutes are not rolled into hours.
        assertEquals("Answered - 62m 5s", ownCall(100, null, 3725));
        assertEquals("Transferred after consultation - 0m 59s", ownCall(108, null, 59));
        // A busy call has no duration, though twelve seconds were given.
        assertEquals("Busy", ownCall(9, null, 12));
        // A cid turns even an answered cause into a forwarding text with no duration: 77 reads as
        // a colleague and 100 as voicemail.
        assertEquals("Forwarded to colleague", ownCall(100, (short) 77, 30));
        assertEquals("Forwarded to voicemail", ownCall(10, (short) 100, 0));
        assertEquals("Unknown outcome", ownCall(999, (short) 1, 5));

        // With no login, the text names the service number; 135000 ms reads as 2m 15s.
        assertEquals("Connected to Sales - 2m 15s", serviceCall(100, null, 135000));
        // A login is shown in display form as the one who answered.
        assertEquals("Answered by 91 00 00 09 - 0m 1s", serviceCall(100, "+4791000009", 1000));
        assertEquals("No reply - 0m 30s", serviceCall(10, null, 30000));
        assertEquals("Unknown outcome - 1m 0s", serviceCall(999, null, 60000));
    }
}
