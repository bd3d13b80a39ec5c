/*
 * Turns a flat list of LogItem entries into list rows: section headers, call log rows and user
 * call log rows, each with its own layout. The adapter keeps its own copy of the items, which
 * getCount, getItem and getView all read, and updateListItems replaces that copy. getView picks or
 * re-inflates a layout to match the item's log type, then fills the name, contact picture or
 * initial, icon and info text. The two updateLogInfo overloads build the info text from cause
 * codes, dates and durations, and both call setCallLogIcon to choose the icon from the cause code
 * and call direction.
 */
package mobileclient.talviro.com.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.model.calllog.CallLogEntry;
import mobileclient.talviro.com.model.calllog.EndUserCallLogEntry;
import mobileclient.talviro.com.model.calllog.LogItem;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.request.Contacts;
import mobileclient.talviro.com.util.ImageUtil;
import mobileclient.talviro.com.util.NameUtil;
import mobileclient.talviro.com.util.NumberUtil;

/**
 * ArrayAdapter used to populate list of log items (list_log).
 *
 *
 */
public class LogsAdapter extends ArrayAdapter<LogItem> {
    private static String TAG = "LogsAdapter";
    /**
     * The adapter's own list of rows. getCount, getItem and getView read only this list, so what
     * is shown changes only through updateListItems.
     */
    private List<LogItem> logsList;
    protected Context context;
    protected Random randomColor;
    /**
     * Fetched once in the constructor and reused for both the section header and log row layouts.
     */
    private LayoutInflater mInflater;

    // Class to hold all the views we need in the list.
    private class ViewHolder {
        ImageView contactPic;
        TextView contactLetter;
        TextView contactName;
        ImageView callType;
        TextView callInfo;
        TextView headerName;
        /**
         * Records which layout this holder was built for, so getView can tell whether a recycled
         * view matches the type of the item now being bound.
         */
        boolean sectionHeader;

        public ViewHolder(boolean sectionHeader) {
            this.sectionHeader = sectionHeader;
        }
        /**
         * Looks up only the views of the layout the holder was built for. The views of the other
         * layout stay null, so a header holder must never be used to bind a call row, and a row
         * holder must never be used to bind a header.
         */
        public void initializeElements(View convertView) {
            if(this.sectionHeader) {
                this.headerName = (TextView) convertView.findViewById(R.id.headerName);
            } else {
                this.contactPic = (ImageView) convertView.findViewById(R.id.contactPic);
                this.contactLetter = (TextView) convertView.findViewById(R.id.contactLetter);
                this.contactName = (TextView) convertView.findViewById(R.id.contactName);
                this.callType = (ImageView) convertView.findViewById(R.id.callType);
                this.callInfo = (TextView) convertView.findViewById(R.id.callInfo);
            }
        }
        public boolean isSectionHeader() {
            return sectionHeader;
        }
    }

