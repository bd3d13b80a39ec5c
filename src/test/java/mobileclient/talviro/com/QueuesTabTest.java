/*
 * Drives the Queues tab by logging in as one of two seeded agents, reading the queue list and the
 * agent status line, and tapping the status switch and queue switches. Each change is checked
 * against what the server then reports through askServer. rows() turns adapter rows into strings,
 * so a whole list can be compared in one assertEquals. queues() and waitFor keep every read from
 * running before the asynchronous loading has finished. The last test follows a tapped queue into
 * its agent list, which opens on a ClientFragmentActivity through next().
 */
package mobileclient.talviro.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import mobileclient.talviro.com.activity.ClientFragmentActivity;
import mobileclient.talviro.com.activity.ClientTabActivity;
import mobileclient.talviro.com.fragment.QueueAgentsFragment;
import mobileclient.talviro.com.fragment.QueuesFragment;

import org.junit.Test;

/** The Queues tab of the newer client. Users from stubs/msgserver/seed.json. */
public class QueuesTabTest extends NewClientTest {

    /**
     * Logins of the two seeded agents; agentStatus() gives ALICE its password and gives any other
     * login BOB's.
     */
    private static final String ALICE = "+4791000001";
    private static final String BOB = "+4791000002";

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Each row of the list as the user sees it: its texts, and "on"/"off" for its switch. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null makes the adapter build a new view for each position, so rows not on
            // screen are read as well.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder b = new StringBuilder();
            // Only the text views a row actually has are taken: queue rows have queueName, and
            // agent rows have agentName and agentStatus, as the expected strings below show.
            for (int id : new int[]{R.id.queueName, R.id.agentName, R.id.agentStatus})
                if (row.findViewById(id) != null)
                    b.append(text(row, id)).append(" | ");
            // Every row is expected to have chkActive, and its state ends the string, as in
            // "Support (22 00 02 00) | off".
            rows.add(b + (((CompoundButton) row.findViewById(R.id.chkActive)).isChecked() ? "on" : "off"));
        }
        return rows;
    }

    private static ListView queues(ClientTabActivity tabs) {
        // The list lives in the tab fragment's view; the wait makes sure rows exist before any
        // test reads or taps them.
        ListView list = tab(tabs, QueuesFragment.class).getView().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Reads agentState.status under the agent's own session; the tests expect 1 while logged on
     * and 0 while logged off.
     */
    private static int agentStatus(String login) throws Exception {
        return askServer(login, ALICE.equals(login) ? "alice123" : "bob123", "GET", "/queue/state")
                .getAsJsonObject("agentState").get("status").getAsInt();
    }

    @Test
    public void agentLogsOffAndOnAndJoinsAQueue() throws Exception {
        ClientTabActivity tabs = tabScreen(ALICE, "alice123");
        View view = tab(tabs, QueuesFragment.class).getView();
        ListView list = queues(tabs);
        waitFor(() -> text(view, R.id.agentStatusInfo).equals("Logged on"));
        // ALICE starts logged on, active in Sales and inactive in Support.
        assertEquals(List.of("Sales (22 00 01 00) | on", "Support (22 00 02 00) | off"), rows(list));

        CompoundButton main = view.findViewById(R.id.agentStatus);
        // The main switch toggles the agent: one click logs off (status 0), and the next logs on
        // again (status 1).
        main.performClick();
        waitFor(() -> text(view, R.id.agentStatusInfo).equals("Logged off"));
        assertEquals(0, agentStatus(ALICE));
        main.performClick();
        waitFor(() -> text(view, R.id.agentStatusInfo).equals("Logged on"));
        assertEquals(1, agentStatus(ALICE));

        // Taps the switch on the Support row; the wait then polls /queue/skills until Support is
        // no longer deactivated for ALICE.
        View support = list.getAdapter().getView(1, null, list);
        support.findViewById(R.id.chkActive).performClick();
        waitFor(() -> {
            try {
                for (JsonElement skill : askServer(ALICE, "alice123", "GET", "/queue/skills").getAsJsonArray("skills"))
                    if (skill.getAsJsonObject().get("queueName").getAsString().equals("Support"))
                        return !skill.getAsJsonObject().get("deactivated").getAsBoolean();
                // Returns false while Support is not listed, so the wait keeps polling.
                return false;
            } catch (Exception e) {
                // A BooleanSupplier cannot throw checked exceptions, so any failure is rethrown
                // unchecked and fails the test.
                throw new RuntimeException(e);
            }
        });
        assertEquals("Support (22 00 02 00) | on", rows(list).get(1));
    }

    @Test
    public void statusNamesTheAbsenceThatLoggedTheAgentOffAndLogOnEndsIt() throws Exception {
        ClientTabActivity tabs = tabScreen(BOB, "bob123");
        View view = tab(tabs, QueuesFragment.class).getView();
        queues(tabs);
        // BOB starts logged off by an absence: the status line names it and the main switch is
        // off.
        waitFor(() -> text(view, R.id.agentStatusInfo).equals("Logged off (Meeting)"));
        assertFalse(((CompoundButton) view.findViewById(R.id.agentStatus)).isChecked());

        view.findViewById(R.id.agentStatus).performClick();
        waitFor(() -> text(view, R.id.agentStatusInfo).equals("Logged on"));
        assertEquals(1, agentStatus(BOB));
        // Logging on ends the absence, so the server then has no current absence entry.
        assertNull(askServer(BOB, "bob123", "GET", "/absence/current").get("absenceEntry"));
    }

    @Test
    public void tappingAQueueListsItsAgents() {
        ClientTabActivity tabs = tabScreen(ALICE, "alice123");
        ListView list = queues(tabs);
        // Clicking the Support item (position 1) starts a ClientFragmentActivity, which next()
        // then launches.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ClientFragmentActivity agents = next(tabs, ClientFragmentActivity.class);
        waitFor(() -> agents.getSupportFragmentManager().findFragmentById(R.id.fragmentFrameLayout) instanceof QueueAgentsFragment);
        View view = agents.getSupportFragmentManager().findFragmentById(R.id.fragmentFrameLayout).getView();
        assertEquals("Support " + agents.getString(R.string.queue_agents), text(view, R.id.configTitle));
        ListView agentList = view.findViewById(android.R.id.list);
        // Waits for both agents of Support, then compares each agent's name and number, status
        // text and switch state.
        waitFor(() -> agentList.getAdapter() != null && agentList.getAdapter().getCount() == 2);
        assertEquals(List.of("Alice Andersen - 91 00 00 01 | Logged on | off", "Bob Berg - 91 00 00 02 | Logged off | on"),
                rows(agentList));
    }
}
