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

import java.util.List;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.model.directory.EndUserNumber;
import mobileclient.talviro.com.request.EndUserNumbers;
import mobileclient.talviro.com.util.NumberUtil;

/**
 * ArrayAdapter used to populate list of "my telephony" items (list_terminal).
 *
 *
 */
public class EndUserNumbersAdapter extends ArrayAdapter<EndUserNumber> {
    public static String TAG = "EndUserNumbersAdapter";
    private List<EndUserNumber> endUserNumbers;
    private Context context;
    /**
     * Static, so each new adapter replaces the preferences instance seen by every other adapter of
     * this class.
     */
    protected static SharedPreferences prefs;

    // Class to hold all the views we need in the list.
    private class ViewHolder {
        TextView endUserTerminal;
        SwitchCompat chkActive;
    }

    /**
     * Initializes a new instance of the {@link EndUserNumbersAdapter}.
     *
     * @param context the flavor context.
     * @param endUserNumbers the list of end user data objects to be stepped through.
     */
    public EndUserNumbersAdapter(Context context, List<EndUserNumber> endUserNumbers) {
        // ArrayAdapter never inflates resource id 0 here because getView is overridden.
        // ArrayAdapter and this field hold the same list, so both always see the same items.
        super(context, 0, endUserNumbers);
        this.context = context;
        this.endUserNumbers = endUserNumbers;

        // Get an instance of the shared preferences for this context.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * (non-Javadoc).
     *
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Any failure while binding a row is logged, and an empty placeholder row is shown.
        try {

            // Get the current item int the end user numbers' list using the supplied position.
            // This will be used to populate the various view holder elements.
            ViewHolder holder;
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context
                        .LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.list_terminal, parent, false);
                holder = new ViewHolder();
                holder.endUserTerminal = (TextView) convertView.findViewById(R.id.endUserTerminal);
                holder.chkActive = (SwitchCompat) convertView.findViewById(R.id.chkActive);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The item is taken from the shared list by position, so the list must not shrink
            // between the count being read and the row being bound.
            final EndUserNumber endUserNumber = endUserNumbers.get(position);

            // Check to see if this is the terminal representing the main line.
            if (endUserNumber.getIdx() == 0) {
                // Index 0 is the main line. Its switch still shows the state but cannot be
                // toggled.
                holder.chkActive.setEnabled(false);
            } else {
                holder.chkActive.setEnabled(true);
            }

            // Set the terminal details in the row.
            holder.chkActive.setOnCheckedChangeListener(null);
            // The listener was detached just above. Without that, setChecked on a recycled row
            // would fire the previous row's listener and send an update for the wrong number.
            this.setTerminalDetails(holder.endUserTerminal, holder.chkActive, endUserNumber);

            holder.chkActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        // The model is updated before the request is built, so the request carries
                        // the new state.
                        endUserNumber.setEnabled(true);
                    } else {
                        endUserNumber.setEnabled(false);
                    }

                    // Build a request to update this listed item.
                    EndUserNumbers request = new EndUserNumbers(endUserNumber, context);
                    // Every toggle sends its own request at once, with no batching or undo.
                    request.execute(561);
                }
            });

            return convertView;
        }
        catch (Exception ex) {
            Log.e(TAG, "Error populating list view: " + ex);
        }
        return new View(context);
    }

    /**
     * Sets the following values in an item row:<br>
     * Terminal.<br>
     * Active flag.<br>
     *
     * @param tvTerminal the tvTerminal TextView item to be populated.
     * @param chkActive the chkActive SwitchCompat item to be populated.
     * @param endUserNumber the end user number whose data is to be used to set the contact details.
     */
    public void setTerminalDetails(TextView tvTerminal, SwitchCompat chkActive, EndUserNumber
            endUserNumber) {
        // The number is shown in display form using the country code from resources.
        tvTerminal.setText(NumberUtil.formatNumberForDisplay(endUserNumber.getFullNumber(),
                context.getString(R.string.COUNTRY_CODE), true));
        chkActive.setChecked(endUserNumber.isEnabled());
    }
}
