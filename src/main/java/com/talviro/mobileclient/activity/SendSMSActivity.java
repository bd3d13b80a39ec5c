/*
 * Lets the user write a text to a number taken from the launching intent and send it in one of two
 * ways: straight from the handset through SmsManager, or through a MessagingTask that sends it
 * from a company service number. onCreate fills the form and calls updateData, which starts
 * directory and configuration tasks that load the service numbers and display number. The company
 * path later reads these back from DirectoryData and ConfigurationData. That path picks a sender
 * number, opens a progress dialog and runs the task; the activity is its listener, so
 * onTaskCompleted shows the outcome, closes the screen on success and dismisses the dialog once
 * all tasks are done.
 */
package com.talviro.mobileclient.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.R;
import com.talviro.mobileclient.adapters.ServiceNumberAdapter;
import com.talviro.mobileclient.asynctasks.ConfigurationUpdateTask;
import com.talviro.mobileclient.asynctasks.DirectoryManagementTask;
import com.talviro.mobileclient.asynctasks.MessagingTask;
import com.talviro.mobileclient.config.Config;
import com.talviro.mobileclient.datahandlers.ConfigurationData;
import com.talviro.mobileclient.datahandlers.DirectoryData;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.ServiceNumber;
import com.talviro.mobileclient.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class SendSMSActivity extends AbstractActivity implements View.OnClickListener, OnTaskCompleteListener {

  @SuppressWarnings("unused")
  private static String TAG = SendSMSActivity.class.getSimpleName();

  SharedPreferences prefs;
  ImageButton          back;
  private Button btnPhoneSend;
  private Button btnCoSend;

  private EditText phoneNumber;
  private EditText smsMessage;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Config.setTheme(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sendsms);
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    phoneNumber = (EditText)findViewById(R.id.smsNumber);
    smsMessage = (EditText)findViewById(R.id.smsMessage);

    // Prefills the body with a default text, so either send button works without typing.
    smsMessage.setText(getString(R.string.no_reply_message));

    btnPhoneSend = (Button) findViewById(R.id.btnPhoneSend);
    btnCoSend = (Button) findViewById(R.id.btnCoSend);
    back = (ImageButton) findViewById(R.id.back);

    back.setOnClickListener(this);
    btnPhoneSend.setOnClickListener(this);
    btnCoSend.setOnClickListener(this);

    // The recipient arrives in the "number" extra; with no extras the field stays empty, and a
    // missing key gives null, which a TextView shows as empty text.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      String phone = extras.getString("number");
      phoneNumber.setText(phone);
    }   
    updateData();
  }

  /**
   * Loads the display number and the service numbers that a company send offers, with the tasks
   * the dialer uses for them.
   */
  @Override
  public void updateData() {
    // Offline, only the offline variant of the service number task runs; online, the display
    // number is refreshed and the service numbers are fetched, as two separate asynchronous tasks.
    if (!ConnectivityListener.CONNECTED) {
      new DirectoryManagementTask(prefs, this, this).execute("updateofflineservicenumbers");
    } else {
      new ConfigurationUpdateTask(prefs, this).execute("updateDisplayNumber");
      new DirectoryManagementTask(prefs, this, this).execute("updateservicenumbers");
    }
  }


  public void sendSMS() {
    try{
      SmsManager smsManager = SmsManager.getDefault();
      // divideMessage splits a long body into parts that each fit one SMS; passing null for both
      // intent lists means no sent or delivery callback comes back, so success is not reported
      // here.
      ArrayList<String> parts = smsManager.divideMessage(smsMessage.getText().toString());
      smsManager.sendMultipartTextMessage(phoneNumber.getText().toString(), null, parts, null, null);
    }
    catch(Exception e){
      // Any exception from splitting or sending ends in a long toast and a Crashlytics log rather
      // than a crash.
      Toast.makeText(getApplicationContext(), "SMS faild, please try again later!", Toast.LENGTH_LONG).show();
      Crashlytics.log(Log.ERROR, TAG, e.toString());
    }

  }
  
  
  /**
   * smsNumber is the sender number, already formatted by the caller; the recipient from the field
   * is formatted with the COUNTRY string here, so both reach the task in database form, ordered as
   * command, sender, body, recipient.
   */
  public void sendCoSMS(String smsNumber) {
    // The dialog opened here is closed in onTaskCompleted once allTasksCompleted is true.
    showDialog(getString(R.string.sending_sms), false);

    String cleanedPhoneNumber = NumberUtil.formatNumberForDatabase(phoneNumber.getText().toString(), getString(R.string.COUNTRY));
    MessagingTask task = new MessagingTask(prefs, this);
    task.execute(new String[] { "sendsms", smsNumber, smsMessage.getText().toString(), cleanedPhoneNumber });
  }
  

  /**
   * Checking if we should ask user for service number
   * Displaying dialog if yes, creating task if no
   */
  public void checkDisplayNumberSettings(){
    // With this preference on (it defaults to false) the user is always asked; otherwise the
    // stored display number is used, and the dialog is the fallback only when that number or its
    // holder is null.
    if(prefs.getBoolean("ask_for_display_number", false)){
      createServiceNumberDialog();
    }
    else{
      if((ConfigurationData.getDisplayNumber() != null) && (ConfigurationData.getDisplayNumber().getDisplayNumber() != null)){
        String sNumber = NumberUtil.formatNumberForDatabase(ConfigurationData.getDisplayNumber().getDisplayNumber(), getString(R.string.COUNTRY));
        sendCoSMS(sNumber);
      }
      else{
        createServiceNumberDialog();
      }
    }
  }

  /**
   * creating dialog with service numbers
   */
  private void createServiceNumberDialog() {
    final Dialog dialog = new Dialog(this, R.style.DialogTheme);
    dialog.setContentView(R.layout.main_number_dialog);
    List<ServiceNumber> filtered = new ArrayList<ServiceNumber>();

    ListView list = (ListView) dialog.findViewById(R.id.listview);
    dialog.setTitle(getString(R.string.company_number));

    filtered.clear();
    List<ServiceNumber> numbers = DirectoryData.getServiceNumbers();

    // Only service numbers whose pattern is exactly "1" are offered; if none match, the dialog
    // opens with an empty list and nothing can be sent from it.
    for (int x = 0; x < numbers.size(); x++) {
      if (numbers.get(x).getPattern().equals("1")) {
        filtered.add(numbers.get(x));
      }
    }

    ServiceNumberAdapter serviceNumberAdapter = new ServiceNumberAdapter(SendSMSActivity.this, R.layout.list_contacts, filtered);
    list.setAdapter(serviceNumberAdapter);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long viewId) {
        // The chosen number is formatted the same way as the stored display number, and the dialog
        // closes right after the task starts.
        ServiceNumber sNumber = (ServiceNumber) parent.getItemAtPosition(position);
        String number = NumberUtil.formatNumberForDatabase(sNumber.getNumber(), getString(R.string.COUNTRY));
        sendCoSMS(number);
        dialog.dismiss();
      }
    });

    dialog.show();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnCoSend:
        checkDisplayNumberSettings();
        break;
      // The phone send closes the screen at once, since SmsManager gives no result here; the
      // company send keeps it open until onTaskCompleted sees code 90.
      case R.id.btnPhoneSend:
        sendSMS();
        finish();
        break;
      case R.id.back:
        finish();
        break;
      default:
        break;
    }    
  }

  @Override
  public void onTaskCompleted(boolean allTasksCompleted, int resultCode) {
    // Code 90 shows the sent toast and closes the screen, 91 shows the error text and 3 the
    // no-internet text; any other code shows nothing.
    if (resultCode == 90) {
      Toast.makeText(this, getString(R.string.sms_sent), Toast.LENGTH_SHORT).show();
      finish();
    }
    else if (resultCode == 91) {
      Toast.makeText(getApplicationContext(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
    }
    else if (resultCode == 3) {
      Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    }

    // The progress dialog is dismissed only when the task reports all work done, whatever the
    // result code, so it also closes after an error.
    if (allTasksCompleted) {
      dismissDialog();
    }
  }    
  
}
