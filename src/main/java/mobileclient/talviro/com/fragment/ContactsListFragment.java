/*
 * Shows a pull-to-refresh list of contacts whose source depends on the contact type given to
 * newInstance: phone contacts for type 1, white-pages results for type 5 when
 * isSubscribingToWhitePages allows it, and company end users plus service numbers for any other
 * type. onResume and onRefresh start background requests, and their results arrive later as
 * MessageEvents on the EventBus. onEvent then calls updateContacts, which refills the shared
 * contactItems list through the update helpers and hands it to the ContactsAdapter in
 * assignListAdapter. Tapping an item either transfers the call to that item's number, asking for
 * CALL_PHONE first when needed, or opens ContactDialogFragment. The static LAST_UPDATED timestamps
 * on the request classes are shared by every instance, so a request started from any instance
 * delays the next one here.
 */
package mobileclient.talviro.com.fragment;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.adapter.ContactsAdapter;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.model.directory.ContactItem;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.model.whitepages.SearchResult;
import mobileclient.talviro.com.request.AbsenceEntries;
import mobileclient.talviro.com.request.Authentication;
import mobileclient.talviro.com.request.Calls;
import mobileclient.talviro.com.request.Contacts;
import mobileclient.talviro.com.request.ServiceNumbers;
import mobileclient.talviro.com.request.Whitepages;
import mobileclient.talviro.com.util.CallUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Contacts fragment, with a contact list view
 */
