/*
 * Lists the absence entries whose login matches the stored "login" preference, shown through an
 * AbsencesAdapter, and rebuilds the list on every onStart. Tapping an entry puts its fields into
 * extras under the keys AbsenceActivity reads. It then asks the parent group to show the form and
 * sets CURRENT_ACTIVTY to 3. onTaskCompleted sets preference flags, and it refreshes the list when
 * entries finish loading (id 10) or after id 14, when it also reloads entries through the group.
 */
package com.talviro.mobileclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.adapters.AbsencesAdapter;
import com.talviro.mobileclient.asynctasks.AbsenceManagementTask;
import com.talviro.mobileclient.config.Config;
import com.talviro.mobileclient.datahandlers.AbsenceData;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.AbsenceEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class provides the view listing the absence entries of the logged in user.
 *
 */
public class AbsenceListActivity extends AbstractActivity implements OnTaskCompleteListener {

    protected SharedPreferences prefs;

    protected List<AbsenceEntry> absenceList = new ArrayList<>();

    protected AbsencesAdapter absencesAdapter;

    protected SimpleDateFormat sdfDate;

    protected ListView listView;

    @Override
    protected void onStart() {
        super.onStart();
        // Created before updateListView, and the click listener uses it to format "start" and
        // "end" in the form AbsenceActivity parses.
        sdfDate = new SimpleDateFormat(getResources().getString(R.string.date_format), Locale.ENGLISH);
        updateListView();
    }

    /**
     * When created the view of absence_list.xml is inflated and loaded to the UI.
     */
    public void onCreate(Bundle savedInstanceState) {
        Config.setTheme(this);
        super.onCreate(savedInstanceState);
        /** Inflating view from XMLs and setting as content view **/
        View viewToLoad = LayoutInflater.from(this.getParent()).inflate(R.layout.absence_list, null);
        this.setContentView(viewToLoad);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.setupUI();
    }

    @Override
    public void onBackPressed() {
        /** Using parents onBackPressed method **/
        this.getParent().onBackPressed();
    }

    @Override
    public void updateData() {

    }

    public void setupUI() {
        listView = (ListView) findViewById(R.id.absenceList);

        //Click action
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Must run after onStart has set sdfDate, since the listener formats with it.
                AbsenceEntry absence = (AbsenceEntry) parent.getItemAtPosition(position);
                Intent i = new Intent(getApplicationContext(), AbsenceActivity.class);
                i.putExtra("absenceId", absence.getId());
                i.putExtra("start", sdfDate.format(absence.getStartTime()));
                i.putExtra("end", sdfDate.format(absence.getEndTime()));
                i.putExtra("absenceReason", absence.getReasonId());
                i.putExtra("playReason", absence.isReadReason());
                i.putExtra("playEndTime", absence.isReadTime());
                i.putExtra("tempLogout", absence.isTempLogoutAgent());
                i.putExtra("actionId", absence.getActionId());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Swaps this list for the form inside the same group; the flag set next lets back
                // return to the list.
                AbsenceGroupActivity ag = ((AbsenceGroupActivity) getParent());
                ag.replaceContentView("absence", i);
                AbsenceGroupActivity.CURRENT_ACTIVTY = 3;
                ((ClientTabActivity)ag.getParent()).loadControls(0);
            }
        });
    }

    /**
     * Rebuilt from scratch on each call, so repeated calls do not add duplicate entries.
     */
    public void updateListView(){
        List<AbsenceEntry> allAbsences = AbsenceData.getAbsenceEntries();

        absenceList = new ArrayList<>();
        for (AbsenceEntry absenceEntry : allAbsences) {
            // Entries of other logins are skipped; with no stored login, only entries with an
            // empty login are kept.
            if(absenceEntry.getLogin().equals(prefs.getString("login","")))
                absenceList.add(absenceEntry);
        }

        // Progress dialog
        initializeProgressDialog(false, this.getParent());

        absencesAdapter = new AbsencesAdapter(this, R.layout.list_absence, absenceList, this, progressDialog);
        listView.setAdapter(absencesAdapter);
    }

    @Override
    public void onTaskCompleted(boolean isTaskListEmpty, int taskID) {
        if (taskID == 10) {
            prefs.edit().putBoolean("absences_initialized", true).apply();
            updateListView();
        } else if (taskID == 11) {
            prefs.edit().putBoolean("absence_reasons_initialized", true).apply();
        } else if (taskID == 12) {
            prefs.edit().putBoolean("absence_types_initialized", true).apply();
        } else if (taskID == 13) {
            prefs.edit().putBoolean("current_absence_initialized", true).apply();
        } else if (taskID == 14) {
            updateListView();
            // The parent group is the listener, so the finished entries load (id 10) is forwarded
            // back to this activity, which refreshes the list again.
            AbsenceManagementTask absenceTask = new AbsenceManagementTask(prefs, (OnTaskCompleteListener) this.getParent(), this.getParent());
            absenceTask.execute("updateAbsenceEntries");
        } else if (taskID == 15) {
            Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
        } else if (taskID == 3) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        // The dialog closes only once no tasks remain.
        if(isTaskListEmpty) {
            this.dismissDialog();
        }
    }
}
