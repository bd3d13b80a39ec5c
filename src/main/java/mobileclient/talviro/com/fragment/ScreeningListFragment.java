/*
 * Shows one editable number list, chosen by the list_type argument (1 or 2), plus a switch bound
 * to ScreeningLists.getClir(). When the activity is created, it calls execute on new
 * ScreeningLists objects: 557 for the switch, and 552 or 537 for the list. It then renders at once
 * whatever the static ScreeningLists caches already hold, and later MessageEvent posts with
 * matching codes render them again. Tapping a row or the add button opens a number dialog targeted
 * at this fragment. That dialog's result returns through onActivityResult, which edits the cached
 * list in place and sends the whole list with 553 or 538. User toggles of the switch send 558 with
 * 1 or 0.
 */
package mobileclient.talviro.com.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.adapter.ScreeningListAdapter;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.namevalue.ListEntry;
import mobileclient.talviro.com.request.ScreeningLists;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ScreeningListFragment extends ListFragment implements Button.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Tag for every log line written by this fragment.
     */
    private static String TAG = "ScreeningListFragment";

    Button add;
    TextView configTitle, configDesc;
    SwitchCompat clirStatus;

    LinearLayout clirSettings;

    /**
     * Only 1 and 2 have effects: they pick the title, the cached list and the request codes. Any
     * other value leaves the list without an adapter and sends only 557.
     */
    int listType;
    /**
     * Request code passed to setTargetFragment and checked in onActivityResult, so results from
     * other sources are ignored.
     */
    public static final int LIST_ENTRY_FRAGMENT = 1;

    /**
     * param1 becomes listType. It is stored under "list_type" so it survives recreation and is
     * read back in onCreate.
     */
    public static ScreeningListFragment newInstance(int param1) {
        ScreeningListFragment fragment = new ScreeningListFragment();
        Bundle args = new Bundle();

        args.putInt("list_type", param1);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guarded because onResume registers too, and EventBus throws if the same subscriber is
        // registered twice.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        if (getArguments() != null) {
            listType = getArguments().getInt("list_type");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so events posted while paused are not received
        // by this fragment.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screening_list, container, false);

        initializeView(view);

        return view;
    }

    private void initializeView(View view){
        configTitle = (TextView) view.findViewById(R.id.configTitle);
        configDesc = (TextView) view.findViewById(R.id.configDesc);
        add = (Button) view.findViewById(R.id.btnAdd);
        clirStatus = (SwitchCompat) view.findViewById(R.id.clirStatus);
        clirSettings = (LinearLayout) view.findViewById(R.id.clirSettings);

        // Only list type 1 reveals the clirSettings panel; type 2 leaves it as the layout declares
        // it.
        if (listType == 1) {
            clirSettings.setVisibility(View.VISIBLE);
            configTitle.setText(getString(R.string.black_list));
            configDesc.setText(getString(R.string.black_list_desc));
            configDesc.setVisibility(View.VISIBLE);
        } else if (listType == 2) {
            configTitle.setText(getString(R.string.white_list));
            configDesc.setText(getString(R.string.white_list_desc));
            configDesc.setVisibility(View.VISIBLE);
        }

        add.setOnClickListener(this);
        clirStatus.setOnCheckedChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreate because getListView needs the inflated view.
        setListClickListener(getListView());
        ScreeningLists getClirStatus = new ScreeningLists(getActivity());
        // These calls only start work; the list and switch are filled from the caches immediately
        // below and refreshed later by onEvent.
        getClirStatus.execute(557);

        if (listType == 1) {
            ScreeningLists getBlackList = new ScreeningLists(getActivity());
            getBlackList.execute(552);
        } else if (listType == 2) {
            ScreeningLists getWhiteList = new ScreeningLists(getActivity());
            getWhiteList.execute(537);
        }

        loadScreeningListEntries();
    }

    /**
     * Builds a fresh adapter over the shared static list on each call, so edits made directly to
     * that list show up after the next call.
     */
    private void loadScreeningListEntries(){

        // setChecked calls onCheckedChanged whenever the state actually changes, so the listener
        // is detached while the cached status is shown.
        clirStatus.setOnCheckedChangeListener(null);
        // Attaching the listener again right after this line keeps later user toggles reporting,
        // while this programmatic change sends no 558 request.
        clirStatus.setChecked(ScreeningLists.getClir() == 1 ? true : false);
        clirStatus.setOnCheckedChangeListener(this);

        if (listType == 1) {
            ScreeningListAdapter blackListArrayAdapter =
                    new ScreeningListAdapter(
                            getActivity(),
                            ScreeningLists.getBlackList(),
                            1);
            setListAdapter(blackListArrayAdapter);
        } else if (listType == 2) {
            ScreeningListAdapter whiteListArrayAdapter =
                    new ScreeningListAdapter(
                            getActivity(),
                                ScreeningLists.getWhiteList(),
                                2);

            setListAdapter(whiteListArrayAdapter);
        }

    }

    /**
     * Row taps open the dialog prefilled with that entry, so an existing row can be edited.
     */
    public void setListClickListener(ListView lv) {

        Log.d(TAG, "Item clicked listener initialized");

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assumes the adapter's items are ListEntry objects, as ScreeningListAdapter is
                // given the ListEntry lists.
                ListEntry listEntry = (ListEntry) parent.getItemAtPosition(position);

                Log.d(TAG, "Item clicked: " + listEntry.getName() + " - " + listEntry.getValue());
                // The row position travels through the dialog and back, so the result replaces
                // that row instead of adding a new one.
                createNumberDialog(listEntry.getName(), listEntry.getValue(), position);
            }
        });
    }

    /**
     * An empty name and number with position -1 mean a new entry. The three-argument newInstance
     * reached through SetNumberDialog is SetContactDialog's, and it builds a SetPhoneNumberDialog.
     */
    public void createNumberDialog(String name, String number, int position){
        FragmentManager fm = getFragmentManager();
        DialogFragment addWhiteListEntryDialog = SetNumberDialog.newInstance(name, number, position);
        // The dialog reports by calling onActivityResult on its target fragment directly, using
        // LIST_ENTRY_FRAGMENT as the request code.
        addWhiteListEntryDialog.setTargetFragment(ScreeningListFragment.this, LIST_ENTRY_FRAGMENT);
        addWhiteListEntryDialog.show(fm, "set_white_list_entry_dialog");
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LIST_ENTRY_FRAGMENT && resultCode == Activity.RESULT_OK){

            Bundle bundle = data.getExtras();
            String name = bundle.getString("name_value", "");
            String number = bundle.getString("number_value", "");
            // -1 is both the dialog's value for a new entry and the default when the extra is
            // missing.
            int position = bundle.getInt("list_position", -1);
            Log.d(TAG, "Entry: " + position + ". " + name + " - " + number);

            if (listType == 1) {
                if(position != -1){
                    ScreeningLists.getBlackList().remove(position);
                }
                // Edit at position 3: index 3 is removed and the new entry is inserted at 3,
                // keeping the order. New entry with -1: nothing is removed and it goes to index 0,
                // the top. The ListEntry records the raw position, -1 included.
                ScreeningLists.getBlackList().add(position == -1 ? 0 : position, new ListEntry(true, position, name, number));
                // The whole edited list is passed, not just the changed entry.
                ScreeningLists addNumberBlackList = new ScreeningLists(ScreeningLists.getBlackList(), getActivity());
                addNumberBlackList.execute(553);
            } else if (listType == 2){
                if(position != -1){
                    ScreeningLists.getWhiteList().remove(position);
                }
                ScreeningLists.getWhiteList().add(position == -1 ? 0 : position, new ListEntry(true, position, name, number));
                ScreeningLists addNumberWhiteList = new ScreeningLists(ScreeningLists.getWhiteList(), getActivity());
                addNumberWhiteList.execute(538);
            }

            // Shows the local edit at once, without waiting for any event.
            loadScreeningListEntries();

        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnAdd){
            // Same dialog as a row tap, but empty and with -1, so the result is inserted at the
            // top.
            createNumberDialog("", "", -1);
        }
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");

        int event = messageEvent.getEvent();

        // Skipped when detached, since building the adapter needs the activity as its context.
        if(getActivity() != null) {
            // Only these event codes trigger a reload; every other code is just logged.
            if (event == 551 || event == 502 || event == 559 || event == 0 || event == 1 || event == 580 || event == 579 || event == 581) {
                loadScreeningListEntries();
            }

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.clirStatus) {
            // Fires only for user toggles, because loadScreeningListEntries detaches this listener
            // while setting the cached value.
            if (isChecked) {
                ScreeningLists updateClirAdapter = new ScreeningLists(getActivity());
                updateClirAdapter.execute(558, 1);
            } else {
                ScreeningLists updateClirAdapter = new ScreeningLists(getActivity());
                updateClirAdapter.execute(558, 0);
            }
        }
    }
}