public class ContactsListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static String TAG = "ContactsListFragment";
    /**
     * Request codes that tell the two permission requests apart in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CONTACT = 2;
    private static final int PERMISSION_REQUEST_CALL = 3;
    /**
     * Request code given to setTargetFragment when the contact dialog is opened.
     */
    public static final int CONTACT_FRAGMENT = 1;

    SwipeRefreshLayout swipeLayout;
    TextView emptyListText;
    FloatingActionButton dialFab;

    /**
     * Keeps the tapped number while the CALL_PHONE request is pending, so
     * onRequestPermissionsResult can finish the transfer.
     */
    String transferNumber;
    boolean isTransferFragment;
    /**
     * Selects the data source: 1 reads phone contacts, 5 reads white-pages results, and any other
     * value reads the company directory; type 2 also splits the list into titled sections.
     */
    int contactType;
    /**
     * Filter passed to every lookup; it may be null, and the white-pages check in onResume treats
     * null and empty as "no search".
     */
    String searchValue;

    /**
     * One list object for the fragment's whole life; the update helpers clear and refill it in
     * place, and the same instance is handed to the adapter.
     */
    List<ContactItem> contactItems = new ArrayList<>();

    public ContactsListFragment() {
        // Required empty public constructor
    }

    /**
     * Create a new instance of this fragment using the provided parameters.
     * @param isTransferFragment true, if used as a transfer fragment
     * @param contactType type of contacts to list
     * @param searchValue value used for search filter
     * @return A new instance of ContactsListFragment
     */
    public static ContactsListFragment newInstance(boolean isTransferFragment, int contactType, String searchValue) {
        // The values travel in the arguments Bundle so that they survive fragment recreation;
        // onCreate reads them back with the same keys.
        ContactsListFragment fragment = new ContactsListFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_transfer_fragment", isTransferFragment);
        args.putInt("contact_type", contactType);
        args.putString("search_key", searchValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EventBus throws if an object registers twice, so registration is checked first here and
        // again in onResume.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Without arguments the fields keep their defaults (false, 0, null), so contactType 0
        // falls into the company-directory branches.
        if (getArguments() != null) {
            isTransferFragment = getArguments().getBoolean("is_transfer_fragment");
            contactType = getArguments().getInt("contact_type");
            searchValue = getArguments().getString("search_key");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // One timestamp is used for all three five-minute checks below.
        long currentTimeMillis = new Date().getTime();

        // Refresh contacts if last refresh happened more than 5 mins ago
        if (currentTimeMillis - Contacts.LAST_UPDATED > 300000) {
            // Posting defers the spinner change to the view's message queue, after the current
            // layout pass.
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                }
            });
            new Contacts(null, getActivity())
                    .execute(408);
            // The timestamp is set when the request starts, not when it finishes, so a failed
            // request is not retried for 300000 ms (5 minutes); on first use LAST_UPDATED is far
            // behind and the request runs at once.
            Contacts.LAST_UPDATED = currentTimeMillis;
        }

        // Refresh service numbers if last refresh happened more than 5 mins ago
        if (currentTimeMillis - ServiceNumbers.LAST_UPDATED > 300000) {
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                }
            });
            new ServiceNumbers(getActivity())
                    .execute(410);
            ServiceNumbers.LAST_UPDATED = currentTimeMillis;
        }

        // Refresh absence entries if last refresh happened more than 5 mins ago
        if (currentTimeMillis - AbsenceEntries.LAST_UPDATED > 300000) {
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                }
            });
            new AbsenceEntries(null, getActivity()).execute(208);
            AbsenceEntries.LAST_UPDATED = currentTimeMillis;
        }

        // Refresh white pages if the last search was made with another search value
        if (contactType == 5 && isSubscribingToWhitePages() &&
                Whitepages.getCurrentSearchValue() != null && searchValue != null &&
                searchValue.length() > 0 && !searchValue.toLowerCase().equals(Whitepages.getCurrentSearchValue().toLowerCase())) {
            // The search is repeated only when a previous search exists and its value differs
            // ignoring case; for example "Smith" after "smith" sends no request.
            new Whitepages(searchValue, getActivity()).execute(1001);
        }
        // Builds the list at once from the data the request classes return now, while the requests
        // above are still running.
        updateContacts();
    }

    @Override
    public void onPause() {
        // Events that arrive while the fragment is paused are not delivered; onResume registers
        // again and rebuilds the list.
        EventBus.getDefault().unregister(this);
        swipeLayout.setRefreshing(false);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = layoutInflater.inflate(R.layout.fragment_contact_list, container, false);

        emptyListText = layout.findViewById(R.id.emptyContactListText);
        // Types 1 and 2 show the same text; any other type shows either the no-result or the
        // no-subscription text.
        if (contactType == 2) {
            emptyListText.setText(getString(R.string.no_contacts));
        } else if (contactType == 1) {
            emptyListText.setText(getString(R.string.no_contacts));
        } else {
            if (isSubscribingToWhitePages()) {
                emptyListText.setText(R.string.no_white_pages_result);
            } else {
                emptyListText.setText(R.string.no_subscription);
            }
        }

        // onCreateView runs before onResume, so swipeLayout is set by the time onResume posts to
        // it.
        swipeLayout = layout.findViewById(R.id.contactsSwipe);
        swipeLayout.setOnRefreshListener(this);

        dialFab = layout.findViewById(R.id.dialFab);
        dialFab.setOnClickListener(this);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getListView needs the view returned by onCreateView, so the listeners are attached here
        // and not in onCreate.
        ListView callLogListView = getListView();
        setListClickListener(callLogListView);
        setListScrollListener(callLogListView);
    }

    protected void setListClickListener(final ListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item type 0 holds an EndUser, 1 a ServiceNumber and 2 a SearchResult; a section
                // header (type 3) leaves number null and the tap is ignored.
                ContactItem contactItem = (ContactItem) parent.getItemAtPosition(position);
                String number = null;
                if (contactItem.getContactType() == 0) {
                    EndUser endUser = (EndUser) contactItem.getContactObject();
                    if (contactType == 1) {
                        // For phone contacts the EndUser's details are refreshed before its number
                        // is read.
                        Contacts.updatePhoneContactDetails(endUser, getActivity());
                    }
                    number = endUser.getFullNumber();
                } else if (contactItem.getContactType() == 1) {
                    number = ((ServiceNumber) contactItem.getContactObject()).getNumber();
                } else if (contactItem.getContactType() == 2) {
                    number = ((SearchResult) contactItem.getContactObject()).getNumber();
                }
                if (number == null) {
                    return;
                }

                // A direct transfer happens only on a transfer screen with consulted_call_transfer
                // false; every other tap opens the contact dialog.
                if (isTransferFragment && !getResources().getBoolean(R.bool.consulted_call_transfer)) {
                    // Cleared so that a number from an earlier, unanswered permission request is
                    // not transferred later.
                    transferNumber = "";
                    // Runtime permission checks apply from API 23; below that the permission is
                    // granted at install time.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            transferCall(number);
                        } else {
                            // When a rationale is due, the user has refused before; only a
                            // snackbar is shown and no new request is made.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                                if (getView() != null) {
                                    Snackbar.make(getView(), getString(R.string.error_unauthorized_action), Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                transferNumber = number;
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CALL);
                            }
                        }
                    } else {
                        transferCall(number);
                    }
                } else {
                    createContactDialog(contactItem);
                }
            }
        });
    }

    /**
     * Does nothing while Calls.TRANSFER_ON_GOING is set, so repeated taps do not start a second
     * transfer; an exception from starting the request is recorded in Crashlytics and not
     * rethrown.
     */
    private void transferCall(String number) {
        if (!Calls.TRANSFER_ON_GOING) {
            try {
                new Calls(number, getActivity()).execute(619);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    private void setListScrollListener(final ListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Enable pull to refresh only when on top of the list
                int top = (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
                // Refresh is allowed only when item 0 is the first visible item and its top edge
                // is not above the list; for example, a top of -20 after a small scroll disables
                // it.
                swipeLayout.setEnabled(firstVisibleItem == 0 && top >= 0);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    private void createContactDialog(ContactItem contactItem) {
        // The target fragment lets the dialog reach this fragment through getTargetFragment with
        // request code CONTACT_FRAGMENT.
        FragmentManager fragmentManager = getFragmentManager();
        DialogFragment dialogFragment = ContactDialogFragment.newInstance(contactItem);
        dialogFragment.setTargetFragment(this, CONTACT_FRAGMENT);
        dialogFragment.show(fragmentManager, "contact_dialog");
    }

    /**
     * Rebuilds contactItems for the current contact type and hands it to the adapter. The phone
     * branch shows an empty list until READ_CONTACTS is granted. The white-pages branch changes
     * nothing without a subscription. The company branch leaves the spinner for onEvent to stop.
     */
    public void updateContacts() {
        if (contactType == 1) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                        if (getView() != null) {
                            Snackbar.make(getView(), getString(R.string.error_unauthorized_action), Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CONTACT);
                    }
                    // An empty list clears stale items and shows the empty text while the
                    // permission answer is pending.
                    updateCompanyContacts(new ArrayList<EndUser>());
                } else {
                    updateCompanyContacts(Contacts.getPhoneContacts(getActivity(), searchValue));
                }
            } else {
                updateCompanyContacts(Contacts.getPhoneContacts(getActivity(), searchValue));
            }
            assignListAdapter(getListView());
            swipeLayout.setRefreshing(false);
        } else if (contactType == 5) {
            if (isSubscribingToWhitePages()) {
                updateCompanyContactsWithWhitePagesResults(Whitepages.getResults());
                assignListAdapter(getListView());
                swipeLayout.setRefreshing(false);
            }
        } else {
            updateCompanyContacts(Contacts.getCompanyContacts(searchValue, getActivity()),
                    ServiceNumbers.getServiceNumbers(searchValue, getActivity()));
            assignListAdapter(getListView());
        }
    }

    /**
     * Assigns list adapter to a list view or updates existing.
     */
    public void assignListAdapter(ListView listView) {
        // The first call wraps contactItems in a new adapter; later calls pass the same list to
        // updateListItems.
        if (listView.getAdapter() == null) {
            Log.d(TAG, "Assign new list adapter.");
            listView.setAdapter(new ContactsAdapter(getActivity(), contactItems));
        } else {
            ((ContactsAdapter) listView.getAdapter()).updateListItems(contactItems);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CONTACT: {
                // If request is cancelled, permissions array is empty.
                if (permissions.length > 0
                        && grantResults.length > 0) {
                    // Only the first result is checked, because only READ_CONTACTS was requested.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        updateCompanyContacts(Contacts.getPhoneContacts(getActivity(), searchValue));
                        assignListAdapter(getListView());
                        swipeLayout.setRefreshing(false);
                    } else {
                        if (getView() != null) {
                            Snackbar.make(getView(), getString(R.string.error_unauthorized_action), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
                return;
            }
            case PERMISSION_REQUEST_CALL: {
                // If request is cancelled, permissions array is empty.
                if (permissions.length > 0
                        && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // transferNumber was set in the click listener just before the permission
                        // request.
                        transferCall(transferNumber);
                    } else {
                        if (getView() != null) {
                            Snackbar.make(getView(), getString(R.string.error_unauthorized_action), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");
        int eventCode = event.getEvent();
        // Events can arrive after the fragment has left its activity; every branch below needs the
        // activity, so they are dropped then.
        if (getActivity() == null) {
            return;
        }

        switch (eventCode) {
            case 400:
            case 405:
            case 1002:
            case 404:
                // Stops the spinner, then runs the list rebuild below.
                swipeLayout.setRefreshing(false);
                // falls through to refresh the list
            case 203:
            case 200:
            case 204:
            case 1000:
                updateContacts();
                break;
            case 604:
            case 605:
                // Every call is ended; a transfer screen also stores transfer_activity_closed in
                // the default preferences and then closes through onBackPressed.
                CallUtil.getInstance(getActivity()).endAllCalls();
                if (isTransferFragment) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sharedPreferences.edit().putBoolean("transfer_activity_closed", true).apply();
                    getActivity().onBackPressed();
                }
                break;
            case 104:
            case 0:
            case 1:
                // These codes only stop the spinner and leave the list as it is.
                swipeLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        // Type 1 reloads phone contacts synchronously and rebuilds the list at once. Type 5
        // without a subscription stops the spinner here, because no request would end it later.
        // Other types restart all three requests and reset their timestamps, so onResume does not
        // repeat them within five minutes.
        if (contactType == 1) {
            Contacts.updatePhoneContacts(getActivity());
            new ServiceNumbers(getActivity()).execute(410);
            ServiceNumbers.LAST_UPDATED = new Date().getTime();
            updateContacts();
        } else if (contactType == 5) {
            if (isSubscribingToWhitePages()) {
                new Whitepages(searchValue, getActivity()).execute(1001);
            } else {
                swipeLayout.setRefreshing(false);
            }
        } else {
            new Contacts(null, getActivity())
                    .execute(408);
            Contacts.LAST_UPDATED = new Date().getTime();
            new ServiceNumbers(getActivity())
                    .execute(410);
            ServiceNumbers.LAST_UPDATED = new Date().getTime();
            new AbsenceEntries(null, getActivity()).execute(208);
            AbsenceEntries.LAST_UPDATED = new Date().getTime();
        }
    }

    /**
     * Each search result becomes an item of type 2; the empty text stays visible only when there
     * are no results.
     */
    private void updateCompanyContactsWithWhitePagesResults(List<SearchResult> whitePagesResults) {
        contactItems.clear();
        emptyListText.setVisibility(View.VISIBLE);

        for (SearchResult result : whitePagesResults) {
            contactItems.add(new ContactItem(2, result));
        }
        if (contactItems.size() > 0) {
            emptyListText.setVisibility(View.GONE);
        }
    }

    /**
     * Update company contacts with eusers
     */
    private void updateCompanyContacts(List<EndUser> endUsers) {
        updateCompanyContacts(endUsers, null);
    }

    /**
     * Update company contacts with both eusers and service numbers
     */
    private void updateCompanyContacts(List<EndUser> endUsers, List<ServiceNumber> serviceNumbers) {
        // The list is cleared first, so on an empty or null input it ends empty with the empty
        // text showing. For type 2, with two end users that have a login, one without and four
        // allowed service numbers, the list becomes a header, 2 users, a header, 1 user, a header
        // and 4 numbers: 10 items.
        contactItems.clear();
        emptyListText.setVisibility(View.VISIBLE);

        if (endUsers != null && endUsers.size() > 0) {
            if (contactType == 2) {
                List<EndUser> eUsersWithLogin = new ArrayList<>();
                List<EndUser> eUsersWithOutLogin = new ArrayList<>();
                for (EndUser user : endUsers) {
                    // A null login puts the user in the external-numbers section.
                    if (user.getLogin() != null) {
                        eUsersWithLogin.add(user);
                    } else {
                        eUsersWithOutLogin.add(user);
                    }
                }
                if (eUsersWithLogin.size() > 0) {
                    contactItems.add(new ContactItem(3, getString(R.string.contact_list_end_user_section_title)));
                    for (EndUser eUser : eUsersWithLogin) {
                        contactItems.add(new ContactItem(0, eUser));
                    }
                }
                if (eUsersWithOutLogin.size() > 0) {
                    contactItems.add(new ContactItem(3, getString(R.string.contact_list_external_numbers_section_title)));
                    for (EndUser eUser : eUsersWithOutLogin) {
                        contactItems.add(new ContactItem(0, eUser));
                    }
                }
            } else {
                for (EndUser user : endUsers) {
                    contactItems.add(new ContactItem(0, user));
                }
            }
        }

        if (serviceNumbers != null && serviceNumbers.size() > 0) {
            List<ContactItem> filteredServiceItems = new ArrayList<>();
            List<String> allowedPatterns = Arrays.asList(getResources().getStringArray(R.array.allowed_directory_patterns));
            for (ServiceNumber number : serviceNumbers) {
                // An empty allowed_directory_patterns array keeps every service number; otherwise
                // a number is kept only if its pattern equals one entry exactly.
                if (allowedPatterns.size() < 1 || allowedPatterns.contains(number.getPattern())) {
                    filteredServiceItems.add(new ContactItem(1, number));
                }
            }
            if (contactType == 2 && filteredServiceItems.size() > 0) {
                contactItems.add(new ContactItem(3, getString(R.string.contact_list_service_number_section_title)));
            }
            contactItems.addAll(filteredServiceItems);
        }
        if (contactItems.size() > 0) {
            emptyListText.setVisibility(View.GONE);
        }
    }

    /**
     * Check if current session subscribes to white pages product
     */
    private boolean isSubscribingToWhitePages() {
        // Only type 5 can subscribe, and only when the session's product map has an entry for key
        // 3100.
        return contactType == 5 && Authentication.getProducts().get(3100) != null;
    }

}
