/*
 * Binds queues (skills) to rows with a name label and an activation switch, and sends a request
 * when the user flips the switch. getView inflates or reuses a row, fills it through
 * setQueueDetails, enables the switch only while Queues reports the agent as available, and
 * attaches a click listener bound to that row's skill. The click updates the skill's deactivated
 * flag in place before the Queues request runs with it, so the list and the request share the same
 * object.
 */
package mobileclient.talviro.com.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.Arrays;
import java.util.List;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.model.queue.Skill;
import mobileclient.talviro.com.request.Queues;
import mobileclient.talviro.com.request.ServiceNumbers;
import mobileclient.talviro.com.util.NumberUtil;

// List adapter to show a the list of queues retrieved from the server
public class QueuesAdapter extends ArrayAdapter<Skill> {
    private Context context;
    private List<Skill> queueList;
    protected static SharedPreferences prefs;

    // Constructor for the adapter.
    // context - Application context.
    // queueList - Array of objects to  populate the list view.
    public QueuesAdapter(Context context, List<Skill> queueList) {
        super(context, 0, queueList);
        this.context = context;
        this.queueList = queueList;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        try {
            ViewHolder listViewHolder;

            // Reuse existing view if available
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_queue, null);
                listViewHolder = new ViewHolder();

                listViewHolder.queueName = convertView.findViewById(R.id.queueName);
                listViewHolder.chkActive = convertView.findViewById(R.id.chkActive);

                convertView.setTag(listViewHolder);
            } else {
                listViewHolder = (ViewHolder) convertView.getTag();
            }
            // Get the queue information from the array list
            Skill skill = queueList.get(position);
            setQueueDetails(listViewHolder.queueName, listViewHolder.chkActive, skill);

            // The switch can only be changed while the agent is available; otherwise it shows the
            // state but is disabled.
            if (Queues.isAgentAvailable()) {
                listViewHolder.chkActive.setEnabled(true);
            } else {
                listViewHolder.chkActive.setEnabled(false);
            }
            // A new listener on every bind keeps a recycled row acting on its current skill; an
            // OnClickListener fires only on user clicks, so the setChecked in setQueueDetails does
            // not send a request.
            listViewHolder.chkActive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checked state is read after the toggle: checked means active, so the
                    // deactivated flag is set to its inverse.
                    if (((CompoundButton)view).isChecked())
                        skill.setDeactivated(false);
                    else
                        skill.setDeactivated(true);
                    new Queues(skill, context).execute(312);
                }
            });
            return convertView;
        } catch (Exception e) {
            Log.e("QueuesAdapter", "Error populating list view: " + e);
            if (convertView == null)
                convertView = new View(context);
        }
        return convertView;
    }

    // Method to set the values of the views available in list view.
    // skill - Skill object that holds queue details.
    public void setQueueDetails(TextView queueName, SwitchCompat chkActive, final Skill skill) {
        String name = skill.getQueueName();
        // The queue's service number is looked up through ServiceNumbers; when none is found the
        // queue name is shown alone.
        ServiceNumber serviceNumber = ServiceNumbers.getServiceNumber(skill.getServiceNumber());
        if (serviceNumber != null) {
            List<String> patterns = Arrays.asList(context.getResources().getStringArray(R.array.allowed_visible_number_patterns));
            // An empty pattern array shows the number for every found service number; otherwise
            // only listed patterns do, so a queue "Support" becomes "Support (" plus the formatted
            // number plus ")".
            if (patterns.size() < 1 || patterns.contains(serviceNumber.getPattern()))
                name += " (" + NumberUtil.formatNumberForDisplay(skill.getServiceNumber(), context.getString(R.string.COUNTRY_CODE), true) + ")";
        }
        queueName.setText(name);
        // The switch is on when the queue is not deactivated.
        chkActive.setChecked(! skill.isDeactivated());
    }

    private class ViewHolder {
        TextView queueName;
        SwitchCompat chkActive;
    }
}
