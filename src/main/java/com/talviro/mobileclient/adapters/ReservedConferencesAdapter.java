/*
 * Shows reserved conferences. Each row gives the conference's PIN code and its scheduled time,
 * formatted with the DATE_FORMAT string in the English locale.
 */
package com.talviro.mobileclient.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.types.Conference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//array adapter used for displaying reserved conferences
public class ReservedConferencesAdapter extends ArrayAdapter<Conference> {

    Context context;
    private List<Conference> conferenceList;
    private int textViewResourceId;

    public ReservedConferencesAdapter(Context context, int textViewResourceId, List<Conference> conferences) {
        super(context, textViewResourceId, conferences);
        this.context = context;
        // getView reads rows from this copy taken at construction. A null list leaves the copy
        // empty, and later changes to the passed list are not seen here.
        this.conferenceList = new ArrayList<Conference>();
        if (conferences != null) {
            this.conferenceList.addAll(conferences);
        }
        this.textViewResourceId = textViewResourceId;
    }

    private class ViewHolder {
        TextView pinCode;
        TextView scheduled;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ReservedConferencesAdapter.ViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(textViewResourceId, null);

            holder = new ReservedConferencesAdapter.ViewHolder();
            holder.scheduled = (TextView) convertView.findViewById(R.id.scheduled);
            holder.pinCode = (TextView) convertView.findViewById(R.id.pinCode);

            convertView.setTag(holder);

        } else {
            holder = (ReservedConferencesAdapter.ViewHolder) convertView.getTag();
        }

        // The scheduled value goes straight to format, so every conference needs a non-null
        // scheduled date.
        Conference number = conferenceList.get(position);
        holder.pinCode.setText(context.getString(R.string.pin) + ": " + number.getPinCode());
        // A new formatter is built for each bound row rather than kept in a field.
        SimpleDateFormat sdfDate = new SimpleDateFormat(context.getString(R.string.DATE_FORMAT), Locale.ENGLISH);
        holder.scheduled.setText(context.getString(R.string.time) + ": " + sdfDate.format(number.getScheduled()));

        return convertView;
    }
}
