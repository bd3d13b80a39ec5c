/*
 * Builds the rows of a mixed list of contact items, picking for each item either a section-header
 * layout or a contact-row layout from its contact type. getView inflates or reuses a row, keeps
 * its child views in a ViewHolder stored as the view's tag, and then binds one of five shapes:
 * header text (type 6), service number (2), end user (0 or 1), service-number call log (4) or
 * end-user call log (5). Call-log rows get their cause text from getLogEntryCause. End-user rows
 * get their state and absence badges from setStatusImage and setAbsenceImage. The date formatter
 * and the inflater are created once in the constructor and shared by every row.
 */
package com.talviro.mobileclient.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.R;
import com.talviro.mobileclient.datahandlers.AbsenceData;
import com.talviro.mobileclient.datahandlers.DirectoryData;
import com.talviro.mobileclient.types.AbsenceEntry;
import com.talviro.mobileclient.types.AbsenceReason;
import com.talviro.mobileclient.types.CallLogEntry;
import com.talviro.mobileclient.types.ContactItem;
import com.talviro.mobileclient.types.EndUser;
import com.talviro.mobileclient.types.EndUserCallLogEntry;
import com.talviro.mobileclient.types.ServiceNumber;
import com.talviro.mobileclient.utils.ListUtils;
import com.talviro.mobileclient.utils.NumberUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *
 * Contacts Adapter is responsible for populating information to be displayed in a list view (contact items).
 * It uses as a source contact list passed in an constructor.
 *
 *
 */
public class ContactsAdapter extends ArrayAdapter<ContactItem>{

    /**
     * Tag under which a rejected absence colour is logged to Crashlytics.
     */
    private static String TAG = ContactsAdapter.class.getSimpleName();
    /**
     * The same list handed to the superclass; getView reads its items from it by position.
     */
    private List<ContactItem> contactItemList;
    private LayoutInflater vi;

    protected Context context;
    /**
     * Built once from the date_format string in the English locale, and reused for the shown date
     * of every call-log row.
     */
    SimpleDateFormat sdfDate;


    /** ViewHolder implementation which is used by both a regular contact list view and a section header view.
     *
     *
     */
    private class ViewHolder {

        /**
         * Contact-row views. They stay null in a header holder, because initializeElements only
         * looks up headerName in that case.
         */
        TextView contactName;
        TextView contactNumber;
        TextView logInfo;
        ImageView absenceImage;
        ImageView statusImage;

        /**
         * Set only in header holders. The sectionHeader flag lets getView tell from a recycled
         * view's tag which layout that view was inflated from.
         */
        TextView headerName;
        boolean sectionHeader;

        public ViewHolder(boolean sectionHeader) {
            this.sectionHeader = sectionHeader;
        }

        public boolean isSectionHeader() {
            return sectionHeader;
        }

        /**
         * Must be given a view inflated from the matching layout: section_header when the flag is
         * true and list_contacts otherwise, or the lookups find nothing.
         */
        public void initializeElements(View convertView) {

            if (sectionHeader) {
                headerName = (TextView) convertView.findViewById(R.id.headerName);
            } else {

                contactNumber = (TextView) convertView.findViewById(R.id.listContactNumber);
                contactName = (TextView) convertView.findViewById(R.id.listContactName);
                logInfo = (TextView) convertView.findViewById(R.id.listLogInfo);
                absenceImage = (ImageView)convertView.findViewById(R.id.absence);
                statusImage = (ImageView)convertView.findViewById(R.id.status);
            }
        }
    }

