/*
 * Provides a dial pad whose keys build a number in a text field, and whose call key starts a call
 * in one of two ways: directly through the phone with a configured prefix, or through a
 * click-to-call request carried out by CallControlTask. onCreate applies the theme, loads the
 * shared preferences and the telephony service, and wires the keys. onResume runs updateData,
 * which, depending on ConnectivityListener.CONNECTED, queues directory and configuration tasks
 * that refill the service numbers, the online contacts and the display number. Task results come
 * back through onTaskCompleted, which stores the service-number flag that updateData reads,
 * reports the outcome of a call request and closes the progress dialog on the last report.
 */
package com.talviro.mobileclient.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.adapters.ServiceNumberAdapter;
import com.talviro.mobileclient.asynctasks.CallControlTask;
import com.talviro.mobileclient.asynctasks.ConfigurationUpdateTask;
import com.talviro.mobileclient.asynctasks.DirectoryManagementTask;
import com.talviro.mobileclient.config.Config;
import com.talviro.mobileclient.datahandlers.ConfigurationData;
import com.talviro.mobileclient.datahandlers.DirectoryData;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.ServiceNumber;
import com.talviro.mobileclient.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to represent the visual aspect of the dialer feature of the application
 *
 */
public class DialerActivity extends AbstractActivity implements View.OnClickListener, View.OnLongClickListener, OnTaskCompleteListener {

    // Layout elements
    protected LinearLayout buttCall;

    // GUI elements
    protected ImageButton butt0, butt1, butt2, butt3, butt4, butt5, butt6, butt7, butt8, butt9, buttStar, buttPound, buttBackSpace;

    // GUI Elements
    protected EditText numberInput;

    // Call managers
    protected TelephonyManager telephonyManager;

    // Shared preferences
    protected SharedPreferences prefs;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Make sure the proper theme is used
        Config.setTheme(this);

        // call super create
        super.onCreate(savedInstanceState);

        // Initialise elements
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read in clickToCall to get the current network operator code, so it must be set before
        // the first key press.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Initialize GUI
        initializeGui();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    public void onResume() {
        super.onResume();

        // set needed data
        updateData();

        // Focus goes to the number field after the refresh tasks are queued, so key input lands
        // there.
        numberInput.requestFocus();
    }

    /* (non-Javadoc)
     * @see com.talviro.mobileclient.activity.AbstractActivity#updateData()
     */
    public void updateData() {
        // Update phone number
        if (!ConnectivityListener.CONNECTED) {
            // When offline, the user gets a message and only the stored service numbers are
            // loaded; no configuration or online directory update is tried.
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            new DirectoryManagementTask(prefs, this, this).execute("updateofflineservicenumbers");
        } else {
            // The display number is refreshed on every resume while online, so clickToCall can use
            // ConfigurationData.getDisplayNumber.
            new ConfigurationUpdateTask(prefs, this).execute("updateDisplayNumber");

            // call the tasks that synchronise the offline databases
            if (DirectoryData.getServiceNumbers().isEmpty() && prefs.getBoolean("service_numbers_initialized", false)) {
                // The list was filled before but is empty now, so it is fetched again quietly,
                // without a progress dialog.
                new DirectoryManagementTask(prefs, this, this).execute("updateservicenumbers");
            }

            // The first load happens before onTaskCompleted has stored service_numbers_initialized
            // (task code 67), so it shows a loading dialog. This check and the one above test
            // opposite values of the same flag, so both cannot be true in one call.
            if (!prefs.getBoolean("service_numbers_initialized", false)) {
                showDialog(getString(R.string.dialer) + " " + getString(R.string.loading), true);
                new DirectoryManagementTask(prefs, this, this).execute("updateservicenumbers");
            }

            // The online directory follows the same pattern, keyed on directory_initialized.
            // InboundConferenceActivity sets that flag on task code 61; this class's
            // onTaskCompleted does not.
            if (DirectoryData.getOnlineContacts().isEmpty() && prefs.getBoolean("directory_initialized", false)) {
                new DirectoryManagementTask(prefs, this, this).execute("updateonlinecontacts");
            }
            if (!prefs.getBoolean("directory_initialized", false)) {
                showDialog(getString(R.string.dialer) + " " + getString(R.string.loading), true);
                new DirectoryManagementTask(prefs, this, this).execute("updateonlinecontacts");
            }
        }
    }

