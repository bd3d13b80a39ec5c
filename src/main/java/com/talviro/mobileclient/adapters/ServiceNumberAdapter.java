/*
 * Displays service numbers as rows of name and number, with the number formatted for the country
 * given by the COUNTRY string.
 */
package com.talviro.mobileclient.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talviro.mobileclient.R;
import com.talviro.mobileclient.types.ServiceNumber;
import com.talviro.mobileclient.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

//array adapter used for displaying service numbers
public class ServiceNumberAdapter extends ArrayAdapter<ServiceNumber> {

    Context context;
    private List<ServiceNumber> numbersList;
    private int textViewResourceId;

    public ServiceNumberAdapter(Context context, int textViewResourceId, List<ServiceNumber> numbers) {
        super(context, textViewResourceId, numbers);
        this.context = context;
        // getView reads from this copy of the given list, which stays empty when null is passed.
        this.numbersList = new ArrayList<ServiceNumber>();
        if (numbers != null) {
            this.numbersList.addAll(numbers);
        }
        this.textViewResourceId = textViewResourceId;
    }

    private class ViewHolder {
        TextView numberName;
        TextView serviceNumber;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ServiceNumberAdapter.ViewHolder holder;
        // A new row is inflated only when nothing is recycled. A recycled view must carry this
        // adapter's ViewHolder as its tag.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(textViewResourceId, null);

            holder = new ServiceNumberAdapter.ViewHolder();
            holder.numberName = (TextView) convertView.findViewById(R.id.listContactName);
            holder.serviceNumber = (TextView) convertView.findViewById(R.id.listContactNumber);

            convertView.setTag(holder);

        } else {
            holder = (ServiceNumberAdapter.ViewHolder) convertView.getTag();
        }

        ServiceNumber number = numbersList.get(position);
        holder.numberName.setText(number.getName());
        // NumberUtil formats the raw number using the configured country string.
        holder.serviceNumber.setText(NumberUtil.formatNumberForDisplay(number.getNumber(), context.getString(R.string.COUNTRY)));

        return convertView;
    }
}
