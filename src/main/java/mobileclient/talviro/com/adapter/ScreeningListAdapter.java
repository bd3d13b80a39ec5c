/*
 * Shows the entries of one screening list, each row with a text label and a delete button, and
 * deletes an entry by editing the list held in ScreeningLists and sending it back through a
 * ScreeningLists request. getView builds a display string per item type and wires the delete
 * button to deleteScreeningListItem with the row's position. mListType chooses which shared list
 * is edited, so the positions shown must index that same list.
 */
package mobileclient.talviro.com.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.model.namevalue.ListEntry;
import mobileclient.talviro.com.request.ScreeningLists;
import mobileclient.talviro.com.util.NumberUtil;

// ListAdapter to show the entries of a screening list
public class ScreeningListAdapter extends ArrayAdapter<Class<?>> {

    private Context mContext;
    private static String TAG = "ScreeningListAdapter";
    private List mItemsList;
    // Retains the screening list to be displayed in the list view 1 - Black list 2 - White list
    int mListType;

    public ScreeningListAdapter(Context context, List items, int listType) {
        super(context, 0, items);
        mContext = context;
        mItemsList = items;
        mListType = listType;
    }

    // Method to delete the selected screening list entry and send the updated list to the server
    // index - Index of the screening list item
    public void deleteScreeningListItem(int index) {
        try {
            // Only types 1 and 2 act; any other value leaves both lists untouched and sends
            // nothing.
            if (mListType == 1) {
                // The entry is removed from the shared list first, so the request carries the list
                // without it; an index past the end throws and ends up in the catch below.
                ScreeningLists.getBlackList().remove(index);
                ScreeningLists screeningLists = new ScreeningLists(ScreeningLists.getBlackList(), mContext);
                screeningLists.execute(553);
            } else if (mListType == 2) {
                ScreeningLists.getWhiteList().remove(index);
                ScreeningLists screeningLists = new ScreeningLists(ScreeningLists.getWhiteList(), mContext);
                screeningLists.execute(538);
            }
        } catch (Exception e) {
            // Failures are reported to Crashlytics and swallowed, so the caller never sees the
            // exception.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder listViewHolder;
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_screening_item, parent, false);
            listViewHolder = new ViewHolder();
            listViewHolder.item = convertView.findViewById(R.id.item);
            listViewHolder.delete = convertView.findViewById(R.id.delete);
            convertView.setTag(listViewHolder);
        } else {
            listViewHolder = (ViewHolder) convertView.getTag();
        }

        Object obj = mItemsList.get(position);
        Log.d(TAG, "Object is instance of: " + String.valueOf(obj.getClass()));
        if (obj instanceof ServiceNumber) {
            ServiceNumber serviceNumber = (ServiceNumber) obj;
            String number = NumberUtil.formatNumberForDisplay(serviceNumber.getNumber(), mContext.getString(R.string.COUNTRY_CODE), true);
            String name = serviceNumber.getName();
            // A non-empty name is put in front, as in "Reception - " plus the formatted number; a
            // null or empty name leaves the number alone.
            if (name != null && (!name.equals(""))) {
                number = name + " - " + number;
            }
            listViewHolder.item.setText(number);
        } else if (obj instanceof EndUser) {
            EndUser endUser = (EndUser) obj;
            String firstName = endUser.getFirstName();
            String lastName = endUser.getLastName();
            String userName = NumberUtil.formatNumberForDisplay(endUser.getFullNumber(), mContext.getString(R.string.COUNTRY_CODE), true);
            if (firstName == null)
                firstName = "";
            // A space follows any non-blank first name, so "Ann" and "Lee" give "Ann Lee - " plus
            // the formatted number; with both names missing only the number is shown.
            if (!firstName.trim().equals(""))
                firstName += " ";
            if (lastName == null)
                lastName = "";
            firstName += lastName;
            if (!firstName.trim().equals(""))
                userName = firstName + " - " + userName;

            listViewHolder.item.setText(userName);
        } else if (obj instanceof ListEntry) {
            ListEntry listEntry = (ListEntry) obj;
            String number = NumberUtil.formatNumberForDisplay(listEntry.getValue(), mContext.getString(R.string.COUNTRY_CODE), true);
            String name = listEntry.getName();
            if (name != null && (!name.equals(""))) {
                number = name + " - " + number;
            }
            listViewHolder.item.setText(number);
        } else {
            // Any other type is shown by its toString text.
            listViewHolder.item.setText(obj.toString());
        }

        // Set on every bind so a recycled row deletes the item now at its position, not the one it
        // showed before.
        listViewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteScreeningListItem(position);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView item;
        ImageButton delete;
    }
}
