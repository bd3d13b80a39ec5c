/*
 * Shows a searchable contact list (device phone contacts, company directory users with service
 * numbers, or SIP contacts) and a per-contact dialog to call, SIP-call, click-to-call, SMS or
 * transfer. updateData starts background directory, absence and configuration tasks, and tracks
 * first loads through "*_initialized" preference flags. Every task reports back through
 * onTaskCompleted, which sets the matching flag, rebuilds the list through updateListView, shows a
 * status toast, and closes the loading dialog once all tasks are done. The contact dialog's views
 * are kept in fields that onClick and setContactStatus read, so they always refer to the most
 * recently opened dialog.
 */
package com.talviro.mobileclient.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.R;
import com.talviro.mobileclient.adapters.ContactsAdapter;
import com.talviro.mobileclient.adapters.ServiceNumberAdapter;
import com.talviro.mobileclient.asynctasks.AbsenceManagementTask;
import com.talviro.mobileclient.asynctasks.CallControlTask;
import com.talviro.mobileclient.asynctasks.ConfigurationUpdateTask;
import com.talviro.mobileclient.asynctasks.DirectoryManagementTask;
import com.talviro.mobileclient.config.Config;
import com.talviro.mobileclient.datahandlers.AbsenceData;
import com.talviro.mobileclient.datahandlers.AuthenticationData;
import com.talviro.mobileclient.datahandlers.ConfigurationData;
import com.talviro.mobileclient.datahandlers.DirectoryData;
import com.talviro.mobileclient.listeners.CallStateListener;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.AbsenceEntry;
import com.talviro.mobileclient.types.AbsenceReason;
import com.talviro.mobileclient.types.ContactItem;
import com.talviro.mobileclient.types.EndUser;
import com.talviro.mobileclient.types.ServiceNumber;
import com.talviro.mobileclient.utils.DateUtil;
import com.talviro.mobileclient.utils.ListUtils;
import com.talviro.mobileclient.utils.NumberUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click handler for the dialog buttons and the radio buttons, and as the callback
 * for every background task it starts.
 */
public class ContactsActivity extends AbstractActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, OnTaskCompleteListener {

    private static String TAG = ContactsActivity.class.getSimpleName();