    public ContactsAdapter(Context context, List<ContactItem> contactItemList) {

        // Resource id 0 is passed because getView inflates its own layouts and never uses the
        // superclass's view creation.
        super(context, 0, contactItemList);
        this.context = context;
        this.contactItemList = contactItemList;
        sdfDate = new SimpleDateFormat(context.getResources().getString(R.string.date_format), Locale.ENGLISH);
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Handler for a call log entry cause. Used for both service number call logs and end user call logs;
     * for an answered service number call it names who answered.
     */
    public String getLogEntryCause(int cause, boolean serviceNumberLog,CallLogEntry callLogEntry){

        String text;

        // Maps a numeric cause code to a localized label, and any code not listed, for example 3,
        // gives cause_unknown. Only cause 100 reads callLogEntry, and only when serviceNumberLog
        // is true, so end-user callers may pass null.
        switch (cause) {

            case 2:
                text = context.getString(R.string.cause_call_rejected);
                break;
            case 9:
                text = context.getString(R.string.cause_busy);
                break;
            case 10:
                text = context.getString(R.string.cause_no_reply);
                break;
            case 11:
                text = context.getString(R.string.cause_abandon);
                break;
            case 100:
                // For a service-number log, the answered label names who took the call: the
                // directory name for the login, else the login formatted as a number. When there
                // is no login, it is the caller-ID name after the connected_to text.
                if (serviceNumberLog) {
                    if (callLogEntry.getLogin() != null){
                        String contactName = ListUtils.getContactName(callLogEntry.getLogin());
                        // An empty result from the lookup means the login has no directory match,
                        // so the login is shown as a number formatted for the configured country.
                        if (contactName.equals("")) {
                            contactName = NumberUtil.formatNumberForDisplay(callLogEntry.getLogin(),context.getString(R.string.COUNTRY));
                        }
                        text = context.getString(R.string.cause_answered_by) + " " + contactName;
                    }else{
                        text = context.getString(R.string.connected_to)+" "+callLogEntry.getCidName();
                    }
                } else {
                    text = context.getString(R.string.cause_answered);
                }
                break;
            case 101:
                text = context.getString(R.string.cause_a_abandon);
                break;
            case 102:
                text = context.getString(R.string.cause_net_redirect);
                break;
            case 103:
                text = context.getString(R.string.cause_error);
                break;
            case 104:
                text = context.getString(R.string.cause_kickout);
                break;
            case 105:
                text = context.getString(R.string.cause_C2C_no_answer);
                break;
            case 106:
                text = context.getString(R.string.cause_manual_rejected);
                break;
            case 107:
                text = context.getString(R.string.cause_transfer);
                break;
            case 108:
                text = context.getString(R.string.cause_transfer_supervised);
                break;
            case 200:
                text = context.getString(R.string.cause_captured);
                break;
            default:
                text = context.getString(R.string.cause_unknown);
                break;
        }

        return text;

    }

    /**
     * Hides the badge first, so an unknown reason id leaves it hidden. Otherwise the badge is
     * shown with the reason's image and tint. The tint stays 0, a fully transparent colour, when
     * the reason has no colour or parseColor rejects it, and that failure is only logged. Base64
     * image data is decoded to a bitmap; without it the default absence drawable is used. The
     * background must be a GradientDrawable or null, and it is tinted only when present.
     */
    public void setAbsenceImage(ImageView absenceImage, Integer absenceReason){
        AbsenceReason absence = AbsenceData.getAbsenceReason(absenceReason);
        absenceImage.setVisibility(View.GONE);
        if (absence != null){

            GradientDrawable drawable = (GradientDrawable) absenceImage.getBackground();

            int color = 0;
            if (absence.getColor() != null && !"".equals(absence.getColor())){
                try{
                    color = Color.parseColor(absence.getColor());
                }catch(Exception e){
                    Crashlytics.log(Log.ERROR, TAG, e.toString());
                }
            }

            if (absence.getImageData() != null){
                byte[] decodedString = Base64.decode(absence.getImageData(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                absenceImage.setImageBitmap(decodedByte);
            }else{
                absenceImage.setImageResource(R.drawable.status_absence);
            }

            if (drawable != null) {
                drawable.setColor(color);
            }

            absenceImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * sets background color according to status.
     */
    public void setStatusImage(ImageView statusImage, Integer status){

        // Precondition: the view's background must be a non-null GradientDrawable, and status must
        // be non-null because it is unboxed for the comparisons. 63 gives the available colour, 64
        // busy, 65 ringing, and any other value the unknown colour. The view is made visible in
        // every case.
        GradientDrawable drawable = (GradientDrawable) statusImage.getBackground();

        if (status == 63) {
            drawable.setColor(context.getResources().getColor(R.color.available_state));
        }else if (status == 65) {
            drawable.setColor(context.getResources().getColor(R.color.ringing_state));
        }else if (status == 64) {
            drawable.setColor(context.getResources().getColor(R.color.busy_state));
        }else{
            drawable.setColor(context.getResources().getColor(R.color.unknown_state));
        }
        statusImage.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses convertView only when its holder's layout matches the item: a header view for type 6
     * and a contact view for anything else. A mismatch inflates the other layout with a new
     * holder. For a null item a recycled view is returned untouched; with nothing to recycle, a
     * contact row is inflated but left unbound.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        ContactItem contactItemEntry = contactItemList.get(position);

        // contact type 6 is a section header
        if (convertView == null) {

            if (contactItemEntry != null && contactItemEntry.getContactType() == 6){

                convertView = vi.inflate(R.layout.section_header, null);
                holder = new ViewHolder(true);
            }else{

                convertView = vi.inflate(R.layout.list_contacts, null);
                holder = new ViewHolder(false);
            }

            holder.initializeElements(convertView);
            convertView.setTag(holder);

        } else if (convertView != null && ((ViewHolder) convertView.getTag()).isSectionHeader() == true) {

            // A recycled header view is kept only for another header, since its holder lacks the
            // contact-row views.
            if (contactItemEntry != null) {
                if (contactItemEntry.getContactType() == 6) {

                    holder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = vi.inflate(R.layout.list_contacts, null);
                    holder = new ViewHolder(false);
                    holder.initializeElements(convertView);
                    convertView.setTag(holder);
                }
            }

        } else if (convertView != null && ((ViewHolder) convertView.getTag()).isSectionHeader() == false) {

            if (contactItemEntry != null) {
                // A contact item landing on a recycled header view is covered by the branch above;
                // here a header item on a recycled contact view gets a fresh header layout.
                if (contactItemEntry.getContactType() == 6) {

                    convertView = vi.inflate(R.layout.section_header, null);
                    holder = new ViewHolder(true);
                    holder.initializeElements(convertView);
                    convertView.setTag(holder);

                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
            }

        }

        if (contactItemEntry != null) {

            if (contactItemEntry.getContactType() == 6) {

                // For headers, the item's contact object is the header text itself.
                holder.headerName.setText((String) contactItemEntry.getContactObject());

            } else if (contactItemEntry.getContactType() == 2) {

                ServiceNumber serviceNumber = (ServiceNumber) contactItemEntry.getContactObject();
                holder.contactName.setText(serviceNumber.getName());

                // The number is shown when display_all_pattern_service_numbers is on or when the
                // pattern parses below 2, e.g. pattern "1". Pattern "2" or a null pattern blanks
                // it, and a non-numeric pattern makes parseInt throw.
                if (context.getResources().getBoolean(R.bool.display_all_pattern_service_numbers)
                        || (serviceNumber.getPattern() != null &&
                        Integer.parseInt(serviceNumber.getPattern()) < 2)) {

                    holder.contactNumber.setText(NumberUtil.formatNumberForDisplay(serviceNumber.getNumber(),context.getString(R.string.COUNTRY)));
                }else{
                    holder.contactNumber.setText("");
                }
                // A service-number row has no badges or log text; hiding them clears anything a
                // recycled row still shows.
                holder.statusImage.setVisibility(View.GONE);
                holder.absenceImage.setVisibility(View.GONE);
                holder.logInfo.setVisibility(View.GONE);

            } else if (contactItemEntry.getContactType() == 0 || contactItemEntry.getContactType() == 1){

                EndUser endUserContact = (EndUser) contactItemEntry.getContactObject();
                holder.contactName.setText(endUserContact.getFirstName() + " " + endUserContact.getLastName());
                holder.contactNumber.setText(NumberUtil.formatNumberForDisplay(endUserContact.getFullNumber(),context.getString(R.string.COUNTRY)));

                //clear or set absence and status indicators in case of end user login supported
                holder.statusImage.setVisibility(View.GONE);
                holder.absenceImage.setVisibility(View.GONE);
                holder.logInfo.setVisibility(View.GONE);

                // Badges are considered only for end users with a login. The state badge depends
                // on show_contact_state and is coloured from the combined inbound and outbound
                // state.
                if (endUserContact.getLogin() != null){
                    //display the "end-user" login status indicator as configured
                    if (context.getResources().getBoolean(R.bool.show_contact_state)) {
                        setStatusImage(holder.statusImage, DirectoryData.getStatus(endUserContact.getInboundState(), endUserContact.getOutboundState()));
                    }
                    // An absence id of 0 or less means no absence. The badge appears only when
                    // show_contact_absence is set and AbsenceData has an entry for the id.
                    if (endUserContact.getAbsenceId() > 0) {
                        //display "end-user" absence indicator as configured
                        if (context.getResources().getBoolean(R.bool.show_contact_absence)){
                            AbsenceEntry absenceEntry = AbsenceData.getAbsenceEntry(endUserContact.getAbsenceId());
                            if (absenceEntry != null) {
                                Log.d("AbsenceData","Absence found with id: "+absenceEntry.getId()+" Reason: "+ absenceEntry.getReasonId());
                                setAbsenceImage(holder.absenceImage,absenceEntry.getReasonId());
                            }
                        }
                    }
                }
            } else if (contactItemEntry.getContactType() == 4) {

                // Type 4 is a service-number call log entry. callActive holds getStart and
                // supplies the shown date; callStart holds getEnd.
                CallLogEntry callLogEntry = (CallLogEntry) contactItemEntry.getContactObject();
                Date callStart = callLogEntry.getEnd();
                Date callActive = callLogEntry.getStart();

                String date = context.getString(R.string.unknown);

                if (callActive != null) {
                    date = sdfDate.format(callActive);
                }
                // A missing time counts as 0 ms. The duration is split from milliseconds: a
                // difference of 125000 ms gives 125000/60000 = 2 minutes and 125000/1000 % 60 = 5
                // seconds, shown as 2m 5s.
                long startTime= (callActive == null) ? 0 : callActive.getTime();
                long endTime= (callStart == null) ? 0 : callStart.getTime();
                Long diff =  endTime - startTime;
                Long seconds = diff/1000 % 60;
                Long minutes = diff/60000;
                String description = "";

                // The description joins whichever of first and last name are present. When the
                // result is blank, the caller is looked up by A number, and then falls back to the
                // unknown string.
                if(callLogEntry.getFirstName() == null){
                    description = "";
                }else{
                    description = callLogEntry.getFirstName();
                }

                if(callLogEntry.getLastName() == null){
                    description += "";
                }else{
                    description += " "+callLogEntry.getLastName();
                }

                if (description.trim().equals("")) {

                    description = ListUtils.getContactName(callLogEntry.getANumber());
                    if (description.equals("")) {
                        description = context.getString(R.string.unknown);
                    }
                }

                holder.contactName.setText(description);
                holder.contactNumber.setText(NumberUtil.formatNumberForDisplay(callLogEntry.getANumber(), context.getString(R.string.COUNTRY)));
                // The log text is the cause label, a line break, then the date and duration.
                // Passing true makes answered calls name the answerer.
                holder.logInfo.setText(getLogEntryCause(callLogEntry.getCause(), true,callLogEntry) + "\n" + date + " - " + minutes + "m " + seconds + "s");

                // Only text that starts with the cause_answered string is black; every other cause
                // is red. The colour is set in both cases because the view may be recycled.
                if (!holder.logInfo.getText().toString().startsWith(context.getString(R.string.cause_answered))) {
                    holder.logInfo.setTextColor(Color.RED);
                }else{
                    holder.logInfo.setTextColor(Color.BLACK);
                }

                // INVISIBLE keeps the status badge's space in the layout, while GONE removes the
                // absence badge.
                holder.statusImage.setVisibility(View.INVISIBLE);
                holder.absenceImage.setVisibility(View.GONE);
                holder.logInfo.setVisibility(View.VISIBLE);

            } else if (contactItemEntry.getContactType() == 5) {

                // Type 5 is an end-user call log. Its duration is already in seconds, so 125 gives
                // 2m 5s.
                EndUserCallLogEntry callLogEntry = (EndUserCallLogEntry) contactItemEntry.getContactObject();
                Date callTime = callLogEntry.getCallStart();

                String date = context.getString(R.string.unknown);

                if (callTime != null) {
                    date = sdfDate.format(callTime);
                }
                long seconds =  callLogEntry.getDuration() % 60;
                long minutes =  callLogEntry.getDuration() / 60;

                // The entry carries no name, so the peer number's directory name is used, or the
                // unknown string when the lookup is empty.
                String description = ListUtils.getContactName(callLogEntry.getPeerNumber());

                if (description.equals("")) {
                    description = context.getString(R.string.unknown);
                }

                holder.contactName.setText(description);
                holder.contactNumber.setText(NumberUtil.formatNumberForDisplay(callLogEntry.getPeerNumber(), context.getString(R.string.COUNTRY)));
                // Passing false and null is allowed because getLogEntryCause reads the entry only
                // for service-number logs.
                holder.logInfo.setText(getLogEntryCause(callLogEntry.getCause(), false,null) + "\n" + date + " - " + minutes + "m " + seconds + "s");

                if (!holder.logInfo.getText().toString().startsWith(context.getString(R.string.cause_answered))) {
                    holder.logInfo.setTextColor(Color.RED);
                }else{
                    holder.logInfo.setTextColor(Color.BLACK);
                }
                holder.statusImage.setVisibility(View.INVISIBLE);
                // Both badges are INVISIBLE here, so they keep their space.
                holder.absenceImage.setVisibility(View.INVISIBLE);
                holder.logInfo.setVisibility(View.VISIBLE);
            }
        }

        // Items of any other contact type are left unbound, and the row keeps whatever it showed
        // before.
        return convertView;
    }
}
