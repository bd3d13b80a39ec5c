/*
 * Builds the application preferences panel from the application_preferences layout and keeps its
 * controls in sync with the default SharedPreferences. The constructor inflates the layout and
 * loads prefs. initializeElements then binds the auto-login checkbox, the logout button and the
 * menu radio group, hides the tab buttons that are switched off, and checks the stored start tab.
 * The two onCheckedChanged overloads write user changes back under the keys auto_login and
 * first_tab, and onClick handles logout. prefs must be set before initializeElements runs, because
 * binding reads from it.
 */
package com.talviro.mobileclient.layouts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.asynctasks.AuthenticationTask;
import com.talviro.mobileclient.config.Parameter;
import com.talviro.mobileclient.datahandlers.AuthenticationData;

public class ApplicationPreferencesLayout extends LinearLayout implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    CheckBox autoLogin;

    Button btnLogout;

    RadioGroup menurg;
    RadioButton rbAgenda;
    RadioButton rbAbsence;
    RadioButton rbQueues;
    RadioButton rbLogs;
    RadioButton rbEmployees;
    RadioButton rbCombinedContacts;
    RadioButton rbContacts;
    RadioButton rbConference;
    RadioButton rbDialer;

    Context context;
    /**
     * Default shared preferences of the context; every read and write in this class goes through
     * this field.
     */
    SharedPreferences prefs;

    public ApplicationPreferencesLayout(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.application_preferences, this);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        initializeElements();
    }

    public void initializeElements() {
        autoLogin = (CheckBox)findViewById(R.id.chkAutoLogin);
        // Auto-login defaults to on when the key has never been stored.
        autoLogin.setChecked(prefs.getBoolean("auto_login", true));
        // The listener is attached after the initial setChecked, so loading the stored value does
        // not write it back.
        autoLogin.setOnCheckedChangeListener(this);

        btnLogout = (Button)findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(this);

        menurg = (RadioGroup)findViewById(R.id.menubar);
        rbAgenda = (RadioButton)menurg.findViewById(R.id.agendaPanel);
        rbAbsence = (RadioButton)menurg.findViewById(R.id.absencePanel);
        rbQueues = (RadioButton)menurg.findViewById(R.id.queuesPanel);
        rbLogs = (RadioButton)menurg.findViewById(R.id.logsPanel);
        rbEmployees = (RadioButton)menurg.findViewById(R.id.employeesPanel);
        rbCombinedContacts = (RadioButton)menurg.findViewById(R.id.combinedcontactsPanel);
        rbContacts = (RadioButton)menurg.findViewById(R.id.contactsPanel);
        rbConference = (RadioButton)menurg.findViewById(R.id.conferencePanel);
        rbDialer = (RadioButton)menurg.findViewById(R.id.dialerPanel);
        // The listener is registered before setTabSelection, so checking the stored tab below also
        // fires onCheckedChanged, which rewrites the same first_tab value.
        menurg.setOnCheckedChangeListener(this);

        // Visibility is set before the tab is checked. A stored tab whose button is hidden is
        // still checked, just not shown.
        loadSubscriptions();
        setTabSelection();
    }

    /**
     * Hides every tab button first, then shows each one whose boolean resource flag is true, so a
     * button stays visible only if its flag allows it.
     */
    private void loadSubscriptions(){
        rbAgenda.setVisibility(View.GONE);
        rbAbsence.setVisibility(View.GONE);
        rbConference.setVisibility(View.GONE);
        rbQueues.setVisibility(View.GONE);
        rbContacts.setVisibility(View.GONE);
        rbDialer.setVisibility(View.GONE);
        rbEmployees.setVisibility(View.GONE);
        rbCombinedContacts.setVisibility(View.GONE);
        rbLogs.setVisibility(View.GONE);

        if(getResources().getBoolean(R.bool.agenda_panel))
            rbAgenda.setVisibility(View.VISIBLE);
        if(getResources().getBoolean(R.bool.absence_panel))
            rbAbsence.setVisibility(View.VISIBLE);
        // The conference button also needs an entry for key 5000 in the authenticated products
        // map. Without that entry the conference_panel flag is not read at all.
        if(AuthenticationData.getProducts().get(5000) != null) {
            if (getResources().getBoolean(R.bool.conference_panel))
                rbConference.setVisibility(View.VISIBLE);
        }
        if(getResources().getBoolean(R.bool.queues_panel))
            rbQueues.setVisibility(View.VISIBLE);
        if(getResources().getBoolean(R.bool.contacts_panel))
            rbContacts.setVisibility(View.VISIBLE);
        if(getResources().getBoolean(R.bool.dialer_panel))
            rbDialer.setVisibility(View.VISIBLE);
        if(getResources().getBoolean(R.bool.employees_panel))
            rbEmployees.setVisibility(View.VISIBLE);
        if(getResources().getBoolean(R.bool.combined_contacts_panel))
            rbCombinedContacts.setVisibility(View.VISIBLE);
        if(getResources().getBoolean(R.bool.logs_panel))
            rbLogs.setVisibility(View.VISIBLE);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the auto-login checkbox registers this listener, so other ids fall through and
        // nothing is stored.
        int id = buttonView.getId();

        if(id == R.id.chkAutoLogin) {
            prefs.edit().putBoolean("auto_login", isChecked).apply();
        }
    }

    /**
     * Reads first_tab, defaulting to Absence, and checks the matching radio button.
     * Parameter.Tabs.valueOf throws IllegalArgumentException if the stored string is not exactly a
     * constant name. A Tabs value with no branch here leaves the group unchanged.
     */
    public void setTabSelection() {
        String stringTab = prefs.getString("first_tab", Parameter.Tabs.Absence.name());
        Parameter.Tabs currentTab = Parameter.Tabs.valueOf(stringTab);

        if (currentTab == Parameter.Tabs.Agenda)
            rbAgenda.setChecked(true);
        else if (currentTab == Parameter.Tabs.Absence)
            rbAbsence.setChecked(true);
        else if (currentTab == Parameter.Tabs.Queues)
            rbQueues.setChecked(true);
        else if (currentTab == Parameter.Tabs.Logs)
            rbLogs.setChecked(true);
        else if (currentTab == Parameter.Tabs.Contacts)
            rbContacts.setChecked(true);
        else if (currentTab == Parameter.Tabs.Employees)
            rbEmployees.setChecked(true);
        else if (currentTab == Parameter.Tabs.CombinedContacts)
            rbCombinedContacts.setChecked(true);
        else if (currentTab == Parameter.Tabs.Conference)
            rbConference.setChecked(true);
        else if (currentTab == Parameter.Tabs.Dialer)
            rbDialer.setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button id back to its Tabs name, mirroring setTabSelection. An id with
        // no branch, such as -1 when the group is cleared, stores nothing.
        if(checkedId == R.id.agendaPanel)
            prefs.edit().putString("first_tab", Parameter.Tabs.Agenda.name()).apply();
        else if(checkedId == R.id.absencePanel)
            prefs.edit().putString("first_tab", Parameter.Tabs.Absence.name()).apply();
        else if(checkedId == R.id.conferencePanel)
            prefs.edit().putString("first_tab", Parameter.Tabs.Conference.name()).apply();
        else if(checkedId == R.id.queuesPanel)
            prefs.edit().putString("first_tab", Parameter.Tabs.Queues.name()).apply();
        else if(checkedId == R.id.contactsPanel)
            prefs.edit().putString("first_tab", Parameter.Tabs.Contacts.name()).apply();
        else if(checkedId == R.id.logsPanel)
            prefs.edit().putString("first_tab", Parameter.Tabs.Logs.name()).apply();
        else if(checkedId == R.id.employeesPanel)
            prefs.edit().putString("first_tab", Parameter.Tabs.Employees.name()).apply();
        else if(checkedId == R.id.combinedcontactsPanel)
            prefs.edit().putString("first_tab", Parameter.Tabs.CombinedContacts.name()).apply();
        else if(checkedId == R.id.dialerPanel)
            prefs.edit().putString("first_tab", Parameter.Tabs.Dialer.name()).apply();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btnLogout) {
            (new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... params) {
                    AuthenticationTask.logout();
                    return null;
                }
            }).execute();

            // Marks the user as logged out locally, then finishes the hosting Activity. The cast
            // requires the view's context to be an Activity, or it throws ClassCastException.
            prefs.edit().putBoolean("logged_on", false).apply();
            ((Activity) v.getContext()).finish();
        }
    }
}
