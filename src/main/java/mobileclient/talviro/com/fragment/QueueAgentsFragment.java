/*
 * Shows the agents of one queue in a list inside a swipe-to-refresh scroll view; the queue is
 * chosen by the service number and queue cid passed as arguments. onCreate resolves the Skill from
 * the Queues cache. onActivityCreated starts an asynchronous Queues request and shows whatever
 * agents are already cached. onEvent rebuilds the list from the cache when a matching task code is
 * posted on the EventBus. The fragment is registered on the bus from onCreate or onResume until
 * onPause, so results posted while it is paused are not delivered to it.
 */
package mobileclient.talviro.com.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.adapter.QueueAgentsAdapter;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.queue.QueueAgent;
import mobileclient.talviro.com.model.queue.Skill;
import mobileclient.talviro.com.request.Queues;
import mobileclient.talviro.com.util.ListUtil;
import mobileclient.talviro.com.view.InteractiveScrollView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QueueAgentsFragment
        extends ListFragment
        implements SwipeRefreshLayout.OnRefreshListener, InteractiveScrollView.OnScrollListener {
    private static String TAG = "QueueAgentsFragment";
    private static final String ARG_SERVICE_NUMBER = "serviceNumber";
    private static final String ARG_QUEUE_CID = "queueCid";
    List<QueueAgent> queueList = new ArrayList<>();
    TextView configTitle;
    SwipeRefreshLayout swipeLayout;
    InteractiveScrollView queuesScrollView;
    Skill mSkill;

    /**
     * The queue cid must be non-null, because Bundle.putShort unboxes it; both values are read
     * back in onCreate to look up the Skill.
     */
    public static QueueAgentsFragment newInstance(String serviceNumber, Short queueCid) {
        QueueAgentsFragment fragment = new QueueAgentsFragment();
        Bundle args = new Bundle();
        args.putShort(ARG_QUEUE_CID, queueCid);
        args.putString(ARG_SERVICE_NUMBER, serviceNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Without arguments mSkill stays null; then no request is sent, the title keeps its layout
        // text and the list stays empty.
        if (getArguments() != null) {
            mSkill = Queues.getSkill(
                    getArguments().getString(ARG_SERVICE_NUMBER),
                    getArguments().getShort(ARG_QUEUE_CID)
            );
        } else {
            mSkill = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is repeated here because onPause unregisters, and a resumed fragment would
        // otherwise receive no task results; the isRegistered check avoids registering twice on
        // the first resume after onCreate, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }
    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_queue_agents, container, false);
        initializeView(view);
        return view;
    }

    private void initializeView(View view) {
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.queueAgentsSwipe);
        swipeLayout.setOnRefreshListener(this);

        queuesScrollView = (InteractiveScrollView)view.findViewById(R.id.queueAgentsScrollView);
        queuesScrollView.setOnScrollListener(this);

        configTitle = (TextView)view.findViewById(R.id.configTitle);
        if (mSkill != null) {
            configTitle.setText(mSkill.getQueueName() + " " + getString(R.string.queue_agents));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // swipeLayout is assigned in onCreateView, which the fragment lifecycle runs before this
        // callback. The timestamp is taken before the request starts and stored as the agents'
        // last update time.
        if (mSkill != null) {
            Date date = new Date();
            swipeLayout.setRefreshing(true);
            // request the agents of this queue
            new Queues(mSkill, getActivity()).execute(313);
            Queues.AGENTS_LAST_UPDATED = date.getTime();
        }

        // Shows any agents already cached straight away; onEvent fills the list again when the
        // response arrives.
        updateListView();
    }

    private void updateListView(){
        // The list is cleared and refilled in place, so repeated calls never append duplicate
        // rows.
        queueList.clear();

        if (mSkill != null){
            queueList.addAll(Queues.getQueueAgents(mSkill.getServiceNumber(),mSkill.getQueueCid()));
        }

        // The adapter is created on the first call only; later calls just notify it of the changed
        // list.
        if (getListAdapter() == null){
            setListAdapter(new QueueAgentsAdapter(getActivity(), queueList));
        }
        ((QueueAgentsAdapter)getListAdapter()).notifyDataSetChanged();

        ListUtil.setListViewHeightBasedOnChildren(getListView());
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");
        int taskCode = event.getEvent();

        // Events are ignored while the fragment has no activity, because updateListView passes
        // getActivity() to the adapter.
        if (getActivity() != null){
            // queue agents response or a generic connection result
            if (
                    taskCode == 314
                    || taskCode == 104
                    || taskCode == 0
                    || taskCode == 1
            ) {
                swipeLayout.setRefreshing(false);
                updateListView();
            }
        }
    }

    @Override
    public void onRefresh() {
        if (mSkill != null){
            // Zeroing the queue-list timestamp makes the next QueuesFragment.onResume treat its
            // five-minute interval as elapsed, so the full queue list is reloaded there as well.
            Queues.LAST_UPDATED = 0;
            Date date = new Date();
            swipeLayout.setRefreshing(true);
            new Queues(mSkill, getActivity()).execute(313);
            Queues.AGENTS_LAST_UPDATED = date.getTime();
        }
    }

    @Override
    public void onTopReached(boolean topReached) {
        // Pull-to-refresh is allowed only while the scroll view reports its top, so dragging down
        // inside scrolled content scrolls instead of refreshing.
        swipeLayout.setEnabled(topReached);
    }
}