    /**
     * Initialize GUI
     */
    public void initializeGui() {
        // set contentView
        setContentView(R.layout.dialpad);

        // inflate buttons
        butt1 = (ImageButton) findViewById(R.id.button1);
        // Every key routes to this activity's onClick, which tells the keys apart by view id.
        butt1.setOnClickListener(this);

        butt2 = (ImageButton) findViewById(R.id.button2);
        butt2.setOnClickListener(this);

        butt3 = (ImageButton) findViewById(R.id.button3);
        butt3.setOnClickListener(this);

        butt4 = (ImageButton) findViewById(R.id.button4);
        butt4.setOnClickListener(this);

        butt5 = (ImageButton) findViewById(R.id.button5);
        butt5.setOnClickListener(this);

        butt6 = (ImageButton) findViewById(R.id.button6);
        butt6.setOnClickListener(this);

        butt7 = (ImageButton) findViewById(R.id.button7);
        butt7.setOnClickListener(this);

        butt8 = (ImageButton) findViewById(R.id.button8);
        butt8.setOnClickListener(this);

        butt9 = (ImageButton) findViewById(R.id.button9);
        butt9.setOnClickListener(this);

        butt0 = (ImageButton) findViewById(R.id.button0);
        butt0.setOnClickListener(this);
        // Only 0 and backspace get long-press handlers: long-pressing 0 types '+', and
        // long-pressing backspace clears the field (see onLongClick).
        butt0.setOnLongClickListener(this);

        buttBackSpace = (ImageButton) findViewById(R.id.buttonbackspace);
        buttBackSpace.setOnClickListener(this);
        buttBackSpace.setOnLongClickListener(this);

        buttPound = (ImageButton) findViewById(R.id.buttonpound);
        buttPound.setOnClickListener(this);

        buttStar = (ImageButton) findViewById(R.id.buttonstar);
        buttStar.setOnClickListener(this);

        buttCall = (LinearLayout) findViewById(R.id.buttoncall);
        buttCall.setOnClickListener(this);

        // input
        numberInput = (EditText) findViewById(R.id.textnumber);
    }

