/*
 * Builds a list of participant numbers, typed in or picked from phone or online contacts, and
 * starts or ends a conference call through ConferenceControlTask. numberList backs the
 * ArrayAdapter shown in participantsList, so every addition or removal changes that list and is
 * followed by notifyDataSetChanged. The conference button's label acts as the state: when it reads
 * startConference, a start request is sent with the numbers; otherwise the stored conference_id is
 * used to end the call. onTaskCompleted flips CallStateListener.IN_CONFERENCE_CALL and the label
 * on success, stores initialization flags that updateData reads, and closes the progress dialog on
 * the last report.
 */
package com.talviro.mobileclient.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.R;
import com.talviro.mobileclient.asynctasks.ConferenceControlTask;
import com.talviro.mobileclient.asynctasks.DirectoryManagementTask;
import com.talviro.mobileclient.config.Config;
import com.talviro.mobileclient.datahandlers.DirectoryData;
import com.talviro.mobileclient.listeners.CallStateListener;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.EndUser;
import com.talviro.mobileclient.types.Participant;
import com.talviro.mobileclient.utils.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class InboundConferenceActivity extends AbstractActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnTaskCompleteListener {
    ArrayAdapter<String> adapter;
    SharedPreferences prefs;
    private EditText contact;
    private ImageButton add, addContact;
    private Button conference;
    /**
     * listView belongs to the contacts dialog and is set only when createDialog runs;
     * updateAdapter writes its adapter into it.
     */
    ListView participantsList, listView;
    SimpleAdapter contactsAdapter;
    ArrayList<Map<String, String>> contacts;
    /**
     * Keeps the last loaded contact source between calls to updateAdapter.
     */
    List<EndUser> contactList;

    /**
     * Backing list for adapter: items are added here directly and removed through the adapter, and
     * both paths end in notifyDataSetChanged.
     */
    ArrayList<String> numberList = new ArrayList<String>();
    List<Participant> participants = new ArrayList<Participant>();
    private static String TAG = InboundConferenceActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Make sure the proper theme is used
        Config.setTheme(this);

        // call super create
        super.onCreate(savedInstanceState);

        // Initialize GUI
        setContentView(R.layout.conference);

        // initialise elements
        initializeElements();

        // Both calls depend on initializeElements having found participantsList and the buttons,
        // so this order must stay.
        setupList();
        setOnClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // set needed data
        updateData();
    }

    /**
     * Update all necessary data and performs necessary tasks
     */
    public void updateData() {
        // check if we are online or not, if not get appropriate lists
        if (!ConnectivityListener.CONNECTED) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            // Offline, only the stored contacts are loaded, and directory_initialized is left as
            // it is.
            new DirectoryManagementTask(prefs, this, this).execute("updateofflinecontacts");
        } else {

            // An empty online directory in memory resets directory_initialized, so the check below
            // reloads it with a progress dialog even if it was loaded before.
            if(DirectoryData.getOnlineContacts().isEmpty()){
                prefs.edit().putBoolean("directory_initialized", false).apply();
            }
            // update the directory
            if (!prefs.getBoolean("directory_initialized", false)) {
                showDialog(getString(R.string.employees) + " " + getString(R.string.loading), true);
                // Task code 61 in onTaskCompleted sets the flag back to true.
                new DirectoryManagementTask(prefs, this, this).execute("updateonlinecontacts");
            }
        }
    }

    /**
     * Setup the list of participants for the conference call
     */
    public void setupList() {

        // The adapter wraps numberList itself, so later additions to numberList appear once
        // notifyDataSetChanged is called.
        adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, numberList);
        participantsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        participantsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                // adapter.remove also deletes from numberList, since the adapter was built on it.
                // With duplicate numbers, removing by value takes out the first equal entry, which
                // looks the same on screen. Returning true consumes the long press.
                adapter.remove(adapter.getItem(position));
                adapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    /**
     * Instantiate listeners for the buttons
     */
    public void setOnClickListeners() {
        conference.setOnClickListener(this);
        add.setOnClickListener(this);
        addContact.setOnClickListener(this);
    }

    /*
     * Initialise elements
     */
    public void initializeElements() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        participantsList = (ListView) findViewById(R.id.participantsList);
        contact = (EditText) findViewById(R.id.contact);
        add = (ImageButton) findViewById(R.id.btnAdd);
        addContact = (ImageButton) findViewById(R.id.btnContacts);
        conference = (Button) findViewById(R.id.btnConferenceControl);

        // check if we are in a conference call
        if (CallStateListener.IN_CONFERENCE_CALL) {
            // The label is restored from the shared IN_CONFERENCE_CALL flag, so a recreated screen
            // still offers to end a running conference; onClick decides from this label.
            conference.setText(R.string.endConference);
        }
    }

    /*
    * Update the adapter with new values (1 = phone contacts, 2 = online contacts, 5 = SIP contacts)
    */
    private void updateAdapter(int type) throws InterruptedException, ExecutionException {
        // Type 1 loads phone contacts and type 2 loads online contacts. Any value not matched here
        // keeps the previous contactList and reloads it.
        if (type == 1) {
            contactList = DirectoryData.getPhoneContacts();
        } else if (type == 2) {
            contactList = DirectoryData.getOnlineContacts();
        } else if (type == 5) {
            contactList = DirectoryData.getSipContacts();
        }
        contacts = loadContacts(contactList);
        // Each row maps line1 to the name view and line2 to the number view; the dialog's item
        // click later reads the number back from that view.
        contactsAdapter = new SimpleAdapter(this, contacts, R.layout.list_contacts, new String[]{"line1", "line2"}, new int[]{R.id.listContactName, R.id.listContactNumber});
        listView.setAdapter(contactsAdapter);
    }

    /**
     * Load the contacts list from the provided contact list
     *
     * @param contactList List containing contact to be loaded into the adapter
     * @return An arraylist containing contacts
     */
    public ArrayList<Map<String, String>> loadContacts(List<EndUser> contactList) {
        ArrayList<Map<String, String>> contacts = new ArrayList<Map<String, String>>();

        // Builds one row per contact: first and last name joined by a space, and the full number
        // formatted for display. A null name part prints as 'null'.
        for (int i = 0; i < contactList.size(); i++) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("line1", contactList.get(i).getFirstName() + " " + contactList.get(i).getLastName());
            data.put("line2", NumberUtil.formatNumberForDisplay(contactList.get(i).getFullNumber(), getString(R.string.COUNTRY)));
            contacts.add(data);
        }
        return contacts;
    }

    /**
     * Create a dialog for picking a participant from the contacts
     */
    private void createDialog(final CompoundButton.OnCheckedChangeListener listener) {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.conference_contacts);
        dialog.setTitle(getResources().getString(R.string.contacts));
        // listView must be assigned before updateAdapter(2) below, which sets its adapter.
        listView = (ListView) dialog.findViewById(R.id.contactsList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                TextView number = (TextView) v.findViewById(R.id.listContactNumber);
                // The number taken is the display-formatted text shown in the row, and that text
                // is what is later joined into the start request.
                numberList.add(number.getText().toString());
                dialog.dismiss();
                adapter.notifyDataSetChanged();
            }

        });

        RadioButton rbPhone = (RadioButton) dialog.findViewById(R.id.phoneContacts);
        RadioButton rbOnline = (RadioButton) dialog.findViewById(R.id.onlineContacts);
        // Both radio buttons report to the listener passed in, which is this activity's
        // onCheckedChanged when called from onClick.
        rbPhone.setOnCheckedChangeListener(listener);
        rbOnline.setOnCheckedChangeListener(listener);

        try {
            // The dialog opens on the online contacts list.
            updateAdapter(2);
        } catch (InterruptedException e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        } catch (ExecutionException e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnConferenceControl) {
            // Comparing the label text with the startConference string decides between starting
            // and ending.
            if (conference.getText().equals(getString(R.string.startConference))) {
                if (!numberList.isEmpty()) {
                    showDialog(getString(R.string.setting_up_conference_call), false);
                    // Numbers are joined with commas; for example, ['100', '200'] becomes
                    // '100,200'.
                    new ConferenceControlTask(prefs, this, this).execute("startconference", TextUtils.join(",", numberList));
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.participants_required), Toast.LENGTH_SHORT).show();
                }
            } else {
                // '-1' is the default when no conference_id is stored; in that case the press does
                // nothing and shows no message.
                String conferenceId = prefs.getString("conference_id", "-1");
                if (!conferenceId.equals("-1")) {
                    showDialog(getString(R.string.ending_conference_call), false);
                    new ConferenceControlTask(prefs, this, this).execute("endconference", conferenceId);
                }
            }
        } else if (id == R.id.btnAdd) {
            // Empty input is ignored, but the field is cleared either way.
            if (contact.getText().length() > 0) {
                numberList.add(contact.getText().toString());
                adapter.notifyDataSetChanged();
            }
            contact.setText("");
        } else if (id == R.id.btnContacts) {
            createDialog(this);
        } else if (id == R.id.preferences) {
            ((ClientTabActivity) getParent()).openSettingsActivity();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.phoneContacts) {
            // Unchecking also fires this callback; only a change to checked reloads the list.
            if (isChecked) {
                try {
                    updateAdapter(1);
                } catch (InterruptedException e) {
                    Crashlytics.log(Log.ERROR, TAG, e.toString());
                } catch (ExecutionException e) {
                    Crashlytics.log(Log.ERROR, TAG, e.toString());
                }
            }
        } else if (id == R.id.onlineContacts) {
            if (isChecked) {
                try {
                    updateAdapter(2);
                } catch (InterruptedException e) {
                    Crashlytics.log(Log.ERROR, TAG, e.toString());
                } catch (ExecutionException e) {
                    Crashlytics.log(Log.ERROR, TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Activity a = getParent();
        // Back moves the whole task to the background instead of finishing this activity.
        a.moveTaskToBack(true);
    }

    @Override
    public void onTaskCompleted(boolean last, int taskcode) {
        // Codes 61, 10 and 67 store initialization flags. directory_initialized and
        // service_numbers_initialized are the ones checked by updateData here and in
        // DialerActivity.
        if (taskcode == 61) {
            // Store directory initialized value
            prefs.edit().putBoolean("directory_initialized", true).apply();
        } else if (taskcode == 10) {
            // Store absencereasons initialized value
            prefs.edit().putBoolean("absences_initialized", true).apply();
        } else if (taskcode == 67) {
            // Store service numbers initialized value
            prefs.edit().putBoolean("service_numbers_initialized", true).apply();
        } else if (taskcode == 30) {
            // Codes 30 and 33 set the shared IN_CONFERENCE_CALL flag and the button label
            // together, keeping onClick's label check in step with the flag.
            CallStateListener.IN_CONFERENCE_CALL = true;
            conference.setText(getString(R.string.endConference));
            Toast.makeText(getApplicationContext(), getString(R.string.confernce_call_set_up), Toast.LENGTH_SHORT).show();
        } else if (taskcode == 33) {
            CallStateListener.IN_CONFERENCE_CALL = false;
            conference.setText(getString(R.string.startConference));
            Toast.makeText(getApplicationContext(), getString(R.string.conference_call_ended), Toast.LENGTH_SHORT).show();
        } else if (taskcode == 37) {
            // Codes 37, 35 and 3 only show a message.
            Toast.makeText(this, getString(R.string.unauthorised_message), Toast.LENGTH_SHORT).show();
        } else if (taskcode == 35) {
            Toast.makeText(this, getString(R.string.setting_up_call_failed), Toast.LENGTH_SHORT).show();
        } else if (taskcode == 3) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        // Only the completion flagged last closes the progress dialog.
        if (last)
            dismissDialog();
    }
}
