/*
 * Lists queue skills as rows, with a checkbox showing whether each skill is active. getView binds
 * the name and check state through setQueueDetails. It enables the checkbox only while QueuesData
 * reports the agent available. On a click it flips the skill's deactivated flag, shows the
 * progress dialog and starts a QueuesManagementTask with the editskill command, passing the shared
 * preferences, the completion listener and the skill. updateList swaps in a new progress dialog
 * and redraws the rows.
 */
package com.talviro.mobileclient.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.asynctasks.QueuesManagementTask;
import com.talviro.mobileclient.datahandlers.QueuesData;
import com.talviro.mobileclient.listeners.OnTaskCompleteListener;
import com.talviro.mobileclient.types.Skill;
import com.talviro.mobileclient.utils.NumberUtil;

import java.util.List;

public class QueuesAdapter extends ArrayAdapter<Skill> {

    /**
     * Static, so every instance shares it, and each construction overwrites it with the given
     * context's default preferences.
     */
    protected static SharedPreferences prefs;

    private Context context;
    private List<Skill> queueList;
    private int textViewResourceId;
    ProgressDialog progressDialog;
    OnTaskCompleteListener listener;

    public QueuesAdapter(Context context, int textViewResourceId, List<Skill> queueList,ProgressDialog progressDialog, OnTaskCompleteListener listener) {

        super(context, textViewResourceId, queueList);

        this.context = context;
        this.listener = listener;
        this.progressDialog = progressDialog;
        this.textViewResourceId = textViewResourceId;
        this.queueList = queueList;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private class ViewHolder {

        CheckBox chkActive;
        TextView name;
    }

    /**
     * Clicks made after this call use the new dialog, because the click listeners read the field
     * only when they run.
     */
    public void updateList(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
        notifyDataSetChanged();
    }

    /**
     * Any failure while binding is logged, and the row view, or an empty view when there is none,
     * is returned.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        try {

            ViewHolder holder;
            // A recycled view is reused only when its tag is this adapter's ViewHolder; anything
            // else is replaced by a fresh inflation.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {

                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(textViewResourceId, null);

                holder = new ViewHolder();
                holder.chkActive = (CheckBox) convertView.findViewById(R.id.chkActive);
                holder.name = (TextView) convertView.findViewById(R.id.listQueueName);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            final Skill skill = queueList.get(position);

            setQueueDetails(holder.name, holder.chkActive, skill);

            if (QueuesData.isAgentAvailable()) {
                holder.chkActive.setEnabled(true);
            } else {
                holder.chkActive.setEnabled(false);
            }

            holder.chkActive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Perform action on clicks, depending on whether it's now checked
                    if (((CompoundButton) v).isChecked()) {
                        skill.setDeactivated(false);
                    } else {
                        skill.setDeactivated(true);
                    }

                    progressDialog.setMessage(context.getString(R.string.updatingQueue));
                    progressDialog.show();

                    // The task is started after the skill is changed, so it receives the updated
                    // deactivated flag.
                    QueuesManagementTask queuesTask = new QueuesManagementTask(prefs, listener, skill, context);
                    queuesTask.execute("editskill");
                }
            });

            return convertView;

        } catch (Exception e) {

            Log.e("QueuesAdapter", "Error populating list view: " + e);
            return convertView != null ? convertView : new View(context);
        }
    }

    public void setQueueDetails(TextView name, CheckBox chkActive, Skill skill) {

        String queueName = skill.getQueueName();

        // With show_skill_number on, the skill's service number, formatted for the configured
        // country, is appended in brackets after the queue name.
        if (context.getResources().getBoolean(R.bool.show_skill_number)) {
            queueName += " (" +
                    NumberUtil.formatNumberForDisplay(skill.getServiceNumber(), context.getString(R.string.COUNTRY)) + ")";
        }
        name.setText(queueName);

        // The check state is set on every bind, so a recycled checkbox never keeps another skill's
        // state.
        chkActive.setChecked(!skill.isDeactivated());
    }
}
