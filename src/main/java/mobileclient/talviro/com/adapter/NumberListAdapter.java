/*
 * Renders a mixed list of service numbers, end users, name/value entries or other objects as
 * single text rows, and marks the row whose text equals the preselected string with a trailing
 * checkmark drawable. getView inflates or reuses a row, picks a branch by the item's runtime type
 * and builds one display string for that type. The selection check compares that finished string
 * with mSelectedItem, so the caller must pass the selected value in the same composed form, for
 * example "Ann Lee - " followed by the formatted number.
 */
package mobileclient.talviro.com.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.model.namevalue.ListEntry;
import mobileclient.talviro.com.util.NumberUtil;

// ListAdapter to show the contacts, calls and service numbers
public class NumberListAdapter extends ArrayAdapter<Class<?>> {

    private Context mContext;
    private static String TAG = "NumberListAdapter";
    /**
     * Raw list that getView reads by position; the same reference is passed to the superclass, so
     * the adapter count and these items stay in step.
     */
    private  List mItemsList;
    /**
     * Display text of the current choice, compared with each row's composed text and never with a
     * raw number.
     */
    private String mSelectedItem;

    public NumberListAdapter(Context context, List items, String selectedItem) {
        super(context, 0, items);
        mContext = context;
        mItemsList = items;
        mSelectedItem = selectedItem;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder listViewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item, parent, false);
            listViewHolder = new ViewHolder();
            listViewHolder.item = convertView.findViewById(R.id.item);
            // The row is shared with the older client, whose lists delete entries; a pick list does not.
            convertView.findViewById(R.id.delete).setVisibility(View.GONE);
            convertView.setTag(listViewHolder);
        } else {
            listViewHolder = (ViewHolder) convertView.getTag();
        }

        Object obj = mItemsList.get(position);
        Log.d(TAG, "Object is instance of: " + String.valueOf(obj.getClass()));
        // Clears any checkmark left on a recycled row before this item decides whether it is
        // selected; without it, scrolling would show stale marks.
        listViewHolder.item.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
        if (obj instanceof ServiceNumber) {
            ServiceNumber serviceNumber = (ServiceNumber) obj;
            String number = serviceNumber.getName();
            // A null or empty name falls back to the localized unknown label.
            if (number == null || (number.equals(""))) {
                number = mContext.getString(R.string.unknown);
            }
            List<String> patterns = Arrays.asList(mContext.getResources().getStringArray(R.array.allowed_display_number_patterns));
            // An empty pattern array means every service number gets its formatted number
            // appended; otherwise only those whose pattern is listed do, so a name "Sales" with a
            // listed pattern becomes "Sales - " plus the formatted number.
            if (patterns.size() < 1 ||  patterns.contains(serviceNumber.getPattern()))
                number += " - " + NumberUtil.formatNumberForDisplay(serviceNumber.getNumber(), mContext.getString(R.string.COUNTRY_CODE),true);
            listViewHolder.item.setText(number);
            Log.d(TAG,"Selected item: " + mSelectedItem + " number: " + number);
            if (number.equals(mSelectedItem)) {
                listViewHolder.item.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selected, 0);
            }
        } else if (obj instanceof EndUser) {
            EndUser endUser = (EndUser) obj;
            String firstName = endUser.getFirstName();
            String lastName = endUser.getLastName();
            String userName = NumberUtil.formatNumberForDisplay(endUser.getFullNumber(),  mContext.getString(R.string.COUNTRY_CODE), true);
            if (firstName == null)
                firstName = "";
            // The separating space is added only when both names are present, so first "Ann" and
            // last "Lee" give "Ann Lee - " plus the number, while a lone last name "Lee" gives
            // "Lee - " plus the number.
            if (!firstName.trim().equals("") && lastName != null && !lastName.equals(""))
                firstName += " ";
            if (lastName == null)
                lastName = "";
            firstName += lastName;
            // With both names blank the row shows only the formatted full number.
            if (!firstName.trim().equals(""))
                userName = firstName + " - " + userName;

            listViewHolder.item.setText(userName);
            if (userName.equals(mSelectedItem)) {
                Log.d(TAG,"Selected item: " + mSelectedItem + " number: " + userName);
                listViewHolder.item.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.selected, 0);
            }
        } else if (obj instanceof ListEntry) {
            ListEntry listEntry = (ListEntry) obj;
            String number = listEntry.getValue();
            number = NumberUtil.formatNumberForDisplay(number,  mContext.getString(R.string.COUNTRY_CODE), true);
            String name = listEntry.getName();
            // A non-empty entry name is put in front of the formatted value; otherwise the value
            // stands alone.
            if (!name.equals("")) {
                number = name + " - " + number;
            }
            listViewHolder.item.setText(number);
            Log.d(TAG,"Selected item: " + mSelectedItem + " number: " + number);
            if (number.equals(mSelectedItem)) {
                listViewHolder.item.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.selected, 0);
            }
        } else {
            // Any other type is both shown and matched by its toString text.
            listViewHolder.item.setText(obj.toString());
            Log.d(TAG,"Selected item: " + mSelectedItem + " number: " + obj.toString());
            if (obj.toString().equals(mSelectedItem)) {
                listViewHolder.item.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.selected, 0);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        TextView item;
    }
}
