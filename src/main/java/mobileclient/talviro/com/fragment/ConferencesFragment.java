/*
 * Shows reserved conferences in a swipe-to-refresh list and opens ClientFragmentActivity to create
 * or edit a reservation. Each resume or swipe starts a Conferences request with code 700, and
 * resume also shows the spinner. The list is rebuilt from Conferences.getReservedConferences right
 * away, and again when MessageEvent 709, 0 or 1 arrives; that event also stops the spinner.
 * EventBus registration lasts from onCreate or onResume until onPause.
 */
package mobileclient.talviro.com.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.activity.ClientFragmentActivity;
import mobileclient.talviro.com.adapter.ReservedConferencesAdapter;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.conference.Conference;
import mobileclient.talviro.com.request.Conferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ConferencesFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static String TAG = ConferencesFragment.class.getSimpleName();
    Button addConference;
    SwipeRefreshLayout swipeLayout;

    public ConferencesFragment() {
        // Required empty public constructor
    }

    public static ConferencesFragment newInstance() {
        ConferencesFragment fragment = new ConferencesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because onResume registers too, and a second registration would throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getListView needs the content view, which exists only after onCreateView, so the item
        // listener is attached here.
        setListOnClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // start list update
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        Conferences refresh = new Conferences(getActivity());
        refresh.execute(700);
        // Cached conferences are shown at once; the list is filled again when the completion event
        // for request 700 arrives.
        updateConferenceList();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        // Once unregistered the fragment will not receive the completion event, so the spinner is
        // stopped here.
        swipeLayout.setRefreshing(false);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_conferences, container, false);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.conferencesSwipe);
        swipeLayout.setOnRefreshListener(this);
        addConference = (Button) view.findViewById(R.id.btnAddConference);
        addConference.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ClientFragmentActivity.class);
                // A new reservation carries only the app_setting extra; openConferenceReservation
                // sends the same extra plus conference_id.
                i.putExtra("app_setting", R.id.btnAddConference);
                startActivity(i);
            }
        });
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d(TAG, "setUserVisibleHint(" + isVisibleToUser + ")");
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can be set before the view exists, and getListView would then throw, so the
        // list is only refreshed once a view is present.
        if (isVisibleToUser && getView() != null) {
            updateConferenceList();
        }
    }

    public void setListOnClickListeners() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter holding Conference items.
                Conference selected = (Conference) parent.getItemAtPosition(position);
                //conferences with a duration of -1 are not opened for editing
                if (selected.getDuration() != -1) {
                    openConferenceReservation(selected);
                }
            }
        });
    }

    private void openConferenceReservation(Conference conference) {
        if (conference != null) {
            Intent confReservationIntent = new Intent(getActivity(), ClientFragmentActivity.class);
            confReservationIntent.putExtra("app_setting", R.id.btnAddConference);
            confReservationIntent.putExtra("conference_id", conference.getId());
            startActivity(confReservationIntent);
        }
    }

    public void updateConferenceList() {
        // A new adapter is built from the cache on every call instead of updating the old one.
        ReservedConferencesAdapter adapter = new ReservedConferencesAdapter(getActivity(),
                R.layout.list_conference, Conferences.getReservedConferences(getActivity()));
        getListView().setAdapter(adapter);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");
        int taskCompleted = event.getEvent();
        if(getActivity() == null){
            return;
        }
        // Codes 709, 0 and 1 refresh the list and stop the spinner; other codes leave both
        // unchanged.
        if (taskCompleted == 709 || taskCompleted == 0 || taskCompleted == 1) {
            updateConferenceList();
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // refresh on update request
        Conferences refresh = new Conferences(getActivity());
        // The swipe gesture shows the spinner itself; it is stopped in onEvent once one of the
        // listed codes arrives.
        refresh.execute(700);
    }
}
