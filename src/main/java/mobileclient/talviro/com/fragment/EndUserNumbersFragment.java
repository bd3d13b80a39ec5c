/*
 * Shows the user's end-user numbers in a list inside a pull-to-refresh layout. The list is filled
 * from the static EndUserNumbers cache, and fresh data is requested in the background. When the
 * activity is created, it starts an end-user number fetch (request 560) and an EWS synchronization
 * (request 565), each only if its shared static timestamp is more than five minutes old. Completed
 * work comes back as MessageEvents on EventBus, and only selected codes stop the spinner and
 * re-read the cache. Pull-to-refresh is enabled only while the scroll view reports it is at the
 * top.
 */
package mobileclient.talviro.com.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.adapter.EndUserNumbersAdapter;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.directory.EndUserNumber;
import mobileclient.talviro.com.request.EWSSynchronization;
import mobileclient.talviro.com.request.EndUserNumbers;
import mobileclient.talviro.com.util.ListUtil;
import mobileclient.talviro.com.view.InteractiveScrollView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EndUserNumbersFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener,
        InteractiveScrollView.OnScrollListener {
    private static String TAG = "EndUserNumbersFragment";
    /**
     * Backing list handed to the adapter once. It is cleared and refilled in place, so the adapter
     * keeps seeing the same list object.
     */
    List<EndUserNumber> endUserNumbers = new ArrayList<>();
    SwipeRefreshLayout swipeLayout;
    InteractiveScrollView terminalsScrollView;


    public EndUserNumbersFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both onCreate and onResume register, so the check avoids registering an already
        // registered subscriber, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        // Events posted while paused are not delivered. onResume registers again.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_end_user_numbers, container, false);
        initializeView(fragmentView);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Date today = new Date();
        // The timestamps are static, so every instance shares them, and 300000 ms is five minutes.
        // If the last fetch started 200000 ms ago, nothing is requested. The timestamp is stamped
        // when the request starts, not when it finishes.
        if (today.getTime() - EndUserNumbers.END_USER_NUMBERS_LAST_UPDATED > 300000L) {
            /**Fetch the End User Numbers list
            * */
            EndUserNumbers endUserNumbers = new EndUserNumbers(getActivity());
            endUserNumbers.execute(560);
            EndUserNumbers.END_USER_NUMBERS_LAST_UPDATED = today.getTime();
        }

        if (today.getTime() - EWSSynchronization.LAST_UPDATED > 300000L) {
            /**Start the EWS synchronization
             * */
            EWSSynchronization ewsSynchronization = new EWSSynchronization(getActivity());
            ewsSynchronization.execute(565);
            EWSSynchronization.LAST_UPDATED = today.getTime();
        }

        // Shows whatever the cache holds now. Newer data replaces it later through onEvent.
        updateListView();
    }

    private void initializeView(View view) {
        // Both views must exist in fragment_end_user_numbers. Their listeners make this fragment
        // the target of swipe and scroll callbacks.
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.terminalsSwipe);
        swipeLayout.setOnRefreshListener(this);
        terminalsScrollView = (InteractiveScrollView) view.findViewById(R.id.terminalsScrollView);
        terminalsScrollView.setOnScrollListener(this);
    }

    private void updateListView() {
        endUserNumbers.clear();
        List<EndUserNumber> endUserNumbersList = EndUserNumbers.getEndUserNumbers("");
        // A null result leaves the list empty instead of failing.
        if (endUserNumbersList != null)
            endUserNumbers.addAll(endUserNumbersList);

        // The adapter is built only on the first call. Later calls just notify it, because the
        // list it holds was refilled above.
        if (this.getListAdapter() == null) {
            this.setListAdapter(new EndUserNumbersAdapter(getActivity(), endUserNumbers));
        }
        ((EndUserNumbersAdapter) this.getListAdapter()).notifyDataSetChanged();
        // Runs after the notify, so the height is computed from the refreshed items.
        ListUtil.setListViewHeightBasedOnChildren(this.getListView());
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");

        /* Check if fragment is attached to activity. */
        int requestCode = event.getEvent();
        // Returns before swipeLayout or the adapter are touched.
        if (getActivity() == null)
            return;
        // Only these five codes refresh the view and stop the spinner. All other codes are ignored
        // here.
        if (requestCode == 562 ||
                requestCode == 563 ||
                requestCode == 0 ||
                requestCode == 1 ||
                requestCode == 564) {
            /**Updated End User Numbers list
             * */
            swipeLayout.setRefreshing(false);
            updateListView();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until onEvent receives one of its listed codes.
        swipeLayout.setRefreshing(true); //Refresh from the server

        EndUserNumbers endUserNumbers = new EndUserNumbers(getActivity());
        endUserNumbers.execute(560);
        // Resetting the shared timestamp stops onActivityCreated from starting a second fetch
        // within five minutes.
        EndUserNumbers.END_USER_NUMBERS_LAST_UPDATED = new Date().getTime();
    }

    @Override
    public void onTopReached(boolean reached) { //Do not refresh if the list is scrolled down.
        // Called by InteractiveScrollView. Passing false turns swipe-to-refresh off until the top
        // is reached again.
        swipeLayout.setEnabled(reached);
    }
}
