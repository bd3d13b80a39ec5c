/*
 * Hosts the agenda, the absence list and the absence form as embedded child activities, showing
 * one at a time through replaceContentView. The static CURRENT_ACTIVTY records the screen on show
 * (1 agenda, 2 list, 3 form) and drives back navigation: form to list, list to agenda, and agenda
 * sends the task to the background. Each onResume calls updateData, which starts
 * AbsenceManagementTask loads with this group as listener. onTaskCompleted forwards each result to
 * the current child, and the children set the "initialized" preference flags that updateData
 * reads.
 */
package com.talviro.mobileclient.activity;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.asynctasks.AbsenceManagementTask;
import com.talviro.mobileclient.asynctasks.ConfigurationUpdateTask;
import com.talviro.mobileclient.config.Config;
import com.talviro.mobileclient.datahandlers.AbsenceData;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;

public class AbsenceGroupActivity extends ActivityGroup implements OnTaskCompleteListener{

    /**
     * Static and written from outside as well: AbsenceListActivity sets 3 on item click, and
     * AbsenceActivity reads it on task 14.
     */
    public static int CURRENT_ACTIVTY = 1;

    /**
     * Progress dialog to show while loading data
     */
    protected ProgressDialog progressDialog;

    protected SharedPreferences prefs;

    public void onCreate(Bundle savedInstanceState) {
        Config.setTheme(this);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.loadAgendaActivity();
    }

    @Override
    public void onResume(){
        super.onResume();
        // A new dialog is created on every resume with the parent's context; onPause dismisses it
        // and sets it to null.
        progressDialog = new ProgressDialog(this.getParent());

        updateData();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Cancel the Dialog when you go on pause
        if(progressDialog!=null)
            progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Updating data lists
     */
    public void updateData() {
        // When offline, only the offline reasons update runs, and none of the loads below start.
        if(!ConnectivityListener.CONNECTED){
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            AbsenceManagementTask absenceTask = new AbsenceManagementTask(prefs, this, this);
            absenceTask.execute("updateOfflineAbsenceReasons");
        }
        else {
            // Reloads a list only when it is empty but its flag says it was loaded before.
            // Together with the block below, each kind is requested at most once per call, because
            // the two conditions need opposite flag values.
            if (AbsenceData.getAbsenceReasons().isEmpty() && prefs.getBoolean("absence_reasons_initialized", false)) {
                AbsenceManagementTask absenceReasonsTask = new AbsenceManagementTask(prefs, this, this);
                absenceReasonsTask.execute("updateAbsenceReasonsV2");
            }

            if (AbsenceData.getAbsenceTypes().isEmpty() && prefs.getBoolean("absence_types_initialized", false)) {
                AbsenceManagementTask absenceTypesTask = new AbsenceManagementTask(prefs, this, this);
                absenceTypesTask.execute("updateAbsenceTypes");
            }

            if (AbsenceData.getAbsenceEntries().isEmpty() && prefs.getBoolean("absences_initialized", false)) {
                AbsenceManagementTask absenceTask = new AbsenceManagementTask(prefs, this, this);
                absenceTask.execute("updateAbsenceEntries");
            }

            if (AbsenceData.getModes().isEmpty() && prefs.getBoolean("modes_initialized", false)) {
                AbsenceManagementTask modesTask = new AbsenceManagementTask(prefs, this, this);
                modesTask.execute("updateModes");
            }

            // Runs on every online resume, whatever the flags say.
            AbsenceManagementTask currentAbsenceTask = new AbsenceManagementTask(prefs, this, this);
            currentAbsenceTask.execute("updateCurrentAbsenceEntry");

            ConfigurationUpdateTask task = new ConfigurationUpdateTask(prefs, this);
            task.execute("updateAbsenceActivatedForMobile");

            // If any flag is still false, a progress dialog is shown and only the missing kinds
            // are loaded.
            if (!prefs.getBoolean("absence_reasons_initialized", false)
                    || !prefs.getBoolean("absence_types_initialized", false)
                    || !prefs.getBoolean("modes_initialized", false)
                    || !prefs.getBoolean("absences_initialized", false)) {

                // Falls back to a dialog bound to this group if none exists.
                if(progressDialog == null)
                    progressDialog = new ProgressDialog(this);

                progressDialog.setCancelable(true);
                progressDialog.setMessage(getString(R.string.absence) + " " + getString(R.string.loading));
                progressDialog.show();

                if (!prefs.getBoolean("absences_initialized", false)) {
                    //Populate absence list
                    AbsenceManagementTask task1 = new AbsenceManagementTask(prefs, this, this);
                    task1.execute("updateAbsenceEntries");
                }

                if (!prefs.getBoolean("absence_reasons_initialized", false)) {
                    //Populate absence reasons
                    AbsenceManagementTask task1 = new AbsenceManagementTask(prefs, this, this);
                    // Only the first-time reasons load passes the device language as a second
                    // argument.
                    task1.execute("updateAbsenceReasonsV2", getResources().getConfiguration().locale.getLanguage());
                }

                if (!prefs.getBoolean("absence_types_initialized", false)) {
                    //Populate absence types
                    AbsenceManagementTask task1 = new AbsenceManagementTask(prefs, this, this);
                    task1.execute("updateAbsenceTypes");
                }

                if (!prefs.getBoolean("modes_initialized", false)) {
                    //Populate modes
                    AbsenceManagementTask task1 = new AbsenceManagementTask(prefs, this, this);
                    task1.execute("updateModes");
                }
            }
        }
    }

    /**
     * The id names the child within the LocalActivityManager; the child's decor view becomes this
     * group's whole content.
     */
    public void replaceContentView(String id, Intent newIntent) {
         final View view = getLocalActivityManager()
                .startActivity(id,
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        .getDecorView();
        this.setContentView(view);
    }

    public void loadAbsenceActivity() {
        Intent i = new Intent(this.getBaseContext(), AbsenceActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.replaceContentView("absence", i);
        CURRENT_ACTIVTY =3;
    }
    public void loadAbsenceListActivity() {
        Intent i = new Intent(this.getBaseContext(),
                AbsenceListActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.replaceContentView("absenceList", i);
        CURRENT_ACTIVTY =2;
    }
    public void loadAgendaActivity() {
        Intent i = new Intent(this.getBaseContext(), AgendaActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.replaceContentView("agenda", i);
        CURRENT_ACTIVTY =1;
    }
    /**
     * Moving between the two inner screens also calls the parent tab's loadControls(0).
     */
    @Override
    public void onBackPressed() {
        if(CURRENT_ACTIVTY == 2) {
            this.loadAgendaActivity();
            ((ClientTabActivity) this.getParent()).loadControls(0);
        }
        else if(CURRENT_ACTIVTY == 3) {
            this.loadAbsenceListActivity();
            ((ClientTabActivity) this.getParent()).loadControls(0);
        }
        else
        this.getParent().moveTaskToBack(true);
    }

    /**
     * The current child must implement OnTaskCompleteListener, or the cast throws
     * ClassCastException.
     */
    @Override
    public void onTaskCompleted(boolean isTaskListEmpty, int taskID) {
        // Forward the result to the activity currently shown in this group
        ((OnTaskCompleteListener)this.getCurrentActivity()).onTaskCompleted(isTaskListEmpty, taskID);

        // The group's own dialog closes only once no tasks remain.
        if(isTaskListEmpty && progressDialog!=null)
            progressDialog.dismiss();
    }
}
