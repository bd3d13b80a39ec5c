/*
 * Shows and edits the call_with_prefix flag in the default SharedPreferences. A checkbox writes
 * its own state on click. Tapping the text label opens a yes/no question dialog that writes the
 * flag and then reads it back into the checkbox. Both controls share onClick, which tells them
 * apart by view id.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviro.mobileclient.R;

public class CallPrefixLayout extends LinearLayout implements View.OnClickListener {

    Context context;

    SharedPreferences prefs;

    CheckBox chkCallWithPrefix;
    TextView callWithPrefix;

    public CallPrefixLayout(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.call_prefix, this);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        initializeElements();
    }

    private void initializeElements() {
        chkCallWithPrefix = (CheckBox)findViewById(R.id.chkCallWithPrefix);
        callWithPrefix = (TextView)findViewById(R.id.callWithPrefix);

        // The flag defaults to off when it has never been stored.
        chkCallWithPrefix.setChecked(prefs.getBoolean("call_with_prefix", false));
        chkCallWithPrefix.setOnClickListener(this);
        callWithPrefix.setOnClickListener(this);
    }

    /**
     * Yes stores false and No stores true. Each handler then sets the checkbox from the stored
     * value, so the two stay matched, and dismisses the dialog.
     */
    public void loadPrefixDialog() {
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(R.layout.question_dialog);
        dialog.setTitle(getResources().getString(R.string.account_configuration));

        TextView dialogText = (TextView)dialog.findViewById(R.id.dialogText);
        dialogText.setText(context.getString(R.string.call_with_prefix_text));

        Button yes = (Button)dialog.findViewById(R.id.btnYes);
        Button no = (Button)dialog.findViewById(R.id.btnNo);
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefs.edit().putBoolean("call_with_prefix", false).apply();
                chkCallWithPrefix.setChecked(prefs.getBoolean("call_with_prefix", false));
                dialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefs.edit().putBoolean("call_with_prefix", true).apply();
                chkCallWithPrefix.setChecked(prefs.getBoolean("call_with_prefix", false));
                dialog.dismiss();
            }
        });

        // Widens the dialog to the full screen width while keeping its other window attributes.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        dialog.getWindow().setAttributes(lp);

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.chkCallWithPrefix) {
            // By the time onClick fires the checkbox has already toggled, so isChecked gives the
            // new state to store.
            prefs.edit().putBoolean("call_with_prefix", chkCallWithPrefix.isChecked()).apply();
        }
        else if(id == R.id.callWithPrefix) {
            loadPrefixDialog();
        }
    }
}
