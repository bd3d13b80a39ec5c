/*
 * Shows the caller display number and an optional after-work-hours display number, and lets the
 * user pick either one from a list. initializeElements reads both numbers from ConfigurationData
 * and decides visibility from a boolean resource and the after-hours enabled state. Tapping a
 * number calls createSpinner with DISPLAY_NUMBER or ALTERNATIVE_DISPLAY_NUMBER. createSpinner
 * builds a choice list from the user's own number, a fixed line and the directory service numbers,
 * and sends a ConfigurationUpdateTask when a different number is chosen. The checkbox sends the
 * after-hours number's enabled flag through the same task.
 */
package com.talviro.mobileclient.layouts;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.asynctasks.ConfigurationUpdateTask;
import com.talviro.mobileclient.datahandlers.ConfigurationData;
import com.talviro.mobileclient.datahandlers.DirectoryData;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.DisplayNumber;
import com.talviro.mobileclient.types.EndUser;
import com.talviro.mobileclient.types.ServiceNumber;
import com.talviro.mobileclient.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class DisplayNumberLayout extends LinearLayout implements View.OnClickListener {

    TextView displayNumber;
    TextView alternativeDisplayNumber;
    CheckBox chkAlternativeNumber;

    /**
     * Mode passed to createSpinner to choose which of the two numbers it edits.
     */
    final int DISPLAY_NUMBER = 0;
    final int ALTERNATIVE_DISPLAY_NUMBER = 1;

    /**
     * Snapshots taken in initializeElements. createSpinner uses them to mark the current choice,
     * while its item handler compares against fresh ConfigurationData values.
     */
    DisplayNumber displayNumb;
    DisplayNumber displayNumberAfterWorkHours;

    Context context;
    OnTaskCompleteListener onTaskCompleteListener;

    SharedPreferences prefs;

    /**
     * Inflates nothing and sets no fields, so the click handlers need the two-argument
     * constructor.
     */
    public DisplayNumberLayout(Context context) {
        super(context);
    }

    public DisplayNumberLayout(Context context, OnTaskCompleteListener onTaskCompleteListener) {
        super(context);

        this.context = context;
        this.onTaskCompleteListener = onTaskCompleteListener;

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.display_number, this);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        initializeElements();
    }

    private void initializeElements() {
        displayNumb = ConfigurationData.getDisplayNumber();
        displayNumberAfterWorkHours = ConfigurationData.getDisplayNumberAfterWorkHours();

        displayNumber = (TextView)findViewById(R.id.displayNumber);
        alternativeDisplayNumber = (TextView)findViewById(R.id.alternativeDisplayNumber);
        chkAlternativeNumber = (CheckBox)findViewById(R.id.chkAlternativeNumber);

        DisplayNumber dispNo = ConfigurationData.getDisplayNumber();
        DisplayNumber altDispNo = ConfigurationData.getDisplayNumberAfterWorkHours();

        // A missing number shows as empty text. onClick later treats empty text as meaning there
        // is no after-hours number.
        displayNumber.setText(dispNo == null ? "" : NumberUtil.formatNumberForDisplay(dispNo.getDisplayNumber(), context.getString(R.string.COUNTRY)));
        alternativeDisplayNumber.setText(altDispNo == null ? "" : NumberUtil.formatNumberForDisplay(altDispNo.getDisplayNumber(), context.getString(R.string.COUNTRY)));

        // Both views stay hidden unless outside_working_hours_display_number is true. In that case
        // the checkbox shows, and the alternative number shows only if it exists and is enabled.
        chkAlternativeNumber.setVisibility(View.GONE);
        alternativeDisplayNumber.setVisibility(View.GONE);

        if (context.getResources().getBoolean(R.bool.outside_working_hours_display_number)){
            chkAlternativeNumber.setVisibility(View.VISIBLE);

           if (displayNumberAfterWorkHours != null && displayNumberAfterWorkHours.isEnabled()) {
                chkAlternativeNumber.setChecked(true);
                alternativeDisplayNumber.setVisibility(View.VISIBLE);
            }
            else {
                chkAlternativeNumber.setChecked(false);
                alternativeDisplayNumber.setVisibility(View.GONE);
            }
        }

        chkAlternativeNumber.setOnClickListener(this);
        displayNumber.setOnClickListener(this);
        alternativeDisplayNumber.setOnClickListener(this);
    }

    private void createSpinner(final int type) {
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(R.layout.main_number_dialog);
        dialog.setTitle(context.getString(R.string.display_number));

        final ListView listView = (ListView) dialog.findViewById(R.id.listview);
        // display_number serves as scratch storage for the checked row. It is reset to -1 here,
        // set by the loop below, and read once for the list.
        prefs.edit().putInt("display_number", -1).apply();

        // The user's own name and number always come first, at index 0.
        ServiceNumber myNumber = new ServiceNumber(prefs.getString("full_name", ""), prefs.getString("full_number", ""), "1");

        List<ServiceNumber> listItems = new ArrayList<>();
        listItems.add(myNumber);

        String fixedNumber = null;
        // The fixed line is added only when the online contact for the stored login exists and has
        // a fixed line.
        EndUser enduser = DirectoryData.getOnlineContactUsingLogin(prefs.getString("login", ""));
        if(enduser != null)
            fixedNumber = enduser.getFixedLine();
        if(fixedNumber != null)
            listItems.add(new ServiceNumber(getResources().getString(R.string.fixed_number), fixedNumber, "1"));

        List<ServiceNumber> numbers = DirectoryData.getServiceNumbers();

        for (ServiceNumber serviceNumber : numbers)
            listItems.add(serviceNumber);

        String displayNo = "";
        if (type == DISPLAY_NUMBER) {
            if(displayNumb != null) {
                displayNo = displayNumb.getDisplayNumber();
            }
        }
        else if (type == ALTERNATIVE_DISPLAY_NUMBER){
            if(displayNumberAfterWorkHours != null) {
                displayNo = displayNumberAfterWorkHours.getDisplayNumber();
            }
        }

        // The loop has no break, so the last matching row wins. Example: with rows [own, fixed, A,
        // B] and the current number equal to A's, the value becomes 2 and row 2 is checked. If no
        // row matches, the value stays -1 and no row is checked.
        for (int i = 0; i < listItems.size(); i++) {
            ServiceNumber number = listItems.get(i);
            String sno = number.getNumber();
            if(sno.equals(displayNo))
                prefs.edit().putInt("display_number", i).apply();
        }

        ArrayAdapter<ServiceNumber> numberAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_checked, listItems);
        listView.setAdapter(numberAdapter);
        if(prefs.getInt("display_number", -1) != -1)
            listView.setItemChecked(prefs.getInt("display_number", 0), true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServiceNumber number = (ServiceNumber) parent.getItemAtPosition(position);

                // The alternative update carries the checkbox state as its enabled flag, while the
                // main number is always sent with "true". Either update is skipped when the chosen
                // number equals the current one, and always sent when the current one is null.
                if (type == ALTERNATIVE_DISPLAY_NUMBER) {
                    if (ConfigurationData.getDisplayNumberAfterWorkHours() == null || !number.getNumber().equals(ConfigurationData.getDisplayNumberAfterWorkHours().getDisplayNumber())) {
                        new ConfigurationUpdateTask(prefs, onTaskCompleteListener).execute("setDisplayNumberAfterWorkHours", number.getNumber(), Boolean.toString(chkAlternativeNumber.isChecked()));
                    }
                }
                else if (type == DISPLAY_NUMBER) {
                    if (ConfigurationData.getDisplayNumber() == null || !number.getNumber().equals(ConfigurationData.getDisplayNumber().getDisplayNumber())) {
                        new ConfigurationUpdateTask(prefs, onTaskCompleteListener).execute("setDisplayNumber", number.getNumber(), "true");
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.chkAlternativeNumber) {
            // The click has already toggled the checkbox, so isChecked is the new state.
            alternativeDisplayNumber.setVisibility(((CompoundButton) v).isChecked() ? View.VISIBLE : View.GONE);

            // An update goes out only when an after-hours number is shown, and it resends that
            // number with the new enabled flag. Otherwise only the visibility changes.
            if (!alternativeDisplayNumber.getText().toString().equals("")) {
                new ConfigurationUpdateTask(prefs, onTaskCompleteListener).execute("setDisplayNumberAfterWorkHours", ConfigurationData.getDisplayNumberAfterWorkHours().getDisplayNumber(), ((CompoundButton) v).isChecked() ? "true" : "false");
            }
        }
        else if (id == R.id.displayNumber) {
            createSpinner(DISPLAY_NUMBER);
        }
        else if (id == R.id.alternativeDisplayNumber) {
            createSpinner(ALTERNATIVE_DISPLAY_NUMBER);
        }
    }
}
