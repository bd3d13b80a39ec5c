/*
 * Shows the current no-reply time from ConfigurationData and lets the user change it through a
 * dialog. Tapping the time label calls createDialog, which opens an editor prefilled with the same
 * value. OK sends a setNoReplyTime update through ConfigurationUpdateTask only when the text
 * differs, and Cancel just closes the dialog. The class itself is the click listener for the label
 * and both dialog buttons, and tells them apart by view id.
 */
package com.talviro.mobileclient.layouts;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.asynctasks.ConfigurationUpdateTask;
import com.talviro.mobileclient.datahandlers.ConfigurationData;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;

public class AttendantSettingsLayout extends LinearLayout implements View.OnClickListener {

    TextView alertTime;
    EditText alertTimeText;

    Context context;

    /**
     * Replaced on each createDialog call, so OK and Cancel act on the most recent dialog.
     */
    Dialog dialog;
    OnTaskCompleteListener onTaskCompleteListener;
    SharedPreferences prefs;

    /**
     * Inflates nothing and sets no fields, so createDialog and onClick need the two-argument
     * constructor.
     */
    public AttendantSettingsLayout(Context context) {
        super(context);
    }

    public AttendantSettingsLayout(Context context, OnTaskCompleteListener onTaskCompleteListener) {
        super(context);

        this.context = context;
        this.onTaskCompleteListener = onTaskCompleteListener;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.attendant_settings, this);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        initializeElements();
    }

    public void initializeElements() {
        alertTime = (TextView)findViewById(R.id.alertTime);
        alertTime.setOnClickListener(this);

        alertTime.setText(Integer.toString(ConfigurationData.getNoReplyTime()));
    }

    public void createDialog() {
        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(R.layout.set_number_dialog);
        dialog.setTitle(context.getString(R.string.noReplyTime));

        Button buttonOk, buttonCancel;
        buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
        buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
        // The editor is the view with id forwardingNumber in the shared set_number_dialog layout.
        alertTimeText = (EditText) dialog.findViewById(R.id.forwardingNumber);

        alertTimeText.setText(Integer.toString(ConfigurationData.getNoReplyTime()));

        buttonOk.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);

        // Copies the window's current attributes and widens only the width to fill the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        dialog.getWindow().setAttributes(lp);

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.alertTime) {
            createDialog();
        }
        else if (id == R.id.buttonOk) {
            String duration = alertTimeText.getText().toString();
            // The comparison is between strings. With a current value of 20, input "20" sends
            // nothing, while "30" or "020" starts an update. The text is passed on unvalidated,
            // and the label is not refreshed here.
            if(!duration.equals(Integer.toString(ConfigurationData.getNoReplyTime()))) {
                new ConfigurationUpdateTask(prefs, onTaskCompleteListener).execute("setNoReplyTime", duration);
            }
            dialog.cancel();
        }
        else if (id == R.id.buttonCancel) {
            dialog.cancel();
        }
    }
}
