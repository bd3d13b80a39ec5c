/*
 * Shows the agent's queues, taken as Skill objects from the Queues cache and optionally filtered
 * by a resource list of allowed queue cids, plus a switch that logs the agent on or off. onResume
 * starts request 309 every time, and request 308 once more than five minutes have passed.
 * setUserVisibleHint sends 309 at most every 15 seconds, and pull-to-refresh forces 308. Replies
 * arrive as MessageEvent task codes on the EventBus; onEvent rebuilds the list from the cache and,
 * for most codes, resyncs the switch and status text. Tapping a queue opens ClientFragmentActivity
 * for that queue.
 */
package mobileclient.talviro.com.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.activity.ClientFragmentActivity;
import mobileclient.talviro.com.adapter.QueuesAdapter;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.absence.AbsenceEntry;
import mobileclient.talviro.com.model.absence.AbsenceReason;
import mobileclient.talviro.com.model.queue.Skill;
import mobileclient.talviro.com.request.AbsenceEntries;
import mobileclient.talviro.com.request.AbsenceReasons;
import mobileclient.talviro.com.request.Queues;
import mobileclient.talviro.com.util.ListUtil;
import mobileclient.talviro.com.view.InteractiveScrollView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QueuesFragment extends ListFragment
        implements
        CompoundButton.OnCheckedChangeListener,
        SwipeRefreshLayout.OnRefreshListener,
        InteractiveScrollView.OnScrollListener {
    private static String TAG = "QueuesFragment";

    List<Skill> queueList = new ArrayList<>();
    SwitchCompat status;
    TextView agentStatusInformation;
    SwipeRefreshLayout swipeLayout;
    InteractiveScrollView queuesScrollView;
    /**
     * String forms of the queue cids to show, read from resources in initializeView; an empty
     * array means no filtering.
     */
    String[] allowedCids;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // Request 309 is sent on every resume without updating LAST_SHORT_UPDATE, so the 15-second
        // throttle in setUserVisibleHint does not count it.
        new Queues(getActivity()).execute(309);
        // Example: if LAST_UPDATED was set 200000 ms ago, the 300000 ms window has not passed, so
        // only 309 runs and the spinner stays off; at 0, as either onRefresh leaves it, the reload
        // always runs.
        Date date = new Date();
        // reload the full queue list at most every five minutes
        if ((date.getTime() - Queues.LAST_UPDATED) > 300000L){
            // setRefreshing is posted to the view's message queue instead of being called
            // directly, so it runs after the current resume work on the UI thread.
            swipeLayout.post(new Runnable() {@Override public void run() {swipeLayout.setRefreshing(true);}});
            new Queues(getActivity()).execute(308);
            Queues.LAST_UPDATED = date.getTime();
        }

        // setStatus and updateListView read the cached state now; both run again from onEvent when
        // the replies arrive.
        setStatus();

        updateListView();
    }
    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        // The spinner is stopped here because onEvent, which normally stops it, receives nothing
        // until the next resume.
        swipeLayout.setRefreshing(false);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_queues, container, false);
        initializeView(view);
        return view;
    }

    private void initializeView(View view) {
        status = (SwitchCompat) view.findViewById(R.id.agentStatus);
        agentStatusInformation = (TextView)view.findViewById(R.id.agentStatusInfo);
        status.setOnCheckedChangeListener(this);
        // Only the row is hidden; the switch is still wired and is enabled or disabled by
        // updateListView.
        if (!getResources().getBoolean(R.bool.show_main_agent_status_switch)) {
            view.findViewById(R.id.mainQueueSwitch).setVisibility(View.GONE);
        }

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.queuesSwipe);
        swipeLayout.setOnRefreshListener(this);

        queuesScrollView = (InteractiveScrollView)view.findViewById(R.id.queuesScrollView);
        queuesScrollView.setOnScrollListener(this);

        allowedCids = getResources().getStringArray(R.array.allowed_queue_cids);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getListView needs the view built in onCreateView, which is why the click listener is
        // attached in this callback.
        setListClickListener(getListView());
    }

    protected void setListClickListener(ListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                Log.d(TAG, "Queue list clicked");
                // The extras pass the tapped queue's cid and service number to
                // ClientFragmentActivity, along with the agentStatus view id under app_setting.
                Skill queue = (Skill) adapter.getItemAtPosition(position);
                Intent intent = new Intent((getActivity()), ClientFragmentActivity.class);
                intent.putExtra("app_setting", R.id.agentStatus);
                intent.putExtra("queue_cid", queue.getQueueCid());
                intent.putExtra("service_number", queue.getServiceNumber());
                startActivity(intent);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d(TAG, "setUserVisibleHint(" + isVisibleToUser + ")");
        super.setUserVisibleHint(isVisibleToUser);

        // getView() is null before onCreateView, and the request is then skipped. Example: a hint
        // 10 s after the last 309 sends nothing; one 20 s after sends 309 and resets the
        // timestamp.
        if (isVisibleToUser  && getView() != null) {
            if ((new Date().getTime() - Queues.LAST_SHORT_UPDATE) > 1000 * 15) {
                new Queues(getActivity()).execute(309);
                Queues.LAST_SHORT_UPDATE = new Date().getTime();
            }
        }
    }

    private void updateListView(){
        queueList.clear();

        // getSkills may return null, which leaves the list empty.
        List<Skill> skills = Queues.getSkills();
        if (skills != null) {
            List<String> allowedList = Arrays.asList(allowedCids);
            // an empty list of allowed cids means all queues are shown
            if (allowedList.size() < 1) {
                queueList.addAll(skills);
            } else {
                for (Skill skill : skills) {
                    // Matching is by exact string: a cid of 5 becomes "5", which matches an entry
                    // "5" but not "05".
                    if (allowedList.contains(Short.toString(skill.getQueueCid()))) {
                        queueList.add(skill);
                    }
                }
            }
        }

        // The switch is usable only when at least one queue is shown.
        if (queueList.size() > 0){
            status.setEnabled(true);
        } else {
            status.setEnabled(false);
        }

        if (getListAdapter() == null){
            setListAdapter(new QueuesAdapter(getActivity(), queueList));
        }
        ((QueuesAdapter)getListAdapter()).notifyDataSetChanged();

        ListUtil.setListViewHeightBasedOnChildren(getListView());
    }

    private void  setStatus(){
        // The listener is removed while setChecked runs; otherwise the programmatic change would
        // call onCheckedChanged and send a log on or log off request.
        status.setOnCheckedChangeListener(null);

        if (Queues.isAgentAvailable()) {
            status.setChecked(true);
            agentStatusInformation.setText(getString(R.string.agent_status_logged_on));
        } else {
            status.setChecked(false);
            agentStatusInformation.setText(getString(R.string.agent_status_logged_off));

            // When the agent is logged off, the reason is appended in parentheses only if the
            // current absence is a temporary logout and its reason id resolves.
            AbsenceEntry entry = AbsenceEntries.getCurrentAbsenceEntry();
            if (entry != null && entry.isTempLogoutAgent()){
                AbsenceReason reason = AbsenceReasons.getAbsenceReason(entry.getReasonId());
                if (reason != null){
                    agentStatusInformation.setText(
                            getString(R.string.agent_status_logged_off) + " (" + reason.getValue() + ")"
                    );
                }
            }
        }

        status.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the switch starts request 310 and unchecking starts 311, both with a null
        // Skill. The switch and text are resynced later by setStatus from onEvent.
        if (buttonView.getId() == R.id.agentStatus) {
            if (isChecked) {
                new Queues(null, getActivity()).execute(310);
                AbsenceEntry entry = AbsenceEntries.getCurrentAbsenceEntry();
                // logging on ends a temporary logout absence
                if (entry != null && entry.isTempLogoutAgent()) {
                    new AbsenceEntries(getActivity()).execute(210);
                }
            } else {
                new Queues(null, getActivity()).execute(311);
            }
        }
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");
        int taskCode = event.getEvent();

        // Code 300 only refreshes the list and stops the spinner; the other listed codes also
        // resync the switch through setStatus.
        if (getActivity() != null){
            if (
                    taskCode == 300
            ) {
                updateListView();
                swipeLayout.setRefreshing(false);
            } else if (
                    taskCode == 302
                            || taskCode == 203
                            || taskCode == 303
                            || taskCode == 304
                            || taskCode == 301
                            || taskCode == 305
                            || taskCode == 306
                            || taskCode == 104
                            || taskCode == 0
                            || taskCode == 1
            ) {
                updateListView();
                swipeLayout.setRefreshing(false);
                setStatus();
            }
        }
    }

    @Override
    public void onRefresh() {
        // LAST_UPDATED is zeroed first, so the five-minute check below always passes and every
        // pull triggers the full 308 reload along with 309.
        Queues.LAST_UPDATED = 0;
        new Queues(getActivity()).execute(309);
        Date date = new Date();
        if ((date.getTime() - Queues.LAST_UPDATED) > 300000L){
            swipeLayout.setRefreshing(true);
            new Queues(getActivity()).execute(308);
            Queues.LAST_UPDATED = date.getTime();
        }
    }

    @Override
    public void onTopReached(boolean topReached) {
        // Pull-to-refresh is enabled only while the scroll view reports being at its top.
        swipeLayout.setEnabled(topReached);
    }
}
