/*
 * Shows a list of entries. Each row displays the entry's toString text next to a delete icon. A
 * click on the icon is handed to the supplied OnDeleteItemListener together with the row position
 * and entry; the adapter removes nothing itself.
 */
package com.talviro.mobileclient.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.listeners.OnDeleteItemListener;
import com.talviro.mobileclient.types.ListEntry;

import java.util.List;

//array adapter used for displaying list entries that can be deleted
public class ListEntryAdapter extends ArrayAdapter<ListEntry> {

    Context context;
    private List<ListEntry> entries;
    /**
     * Layout inflated for each new row. It must contain both the item text view and the delete
     * image view.
     */
    private int textViewResourceId;
    OnDeleteItemListener onDeleteItemListener;

    public ListEntryAdapter(Context context, int textViewResourceId, List<ListEntry> entries, OnDeleteItemListener onDeleteItemListener) {

        super(context, textViewResourceId, entries);
        this.context = context;
        this.entries = entries;
        this.textViewResourceId = textViewResourceId;
        this.onDeleteItemListener = onDeleteItemListener;
    }

    private class ViewHolder {
        ImageView delete;
        TextView entryValue;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(textViewResourceId, null);
            holder = new ViewHolder();

            holder.entryValue = (TextView) convertView.findViewById(R.id.item);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Entries are read by position from the constructor's list, the same list given to the
        // superclass.
        final ListEntry entry = entries.get(position);

        holder.entryValue.setText(entry.toString());
        // A fresh click listener is set on every bind and replaces the one a recycled row held, so
        // a click reports this row's current position and entry.
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //let the listener delete the entry
                onDeleteItemListener.deleteItem(position, entry);
            }
        });

        return convertView;
    }
}
