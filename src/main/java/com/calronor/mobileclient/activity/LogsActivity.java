/*
 * Customizes the logs screen's contact dialog and its click-to-call flow. createDialog builds a
 * full-width dialog for one entry and picks the visible buttons from resource flags, call-state
 * and connectivity statics and a stored preference. It sends every button's clicks to this
 * activity. onClick lets the parent act first, then the bottom main-number button closes the
 * dialog and runs clickToCall, which reads the number back from the dialog, so createDialog must
 * run first.
 */
package com.calronor.mobileclient.activity;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talviro.mobileclient.asynctasks.CallControlTask;
import com.talviro.mobileclient.datahandlers.ConfigurationData;
import com.talviro.mobileclient.datahandlers.DirectoryData;
import com.talviro.mobileclient.listeners.CallStateListener;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.types.DisplayNumber;
import com.talviro.mobileclient.utils.NumberUtil;
import com.calronor.mobileclient.R;

public class LogsActivity extends com.talviro.mobileclient.activity.LogsActivity {
    /**
     * Two alternative main-number call buttons; the call_with_prefix preference decides which one
     * createDialog shows.
     */
    Button buttonMainNoCallBottom, buttonMainNoCallTop;

    @Override
    public void createDialog(String contName, String contNumber, int pos, int length) {

        // Removes every occurrence of the text "null", even inside a longer name; contName itself
        // must not be null.
        contName = contName.replace("null", "");

        dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.contact_dialog);
        dialog.setTitle(getResources().getString(R.string.contact) + ": " + contName);

        buttonCall = dialog.findViewById(R.id.buttonCall);
        buttonSipCall = dialog.findViewById(R.id.buttonSipCall);
        buttonMainNoCallTop = dialog.findViewById(R.id.mainNumberCall);
        buttonMainNoCallBottom = dialog.findViewById(R.id.mainNumberCallBottom);
        buttonSMS = dialog.findViewById(R.id.buttonSMS);
        buttonTransfer = dialog.findViewById(R.id.buttonTransferCall);

        // Transfer is offered only when the call_transfer flag is on, a transferable call is in
        // progress and contactType equals 2.
        if (getResources().getBoolean(R.bool.call_transfer) &&
                CallStateListener.IN_TRANSFERABLE_CALL && contactType == 2) {
            buttonTransfer.setVisibility(View.VISIBLE);
        } else {
            buttonTransfer.setVisibility(View.GONE);
        }

        //Main number call buttons only shown when click_to_call is enabled and connected
        if(getResources().getBoolean(R.bool.click_to_call) && ConnectivityListener.CONNECTED){
            // A missing preference counts as true, so the bottom button shows; if the outer check
            // fails, both keep their layout visibility.
            if(prefs.getBoolean("call_with_prefix", true)){
                buttonMainNoCallBottom.setVisibility(View.VISIBLE);
                buttonMainNoCallTop.setVisibility(View.GONE);
            } else{
                buttonMainNoCallTop.setVisibility(View.VISIBLE);
                buttonMainNoCallBottom.setVisibility(View.GONE);
            }
        }
        buttonSipCall.setVisibility(View.GONE);

        contactName = dialog.findViewById(R.id.contactName);
        contactNumber = dialog.findViewById(R.id.contactNumber);
        contactName.setText(contName);
        contactNumber.setText(contNumber);

        buttonCall.setOnClickListener(this);
        buttonSipCall.setOnClickListener(this);
        buttonMainNoCallTop.setOnClickListener(this);
        buttonMainNoCallBottom.setOnClickListener(this);
        buttonSMS.setOnClickListener(this);
        buttonTransfer.setOnClickListener(this);

        //Prepare a dialog to overlay the rest of the screen with its width set to MATCH_PARENT
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current window attributes first so only the width changes.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    @Override
    public void clickToCall(){
        showDialog(getString(R.string.setting_up_call), false);
        String number = contactNumber.getText().toString();

        //Try to get a full number from the Directory, otherwise uses the number as shown
        String fullNum = DirectoryData.getFullNumber(number);
        number = fullNum != null ? fullNum : number;

        // Only numbers longer than six characters are normalised with the country resource:
        // "12345" is sent unchanged, a ten-digit number is formatted.
        if(number.length() > 6) {
            number = NumberUtil.formatNumberForDatabase(number, getString(R.string.COUNTRY));
        }

        //Get your own display number, to show to the other party
        String displayNumber = prefs.getString("login", "");
        DisplayNumber dn = ConfigurationData.getDisplayNumber();
        if(dn != null && dn.getDisplayNumber() != null){
            displayNumber = dn.getDisplayNumber();
        }
        CallControlTask cT = new CallControlTask(prefs, this, this);
        cT.execute("clicktocall",
                number,
                NumberUtil.formatNumberForDisplay(displayNumber, getString(R.string.COUNTRY).trim()));
    }

    @Override
    public void onClick(View v) {
        // The parent handles the click first; this adds only the bottom main-number button.
        super.onClick(v);

        if (v.getId() == R.id.mainNumberCallBottom) {
            dialog.dismiss();
            clickToCall();
        }
    }
}