    /**
     * The dialog views below are reassigned by each createDialog call; onClick reads the number
     * from contactNumber, so the action always uses the most recently opened contact.
     */
    protected TextView contactName;
    protected TextView contactNumber;
    protected ImageView contactStatus;
    protected ImageView contactAbsence;
    protected TextView absenceInfo;
    protected SharedPreferences prefs;
    /**
     * Holds the contact dialog; openSmsActivity and onClick dismiss this one, whereas the dialogs
     * built in loadSmsDialog and createServiceNumberDialog are local variables.
     */
    protected Dialog dialog;
    protected Button buttonCall;
    protected Button buttonSipCall;
    protected Button buttonMainNoCall;
    protected Button buttonSMS;
    protected Button buttonTransfer;
    protected EditText search;
    protected TelephonyManager telephonyManager;
    /**
     * Selects which list updateListView builds: 1 builds phone contacts, 2 builds directory users
     * plus service numbers, 5 builds SIP contacts. onCreate defaults it to 2 when no extras are
     * given.
     */
    protected int contactType;
    RadioButton rbPhone;
    RadioButton rbOnline;
    ContactsAdapter contactsAdapter;
    ListView contactsView;
    /**
     * This single list instance is handed to the adapter on first use; updateListView clears and
     * refills it rather than replacing it, so notifyDataSetChanged shows the new contents.
     */
    List<ContactItem> contactList = new ArrayList<ContactItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // pick it up.
        Config.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        contactsView = (ListView) findViewById(R.id.contactsList);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            contactType = extras.getInt("contactType");
            // Runs before initializeGui, so the search field does not exist yet and an empty
            // filter is passed instead of its text.
            updateListView(contactType, "");
        } else {
            contactType = 2;
            updateListView(contactType, "");
        }

        setListOnClickListener(contactsView);
        initializeGui();
    }

    @Override
    public void onResume() {
        super.onResume();
        //reseting search field
        search.setText("");
        // Clearing the text above fires the TextWatcher, which already redraws the list
        // unfiltered; updateData then fetches any data that is missing.
        updateData();
    }

    /**
     * Requests contact list update if data is not loaded already
     */
    @Override
    public void updateData() {
        // Offline, the tasks are given the "updateoffline..." commands and reload phone contacts
        // regardless of contactType.
        if (!ConnectivityListener.CONNECTED) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            new DirectoryManagementTask(prefs, ContactsActivity.this, this).execute("updateofflineservicenumbers");
            new DirectoryManagementTask(prefs, ContactsActivity.this, this).execute("updateofflinecontacts");
            new DirectoryManagementTask(prefs, ContactsActivity.this, this).execute("updatephonecontacts");
            new AbsenceManagementTask(prefs, ContactsActivity.this, this).execute("updateOfflineAbsenceReasons");
        } else {

            //Always update current user absence when internet is available.
            new AbsenceManagementTask(prefs, ContactsActivity.this, this).execute("updateCurrentAbsenceEntry");
            new ConfigurationUpdateTask(prefs, ContactsActivity.this).execute("updateDisplayNumber");
            // Each of these checks re-fetches a dataset whose flag says it was loaded before but
            // whose in-memory list is empty. Because the flag must be true here, none of them
            // overlaps with the first-load block below, which runs only when a flag is false.
            if (DirectoryData.getServiceNumbers().isEmpty() && prefs.getBoolean("service_numbers_initialized", false) && contactType == 2) {
                new DirectoryManagementTask(prefs, ContactsActivity.this, this).execute("updateservicenumbers");
            }
            if (AbsenceData.getAbsenceEntries().isEmpty() && prefs.getBoolean("absences_initialized", false) && contactType == 2) {
                new AbsenceManagementTask(prefs, ContactsActivity.this, this).execute("updateAbsenceEntries");
            }
            if (AbsenceData.getAbsenceReasons().isEmpty() && prefs.getBoolean("absence_reasons_initialized", false) && contactType == 2) {
                new AbsenceManagementTask(prefs, ContactsActivity.this, this).execute("updateAbsenceReasonsV2", getResources().getConfiguration().locale.getLanguage());
            }
            if (DirectoryData.getOnlineContacts().isEmpty() && prefs.getBoolean("directory_initialized", false) && contactType == 2) {
                new DirectoryManagementTask(prefs, ContactsActivity.this, this).execute("updateonlinecontacts");
            }
            if (DirectoryData.getPhoneContacts().isEmpty() && prefs.getBoolean("contacts_initialized", false) && contactType == 1) {
                new DirectoryManagementTask(prefs, ContactsActivity.this, this).execute("updatephonecontacts");
            }
            // For example, with contactType 2, directory_initialized true and an empty online
            // contact list, the check above refetches the contacts; if service_numbers_initialized
            // is still false, this block also shows the loading dialog and requests service
            // numbers, absence reasons and absences for the remaining false flags. onTaskCompleted
            // sets each flag and closes the dialog when all tasks are complete.
            if ((!prefs.getBoolean("service_numbers_initialized", false) || !prefs.getBoolean("absences_initialized", false) ||
                    !prefs.getBoolean("absence_reasons_initialized", false) || !prefs.getBoolean("directory_initialized", false)) && contactType == 2) {
                showDialog(getString(R.string.employees) + " " + getString(R.string.loading), true);
                if (!prefs.getBoolean("directory_initialized", false)) {
                    new DirectoryManagementTask(prefs, ContactsActivity.this, this).execute("updateonlinecontacts");
                }
                if (!prefs.getBoolean("service_numbers_initialized", false)) {
                    new DirectoryManagementTask(prefs, ContactsActivity.this, this).execute("updateservicenumbers");
                }
                if (!prefs.getBoolean("absence_reasons_initialized", false)) {
                    new AbsenceManagementTask(prefs, ContactsActivity.this, this).execute("updateAbsenceReasonsV2", getResources().getConfiguration().locale.getLanguage());
                }
                if (!prefs.getBoolean("absences_initialized", false)) {
                    new AbsenceManagementTask(prefs, ContactsActivity.this, this).execute("updateAbsenceEntries");
                }

            } else if (!prefs.getBoolean("contacts_initialized", false) && contactType == 1) {
                showDialog(getString(R.string.contacts) + " " + getString(R.string.loading), true);
                new DirectoryManagementTask(prefs, ContactsActivity.this, this).execute("updatephonecontacts");
            } else {
                // Reached only when every dataset the current list needs has already been loaded,
                // so the list is redrawn from memory with the current filter.
                updateListView(contactType, search.getText().toString());
            }
        }
    }

    private void setListOnClickListener(ListView listView) {
        contactsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                ContactItem contact = (ContactItem) parent.getItemAtPosition(position);
                // ContactItem types 0 (directory user) and 1 (phone contact) carry an EndUser, and
                // type 2 carries a ServiceNumber. Other types, such as the type 6 section headers
                // and the type 3 SIP entries, open nothing.
                if (contact.getContactType() == 0 || contact.getContactType() == 1) {
                    final EndUser endUser = (EndUser) contact.getContactObject();
                    // A user without a login is passed with id -1, which makes updateContactStatus
                    // skip the status request.
                    if (endUser.getLogin() != null) {
                        createDialog(endUser.getFirstName() + " " + endUser.getLastName(), NumberUtil.formatNumberForDisplay(endUser.getFullNumber(), getString(R.string.COUNTRY)), endUser.getId(), endUser.getAbsenceId());
                    } else {
                        //Users without login have no id.
                        createDialog(endUser.getFirstName() + " " + endUser.getLastName(), NumberUtil.formatNumberForDisplay(endUser.getFullNumber(), getString(R.string.COUNTRY)), -1, endUser.getAbsenceId());
                    }

                } else if (contact.getContactType() == 2) {
                    final ServiceNumber serviceNumber = (ServiceNumber) contact.getContactObject();
                    // Service numbers get id -1 and absence 0, so neither the status request nor
                    // the absence row appears for them.
                    createDialog(serviceNumber.getName(), NumberUtil.formatNumberForDisplay(serviceNumber.getNumber(), getString(R.string.COUNTRY)), -1, 0);

                }
            }
        });
    }

    public void createDialog(String fullName, String number, final int contactId, int absenceId) {

        // Concatenating a null first or last name yields the text "null"; it is removed here
        // before the title and name label are set.
        fullName = fullName.replace("null", "");

        dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.contact_dialog);
        dialog.setTitle(getResources().getString(R.string.contact) + ": " + fullName);

        buttonCall = (Button) dialog.findViewById(R.id.buttonCall);
        buttonSipCall = (Button) dialog.findViewById(R.id.buttonSipCall);
        buttonMainNoCall = (Button) dialog.findViewById(R.id.mainNumberCall);
        buttonSMS = (Button) dialog.findViewById(R.id.buttonSMS);
        buttonTransfer = (Button) dialog.findViewById(R.id.buttonTransferCall);

        // The call button reads "consult" only when consulted transfer is enabled, a transferable
        // call is active and the directory list (type 2) is shown; onClick uses the same call
        // state to decide whether to make a consultation call.
        if (getResources().getBoolean(R.bool.consulted_call_transfer) && CallStateListener.IN_TRANSFERABLE_CALL && (contactType == 2)) {
            buttonCall.setText(getString(R.string.consult));
        } else {
            buttonCall.setText(getString(R.string.private_call));
        }

        if (getResources().getBoolean(R.bool.call_transfer) && CallStateListener.IN_TRANSFERABLE_CALL && (contactType == 2)) {
            buttonTransfer.setVisibility(View.VISIBLE);
        } else {
            buttonTransfer.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.click_to_call) && ConnectivityListener.CONNECTED) {
            buttonMainNoCall.setVisibility(View.VISIBLE);
        } else {
            buttonMainNoCall.setVisibility(View.GONE);
        }

        // The SIP button requires the products map to hold an entry for key 6000 and a live
        // connection.
        if (AuthenticationData.getProducts().get(6000) != null && ConnectivityListener.CONNECTED) {
            buttonSipCall.setVisibility(View.VISIBLE);
        } else {
            buttonSipCall.setVisibility(View.GONE);
        }

        contactName = (TextView) dialog.findViewById(R.id.contactName);
        contactNumber = (TextView) dialog.findViewById(R.id.contactNumber);
        contactStatus = (ImageView) dialog.findViewById(R.id.status);
        contactStatus.setVisibility(View.GONE);
        contactAbsence = (ImageView) dialog.findViewById(R.id.absence);
        contactAbsence.setVisibility(View.GONE);
        absenceInfo = (TextView) dialog.findViewById(R.id.absenceInfo);
        absenceInfo.setVisibility(View.GONE);

        // Only positive absence ids are looked up; 0 from service numbers leaves the absence views
        // hidden.
        if (absenceId > 0) {
            setAbsenceInfo(contactAbsence, absenceInfo, absenceId);
        }

        contactName.setText(fullName);
        contactNumber.setText(number);

        // The status arrives asynchronously through onTaskCompleted, which colours contactStatus
        // of this dialog if it is still the current one.
        updateContactStatus(contactId);

        buttonCall.setOnClickListener(this);
        buttonSipCall.setOnClickListener(this);
        buttonMainNoCall.setOnClickListener(this);
        buttonSMS.setOnClickListener(this);
        buttonTransfer.setOnClickListener(this);

        // The window attributes are copied first so that only the width is changed, making the
        // dialog span the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        dialog.show();
    }

    public void setAbsenceInfo(ImageView contactAbsence, TextView absenceInfo, Integer absenceId) {
        // Both formats are built with Locale.ENGLISH, so date and time text ignores the device
        // language.
        SimpleDateFormat sdfDate = new SimpleDateFormat(getResources().getString(R.string.date_format), Locale.ENGLISH);
        SimpleDateFormat sdfTime = new SimpleDateFormat(getResources().getString(R.string.time_format), Locale.ENGLISH);

        AbsenceEntry absence = AbsenceData.getAbsenceEntry(absenceId);
        // Both views start hidden and are shown only when the absence entry is found in
        // AbsenceData.
        contactAbsence.setVisibility(View.GONE);
        absenceInfo.setVisibility(View.GONE);

        if (absence != null) {
            contactAbsence.setVisibility(View.VISIBLE);
            absenceInfo.setVisibility(View.VISIBLE);

            Date endDate = absence.getEndTime();
            String end = "";
            if (endDate != null) {
                // An absence ending today shows only the end time, a later or earlier day shows
                // the date, and a missing end time shows the "indefinitely" text.
                if (DateUtil.isSameDay(endDate, Calendar.getInstance().getTime())) {
                    end = sdfTime.format(endDate);
                } else {
                    end = sdfDate.format(endDate);
                }
            } else {
                end = getString(R.string.indefinitely);
            }

            AbsenceReason reason = AbsenceData.getAbsenceReason(absence.getReasonId());

            if (reason != null) {
                absenceInfo.setText(reason.getValue() + "(" + end + ")");

                // The cast requires the absence icon's background in the layout to be a
                // GradientDrawable shape.
                GradientDrawable background = (GradientDrawable) contactAbsence.getBackground();
                // The colour stays 0, which is fully transparent, when the reason has no colour or
                // parsing fails. For example, "#FF0000" parses to opaque red, while an unparseable
                // string is logged to Crashlytics and leaves 0.
                int color = 0;
                if (reason.getColor() != null && !"".equals(reason.getColor())) {
                    try {
                        color = Color.parseColor(reason.getColor());
                    } catch (Exception e) {
                        Crashlytics.log(Log.ERROR, TAG, e.toString());
                    }

                }

                //Set image
                if (reason.getImageData() != null) {
                    // The reason's image arrives as Base64 text; it is decoded to bytes and then
                    // to a bitmap, and without image data the built-in absence icon is used.
                    byte[] imageData = Base64.decode(reason.getImageData(), Base64.DEFAULT);
                    Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    contactAbsence.setImageBitmap(bmp);
                } else {
                    contactAbsence.setImageResource(R.drawable.status_absence);
                }

                if (background != null) {
                    background.setColor(color);
                }
            }
        }
    }

    /**
     * Requests status of the contact
     *
     * @param contactId unique identifier of the contact
     */
    public void updateContactStatus(int contactId) {
        // The request is skipped both for id -1 and when the show_contact_state flag is off,
        // leaving the status icon hidden as createDialog set it.
        if (contactId != -1) {
            if (getResources().getBoolean(R.bool.show_contact_state)) {
                new DirectoryManagementTask(prefs, ContactsActivity.this, this).execute("getcontactstatus", Integer.toString(contactId));
            }
        }
    }

    /**
     * Performs click to call from the configured display number, or lets the user select a main number
     */
    public void clickToCall() {
        // The ask_for_display_number preference forces the picker even when a display number is
        // configured; the picker is also the fallback when none is configured.
        if (prefs.getBoolean("ask_for_display_number", false)) {
            createServiceNumberDialog();
        } else if (ConfigurationData.getDisplayNumber() != null) {
            clickToCallRequest(ConfigurationData.getDisplayNumber().getDisplayNumber());
        } else {
            createServiceNumberDialog();
        }
    }

    /**
     * Dialog which lets user select main number to do click to call
     */
    public void createServiceNumberDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.main_number_dialog);

        ServiceNumberAdapter numberAdapter;
        List<ServiceNumber> listItems = new ArrayList<ServiceNumber>();
        ListView listView = (ListView) dialog.findViewById(R.id.listview);
        dialog.setTitle(getString(R.string.company_number));

        listItems.clear();
        List<ServiceNumber> serviceNumbers = DirectoryData.getServiceNumbers();
        for (int x = 0; x < serviceNumbers.size(); x++) {
            // Only service numbers whose pattern equals "1" are offered as the number to call
            // from.
            if (serviceNumbers.get(x).getPattern().equals("1")) {
                listItems.add(serviceNumbers.get(x));
            }
        }
        numberAdapter = new ServiceNumberAdapter(ContactsActivity.this, R.layout.list_contacts, listItems);
        listView.setAdapter(numberAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                ServiceNumber number = (ServiceNumber) parent.getItemAtPosition(position);
                // A null selection sends an empty display number rather than skipping the request.
                clickToCallRequest(number != null ? number.getNumber() : "");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends click to call request
     *
     * @param displayNumber number user is calling from
     */
    public void clickToCallRequest(String displayNumber) {
        // The progress dialog stays up until onTaskCompleted receives allTasksComplete.
        showDialog(getString(R.string.setting_up_call), false);
        String number = contactNumber.getText().toString();
        // Numbers of six characters or fewer, for example a short extension such as "1234", are
        // sent as shown; longer numbers are converted to the database format for the country in
        // R.string.COUNTRY.
        if (number.length() > 6) {
            number = com.talviro.mobileclient.utils.NumberUtil.formatNumberForDatabase(number, getString(R.string.COUNTRY));
        }
        new CallControlTask(prefs, ContactsActivity.this, this).execute("clicktocall", number, NumberUtil.formatNumberForDisplay(displayNumber, getString(R.string.COUNTRY)));
    }

    /**
     * Sends call request to native dialer
     *
     * @param phoneNumber number to call
     */
    public void makeCall(String phoneNumber) {
        String number = phoneNumber;
        // Only numbers longer than six characters are converted to international format; short
        // ones are dialled as given.
        if (number.length() > 6) {
            number = com.talviro.mobileclient.utils.NumberUtil.formatNumberToInternationalFormat(number, getString(R.string.COUNTRY));
        }

        if (prefs.getBoolean("call_with_prefix", false)) {
            // The prefix is added only to numbers longer than four characters that are not six
            // long and start with neither "116" nor "*", and only when CAMEL roaming is enabled or
            // the network operator code matches the configured one. For example, with PREFIX p,
            // "+4912345678" becomes p followed by "4912345678", since the plus sign is removed.
            if (number.length() > 4 && !number.startsWith("116") && number.length() != 6 && !number.startsWith("*")) {
                String MNC;
                MNC = telephonyManager.getNetworkOperator();
                Log.d("NetworkCode", "Mobile Network Code: " + MNC);
                if (getResources().getBoolean(R.bool.camel_roaming) || getString(R.string.MOBILE_NETWORK_CODE).equals(MNC)) {
                    if (!number.startsWith(getString(R.string.PREFIX)))
                        number = getString(R.string.PREFIX) + number.replace("+", "");
                }
            }
        }

        // ACTION_CALL places the call directly instead of opening the dialer.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        startActivity(callIntent);
    }

    /**
     * Sends call request to a SIP client
     *
     * @param phoneNumber number to call
     */
    public void makeSipCall(String phoneNumber) {
        String number = phoneNumber;
        if (number.length() > 6) {
            number = com.talviro.mobileclient.utils.NumberUtil.formatNumberToInternationalFormat(number, getString(R.string.COUNTRY));
        }

        // Any failure, including no app able to handle the sip: intent, is caught and shown as the
        // SIP client error toast.
        try {
            if (prefs.getBoolean("call_with_prefix", false)) {
                if (number.length() > 4 && !number.startsWith("116") && number.length() != 6 && !number.startsWith("*")) {
                    String MNC;
                    MNC = telephonyManager.getNetworkOperator();
                    Log.d("NetworkCode", "Mobile Network Code: " + MNC);
                    if (getResources().getBoolean(R.bool.camel_roaming) || getString(R.string.MOBILE_NETWORK_CODE).equals(MNC)) {
                        if (!number.startsWith(getString(R.string.PREFIX)))
                            number = getString(R.string.PREFIX) + number.replace("+", "");
                    }
                }
            }
            // The number is passed as a sip: URI with a "?dial" suffix and opened with
            // ACTION_VIEW.
            Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sip:" + number + "?dial"));
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.sip_client_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends call request to native dialler for consulted call transfer
     *
     * @param callee contact number to be called for consultation
     */
    public void makeConsultationCall(String callee) {
        // A consultation call is an ordinary native call; the call state that onClick checks is
        // what marks it as a consultation.
        makeCall(callee);
    }

    /**
     * Transfers call to number
     *
     * @param transferee number to transfer the call to
     * @param isConsulted call is/not consultative
     */
    public void transferCall(String transferee, boolean isConsulted) {
        showDialog(getString(R.string.transferCall), false);
        // A consulted transfer sends "connectAtoC" with no number, which joins the calls already
        // set up; otherwise the number is converted to the database format and sent with
        // "transfercall".
        if (isConsulted && getResources().getBoolean(R.bool.consulted_call_transfer)) {
            new CallControlTask(prefs, ContactsActivity.this, this).execute("connectAtoC");
        } else {
            String transferNumber = com.talviro.mobileclient.utils.NumberUtil.formatNumberForDatabase(transferee, getString(R.string.COUNTRY));
            new CallControlTask(prefs, ContactsActivity.this, this).execute("transfercall", transferNumber);
        }
    }

    private void initializeGui() {

        rbPhone = (RadioButton) findViewById(R.id.phone);
        rbOnline = (RadioButton) findViewById(R.id.global);
        search = (EditText) findViewById(R.id.search);
        // Every change in the search text rebuilds the list with the current contactType, so
        // filtering is live.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateListView(contactType, search.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Checks the radio of the list being shown before the listeners are set, so
        // onCheckedChanged does not run here.
        (contactType == 2 ? rbOnline : rbPhone).setChecked(true);
        rbPhone.setOnCheckedChangeListener(this);
        rbOnline.setOnCheckedChangeListener(this);
    }

    /**
     * Updates contact list
     */
    public void updateListView(int type, String searchCriteria) {
        // Each call rebuilds contactList from the in-memory DirectoryData lists, filtered by
        // ListUtils.searchList with searchCriteria.
        Log.d(TAG, "Updating list view");

        List<EndUser> listItems = new ArrayList<EndUser>();
        List<ServiceNumber> serviceNumbers = new ArrayList<ServiceNumber>();

        this.contactList.clear();

        if (type == 1) {
            List<EndUser> phoneList = ListUtils.searchList(DirectoryData.getPhoneContacts(), searchCriteria);
            for (EndUser endUser : phoneList) {
                contactList.add(new ContactItem(1, endUser));
            }

        } else if (type == 2) {

            List<EndUser> onlineList = ListUtils.searchList(DirectoryData.getOnlineContacts(), searchCriteria);
            serviceNumbers.addAll(DirectoryData.getServiceNumbers());
            serviceNumbers = ListUtils.searchList(serviceNumbers, searchCriteria);

            if (onlineList.size() > 0) {
                // Type 6 items carry a header string instead of a contact; the employees header is
                // added only when at least one user matches.
                contactList.add(new ContactItem(6, new String(getString(R.string.employees))));
                for (EndUser endUser : onlineList) {
                    contactList.add(new ContactItem(0, endUser));
                }
            }

            if (serviceNumbers.size() > 0) {
                int skillsHeaderIndex = contactList.size();
                contactList.add(new ContactItem(6, new String(getString(R.string.skills))));
                for (ServiceNumber number : serviceNumbers) {
                    // A service_numbers_pattern of 0 lets every service number through; any other
                    // value keeps only numbers whose pattern string equals it.
                    int displayPattern = getResources().getInteger(R.integer.service_numbers_pattern);
                    if (displayPattern == 0 || number.getPattern().equals(Integer.toString(displayPattern))) {
                        contactList.add(new ContactItem(2, number));
                    }
                }
                // If no number passed the filter, only the skills header was added, so it is
                // removed. For example, with three users the skills header sits at index 4; if
                // nothing follows it the size is 5, which equals 4 + 1, and the header is dropped.
                if (contactList.size() == skillsHeaderIndex + 1) {
                    contactList.remove(skillsHeaderIndex);
                }
            }
        } else if (type == 5) {
            List<EndUser> sipList = ListUtils.searchList(DirectoryData.getSipContacts(), searchCriteria);
            for (EndUser endUser : sipList) {
                contactList.add(new ContactItem(3, endUser));
            }
        }
        assignListAdapter(this.contactsView, contactList);
    }

    /**
     * Sets the adapter if missing and refreshes the contact list
     *
     * @param contactsView  listview view
     * @param contactsList list of ContactItems to be shown on listview
     */
    public void assignListAdapter(ListView contactsView, List<ContactItem> contactsList) {
        // The adapter is created only once with the list it is given; later calls only notify it,
        // so callers must keep passing the same contactList instance.
        if (contactsView.getAdapter() == null) {
            contactsView.setAdapter(new ContactsAdapter(ContactsActivity.this, contactsList));
        }
        ((ContactsAdapter) contactsView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Toggles the search field; focus is requested only when it becomes visible.
     */
    public void displaySearchBox() {

        if (search.getVisibility() == View.VISIBLE) {
            search.setVisibility(View.GONE);
        } else {
            search.setVisibility(View.VISIBLE);
            search.requestFocus();
        }
    }

    public void loadSmsDialog(final String number) {

        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.question_dialog);
        dialog.setTitle(getResources().getString(R.string.sms));

        final TextView dialogText = (TextView) dialog.findViewById(R.id.dialogText);
        // Shown when mobile number validation is enabled and the number fails it; OK continues to
        // the SMS screen anyway.
        dialogText.setText(getString(R.string.sms_sending_might_fail));

        Button yes = (Button) dialog.findViewById(R.id.btnYes);
        yes.setText(getString(R.string.ok));

        Button no = (Button) dialog.findViewById(R.id.btnNo);
        no.setText(R.string.cancel);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSmsActivity(number);
                dialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        dialog.show();
    }

    public void openSmsActivity(String number) {

        Intent i = new Intent(getBaseContext(), SendSMSActivity.class);
        i.putExtra("number", number);
        startActivity(i);
        // Dismisses the contact dialog stored in the field, so createDialog must have run before
        // this is called.
        dialog.dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.phone:
                // Both radio buttons report here; only the one being checked acts, so a switch
                // triggers one reload rather than two.
                if (isChecked) {
                    contactType = 1;
                    updateListView(1, search.getText().toString());
                    updateData();
                }
                break;
            case R.id.global:
                if (isChecked) {
                    contactType = 2;
                    updateListView(2, search.getText().toString());
                    updateData();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonCall:
                dialog.dismiss();
                // A consultation call is made only during a transferable call that is not already
                // a consultation and when consulted transfer is enabled; in any other case a
                // normal call is placed.
                if (CallStateListener.IN_TRANSFERABLE_CALL && !CallStateListener.IN_CONSULTATION_CALL && getResources().getBoolean(R.bool.consulted_call_transfer)) {
                    makeConsultationCall(contactNumber.getText().toString());
                } else {
                    makeCall(contactNumber.getText().toString());
                }
                break;
            case R.id.buttonSipCall:
                if (CallStateListener.IN_TRANSFERABLE_CALL && !CallStateListener.IN_CONSULTATION_CALL && getResources().getBoolean(R.bool.consulted_call_transfer)) {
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
                // The SMS screen receives the number in international format, whether it goes
                // directly or through the warning dialog.
                String number = com.talviro.mobileclient.utils.NumberUtil.formatNumberToInternationalFormat(contactNumber.getText().toString(), getString(R.string.COUNTRY));

                if (getResources().getBoolean(R.bool.validate_mobile_number) && !com.talviro.mobileclient.utils.NumberUtil.isValidMobileNumber(number, getString(R.string.COUNTRY))) {
                    loadSmsDialog(number);
                } else {
                    openSmsActivity(number);
                }
                break;
            case R.id.buttonTransferCall:
                boolean isConsulted;

                //check if call should be performed as consultation call
                if (CallStateListener.IN_TRANSFERABLE_CALL
                        && CallStateListener.CONSULTING_NUMBER.equals(NumberUtil.formatNumberToInternationalFormat(contactNumber.getText().toString(), getString(R.string.COUNTRY)))
                        && contactType == 2) {
                    isConsulted = true;
                } else {
                    isConsulted = false;
                }

                transferCall(contactNumber.getText().toString(), isConsulted);
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves the parent's whole task to the background instead of closing this screen, so
        // the activity must be hosted under a parent activity.
        getParent().moveTaskToBack(true);
    }

    /**
     * The status icon's background must be a GradientDrawable. Status 63 colours it available, 65
     * ringing and 64 busy; any other value, including 66, gets the unknown colour.
     */
    public void setContactStatus(int status) {
        GradientDrawable bgShape;
        bgShape = (GradientDrawable) contactStatus.getBackground();
        if (status == 63) {
            bgShape.setColor(getResources().getColor(R.color.available_state));
        } else if (status == 65) {
            bgShape.setColor(getResources().getColor(R.color.ringing_state));
        } else if (status == 64) {
            bgShape.setColor(getResources().getColor(R.color.busy_state));
        } else {
            bgShape.setColor(getResources().getColor(R.color.unknown_state));
        }

        contactStatus.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTaskCompleted(boolean allTasksComplete, int status) {

        // Status results 63 to 66 are applied only once a contact dialog has created
        // contactStatus.
        if (contactStatus != null && (status == 63 || status == 64 || status == 65 || status == 66)) {
            setContactStatus(status);
        } else if (status == 61) {
            // Statuses 61, 62, 10, 11 and 67 each mark one dataset as loaded and redraw the list
            // only if it belongs to the list being shown; the first two use commit, the others
            // apply.
            prefs.edit().putBoolean("directory_initialized", true).commit();
            if (contactType == 2) {
                updateListView(2, search.getText().toString());
            }
        } else if (status == 62) {
            prefs.edit().putBoolean("contacts_initialized", true).commit();
            if (contactType == 1) {
                updateListView(1, search.getText().toString());
            }
        } else if (status == 10) {
            prefs.edit().putBoolean("absences_initialized", true).apply();
            if (contactType == 2) {
                updateListView(2, search.getText().toString());
            }
        } else if (status == 11) {
            prefs.edit().putBoolean("absence_reasons_initialized", true).apply();
            if (contactType == 2) {
                updateListView(2, search.getText().toString());
            }
        } else if (status == 67) {
            prefs.edit().putBoolean("service_numbers_initialized", true).apply();
            if (contactType == 2) {
                updateListView(2, search.getText().toString());
            }
        } else if (status == 40) {
            Toast.makeText(ContactsActivity.this, getString(R.string.call_set_up), Toast.LENGTH_SHORT).show();
        } else if (status == 43) {
            Toast.makeText(getApplicationContext(), getString(R.string.cannot_call_self), Toast.LENGTH_SHORT).show();
        } else if (status == 44) {
            Toast.makeText(ContactsActivity.this, getString(R.string.call_transfered), Toast.LENGTH_SHORT).show();
        } else if (status == 45) {
            Toast.makeText(ContactsActivity.this, getString(R.string.call_transfered), Toast.LENGTH_SHORT).show();
        } else if (status == 41) {
            Toast.makeText(getApplicationContext(), getString(R.string.setting_up_call_failed), Toast.LENGTH_SHORT).show();
        } else if (status == 48) {
            Toast.makeText(getApplicationContext(), getString(R.string.call_transfer_failed), Toast.LENGTH_SHORT).show();
        } else if (status == 46) {
            // Status 46 closes the progress dialog at once, before the allTasksComplete check
            // below.
            dismissDialog();
            Toast.makeText(getApplicationContext(), getString(R.string.call_transfer_not_possible), Toast.LENGTH_SHORT).show();
        } else if (status == 47) {
            Toast.makeText(getApplicationContext(), getString(R.string.cannot_transfer_call_to_self), Toast.LENGTH_SHORT).show();
        } else if (status == 2) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
        } else if (status == 3) {
            Toast.makeText(ContactsActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        // The loading or progress dialog closes only when the caller reports that all tasks have
        // finished, so one task finishing early does not hide it.
        if (allTasksComplete) {
            dismissDialog();
        }
    }
}
