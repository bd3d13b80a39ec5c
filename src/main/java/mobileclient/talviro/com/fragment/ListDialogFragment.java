/*
 * Dialog that lists either service numbers or company contacts, chosen by the list-type argument.
 * It reports the tapped entry to a listener and then closes. The newInstance overloads put the
 * arguments in a Bundle, and onCreate reads them back. onCreate also starts background fetches for
 * the list's data and for the end-user access list, but only when their static timestamps are more
 * than five minutes old. loadList builds the rows from the caches once the views exist, then
 * rebuilds them on selected EventBus codes. The dialog therefore shows cached data first and
 * refreshes when requests complete.
 */
package mobileclient.talviro.com.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.adapter.NumberListAdapter;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.request.Configurations;
import mobileclient.talviro.com.request.Contacts;
import mobileclient.talviro.com.request.EndUserNumbers;
import mobileclient.talviro.com.request.ServiceNumbers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ListDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    private static String TAG = "ListDialogFragment";
    /**
     * Shown by loadList when no rows are built.
     */
    TextView emptyList;
    ListView listView;
    private static final String ARG_LIST_TYPE = "list_type";
    private static final String ARG_SELECTED_ITEM = "selected_list_item";
    private static final String ARG_ALLOWED_PATTERNS = "allowed_patterns";
    private static final String ARG_INCLUDE_USER = "include_user";
    private static final String ARG_TITLE = "title";
    /**
     * Stays null when there are no arguments. Null fails the ServiceNumber comparisons, so
     * contacts are shown.
     */
    private Configurations.EntryType listType;
    private String selectedItem;
    /**
     * Null or empty means service numbers are not filtered by pattern.
     */
    private String[] allowedPatterns;
    private String title;
    /**
     * False unless the five-argument overload is used, and only read for the service-number list.
     */
    private boolean includeUser;
    /**
     * Set only through setOnNumberSelectedListener and cleared in onDetach. onItemClick calls it
     * without a check, so callers must set it before the dialog is shown.
     */
    private OnNumberSelectedListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param listType       List Type.
     * @param selectedItem   Currently selected list item
     * @return A new instance of fragment ListDialogFragment.
     */

    public static ListDialogFragment newInstance(String title, Configurations.EntryType listType,
                                                 String selectedItem) {
        // No patterns are stored, so getStringArray later returns null and every service number is
        // listed.
        ListDialogFragment fragment = new ListDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putSerializable(ARG_LIST_TYPE, listType);
        args.putString(ARG_SELECTED_ITEM, selectedItem);
        fragment.setArguments(args);
        return fragment;
    }

    public static ListDialogFragment newInstance(String title, Configurations.EntryType listType,
                                                 String selectedItem, String[] allowedPatterns) {
        ListDialogFragment fragment = new ListDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putSerializable(ARG_LIST_TYPE, listType);
        args.putString(ARG_SELECTED_ITEM, selectedItem);
        args.putStringArray(ARG_ALLOWED_PATTERNS, allowedPatterns);
        fragment.setArguments(args);
        return fragment;
    }

    public static ListDialogFragment newInstance(String title, Configurations.EntryType listType,
                                                 String selectedItem, String[] allowedPatterns,
                                                 boolean includeUser) {
        // Reuses the four-argument overload and adds the flag to the same Bundle.
        ListDialogFragment fragment = newInstance(title, listType, selectedItem, allowedPatterns);
        Bundle args = fragment.getArguments();
        args.putBoolean(ARG_INCLUDE_USER, includeUser);
        fragment.setArguments(args);
        return fragment;
    }

    public ListDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // The fragment is added in a transaction instead of through the inherited show. A commit
        // that throws, for example after the activity has saved its state, is recorded in
        // Crashlytics, and the dialog is simply not shown.
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        Date today = new Date();

        // Without arguments the fields keep their defaults: null strings and type, and includeUser
        // false.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            listType = (Configurations.EntryType) getArguments().getSerializable(ARG_LIST_TYPE);
            selectedItem = getArguments().getString(ARG_SELECTED_ITEM);
            allowedPatterns = getArguments().getStringArray(ARG_ALLOWED_PATTERNS);
            includeUser = getArguments().getBoolean(ARG_INCLUDE_USER);
        }

        // Service numbers are fetched with request 410. Any other type fetches contacts with
        // request 408.
        if (listType == Configurations.EntryType.ServiceNumber) {
            // 300000 ms is five minutes. The fetch runs in the background and does not block this
            // thread.
            if (today.getTime() - ServiceNumbers.LAST_UPDATED > 300000L) {
                try {
                    ServiceNumbers sn = new ServiceNumbers(getActivity());
                    sn.execute(410);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getView() != null)
                        Snackbar.make(getView(),
                                getString(R.string.error_message), Snackbar.LENGTH_LONG)
                                .show();
                }
                // Stamped even when starting the fetch threw, so no retry happens within five
                // minutes.
                ServiceNumbers.LAST_UPDATED = today.getTime();
            }
        } else {
            if (today.getTime() - Contacts.LAST_UPDATED > 300000L) {
                try {
                    Contacts c = new Contacts(null, getActivity());
                    c.execute(408);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getView() != null)
                        Snackbar.make(getView(),
                                getString(R.string.error_message), Snackbar.LENGTH_LONG)
                                .show();
                }
                // Stamped even when starting the fetch threw, as in the service-number branch.
                Contacts.LAST_UPDATED = today.getTime();
            }
        }

        // Not waited on, like the fetches above. The timestamp is shared with
        // ForwardingSettingsListFragment.
        if (today.getTime() - EndUserNumbers.END_USER_ACCESS_LIST_LAST_UPDATED > 300000L) {
            EndUserNumbers endUserNumbers = new EndUserNumbers(getActivity());
            endUserNumbers.execute(595);
            EndUserNumbers.END_USER_ACCESS_LIST_LAST_UPDATED = today.getTime();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_dialog, null, false);

        emptyList = (TextView) view.findViewById(R.id.emptyList);
        listView = (ListView) view.findViewById(R.id.list);

        listView.setOnItemClickListener(this);
        // Separate from emptyList, which loadList switches itself.
        listView.setEmptyView(view.findViewById(android.R.id.empty));

        // A window feature must be requested before content is set. onCreateView runs before the
        // dialog receives this view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs listView and emptyList, so it can only run after onCreateView.
        loadList();
    }


    /**
     * Update the list.
     */
    private void loadList() {

        // Hidden first and shown again at the end only if the rebuilt list is empty.
        emptyList.setVisibility(View.GONE);

        // Raw type, because it holds ServiceNumber rows in one branch and the contacts result in
        // the other.
        List list = new ArrayList();

        if (listType == Configurations.EntryType.ServiceNumber) {

            list.clear();
            // The user's own numbers are added before the pattern loop, so allowedPatterns never
            // filters them out. Both use the saved full_name, falling back to an empty name.
            if (includeUser) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(getActivity());

                // Each number is added only when cached. When both are present, the private number
                // comes first.
                if (EndUserNumbers.getPrivateNumber() != null) {
                    ServiceNumber privateNumber =
                            new ServiceNumber(sharedPreferences.getString("full_name", ""),
                                    EndUserNumbers.getPrivateNumber(), "1");
                    list.add(privateNumber);
                }
                if (EndUserNumbers.getBusinessNumber() != null) {
                    ServiceNumber businessNumber =
                            new ServiceNumber(sharedPreferences.getString("full_name", ""),
                                    EndUserNumbers.getBusinessNumber(), "1");
                    list.add(businessNumber);
                }
            }
            String[] requiredPattern = allowedPatterns;

            List<ServiceNumber> serviceNumbersList = ServiceNumbers.getServiceNumbers("", getActivity());
            // No allowed patterns means every service number is listed.
            List<String> requiredPatternList = requiredPattern == null
                    ? Collections.<String>emptyList() : Arrays.asList(requiredPattern);

            // Matching is exact equality on getPattern(). For example, with patterns ["x", "y"],
            // an item with pattern "y" is kept and one with "z" is dropped.
            for (ServiceNumber serviceItem : serviceNumbersList) {
                // A null array and an empty array both end up here as size 0, and every item is
                // listed.
                if (requiredPatternList.size() >= 1) {
                    if (requiredPatternList.contains(serviceItem.getPattern()))
                        list.add(serviceItem);
                } else {
                    list.add(serviceItem);
                }
            }
        } else {
            // Replaces the list entirely. includeUser and allowedPatterns play no part for
            // contacts.
            list = Contacts.getCompanyContacts("", getActivity());
        }

        if (list.size() < 1)
            emptyList.setVisibility(View.VISIBLE);

        // A new adapter is set on every load, and selectedItem is passed along with the rows.
        NumberListAdapter adapter = new NumberListAdapter(getActivity(), list, selectedItem);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast follows listType just as loadList does, so it matches the row type built there.
        if (listType == Configurations.EntryType.ServiceNumber) {

            ServiceNumber item = (ServiceNumber) parent.getItemAtPosition(position);
            mListener.onNumberSelected(item);
        } else {
            EndUser item = (EndUser) parent.getItemAtPosition(position);
            mListener.onNumberSelected(item);
        }
        // Allows state loss so the dismiss also works after the activity has saved its state.
        dismissAllowingStateLoss();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so a re-attached dialog needs the listener set again.
        mListener = null;
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");

        /* Check if fragment is attached to activity. */
        int requestCode = event.getEvent();
        if (getActivity() == null)
            return;
        // Only these codes rebuild the list. Others are ignored.
        if (requestCode == 400 ||
                requestCode == 405 ||
                requestCode == 562 ||
                requestCode == 1 ||
                requestCode == 0 ||
                requestCode == 413) {

            loadList();
        }
    }

    public void setOnNumberSelectedListener(OnNumberSelectedListener listener) {
        this.mListener = listener;
    }

    /**
     * Callback triggered when an item is selected from the list. Parent
     * activity should implement it.
     */
    public interface OnNumberSelectedListener {
        /**
         * onItemClick chooses the overload by the type it casts the row to.
         */
        void onNumberSelected(ServiceNumber number);
        void onNumberSelected(EndUser number);
    }

}
