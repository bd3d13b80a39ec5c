/*
 * Shows reserved conferences, one row per conference with its scheduled time and PIN code,
 * inflating a row layout chosen by the caller. getView reads from a private copy of the list taken
 * at construction.
 */
package mobileclient.talviro.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.model.conference.Conference;

// ListAdapter to show the reserved conferences
public class ReservedConferencesAdapter extends ArrayAdapter<Conference> {
    Context context;
    private List<Conference> conferenceList;
    /**
     * Layout inflated for each row; it must contain views with the ids scheduled and pinCode.
     */
    private int textViewResourceId = 0;

    public ReservedConferencesAdapter(Context context, int textViewResourceId, List<Conference> conferenceList) {
        super(context, textViewResourceId, conferenceList);
        this.context = context;
        // Rows are read from this copy; a null list leaves it empty, and items added to or removed
        // from the caller's list later are not seen by getView.
        this.conferenceList = new ArrayList<Conference>();
        if (conferenceList != null)
            this.conferenceList.addAll(conferenceList);
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder listViewHolder;
        if(convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(textViewResourceId, null);
            listViewHolder = new ViewHolder();
            listViewHolder.scheduled = convertView.findViewById(R.id.scheduled);
            listViewHolder.pinCode = convertView.findViewById(R.id.pinCode);
            convertView.setTag(listViewHolder);
        } else {
            listViewHolder = (ViewHolder) convertView.getTag();
        }
        Conference conference = conferenceList.get(position);

        listViewHolder.pinCode.setText(conference.getPinCode());
        // Formats the schedule with the pattern from the DATE_TIME_FORMAT string; the English
        // locale keeps month and day names in English whatever the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.DATE_TIME_FORMAT), Locale.ENGLISH);
        String scheduled = dateFormat.format(conference.getScheduled());
        listViewHolder.scheduled.setText(scheduled);
        return convertView;
    }

    private class ViewHolder {
        TextView scheduled;
        TextView pinCode;
    }
}
