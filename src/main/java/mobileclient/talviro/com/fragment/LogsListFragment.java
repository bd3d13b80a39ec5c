/*
 * Shows a pull-to-refresh list of call log items of one kind, chosen by the "contact_type"
 * argument: 901 lists end-user entries, and 900 lists entries grouped under a header for each
 * service number. On every resume it starts background requests for contacts, service numbers and
 * logs whose shared static timestamps are more than five minutes old. It then rebuilds the list at
 * once from whatever is already cached. While resumed it listens on the default EventBus, and
 * certain completion codes trigger another rebuild and stop the spinner. Tapping a row opens a
 * contact dialog, and pulling down zeroes the relevant timestamps so the next rebuild fetches
 * again.
 */
package mobileclient.talviro.com.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.adapter.LogsAdapter;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.calllog.CallLogEntry;
import mobileclient.talviro.com.model.calllog.EndUserCallLogEntry;
import mobileclient.talviro.com.model.calllog.LogItem;
import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.request.Contacts;
import mobileclient.talviro.com.request.Logs;
import mobileclient.talviro.com.request.ServiceNumbers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LogsListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static String TAG = "LogsListFragment";
    /**
     * Request code passed to setTargetFragment, so a result coming back from the contact dialog
     * can be told apart from other results.
     */
    public static final int CONTACT_FRAGMENT = 1;

    FloatingActionButton dialFab;
    /**
     * Rebuilt in place by updateLogs. The first assignListAdapter call hands this same instance to
     * LogsAdapter, so clearing and refilling it changes the list that adapter was given.
     */
    List<LogItem> logItems = new ArrayList<>();

    SwipeRefreshLayout swipeLayout;
    TextView emptyListText;

    /**
     * Only 900 and 901 are handled by updateLogs and onRefresh; any other value leaves the list
     * empty and shows the empty text.
     */
    int logType;
    String searchKey;

    /**
     * Values go into the arguments bundle rather than fields so they survive the fragment being
     * recreated; onCreate reads them back.
     */
    public static LogsListFragment newInstance(int type, String text_search){
        LogsListFragment logsListFragment = new LogsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("contact_type", type);
        bundle.putString("search_key", text_search);
        logsListFragment.setArguments(bundle);

        return logsListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard matters because EventBus throws if the same subscriber registers twice, and
        // registration happens both here and in onResume.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        if (getArguments() != null) {
            this.logType = getArguments().getInt("contact_type");
            this.searchKey = getArguments().getString("search_key");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        Date date = new Date();
        // 1000 * 60 * 5 is 300000 ms. A last update 200000 ms ago skips the request, while one
        // 400000 ms ago starts it.
        if (date.getTime() - Contacts.LAST_UPDATED > 1000 * 60 * 5) {
            // setRefreshing is queued on the view's message queue rather than called directly
            // during resume.
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                }
            });

            Contacts contacts = new Contacts( null, getActivity());
            contacts.execute(408);
            // The timestamp is stamped when the request starts, not when it ends, so another
            // resume within five minutes does not send a second request even if the first is still
            // running.
            Contacts.LAST_UPDATED = date.getTime();
        }

        if (date.getTime() - ServiceNumbers.LAST_UPDATED > 1000 * 60 * 5) {
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                }
            });

            ServiceNumbers serviceNumbers = new ServiceNumbers(getActivity());
            serviceNumbers.execute(410);
            ServiceNumbers.LAST_UPDATED = date.getTime();
        }

        // Runs whether or not requests were started, so cached data appears immediately; results
        // of the requests arrive later through onEvent.
        updateLogs();
    }

    @Override
    public void onPause() {
        // Events posted while paused are not delivered. The rebuild in onResume catches up on
        // them, and onResume registers again.
        EventBus.getDefault().unregister(this);
        // Clears the spinner so it is not left running when no completion event will be received.
        swipeLayout.setRefreshing(false);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_list, container, false);

        emptyListText = view.findViewById(R.id.emptyLogListText);
        emptyListText.setText(getString(R.string.no_logs));

        // swipeLayout must be set here before onResume and updateLogs use it.
        swipeLayout = view.findViewById(R.id.logsSwipe);
        swipeLayout.setOnRefreshListener(this);

        dialFab = view.findViewById(R.id.dialFab);
        dialFab.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView listView = getListView();

        setListClickListener(listView);
        setListScrollListener(listView);
    }

    protected void setListClickListener(ListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on LogsAdapter returning LogItem objects from getItemAtPosition.
                LogItem  item = (LogItem) parent.getItemAtPosition(position);
                createContactDialog(item);
            }
        });
    }

    private void setListScrollListener(ListView list) {
        final ListView listView = list;

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Pull-to-refresh is enabled only when the list sits at its very top. For example, if
            // firstVisibleItem is 0 but child 0 has top -20, the list is partly scrolled and
            // swiping is disabled.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Check if the first item of the list is visible
                boolean firstItemVisible = firstVisibleItem == 0;
                // Check if the top of the first item is visible (an empty list counts as visible)
                boolean topOfFirstItemVisible = listView == null || listView.getChildCount() == 0
                        || listView.getChildAt(0).getTop() >= 0;
                // Enabling or disabling the refresh layout
                swipeLayout.setEnabled(firstItemVisible && topOfFirstItemVisible);
            }
        });
    }

    private void createContactDialog(LogItem item){
        FragmentManager fm = getFragmentManager();
        // The dialog is built from the tapped LogItem, and the fragment manager shows it under the
        // tag "contact_dialog".
        DialogFragment dialogFragment = ContactDialogFragment.newInstance(item);
        // SET THE TARGET FRAGMENT USED LATER WHEN SENDING RESULT
        dialogFragment.setTargetFragment(this, CONTACT_FRAGMENT);
        // SHOW THE DIALOG
        dialogFragment.show(fm, "contact_dialog");
    }

    /**
     * Clears logItems, optionally starts a background fetch for stale data, refills the list from
     * the cache for the current logType, and pushes the result to the adapter.
     */
    public void updateLogs(){
        logItems.clear();

        // The empty text is shown by default and hidden at the end only if at least one item was
        // added.
        emptyListText.setVisibility(View.VISIBLE);

        // Item types: 0 = end-user log entry, 3 = service number header, 1 = service number log entry
        if(logType == 901){
            Date date = new Date();
            // For end-user logs, stale data triggers request 902 in the background, while the list
            // below is still built from what is cached now.
            if (date.getTime() - Logs.END_USER_LOGS_LAST_UPDATED > 1000 * 60 * 5) {
                swipeLayout.setRefreshing(true);
                Logs logs = new Logs(getActivity());
                logs.execute(902);
                Logs.END_USER_LOGS_LAST_UPDATED = date.getTime();
            }

            List<EndUserCallLogEntry> entries = Logs.getEndUserLogs(searchKey, getActivity());
            for (EndUserCallLogEntry logEntry: entries) {
                logItems.add(new LogItem(0, logEntry));
            }
            assignListAdapter(getListView());
        }else if(logType == 900){
            Date date = new Date();
            // For 900, if the service numbers are stale, only they are requested this pass. The
            // per-number log requests wait until a later call finds the service numbers fresh, for
            // example the rebuild triggered by their completion event.
            if (date.getTime() - ServiceNumbers.LAST_UPDATED > 1000 * 60 * 5) {
                swipeLayout.setRefreshing(true);
                ServiceNumbers serviceNumbers = new ServiceNumbers(getActivity());
                serviceNumbers.execute(410);
                ServiceNumbers.LAST_UPDATED = date.getTime();
            }else{
                if (date.getTime() - Logs.SERVICE_NUMBER_LOGS_LAST_UPDATED > 1000 * 60 * 5) {
                    swipeLayout.setRefreshing(true);
                    // An empty pattern array allows every service number; otherwise only numbers
                    // whose pattern is listed get their own 903 request.
                    List allowedPattern = Arrays.asList(getResources().getStringArray(R.array.allowed_call_log_patterns));
                    for (ServiceNumber serviceNumber : ServiceNumbers.getServiceNumbersWithSkill(getActivity())) {
                        if(allowedPattern.size() < 1 || allowedPattern.contains(serviceNumber.getPattern())) {
                            Logs logs = new Logs(serviceNumber, getActivity());
                            logs.execute(903);
                        }
                    }
                    Logs.SERVICE_NUMBER_LOGS_LAST_UPDATED = date.getTime();
                }
            }

            // A header item is added only for numbers that have cached entries, so numbers with no
            // logs leave no empty group.
            List allowedPattern = Arrays.asList(getResources().getStringArray(R.array.allowed_call_log_patterns));
            for (ServiceNumber serviceNumber : ServiceNumbers.getServiceNumbersWithSkill(getActivity())) {
                if(allowedPattern.size() == 0 || allowedPattern.contains(serviceNumber.getPattern())){
                    List<CallLogEntry> callLogEntries = Logs.getServiceNumberLogs(serviceNumber.getNumber(), searchKey, getActivity());
                    if (callLogEntries != null && callLogEntries.size() > 0) {
                        logItems.add(new LogItem(3, serviceNumber.getName()));
                        for (CallLogEntry logEntry : Logs.getServiceNumberLogs(serviceNumber.getNumber(), searchKey, getActivity())) {
                            logItems.add(new LogItem(1, logEntry));
                        }
                        assignListAdapter(getListView());
                    }
                }
            }
            // Also runs when nothing was added, so the adapter is still created or told to show
            // the now-empty list.
            assignListAdapter(getListView());
        }

        if(logItems.size() > 0) emptyListText.setVisibility(View.GONE);
    }

    /**
     * The first call wraps logItems in a new LogsAdapter; later calls pass the refilled list to
     * the existing adapter's updateListItems.
     */
    public void assignListAdapter(ListView listView){
        if(listView.getAdapter() == null){
            listView.setAdapter(new LogsAdapter(getActivity(), logItems));
        }else {
            // SIMPLY UPDATE THE DATA
            LogsAdapter listAdapter = (LogsAdapter) listView.getAdapter();
            listAdapter.updateListItems(logItems);
        }
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");

        int result = event.getEvent();
        // The getActivity check skips events arriving while detached, because updateLogs needs the
        // activity for the cache reads and resources.
        if ( getActivity() != null && (result == 406
                || result == 904 || result == 405
                || result == 104  || result == 0
                || result == 1 )) {
            updateLogs();
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Zeroing a timestamp makes the age check exceed five minutes, which forces a fetch in
     * updateLogs. For 900 both values are zeroed, but the service-number check runs first, so logs
     * are fetched on a later pass.
     */
    @Override
    public void onRefresh() {
        if(this.logType == 900){
            ServiceNumbers.LAST_UPDATED = 0;
            Logs.SERVICE_NUMBER_LOGS_LAST_UPDATED = 0;
        }else if(this.logType == 901){
            Logs.END_USER_LOGS_LAST_UPDATED = 0;
        }
        updateLogs();
    }

    @Override
    public void onClick(View view) {
    }
}
