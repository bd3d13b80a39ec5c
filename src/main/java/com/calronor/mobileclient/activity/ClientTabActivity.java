/*
 * Subclasses the shared tab screen so that its tabs, login screen and restart point are this
 * package's activities. populateTabs fills the tab host through addTab, which tags and labels each
 * tab with its Parameter.Tabs name and returns the TabSpec. Some of those specs are kept in the
 * inherited fields. openLoginActivity and reloadApplication replace this screen with LogInActivity
 * or SplashScreen. Parameter.Tabs.MobilIP gets no tab here.
 */
package com.calronor.mobileclient.activity;

import android.content.Intent;
import android.widget.TabHost;

import com.talviro.mobileclient.activity.AbsenceGroupActivity;
import com.talviro.mobileclient.activity.ConferenceGroupActivity;
import com.talviro.mobileclient.activity.DialerActivity;
import com.talviro.mobileclient.activity.PreferencesActivity;
import com.talviro.mobileclient.activity.QueuesActivity;
import com.talviro.mobileclient.config.Parameter;

public class ClientTabActivity extends com.talviro.mobileclient.activity.ClientTabActivity
{
    /**
     * Tabs appear in call order. The Absence and CombinedContacts specs are not kept in any field.
     */
    @Override
    public void populateTabs()
    {
        // One tab per Parameter.Tabs name, tagged with that name, as setCurrentTabByTag reads it.
        addTab(Parameter.Tabs.Absence, new Intent(this, AbsenceGroupActivity.class));
        agendaTabSpec = addTab(Parameter.Tabs.Agenda, new Intent(this, AbsenceGroupActivity.class));
        queuesTabSpec = addTab(Parameter.Tabs.Queues, new Intent(this, QueuesActivity.class));
        logsTabSpec = addTab(Parameter.Tabs.Logs, new Intent(this, LogsActivity.class));
        // Contacts and Employees open the same ContactsActivity and differ only in the contactType
        // extra, 1 or 2. CombinedContacts passes no extra.
        contactsTabSpec = addTab(Parameter.Tabs.Contacts, new Intent(this, ContactsActivity.class).putExtra("contactType", 1));
        employeesTabSpec = addTab(Parameter.Tabs.Employees, new Intent(this, ContactsActivity.class).putExtra("contactType", 2));
        addTab(Parameter.Tabs.CombinedContacts, new Intent(this, ContactsActivity.class));
        conferenceTabSpec = addTab(Parameter.Tabs.Conference, new Intent(this, ConferenceGroupActivity.class));
        dialerTabSpec = addTab(Parameter.Tabs.Dialer, new Intent(this, DialerActivity.class));
        preferencesTabSpec = addTab(Parameter.Tabs.Preferences, new Intent(this, PreferencesActivity.class));
    }

    /**
     * The tag and the label are both the enum name, for example "Queues". The spec is returned so
     * the caller can keep it.
     */
    private TabHost.TabSpec addTab(Parameter.Tabs tab, Intent content)
    {
        TabHost.TabSpec spec = getTabHost().newTabSpec(tab.name()).setIndicator(tab.name()).setContent(content);
        getTabHost().addTab(spec);
        return spec;
    }

    /**
     * CLEAR_TOP drops activities above LogInActivity, and finish closes this screen too.
     */
    @Override
    public void openLoginActivity()
    {
        Intent intent = new Intent(getApplicationContext(), LogInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void reloadApplication()
    {
        finish();
        Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