    /**
     * Shows service numbers to pick the display number for a click-to-call request. Picking one
     * sends the request and closes the dialog. Only entries whose pattern equals "1" are offered,
     * so the list is empty if none match.
     */
    public void createDialog(){
        final Dialog dialog = new Dialog(this,R.style.DialogTheme);
        dialog.setContentView(R.layout.main_number_dialog);
        List<ServiceNumber> listItems = new ArrayList<>();
        final ListView listView = (ListView) dialog.findViewById(R.id.listview);
        // Set dialog's title
        dialog.setTitle(getString(R.string.company_number));
        // Build dialog's contacts list
        listItems.clear();
        List<ServiceNumber> serviceNumbers = DirectoryData.getServiceNumbers();
        for (int x = 0; x < serviceNumbers.size(); x++){
            // getPattern() must be non-null for every service number, because equals is called on
            // it.
            if(serviceNumbers.get(x).getPattern().equals("1")){
                listItems.add(serviceNumbers.get(x));
            }
        }
        ServiceNumberAdapter numberAdapter = new ServiceNumberAdapter(this, R.layout.list_contacts, listItems);
        listView.setAdapter(numberAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Items come back from the adapter as the same ServiceNumber objects that were put
                // in listItems.
                ServiceNumber name = (ServiceNumber) parent.getItemAtPosition(position);

                clickToCallRequest(name.getNumber());

                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Chooses how to place the call. With either prefix preference on, the phone dials directly
     * when camel_roaming is true or the operator equals MOBILE_NETWORK_CODE; otherwise the number
     * picker is shown. With both preferences off, the request goes through clickToCallRequest with
     * the stored display number. The picker is shown instead when ask_for_display_number is set or
     * no display number is stored.
     */
    public void clickToCall() {

        if (prefs.getBoolean("call_with_prefix", false) || prefs.getBoolean("always_call_with_prefix", false)) {

            // check if we are in the right network

            // Get the current network operator
            String MNC = telephonyManager.getNetworkOperator();

            String LOGTAG = "NetworkCode";
            Log.i(LOGTAG, "Mobile Network Code: " + MNC);

            if (!getResources().getBoolean(R.bool.camel_roaming) &&  !getString(R.string.MOBILE_NETWORK_CODE).equals(MNC)) {

                createDialog();

            } else {

                // override, since we are using a camelcall

                String number = numberInput.getText().toString();

                // A typed entry that DirectoryData can expand is replaced by its full number; null
                // means no match, and the typed text is kept.
                String fullNumber = DirectoryData.getFullNumber(number);

                if (fullNumber != null) {
                    number = fullNumber;
                }

                // Worked cases: '1234' (length 4), any 6-character number, and numbers starting
                // with '116', '*' or the prefix are only put in international format. For
                // '0612345678' (length 10, none of those starts), the database-formatted number
                // has any '+' removed and the prefix put in front.
                if (!(number.length() > 4) || number.startsWith("116") || number.length() == 6 || number.startsWith("*") || number.startsWith(getString(R.string.PREFIX))) {

                    number = "tel:" + NumberUtil.formatNumberToInternationalFormat(number, getString(R.string.COUNTRY));

                } else {
                    String callee = NumberUtil.formatNumberForDatabase(number, getString(R.string.COUNTRY));
                    number = "tel:" + getString(R.string.PREFIX) + callee.replace("+", "");
                }

                // ACTION_CALL dials at once with no confirmation screen and needs the CALL_PHONE
                // permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                startActivity(intent);

            }

        } else {
            if (prefs.getBoolean("ask_for_display_number", false)) {
                createDialog();
            } else {
                if (ConfigurationData.getDisplayNumber() != null) {
                    clickToCallRequest(ConfigurationData.getDisplayNumber().getDisplayNumber());
                } else {
                    createDialog();
                }
            }
        }

    }


    /**
     * Click to call method
     */
    public void clickToCallRequest(String displayNumber) {
        // The called number is read again from the input field, not passed in, so the field must
        // still hold it. onTaskCompleted clears the field only on task code 40.
        showDialog(getString(R.string.setting_up_call), false);

        // get the calledNumber
        String number = numberInput.getText().toString();

        String fullNumber = DirectoryData.getFullNumber(number);

        if (fullNumber != null) {
            number = fullNumber;
        }


        // The arguments are the action name, the callee in database format and the display number
        // in display format, both formatted for R.string.COUNTRY. The outcome arrives in
        // onTaskCompleted.
        new CallControlTask(prefs, this, this).execute("clicktocall", NumberUtil.formatNumberForDatabase(number, getString(R.string.COUNTRY)), NumberUtil.formatNumberForDisplay(displayNumber, getString(R.string.COUNTRY)));
    }

    @Override
    public void onBackPressed() {
        // The back key is handed to the parent activity instead of closing this one.
        Activity a = getParent();
        a.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each digit, star and pound key appends its character at the end of the text, not at the
        // cursor.
        int id = v.getId();

        if (id == R.id.button1) {

            numberInput.append("1");

        } else if (id == R.id.button2) {

            numberInput.append("2");

        } else if (id == R.id.button3) {

            numberInput.append("3");

        } else if (id == R.id.button4) {

            numberInput.append("4");

        } else if (id == R.id.button5) {

            numberInput.append("5");

        } else if (id == R.id.button6) {

            numberInput.append("6");

        } else if (id == R.id.button7) {

            numberInput.append("7");

        } else if (id == R.id.button8) {

            numberInput.append("8");

        } else if (id == R.id.button9) {

            numberInput.append("9");

        } else if (id == R.id.button0) {

            numberInput.append("0");

        } else if (id == R.id.buttonstar) {

            numberInput.append("*");

        } else if (id == R.id.buttonpound) {

            numberInput.append("#");

        } else if (id == R.id.buttonbackspace) {

            // Backspace sends a DEL key press to the field, so it removes the character before the
            // cursor, or the selected text, as a hardware key would.
            numberInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

        } else if (id == R.id.buttoncall) {

            // An empty field starts nothing, so clickToCall sees at least one character when the
            // call key is pressed.
            if (numberInput.getText().length() > 0) {

                clickToCall();

            }

        }

    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        // Returning true consumes the long press, so the normal click for the same key is not
        // delivered: long-pressing 0 gives '+' but no '0'. Any other view returns false.
        boolean work = true;

        if (id == R.id.button0) {

            numberInput.append("+");

        } else if (id == R.id.buttonbackspace) {

            numberInput.setText("");

        } else {
            work = false;
        }

        return work;
    }

    @Override
    public void onTaskCompleted(boolean last, int taskCode) {
        // Code 67 records that service numbers were loaded, which switches updateData to its quiet
        // refresh. Code 40 clears the number and reports the call as set up. Codes 41, 43, 2 and 3
        // only show a message.
        if (taskCode == 67) {
            // Store service numbers initialized value
            prefs.edit().putBoolean("service_numbers_initialized", true).apply();
        } else if (taskCode == 40) {
            numberInput.setText("");
            Toast.makeText(this, getString(R.string.call_set_up), Toast.LENGTH_SHORT).show();
        } else if (taskCode == 41) {
            Toast.makeText(getApplicationContext(), getString(R.string.setting_up_call_failed), Toast.LENGTH_SHORT).show();
        } else if (taskCode == 43) {
            Toast.makeText(getApplicationContext(), getString(R.string.cannot_call_self), Toast.LENGTH_SHORT).show();
        } else if (taskCode == 2) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
        } else if (taskCode == 3) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        // Intermediate completions leave the progress dialog open; only the one flagged last
        // closes it.
        if (last)
            dismissDialog();
    }
}
