/*
 * Shows call logs in one list in two modes: the user's own call logs, or service-number logs
 * grouped under queue headers. The user can act on a tapped entry by phone call, SIP call,
 * click-to-call, SMS or call transfer. updateData runs on every resume and on each mode switch; it
 * decides which background tasks to start, using boolean flags in the default SharedPreferences to
 * remember what has already loaded. Those tasks report back through onTaskCompleted with a status
 * code, which sets the matching flag, may start the next step and redraws the list through
 * updateListView. A tapped entry opens a contact dialog whose number view is read back by the
 * call, SMS and transfer paths, so createDialog must run before any of them.
 */
package com.talviro.mobileclient.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.adapters.ContactsAdapter;
import com.talviro.mobileclient.adapters.ServiceNumberAdapter;
import com.talviro.mobileclient.asynctasks.CallControlTask;
import com.talviro.mobileclient.asynctasks.DirectoryManagementTask;
import com.talviro.mobileclient.asynctasks.QueuesManagementTask;
import com.talviro.mobileclient.config.Config;
import com.talviro.mobileclient.datahandlers.AuthenticationData;
import com.talviro.mobileclient.datahandlers.CallsData;
import com.talviro.mobileclient.datahandlers.ConfigurationData;
import com.talviro.mobileclient.datahandlers.DirectoryData;
import com.talviro.mobileclient.datahandlers.QueuesData;
import com.talviro.mobileclient.listeners.CallStateListener;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.CallLogEntry;
import com.talviro.mobileclient.types.ContactItem;
import com.talviro.mobileclient.types.EndUserCallLogEntry;
import com.talviro.mobileclient.types.ServiceNumber;
import com.talviro.mobileclient.types.Skill;
import com.talviro.mobileclient.utils.ListUtils;
import com.talviro.mobileclient.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as the listener for the mode radio buttons, for the contact dialog's buttons and for every
 * background task it starts, passing itself to each task as the completion callback.
 */
public class LogsActivity extends AbstractActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, OnTaskCompleteListener {

    /**
     * Default shared preferences; they hold the *_initialized flags that updateData checks and
     * onTaskCompleted sets, plus the calling options read by the call methods.
     */
    protected SharedPreferences prefs;
    private static String TAG = LogsActivity.class.getSimpleName();
    /**
     * Backing rows for the list view; updateListView clears and refills this same list rather than
     * replacing it, and assignListAdapter builds the adapter from it only once.
     */
    List<ContactItem> contactList = new ArrayList<ContactItem>();
    ContactsAdapter contactsAdapter;

    protected TelephonyManager telephonyManager;

    ListView contactsView;
    RadioButton rbEnduser, rbServiceNumber;
    protected EditText search;
    protected Button buttonCall;
    protected Button buttonSipCall;
    protected Button buttonMainNoCall;
    protected Button buttonSMS;
    protected Button buttonTransfer;
    /**
     * Latest contact dialog built by createDialog; onClick and openSmsActivity dismiss it.
     */
    protected Dialog dialog;

    /**
     * Views inside the latest contact dialog; the call, SMS and transfer paths read the chosen
     * number back from contactNumber.
     */
    protected TextView contactName;
    protected TextView contactNumber;

