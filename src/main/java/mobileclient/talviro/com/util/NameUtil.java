package mobileclient.talviro.com.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.core.content.ContextCompat;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.model.whitepages.SearchResult;
import mobileclient.talviro.com.request.Contacts;
import mobileclient.talviro.com.request.ServiceNumbers;

/**
 * Names for numbers and people: "First Last", from the cached company directory, the service
 * numbers and the phone's own contacts.
 */
public class NameUtil {

    private static final String TAG = "NameUtil";

    /**
     * @return "First Last" without the missing parts (a part that is null, blank or the text
     * "null" is missing); "" when both are missing
     */
    public static String formatNameForDisplay(String firstName, String lastName) {
        String first = namePart(firstName);
        String last = namePart(lastName);
        return (first + " " + last).trim();
    }

    public static String formatNameForDisplay(EndUser endUser) {
        return formatNameForDisplay(endUser.getFirstName(), endUser.getLastName());
    }

    /**
     * @return the result's name, or unknown when it has none
     */
    public static String formatNameForDisplay(SearchResult searchResult, String unknown) {
        String name = formatNameForDisplay(searchResult.getFirstName(), searchResult.getLastName());
        return name.equals("") ? unknown : name;
    }

    /**
     * Looks the number up in the company directory (by number, then by login), the service
     * numbers and the phone's contacts, in that order.
     *
     * @return the first name found, "" when the number is unknown
     */
    public static String getContactName(String number, Context context) {
        if (number == null || number.trim().equals("")) {
            return "";
        }
        String fullNumber = NumberUtil.formatNumberForDatabase(number, context.getString(R.string.COUNTRY_CODE), true);

        EndUser endUser = Contacts.getOnlineContactUsingFullNumber(fullNumber);
        if (endUser == null) {
            endUser = Contacts.getOnlineContactUsingFullNumber(number);
        }
        if (endUser == null) {
            endUser = Contacts.getOnlineContactUsingLogin(number);
        }
        if (endUser != null) {
            String name = formatNameForDisplay(endUser);
            if (!name.equals("")) {
                return name;
            }
        }

        ServiceNumber serviceNumber = ServiceNumbers.getServiceNumber(fullNumber);
        if (serviceNumber == null) {
            serviceNumber = ServiceNumbers.getServiceNumber(number);
        }
        if (serviceNumber != null) {
            String name = namePart(serviceNumber.getName());
            if (!name.equals("")) {
                return name;
            }
        }

        return getPhoneContactName(number, context);
    }

    /**
     * @return the name of the directory contact with this login, "" when there is none
     */
    public static String getContactNameUsingLogin(String login) {
        EndUser endUser = Contacts.getOnlineContactUsingLogin(login);
        return endUser == null ? "" : formatNameForDisplay(endUser);
    }

    /**
     * Asks the phone's contacts (needs READ_CONTACTS); the provider matches the number in any
     * of its written forms.
     */
    private static String getPhoneContactName(String number, Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return namePart(cursor.getString(0));
            }
        } catch (Exception e) {
            Log.d(TAG, "Phone contact lookup failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    private static String namePart(String part) {
        return (part == null || part.trim().equals("null")) ? "" : part.trim();
    }
}
