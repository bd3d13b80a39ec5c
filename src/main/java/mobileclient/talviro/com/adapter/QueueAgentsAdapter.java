/*
 * Binds queue agents to rows that hold a name label, a logged-on/off status label and an activity
 * switch. getView inflates or reuses a row, then hands the row's views and the agent at that
 * position to setQueueAgentDetails, which builds all the text and sets the switch state. Any
 * exception during binding is logged and a view is still returned, so one bad agent does not break
 * the list.
 */
package mobileclient.talviro.com.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.List;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.model.queue.QueueAgent;
import mobileclient.talviro.com.util.NameUtil;
import mobileclient.talviro.com.util.NumberUtil;

// List adapter to show the list of queue agents retrieved from the server
public class QueueAgentsAdapter extends ArrayAdapter<QueueAgent> {
    private Context context;
    private List<QueueAgent> queueAgentList;
    /**
     * Class-wide preferences handle, reassigned by every constructor call.
     */
    protected static SharedPreferences prefs;

    // Constructor for the adapter.
    // context - Application context.
    // queueAgentList - Array of objects to  populate the list view.
    public QueueAgentsAdapter(Context context, List<QueueAgent> queueAgentList) {
        super(context, 0, queueAgentList);
        this.context = context;
        this.queueAgentList = queueAgentList;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        try {
            ViewHolder listViewHolder;

            // Reuse existing view if available
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_queue_agent, parent, false);
                listViewHolder = new ViewHolder();

                listViewHolder.agentName = convertView.findViewById(R.id.agentName);
                listViewHolder.agentStatus = convertView.findViewById(R.id.agentStatus);
                listViewHolder.chkActive = convertView.findViewById(R.id.chkActive);

                convertView.setTag(listViewHolder);
            } else {
                listViewHolder = (ViewHolder) convertView.getTag();
            }
            // Get the agent information from the array list
            QueueAgent queueAgent = queueAgentList.get(position);
            setQueueAgentDetails(listViewHolder.agentName, listViewHolder.agentStatus, listViewHolder.chkActive, queueAgent);

            return convertView;
        } catch (Exception e) {
            Log.e("QueuesAdapter", "Error populating list view", e);
            // On failure the passed-in view is returned as it is, or an empty View when there was
            // none, so the list always receives a view.
            if (convertView == null)
                convertView = new View(context);
        }
        return convertView;
    }

    // Method to set the values of the views available in list view.
    // queueAgent - QueueAgent object that holds agent details.
    public void setQueueAgentDetails(TextView agentTextView, TextView statusTextView, SwitchCompat agentSwitchCompat, final QueueAgent queueAgent) {
        // The display name comes first from NameUtil using the login; only when that is empty is
        // it built from the agent's first and last names, so first "Eva" with no last name gives
        // "Eva" once the trim drops the trailing space.
        String agentName = NameUtil.getContactName(queueAgent.getLogin(), context);
        if (TextUtils.isEmpty(agentName)) {
            String firstName = TextUtils.isEmpty(queueAgent.getFirstName()) ? "" : queueAgent.getFirstName();
            String lastName = TextUtils.isEmpty(queueAgent.getLastName()) ? "" : queueAgent.getLastName();
            agentName = (!TextUtils.isEmpty(firstName) ? firstName + " " + lastName : lastName).trim();
        }
        // With a name the row reads "Eva - " plus the formatted login; with no name it shows only
        // the formatted login.
        if (agentName != null && !agentName.equals(""))
            agentName += " - ";
        agentName += NumberUtil.formatNumberForDisplay(queueAgent.getLogin(),context.getString(R.string.COUNTRY_CODE),true);
        agentTextView.setText(agentName);
        // Any state above zero counts as logged on; zero or a negative state shows logged off.
        statusTextView.setText(queueAgent.getState() > 0 ? context.getString(R.string.agent_status_logged_on) : context.getString(R.string.agent_status_logged_off));
        // The switch only reflects the agent's active flag; no listener is attached here, so
        // binding sends nothing.
        agentSwitchCompat.setChecked(queueAgent.isActive());
    }

    private class ViewHolder {
        TextView agentName;
        TextView agentStatus;
        SwitchCompat chkActive;
    }
}