    /**
     * Initializes a new instance of the {@link LogsAdapter}.
     *
     * @param context the flavor context.
     * @param logsList the list of log handler data objects to be stepped through.
     */
    public LogsAdapter(Context context, List<LogItem> logsList) {
        // ArrayAdapter is given the caller's list, but rows are drawn from the copy made below.
        // Changes made through ArrayAdapter's own add, remove or clear would therefore not show
        // up.
        super(context, 0, logsList);
        this.context = context;
        // Copying means that later changes to the caller's list do not change the rows until
        // updateListItems is called with new items.
        this.logsList = new ArrayList<>();
        this.logsList.addAll(logsList);
        this.randomColor = new Random(50);
        this.mInflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Called to update the adapter when new list items arrive.
     *
     * @param logItems the updated LogItem to be added to the list of logs.
     */
    public void updateListItems(List<LogItem> logItems) {
        // Clears and refills the adapter's copy in place, then notifies the list so that it asks
        // getCount and getView again. The caller's list is only read here, never kept.
        logsList.clear();
        logsList.addAll(logItems);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Overridden so that the row count comes from the adapter's copy rather than from the list
        // held by ArrayAdapter.
        return logsList.size();
    }

    @Override
    public LogItem getItem(int position) {
        return logsList.get(position);
    }

    /**
     * (non-Javadoc).
     *
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Writes a debug log line for every row that is bound, so scrolling produces one line per
        // visible row.
        Log.d(TAG, "getView(" + position +")");

        // Get the current item in the call logs list using the supplied position.
        // This will be used to populate the various view holder elements.
        // Log types: 3 = section header, 1 = call log, 0 = user call log.
        LogItem logItem = this.logsList.get(position);
        // Stays null only when a view is recycled and the item is null. In that case the binding
        // block below is skipped as well, so the null holder is never used.
        ViewHolder holder = null;

        // No recycled view, so a layout is inflated. A null item gets the regular log row layout,
        // since only log type 3 selects the header layout.
        if (convertView == null) {

            // Inflate the approprate logs ListView.
            if ((logItem != null) && (logItem.getLogType() == 3)) {

                convertView = mInflater.inflate(R.layout.section_header, parent, false);
                holder = new ViewHolder(true);
            } else {

                convertView = mInflater.inflate(R.layout.list_log, parent, false);
                holder = new ViewHolder(false);
            }
            holder.initializeElements(convertView);
            convertView.setTag(holder);
        } else {
            // The adapter does not declare separate view types, so the list can hand back a
            // recycled view of either layout. When the recycled view's layout does not match the
            // item's type, a new view is inflated instead of reusing the wrong one.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();            
            if(viewHolder.isSectionHeader()) {
                if(logItem != null) {
                    // A header view has come back for a call row, so a row layout is inflated and
                    // given a new holder and tag.
                    if (logItem.getLogType() != 3) {
                        convertView = mInflater.inflate(R.layout.list_log, parent, false);
                        holder = new ViewHolder(false);
                        holder.initializeElements(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = viewHolder;
                    }
                }
            } else {
                // The recycled view is a regular log row.
                if(logItem != null) {
                    // The recycled view and the item are both regular log rows, so the existing
                    // holder and its views are reused.
                    if (logItem.getLogType() != 3) {
                        holder = (ViewHolder) convertView.getTag();
                    } else {
                        // A row view has come back for a header item, so the section header layout
                        // is inflated instead.
                        convertView = mInflater.inflate(R.layout.section_header, parent, false);
                        holder = new ViewHolder(true);
                        holder.initializeElements(convertView);
                        convertView.setTag(holder);
                    }
                }
            }
        }

        if(logItem != null) {

            // For a header, the log object is cast to a String and used as the header text.
            if (logItem.getLogType() == 3) {

                // Set the header name.
                holder.headerName.setText((String) logItem.getLogObject());
            }
            // Log type 1: the log object is cast to CallLogEntry. Its A number is used both to
            // look up a contact name and to look up a contact picture.
            if (logItem.getLogType() == 1) {
                CallLogEntry entry = (CallLogEntry) logItem.getLogObject();

                // Populate the contact details in the call logs ListView.
                String firstName = "";
                String secondName = "";
                // The first and last names are joined with a space only when a last name exists.
                // For example, "Ann" and "Lee" give "Ann Lee", and "Ann" with no last name gives
                // "Ann".
                if (entry.getFirstName() != null) {
                    firstName = entry.getFirstName();
                }
                if (entry.getLastName() != null) {
                    secondName = " " + entry.getLastName();
                }
                String fullName = firstName + secondName;
                // A name that is empty or only whitespace falls through to a lookup in the phone
                // contacts, keyed on the A number.
                if (fullName.trim().equals("")) {

                    // Up the numbers now to use the number from the phone contacts database to retrieve
                    // the name (if one exists).
                    fullName = NameUtil.getContactName(entry.getANumber(), this.context);
                    // No contact name was found, so a formatted number is shown instead. The
                    // generic number is used when there is one, and the A number otherwise.
                    if (fullName.equals("")) {

                        if(entry.getGenericNumber() != null) {
                            fullName = NumberUtil.formatNumberForDisplay(entry.getGenericNumber(), context.getString(R.string.COUNTRY_CODE), true);
                        } else {
                            fullName = NumberUtil.formatNumberForDisplay(entry.getANumber(), context.getString(R.string.COUNTRY_CODE), true);
                        }
                    }
                }
                holder.contactName.setText(fullName);

                // Update the appropriate elements in the logs ListView.
                this.updateLogInfo(holder.callInfo, holder.callType, entry);

                // Set the contact image (if one exists).
                GradientDrawable bgShape = (GradientDrawable)holder.contactPic.getBackground();
                // Stays 0 when a contact picture is found, which paints the circular background
                // fully transparent behind the photo.
                int numberColor = 0;

                // Check the phone contacts database (not the extended contacts) to see if there is an entry associated with this number.
                EndUser endUser = Contacts.getPhoneContactUsingFullNumber(entry.getANumber(), context);
                // Shows a contact photo only when a phone contact exists and has a picture.
                // Otherwise the row falls back to an initial letter on a colored circle.
                if (endUser != null && endUser.getContactPic() != null) {
                    holder.contactPic.setImageBitmap(ImageUtil.getRoundedCroppedBitmap(endUser.getContactPic()));
                    holder.contactLetter.setText("");
                } else {
                    // Clears any bitmap left over from a recycled row before the initial letter is
                    // shown.
                    holder.contactPic.setImageBitmap(null);

                    String sampleTxt = "";
                    // Clearing the letter first means a recycled row never keeps the previous
                    // contact's initial. A letter is then set only when the name has more than one
                    // character; for example, "Ann Lee" gives "A".
                    holder.contactLetter.setText(sampleTxt);
                    if (fullName.length() > 1) {
                        sampleTxt = fullName.substring(0, 1);
                        holder.contactLetter.setText(sampleTxt);
                    }
                    // With no photo, the circle behind the letter is painted in ColorPrimaryDark.
                    numberColor = context.getResources().getColor(R.color.ColorPrimaryDark);
                }
                bgShape.setColor(numberColor);
            }
            // Log type 0: same steps as type 1, but the object is an EndUserCallLogEntry and the
            // peer number is used for the lookups. Overload resolution sends it to the
            // EndUserCallLogEntry version of updateLogInfo.
            if (logItem.getLogType() == 0) {
                EndUserCallLogEntry userEntry = (EndUserCallLogEntry) logItem.getLogObject();

                // Populate the contact details in the logs ListView.
                String firstName = "";
                String secondName = "";
                if (userEntry.getFirstName() != null) {
                    firstName = userEntry.getFirstName();
                }
                if (userEntry.getLastName() != null) {
                    secondName = " " + userEntry.getLastName();
                }
                String fullName = firstName + secondName;
                
                if (fullName.trim().equals("")) {

                    // Up the numbers now to use the number from the phone contacts database to retrieve
                    // the name (if one exists).
                    fullName = NameUtil.getContactName(userEntry.getPeerNumber(), this.context);
                    // The fallback order is the same as for type 1: generic number if present,
                    // then the formatted peer number.
                    if (fullName.equals("")) {

                        if(userEntry.getGenericNumber() != null) {
                            fullName = NumberUtil.formatNumberForDisplay(userEntry.getGenericNumber(), context.getString(R.string.COUNTRY_CODE), true);
                        } else {
                            fullName = NumberUtil.formatNumberForDisplay(userEntry.getPeerNumber(), context.getString(R.string.COUNTRY_CODE), true);
                        }
                    }
                }                
                holder.contactName.setText(fullName);

                // Update the appropriate elements in the call logs ListView.
                this.updateLogInfo(holder.callInfo, holder.callType, userEntry);

                // Set the contact image (if one exists).
                GradientDrawable bgShape = (GradientDrawable)holder.contactPic.getBackground();
                int numberColor = 0;

                // Check the phone contacts database (not the extended contacts) to see if there is an entry associated with this number.
                EndUser endUser = Contacts.getPhoneContactUsingFullNumber(userEntry.getPeerNumber(), context);
                // The picture and initial logic is the same as for type 1. Here the contact lookup
                // uses the peer number.
                if (endUser != null && endUser.getContactPic() != null) {
                    holder.contactPic.setImageBitmap(ImageUtil.getRoundedCroppedBitmap(endUser.getContactPic()));
                    holder.contactLetter.setText("");
                } else {
                    holder.contactPic.setImageBitmap(null);

                    String sampleTxt = "";
                    holder.contactLetter.setText(sampleTxt);
                    if (fullName.length() > 1) {
                        sampleTxt = fullName.substring(0, 1);
                        holder.contactLetter.setText(sampleTxt);
                    }
                    numberColor = context.getResources().getColor(R.color.ColorPrimaryDark);
                }
                bgShape.setColor(numberColor);
            }
        }
        
        return convertView;
    }

    /**
     * Sets the following values in an item row:<br>
     * Call log icon type.<br>
     * Call log info.<br>
     * <br>
     * This one handles user call logs.
     *
     * @param callInfo the call info TextView item to be populated.
     * @param callType the call type ImageView item to be populated.
     * @param entry the call log entry object whose data is to be used to set the contact details.
     */
    public void updateLogInfo(TextView callInfo, ImageView callType, EndUserCallLogEntry entry) {
        // A null entry returns at once, so the info text and icon keep whatever a recycled row
        // last showed.
        if (entry == null) {
            return;
        } else {

            // The appropriate image is needed; trigger point 1 marks an outbound call.
            boolean outboundCall = false;
            // Only trigger point 1 is treated as outbound. Every other value gets the incoming or
            // missed icons.
            if (entry.getTriggerPoint() == 1) {
                outboundCall = true;
            }
            this.setCallLogIcon(callType, entry.getCause(), outboundCall);

            // Use the formatted string for display.
            SimpleDateFormat form = new SimpleDateFormat(this.context.getResources().getString(R.string.DATE_TIME_FORMAT), Locale.ENGLISH);
            Date start = entry.getCallStart();
            // Calls with no start date show the "unknown" string in place of the date.
            String sDate = this.context.getString(R.string.unknown);
            if (start != null) {
                sDate = form.format(start);
            }
            // Diverted calls show where they were forwarded to.
            if(entry.getCid() != null) {
                switch(entry.getCid()) {
                    // Four cid values share each forwarding message. Each case returns after
                    // setting the text, so forwarded calls skip the cause text and duration below,
                    // but keep the icon already set.
                    case 76:
                    case 104:
                    case 145:
                    case 152:
                        callInfo.setText(String.format(Locale.getDefault(), "%s\n%s", this.context.getString(R.string.forwarded_to_main_number), sDate));
                        return;
                    case 77:
                    case 103:
                    case 144:
                    case 151:
                        callInfo.setText(String.format(Locale.getDefault(), "%s\n%s", this.context.getString(R.string.forwarded_to_colleague), sDate));
                        return;
                    case 75:
                    case 105:
                    case 146:
                    case 153:
                        callInfo.setText(String.format(Locale.getDefault(), "%s\n%s", this.context.getString(R.string.forwarded_to_external_number), sDate));
                        return;
                    case 100:
                        // Cid 100 is the only value mapped to the voicemail forwarding message.
                        callInfo.setText(String.format(Locale.getDefault(), "%s\n%s", this.context.getString(R.string.forwarded_to_voicemail), sDate));
                        return;
                }
            }
            // The duration is split into minutes and seconds with / 60 and % 60. For example, 125
            // gives 2m 5s.
            long durationSecs = entry.getDuration() % 60;
            long durationMins = entry.getDuration() / 60;

            // Select the appropriate value to set for the log information.
            switch (entry.getCause()) {
                case 2:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s", this.context.getString(R.string.cause_call_rejected), sDate));
                    break;
                case 200:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", this.context.getString(R.string.cause_captured), sDate, durationMins, durationSecs));
                    break;
                case 100:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", this.context.getString(R.string.cause_answered), sDate, durationMins, durationSecs));
                    break;
                // Cause 109 appears only in this overload, and its line shows no duration.
                case 109:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s", this.context.getString(R.string.cause_answered_but_not_by_end_user), sDate));
                    break;
                case 9:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s", this.context.getString(R.string.cause_busy), sDate));
                    break;
                case 10:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s", this.context.getString(R.string.cause_no_reply), sDate));
                    break;
                case 11:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s", this.context.getString(R.string.cause_abandon), sDate));
                    break;
                case 103:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", this.context.getString(R.string.cause_error), sDate, durationMins, durationSecs));
                    break;
                case 104:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s", this.context.getString(R.string.cause_kickout), sDate));
                    break;
                case 105:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s", this.context.getString(R.string.cause_C2C_no_answer), sDate));
                    break;
                case 106:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s", this.context.getString(R.string.cause_manual_rejected), sDate));
                    break;
                case 101:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s", this.context.getString(R.string.cause_a_abandon), sDate));
                    break;
                case 102:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s", this.context.getString(R.string.cause_net_redirect), sDate));
                    break;
                case 107:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", this.context.getString(R.string.cause_transfer), sDate, durationMins, durationSecs));
                    break;
                case 108:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", this.context.getString(R.string.cause_transfer_supervised), sDate, durationMins, durationSecs));
                    break;
                // Any cause not listed falls back to the cause_unknown string with the date and no
                // duration.
                default:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s", this.context.getString(R.string.cause_unknown), sDate));
                    break;
            }
        }
    }

    /**
     * Sets the following values in an item row:<br>
     * Call log icon type.<br>
     * Call log info.<br>
     * <br>
     * This one handles call logs.
     *
     * @param callInfo the call info TextView item to be populated.
     * @param callType the call type ImageView item to be populated.
     * @param entry the call log entry object whose data is to be used to set the contact details.
     */
    public void updateLogInfo(TextView callInfo, ImageView callType, CallLogEntry entry) {
        // Same early return as the other overload: a null entry leaves the recycled row's text and
        // icon as they were.
        if (entry == null) {
            return;
        } else {

            // The appropriate image is needed.
            this.setCallLogIcon(callType, entry.getCause(), false);

            // Use the formatted string for display.
            SimpleDateFormat form = new SimpleDateFormat(this.context.getResources().getString(R.string.DATE_TIME_FORMAT), Locale.ENGLISH);
            Date end = entry.getEnd();
            Date start = entry.getStart();
            String sDate = this.context.getString(R.string.unknown);
            if (start != null) {
                sDate = form.format(start);
            }
            // A missing start or end time is taken as 0 before the millisecond difference is
            // computed.
            long endTime = 0;
            if (end != null) {
                endTime = end.getTime();
            }
            long startTime = 0;
            if (start != null) {
                startTime = start.getTime();
            }
            // The duration is worked out from the end time minus the start time in milliseconds.
            // For example, a 125000 ms difference gives 125 / 60 = 2 minutes and 125 % 60 = 5
            // seconds.
            long difference = endTime - startTime;
            long durationSecs = (difference / 1000) % 60;
            long durationMins = (difference / 60000);
            // Unlike the other overload, every cause here, including the default, adds the
            // duration to the date line.
            switch (entry.getCause()) {
                case 2:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", this.context.getString(R.string.cause_call_rejected), sDate, durationMins, durationSecs));
                    break;
                case 200:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", this.context.getString(R.string.cause_captured), sDate, durationMins, durationSecs));
                    break;
                case 100:
                    // For cause 100, a present login is shown as the party that answered. Its
                    // contact name is used when one is found, and the formatted login number
                    // otherwise.
                    if(entry.getLogin() != null) {
                        String name = NameUtil.getContactNameUsingLogin(entry.getLogin());
                        if (name.equals("")) {
                            // Passes false as the last flag to formatNumberForDisplay, while the
                            // other calls in this adapter pass true.
                            name = NumberUtil.formatNumberForDisplay(entry.getLogin(), this.context.getString(R.string.COUNTRY_CODE), false);
                        }
                        callInfo.setText(String.format(Locale.getDefault(), "%s %s\n%s - %dm %ds", this.context.getString(R.string.cause_answered_by), name, sDate, durationMins, durationSecs));
                    } else {
                        // With no login, the cid name is shown after the connected_to string
                        // instead.
                        callInfo.setText(String.format(Locale.getDefault(), "%s %s\n%s - %dm %ds", this.context.getString(R.string.connected_to), entry.getCidName(), sDate, durationMins, durationSecs));
                    }
                    break;
                case 9:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", this.context.getString(R.string.cause_busy), sDate, durationMins, durationSecs));
                    break;
                case 10:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", this.context.getString(R.string.cause_no_reply), sDate, durationMins, durationSecs));
                    break;
                case 11:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", this.context.getString(R.string.cause_abandon), sDate, durationMins, durationSecs));
                    break;
                case 103:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", this.context.getString(R.string.cause_error), sDate, durationMins, durationSecs));
                    break;
                case 104:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", this.context.getString(R.string.cause_kickout), sDate, durationMins, durationSecs));
                    break;
                case 105:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", this.context.getString(R.string.cause_C2C_no_answer), sDate, durationMins, durationSecs));
                    break;
                case 106:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", this.context.getString(R.string.cause_manual_rejected), sDate, durationMins, durationSecs));
                    break;
                case 101:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", this.context.getString(R.string.cause_a_abandon), sDate, durationMins, durationSecs));
                    break;
                case 102:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", this.context.getString(R.string.cause_net_redirect), sDate, durationMins, durationSecs));
                    break;
                case 107:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", this.context.getString(R.string.cause_transfer), sDate, durationMins, durationSecs));
                    break;
                case 108:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", this.context.getString(R.string.cause_transfer_supervised), sDate, durationMins, durationSecs));
                    break;
                default:
                    callInfo.setText(String.format(Locale.getDefault(), "%s\n%s - %dm %ds", this.context.getString(R.string.cause_unknown), sDate, durationMins, durationSecs));
                    break;
            }
        }
    }

    /**
     * Called to set the call log icon type to appropriate for the given cause.
     *
     * @param callType the item in the list whose icon needs to be set.
     * @param causeValue the cause code
     * @param originatedCall boolean flag which signifies if an originating call or not (either INCOMING or OUTGOING)
     */
    public void setCallLogIcon(ImageView callType, int causeValue, boolean originatedCall) {

        // Causes 200 and 100 get the outgoing or incoming icon depending on direction. Causes 107
        // and 108 always get the outgoing icon. The other listed causes get the missed icons. Any
        // unlisted cause sets no image, so the view keeps its current image, which on a recycled
        // row is the previous row's icon.
        switch (causeValue) {
            case 200:
                if(originatedCall) {
                    callType.setImageResource(R.drawable.outgoing_call);
                } else {
                    callType.setImageResource(R.drawable.incoming_call);
                }
                break;
            case 100:
                if(originatedCall) {
                    callType.setImageResource(R.drawable.outgoing_call);
                } else {
                    callType.setImageResource(R.drawable.incoming_call);
                }
                break;
            case 2:
                if(originatedCall) {
                    callType.setImageResource(R.drawable.out_missed_call);
                } else {
                    callType.setImageResource(R.drawable.missed_call);
                }
                break;
            case 9:
                if(originatedCall) {
                    callType.setImageResource(R.drawable.out_missed_call);
                } else {
                    callType.setImageResource(R.drawable.missed_call);
                }
                break;
            case 10:
                if(originatedCall) {
                    callType.setImageResource(R.drawable.out_missed_call);
                } else {
                    callType.setImageResource(R.drawable.missed_call);
                }
                break;
            case 11:
                if(originatedCall) {
                    callType.setImageResource(R.drawable.out_missed_call);
                } else {
                    callType.setImageResource(R.drawable.missed_call);
                }
                break;
            case 103:
                if(originatedCall) {
                    callType.setImageResource(R.drawable.out_missed_call);
                } else {
                    callType.setImageResource(R.drawable.missed_call);
                }
                break;
            case 104:
                if(originatedCall) {
                    callType.setImageResource(R.drawable.out_missed_call);
                } else {
                    callType.setImageResource(R.drawable.missed_call);
                }
                break;
            case 105:
                if(originatedCall) {
                    callType.setImageResource(R.drawable.out_missed_call);
                } else {
                    callType.setImageResource(R.drawable.missed_call);
                }
                break;
            case 106:
                if(originatedCall) {
                    callType.setImageResource(R.drawable.out_missed_call);
                } else {
                    callType.setImageResource(R.drawable.missed_call);
                }
                break;
            case 101:
                if(originatedCall) {
                    callType.setImageResource(R.drawable.out_missed_call);
                } else {
                    callType.setImageResource(R.drawable.missed_call);
                }
                break;
            case 102:
                if(originatedCall) {
                    callType.setImageResource(R.drawable.out_missed_call);
                } else {
                    callType.setImageResource(R.drawable.missed_call);
                }
                break;
            // Causes 107 and 108 ignore originatedCall and always use the outgoing icon.
            case 107:
                callType.setImageResource(R.drawable.outgoing_call);
                break;
            case 108:
                callType.setImageResource(R.drawable.outgoing_call);
                break;
            // Cause 109 uses the missed icons, chosen by direction like the other missed causes.
            case 109:
                if(originatedCall) {
                    callType.setImageResource(R.drawable.out_missed_call);
                } else {
                    callType.setImageResource(R.drawable.missed_call);
                }
                break;
        }
    }
}