    /**
     * Mode of the list: 4 shows the user's own logs and 3 the service-number logs. The radio
     * buttons switch between them, and most loading and refresh decisions test this value.
     */
    protected int contactType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Config.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logs);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        contactsView = (ListView) findViewById(R.id.contactsList);
        Bundle extras = getIntent().getExtras();

        // The caller may pass the starting mode as the contactType extra; without extras, the
        // user-log mode 4 is used. The search box is not looked up yet, so an empty filter is
        // passed.
        if(extras != null){
            contactType = extras.getInt("contactType");
            updateListView(contactType,"");
        }else{
            contactType = 4;
            updateListView(contactType,"");
        }
        // initializeGui runs after the first list fill, so the search field that later refreshes
        // read is only set from here on.
        setListOnClickListener(contactsView);
        initializeGui();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every return to the screen, including the first start right after onCreate.
        updateData();
    }

    @Override
    public void updateData() {
        // Offline, the four cached lists are loaded instead of querying the server, and the
        // no-internet toast still shows.
        if (!ConnectivityListener.CONNECTED) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            new DirectoryManagementTask(prefs, this, this).execute("updateofflineuserlogs");
            new DirectoryManagementTask(prefs, this, this).execute("updateofflineservicenumbers");
            new DirectoryManagementTask(prefs, this, this).execute("updateofflinecontacts");
            new DirectoryManagementTask(prefs, this, this).execute("updatephonecontacts");
        } else {
            // Online, directory and phone contacts are loaded only until their flags are set,
            // which happens on statuses 61 and 62.
            if(!prefs.getBoolean("directory_initialized", false)){
                new DirectoryManagementTask(prefs, this, this).execute("updateonlinecontacts");
            }
            if(!prefs.getBoolean("contacts_initialized", false)){
                new DirectoryManagementTask(prefs, this, this).execute("updatephonecontacts");
            }
            // These three checks reload data whose flag says it was loaded but whose in-memory
            // list is empty; each one runs only in the mode that shows that data.
            if(DirectoryData.getServiceNumbers().isEmpty() && prefs.getBoolean("service_numbers_initialized", false) && contactType == 3){
                new DirectoryManagementTask(prefs, this, this).execute("updateservicenumbers");
            }
            if(CallsData.getServiceNumberLogs().isEmpty() && prefs.getBoolean("service_data_initialized", false) && contactType == 3){
                updateLogs();
            }
            if(CallsData.getEndUserCallLogs().isEmpty() && prefs.getBoolean("user_logs_initialized", false) && contactType == 4){
                new DirectoryManagementTask(prefs, this, this).execute("updateuserlogs");
            }
            if(QueuesData.getSkills().isEmpty() && prefs.getBoolean("skills_initialized", false) && contactType == 3){
                new QueuesManagementTask(prefs,this,this).execute("updateSkills");
            }

            // Display step: in user-log mode with logs never loaded, the loading dialog is shown
            // and the logs fetched; onTaskCompleted sets the flag on status 69.
            if(!prefs.getBoolean("user_logs_initialized", false)  && contactType ==4 ){
                showDialog(getString(R.string.logs) + " " + getString(R.string.loading),true);
                new DirectoryManagementTask(prefs, this, this).execute("updateuserlogs");
            }else if(prefs.getBoolean("skills_initialized", false) && prefs.getBoolean("service_numbers_initialized", false) || contactType != 3 ){
                // Service mode with its prerequisites loaded but no logs yet fetches them under
                // the loading dialog; every other case just redraws the list with the current
                // filter.
                if(prefs.getBoolean("service_numbers_initialized", false) && !prefs.getBoolean("service_data_initialized", false) && contactType ==3){
                    showDialog(getString(R.string.logs) + " " + getString(R.string.loading),true);
                    updateLogs();
                }else{
                    updateListView(contactType, search.getText().toString());
                }
            }else{
                // Service mode missing a prerequisite starts only the missing fetches; their
                // completions (statuses 20 and 67) call updateLogs, which then fetches the logs.
                showDialog(getString(R.string.logs) + " " + getString(R.string.loading),true);
                if(!prefs.getBoolean("skills_initialized", false)){
                    new QueuesManagementTask(prefs,this,this).execute("updateSkills");}
                if(!prefs.getBoolean("service_numbers_initialized", false)){
                    new DirectoryManagementTask(prefs, this, this).execute("updateservicenumbers");
                }
            }
        }
    }

    /**
     * Opens the contact dialog for a tapped log row; header rows of type 6 match neither branch
     * and do nothing. The listener is attached to the contactsView field, which is the list
     * onCreate passes in.
     */
    private void setListOnClickListener(ListView listView) {
        contactsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ContactItem contact = (ContactItem) adapterView.getItemAtPosition(i);
                // Service-number log row: the name is the first name plus a space and the last
                // name, each skipped when null. When both are missing, the A-number is looked up
                // in contacts, and failing that the unknown label is used. Example: first name
                // null and last name "Berg" give " Berg", trimmed to "Berg".
                if(contact.getContactType() == 4) {
                    CallLogEntry logEntry = (CallLogEntry)contact.getContactObject();

                    String name = "";
                    if (logEntry.getFirstName() == null) {
                        name += "";
                    } else {
                        name += logEntry.getFirstName();
                    }
                    name += (logEntry.getLastName() == null ? "" : " " + logEntry.getLastName());
                    if(name.trim().equals("")) {
                        String nameFound = ListUtils.getContactName(logEntry.getANumber());
                        if(nameFound.equals("")) {
                            name = getString(R.string.unknown);
                        } else {
                            name = nameFound;
                        }
                    }
                    createDialog(name.trim(), NumberUtil.formatNumberForDisplay(logEntry.getANumber(), getString(R.string.COUNTRY)), -1, 0);
                } else if(contact.getContactType() == 5) {
                    EndUserCallLogEntry logEntry = (EndUserCallLogEntry)contact.getContactObject();
                    String name = ListUtils.getContactName(logEntry.getPeerNumber());
                    if(name.equals("")) {
                        name = getString(R.string.unknown);
                    }
                    createDialog(name.trim(), NumberUtil.formatNumberForDisplay(logEntry.getPeerNumber(), getString(R.string.COUNTRY)), -1, 0);
                }



            }
        });
    }

    /**
     * Builds a fresh dialog each time and stores it and its views in fields, replacing those of
     * any earlier dialog. The transfer button shows only when the call_transfer flag is on, a
     * transferable call is active and the mode is 2. The main-number button follows the
     * click_to_call flag. The SIP button needs an entry for key 6000 in the products map and a
     * live connection.
     */
    public void createDialog(String fullName, String number, int contactId, int absenceId) {
        // Drops the text "null" from the name, so "null Berg" is shown as " Berg".
        String displayName = fullName.replace("null", "");
        dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.contact_dialog);
        dialog.setTitle(getResources().getString(R.string.contact) + ": " + displayName);
        buttonCall = (Button) dialog.findViewById(R.id.buttonCall);
        buttonSipCall = (Button) dialog.findViewById(R.id.buttonSipCall);
        buttonMainNoCall = (Button) dialog.findViewById(R.id.mainNumberCall);
        buttonSMS = (Button) dialog.findViewById(R.id.buttonSMS);
        buttonTransfer = (Button) dialog.findViewById(R.id.buttonTransferCall);

        if(getResources().getBoolean(R.bool.call_transfer) && CallStateListener.IN_TRANSFERABLE_CALL && contactType == 2){
            buttonTransfer.setVisibility(View.VISIBLE);
        }else{
            buttonTransfer.setVisibility(View.GONE);
        }

        if(getResources().getBoolean(R.bool.click_to_call)){
            buttonMainNoCall.setVisibility(View.VISIBLE);}
        else{
            buttonMainNoCall.setVisibility(View.GONE);}

        if(AuthenticationData.getProducts().get(6000) != null && ConnectivityListener.CONNECTED){
            buttonSipCall.setVisibility(View.VISIBLE);}
        else{
            buttonSipCall.setVisibility(View.GONE);}

        contactName = (TextView) dialog.findViewById(R.id.contactName);
        contactNumber = (TextView) dialog.findViewById(R.id.contactNumber);

        contactName.setText(displayName);
        contactNumber.setText(number);

        // All five buttons route to this activity's onClick, which tells them apart by view id.
        buttonCall.setOnClickListener(this);
        buttonSipCall.setOnClickListener(this);
        buttonMainNoCall.setOnClickListener(this);
        buttonSMS.setOnClickListener(this);
        buttonTransfer.setOnClickListener(this);


        // Copies the window's current attributes and only widens the dialog to the full screen
        // width; loadSmsDialog does the same.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     *  The main number call
     */
    public void clickToCall() {
        // With the ask_for_display_number preference on, the user always picks a company number.
        // Otherwise the configured display number is used, and the picker is the fallback when
        // none is configured.
        if (prefs.getBoolean("ask_for_display_number", false)) {
            createServiceNumberDialog();
        } else {
            if (ConfigurationData.getDisplayNumber() != null) {
                clickToCallRequest(ConfigurationData.getDisplayNumber().getDisplayNumber());
            } else {
                createServiceNumberDialog();
            }
        }
    }

    /**
     * Lists only service numbers whose pattern is "1"; tapping one starts click-to-call with its
     * number as the display number and closes the picker. This local dialog shadows the dialog
     * field, so the contact dialog reference stays unchanged.
     */
    public void createServiceNumberDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.main_number_dialog);
        List<ServiceNumber> listItems = new ArrayList<ServiceNumber>();
        ListView listView = (ListView) dialog.findViewById(R.id.listview);
        dialog.setTitle(getString(R.string.company_number));
        ServiceNumberAdapter numberAdapter;

        listItems.clear();
        List<ServiceNumber> serviceNumbers = DirectoryData.getServiceNumbers();
        for (int x = 0; x < serviceNumbers.size(); x++) {
            if (serviceNumbers.get(x).getPattern().equals("1")) {
                listItems.add(serviceNumbers.get(x));
            }
        }
        numberAdapter = new ServiceNumberAdapter(this, R.layout.list_contacts, listItems);
        listView.setAdapter(numberAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ServiceNumber number = (ServiceNumber) adapterView.getItemAtPosition(i);
                // A null row item sends an empty display number.
                clickToCallRequest(number != null ? number.getNumber() : "");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows a progress dialog, then asks the server to set up the call. The callee is read from
     * the contact dialog's number view, so createDialog must have run first. A number the
     * directory can expand is first replaced by its full form. Only numbers longer than six
     * characters are reformatted, so a four-digit extension such as "1234" is sent as is.
     */
    public void clickToCallRequest(String displayNumber) {
        showDialog(getString(R.string.setting_up_call), false);
        String number = contactNumber.getText().toString();
        String fullNumber = DirectoryData.getFullNumber(number);
        if (fullNumber != null) {
            number = fullNumber;
        }
        if (number.length() > 6) {
            number = NumberUtil.formatNumberForDatabase(number, getString(R.string.COUNTRY));
        }
        // Task arguments are the action name, the callee and the chosen display number in display
        // format; onTaskCompleted reacts to the resulting status.
        new CallControlTask(prefs,this, this).execute("clicktocall", number, NumberUtil.formatNumberForDisplay(displayNumber, getString(R.string.COUNTRY)));

    }


    /**
     * Places a normal phone call. Like clickToCallRequest, it first expands directory numbers and
     * then formats those longer than six characters, here to international form.
     */
    public void makeCall(String phoneNumber) {
        String number = phoneNumber;
        String fullNumber = DirectoryData.getFullNumber(number);
        if (fullNumber != null) {
            number = fullNumber;
        }
        if (number.length() > 6) {
            number = NumberUtil.formatNumberToInternationalFormat(number, getString(R.string.COUNTRY));
        }
        // A carrier prefix is added only when the call_with_prefix preference is on and the number
        // is longer than four characters, is not six characters long, and starts with neither
        // "116" nor "*". In addition, either the camel_roaming flag is set or the current network
        // operator code equals the configured one. Example: "+1234567890" becomes PREFIX +
        // "1234567890", while "*21#" and any six-character number pass unchanged.
        if( prefs.getBoolean("call_with_prefix", false) && number.length()>4 && !number.startsWith("116") && number.length() != 6  && !number.startsWith("*")) {
            String MNC = telephonyManager.getNetworkOperator();
            Log.d("NetworkCode", "Mobile Network Code: " + MNC);
            if(getResources().getBoolean(R.bool.camel_roaming) || getString(R.string.MOBILE_NETWORK_CODE).equals(MNC)) {
                // A number that already starts with the prefix is left as is; otherwise the plus
                // sign is removed before the prefix is put in front.
                if(!(number.startsWith(getString(R.string.PREFIX)))) {
                    number = getString(R.string.PREFIX) + number.replace("+", "");
                }
            }
        }
        // ACTION_CALL dials straight away without a dialer confirmation step, which requires the
        // call-phone permission.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        startActivity(callIntent);
    }


    /**
     * Applies the same formatting and prefix rules as makeCall but without the directory lookup,
     * then hands a sip: URI with a ?dial suffix to whatever app handles it. Any exception, such as
     * no app being able to handle the intent, ends in a SIP-client error toast.
     */
    public void makeSipCall(String phoneNumber) {
        String number = phoneNumber;
        if (number.length() > 6) {
            number = NumberUtil.formatNumberToInternationalFormat(number, getString(R.string.COUNTRY));
        }
        try {
            if( prefs.getBoolean("call_with_prefix", false) && number.length()>4 && !number.startsWith("116") && number.length() != 6  && !number.startsWith("*")) {
                String MNC = telephonyManager.getNetworkOperator();
                Log.d("NetworkCode", "Mobile Network Code: " + MNC);
                if(getResources().getBoolean(R.bool.camel_roaming) || getString(R.string.MOBILE_NETWORK_CODE).equals(MNC)) {
                    if(!(number.startsWith(getString(R.string.PREFIX)))) {
                        number = getString(R.string.PREFIX) + number.replace("+", "");
                    }
                }
            }
            Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sip:" + number+ "?dial"));
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.sip_client_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Consultation calls are placed as ordinary phone calls.
     */
    public void makeConsultationCall(String callee) {
        makeCall(callee);
    }

    /**
     * When the call was consulted and the consulted_call_transfer flag is on, the connectAtoC
     * action is sent with no number. Otherwise the transferee is formatted for the database and
     * sent with transfercall. The progress dialog shown first is closed in onTaskCompleted once
     * the tasks are done.
     */
    public void transferCall(String transferee, boolean isConsulted) {
        showDialog(getString(R.string.transferCall), false);

        if (isConsulted && getResources().getBoolean(R.bool.consulted_call_transfer)) {
            new CallControlTask(prefs,this, this).execute("connectAtoC");
        } else {
            String transferNumber = NumberUtil.formatNumberForDatabase(transferee, getString(R.string.COUNTRY));
            new CallControlTask(prefs,this, this).execute("transfercall", transferNumber);
        }

    }

    /**
     * Wires up the mode radio buttons and the search box.
     */
    private void initializeGui() {
        rbEnduser = (RadioButton) findViewById(R.id.endUser);
        rbServiceNumber = (RadioButton) findViewById(R.id.serviceNumber);
        search = (EditText)findViewById(R.id.search);


        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change refilters the current mode's list with the whole search text.
                updateListView(contactType, search.getText().toString());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Checked before the listeners are set, so onCheckedChanged does not run here.
        rbEnduser.setChecked(true);
        // Both radio buttons report to onCheckedChanged, which ignores the unchecked side of a
        // switch.
        rbEnduser.setOnCheckedChangeListener(this);

        rbServiceNumber.setOnCheckedChangeListener(this);

    }

    /**
     * Rebuilds contactList for the given mode and filter, then refreshes the list view. Mode 4
     * wraps each matching user log as a type-5 row. Mode 3 builds one type-6 header row per queue
     * name that has logs, each followed by its logs as type-4 rows. Any other mode leaves the list
     * empty.
     */
    public void updateListView(int type, String searchCriteria){
        List<CallLogEntry> callLogs = new ArrayList<>();
        contactList.clear();
        if(type==4) {
            Log.d(TAG, "adding end user logs");
            for(EndUserCallLogEntry callLog : ListUtils.searchList(CallsData.getEndUserCallLogs(), searchCriteria)) {
                contactList.add(new ContactItem(5, callLog));
            }
        }else if(type==3){
            Log.d(TAG, "adding service number logs");
            // The logs are copied into a ConcurrentHashMap so that entries can be removed while
            // iterating its key set without a ConcurrentModificationException; the removals leave
            // CallsData's own map untouched.
            Map<String, List<CallLogEntry>> serviceLogs = new ConcurrentHashMap<>();
            if(CallsData.getServiceNumberLogs().size() > 0) {
                serviceLogs.putAll(CallsData.getServiceNumberLogs());
                List<Skill> queueList = QueuesData.getSkills();

                // Queues known as skills come first, in skill order. Each name is removed after
                // use, whether or not it had logs, so the second loop cannot list it again.
                for (Skill queue : queueList) {
                    if (serviceLogs.get(queue.getQueueName()) != null && serviceLogs.get(queue.getQueueName()).size() > 0) {
                        contactList.add(new ContactItem(6, new String(queue.getQueueName())));
                        contactList.addAll(extractLogEntries(serviceLogs.get(queue.getQueueName()), searchCriteria));
                    }
                    serviceLogs.remove(queue.getQueueName());
                }

                // Queues that have logs but no matching skill follow, in the map's own order.
                for (String key : serviceLogs.keySet()) {
                    if (serviceLogs.get(key) != null && serviceLogs.get(key).size() > 0) {
                        contactList.add(new ContactItem(6, new String(key)));
                        contactList.addAll(extractLogEntries(serviceLogs.get(key), searchCriteria));
                    }
                    serviceLogs.remove(key);
                }

            }

        }

        assignListAdapter(contactsView, contactList);
    }


    /**
     * Fetches logs for each service number whose pattern matches the service_numbers_pattern
     * setting, where 0 matches every number; for example, a setting of 2 matches only numbers with
     * pattern "2". The old logs are cleared first, and each number is sent without its plus sign.
     * Nothing happens offline.
     */
    public void updateLogs(){
        if(ConnectivityListener.CONNECTED){
            int i = 0;
            List<ServiceNumber> serviceNumbers = DirectoryData.getServiceNumbers();
            CallsData.clearServiceNumberLogs();
            for (ServiceNumber serviceNumber : serviceNumbers) {
                int displayPattern = getResources().getInteger(R.integer.service_numbers_pattern);
                if (displayPattern == 0 || serviceNumber.getPattern().equals(Integer.toString(displayPattern))) {
                    i++;
                    new DirectoryManagementTask(prefs, this, this).execute("updateservicenumberlogs", serviceNumber.getNumber().replace("+", ""), serviceNumber.getName());
                }
            }
            // When no number matched, no task will report back, so the flag is set, the list
            // redrawn and the loading dialog closed here.
            if(i ==0){
                prefs.edit().putBoolean("service_data_initialized", true).apply();
                updateListView(3,search.getText().toString());
                dismissDialog();
            }
        }
    }


    /**
     * Filters the logs with the search text and wraps each match as a type-4 row in reverse order,
     * so matches a, b, c become rows c, b, a.
     */
    public List<ContactItem> extractLogEntries(List<CallLogEntry> callLogList, String searchCriteria){
        List<ContactItem> logList = new ArrayList<>();
        List<CallLogEntry> matches = ListUtils.searchList(callLogList, searchCriteria);
        for (int i = matches.size() - 1; i>=0; --i) {
            logList.add(new ContactItem(4, matches.get(i)));
        }
        return logList;
    }



    /**
     * Only the first call creates the adapter from the list passed in; later calls just notify it,
     * which relies on the same contactList object being refilled in place.
     */
    public void assignListAdapter(ListView contactsView, List<ContactItem> contactsList) {
        if (contactsView.getAdapter() == null) {
            contactsView.setAdapter(new ContactsAdapter(this, contactsList));
        }
        ((ContactsAdapter) contactsView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Toggles the search field; showing it also gives it focus.
     */
    public void displaySearchBox(){
        if (search.getVisibility() == View.VISIBLE) {
            search.setVisibility(View.GONE);

        } else {
            search.setVisibility(View.VISIBLE);
            search.requestFocus();
        }
    }



    /**
     * Warns that sending may fail before opening the SMS screen; OK opens it, and Cancel only
     * closes the warning.
     */
    public void loadSmsDialog(final String number) {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.question_dialog);
        dialog.setTitle(getResources().getString(R.string.sms));
        TextView dialogText = (TextView) dialog.findViewById(R.id.dialogText);
        dialogText.setText(getString(R.string.sms_sending_might_fail));
        Button yes = (Button) dialog.findViewById(R.id.btnYes);
        yes.setText(getString(R.string.ok));
        Button no = (Button) dialog.findViewById(R.id.btnNo);
        no.setText(R.string.cancel);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSmsActivity(number);
                dialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Starts SendSMSActivity with the number in the "number" extra, then closes the contact dialog
     * held in the field.
     */
    public void openSmsActivity(String number){
        Intent i = new Intent(getBaseContext(), SendSMSActivity.class);
        i.putExtra("number", number);
        startActivity(i);
        dialog.dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a button becoming checked acts. It sets the mode, redraws at once from the data in
        // memory, and then runs updateData to load anything missing.
        switch (buttonView.getId()) {
            case R.id.endUser:
                if (isChecked) {
                    contactType = 4;
                    updateListView(4,search.getText().toString());
                    updateData();
                }
                break;
            case R.id.serviceNumber:
                if (isChecked) {
                    contactType = 3;
                    updateListView(3,search.getText().toString());
                    updateData();

                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Each case reads the number from the contact dialog's number view.
        switch (view.getId()) {
            case R.id.buttonCall:
                dialog.dismiss();
                // During a transferable call that is not yet a consultation, with
                // consulted_call_transfer on, the call is placed as a consultation call.
                if(CallStateListener.IN_TRANSFERABLE_CALL && !CallStateListener.IN_CONSULTATION_CALL && getResources().getBoolean(R.bool.consulted_call_transfer)) {
                    makeConsultationCall(contactNumber.getText().toString());
                } else {
                    makeCall(contactNumber.getText().toString());
                }
                break;
            case R.id.buttonSipCall:
                if(CallStateListener.IN_TRANSFERABLE_CALL && !CallStateListener.IN_CONSULTATION_CALL && getResources().getBoolean(R.bool.consulted_call_transfer)) {
                    makeConsultationCall(contactNumber.getText().toString());
                } else {
                    makeSipCall(contactNumber.getText().toString());
                }
                break;
            case R.id.mainNumberCall:
                dialog.dismiss();
                clickToCall();
                break;
            case R.id.buttonSMS:
                // The number is formatted to international form first. When validate_mobile_number
                // is on and the number is not a valid mobile number, the warning dialog is shown;
                // otherwise the SMS screen opens directly.
                String number = NumberUtil.formatNumberToInternationalFormat(contactNumber.getText().toString(), getString(R.string.COUNTRY));
                if(getResources().getBoolean(R.bool.validate_mobile_number) && !NumberUtil.isValidMobileNumber(number, getString(R.string.COUNTRY))) {
                    loadSmsDialog(number);
                } else {
                    openSmsActivity(number);
                }
                break;
            case R.id.buttonTransferCall:
                boolean isConsulted;
                // The transfer counts as consulted only when this contact's number, in international
                // format, equals the number currently being consulted, and the view is type 2.
                if(CallStateListener.IN_TRANSFERABLE_CALL
                        && CallStateListener.CONSULTING_NUMBER.equals(NumberUtil.formatNumberToInternationalFormat(contactNumber.getText().toString(), getString(R.string.COUNTRY))) && contactType == 2) {
                    isConsulted = true;
                } else {
                    isConsulted = false;
                }
                // The raw number from the dialog is passed, and transferCall formats it.
                transferCall(contactNumber.getText().toString(), isConsulted);
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back press asks the parent activity to move the whole task to the background instead of
        // finishing this screen.
        getParent().moveTaskToBack(true);
    }

    @Override
    public void onTaskCompleted(boolean allTasksComplete, int status) {
        // Statuses 67 and 20 record that service numbers or skills are loaded. In service mode
        // they call updateLogs and clear allTasksComplete, so the loading dialog stays up for the
        // log fetches. Statuses 61, 62, 68 and 69 set their flags and redraw the matching mode,
        // and the remaining codes show toasts. The loading dialog closes only if allTasksComplete
        // is still true at the end.
        Log.d(TAG, "onTaskCompleted(" + status + ")");
        if (status == 67) {
            prefs.edit().putBoolean("service_numbers_initialized", true).apply();
            if(contactType==3){
                allTasksComplete = false;
                updateLogs();
            }
        } else if (status == 20) {
            prefs.edit().putBoolean("skills_initialized", true).apply();
            if(contactType ==3){
                allTasksComplete = false;
                updateLogs();
            }
        } else if (status == 62 || status == 61) {
            if(status == 62) {
                prefs.edit().putBoolean("contacts_initialized", true).apply();
            }
            if(status == 61){
                prefs.edit().putBoolean("directory_initialized", true).apply();
            }
            if(contactType == 3){
                updateListView(3,search.getText().toString());
            }else if(contactType == 4){
                updateListView(4,search.getText().toString());
            }

        } else if (status == 68) {
            prefs.edit().putBoolean("service_data_initialized", true).apply();
            if(contactType==3){
                updateListView(3,search.getText().toString());
            }
        } else if (status == 69) {
            prefs.edit().putBoolean("user_logs_initialized", true).apply();
            if(contactType==4){
                updateListView(4,search.getText().toString());
            }
        } else if (status == 40) {
            Toast.makeText(this, getString(R.string.call_set_up), Toast.LENGTH_SHORT).show();
        } else if (status == 43) {
            Toast.makeText(getApplicationContext(), getString(R.string.cannot_call_self), Toast.LENGTH_SHORT).show();
        } else if (status == 44) {
            Toast.makeText(this, getString(R.string.call_transfered), Toast.LENGTH_SHORT).show();
        } else if (status == 45) {
            Toast.makeText(this, getString(R.string.call_transfered), Toast.LENGTH_SHORT).show();
        } else if (status == 41) {
            Toast.makeText(getApplicationContext(), getString(R.string.setting_up_call_failed), Toast.LENGTH_SHORT).show();
        } else if (status == 48) {
            Toast.makeText(getApplicationContext(), getString(R.string.call_transfer_failed), Toast.LENGTH_SHORT).show();
        } else if (status == 46) {
            // Closes the progress dialog at once, before the toast, whatever allTasksComplete
            // says.
            dismissDialog();
            Toast.makeText(getApplicationContext(), getString(R.string.call_transfer_not_possible),	Toast.LENGTH_SHORT).show();
        } else if (status == 47) {
            Toast.makeText(getApplicationContext(), getString(R.string.cannot_transfer_call_to_self), Toast.LENGTH_SHORT).show();
        } else if (status == 5) {
            // Status 5 still records the current mode's logs as loaded, so updateData stops taking
            // the loading branch for them.
            if(contactType == 3) {
                prefs.edit().putBoolean("service_data_initialized", true).apply();
            }else if(contactType == 4){
                prefs.edit().putBoolean("user_logs_initialized", true).apply();
            }
        }  else if (status == 2) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
        } else if (status == 3) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        if (allTasksComplete) {
            dismissDialog();
        }
    }

}
