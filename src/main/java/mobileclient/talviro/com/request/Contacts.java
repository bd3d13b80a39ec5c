/*
 * Loads and caches two contact directories: device address-book numbers read through the Android
 * contacts provider, and a server directory fetched through MSGClient together with a map of
 * terminals per user. The three caches are static synchronized maps shared by every instance, so
 * the static lookup methods return whatever the last load stored. An instance holds one Contact
 * and a Context, and doInBackground dispatches on its first parameter to one operation that
 * returns an integer code. When offline, only operation 408 runs, from JSON files written after
 * the last successful fetch. A 103 result triggers one session renewal and a single retry.
 */
package mobileclient.talviro.com.request;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.model.directory.Contact;
import mobileclient.talviro.com.model.directory.ContactImage;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.model.directory.Terminal;
import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.msgclient.types.GetContactImageResponse;
import mobileclient.talviro.com.msgclient.types.GetContactsResponse;
import mobileclient.talviro.com.msgclient.types.Response;
import mobileclient.talviro.com.msgclient.types.TerminalsResponse;
import mobileclient.talviro.com.util.ImageUtil;
import mobileclient.talviro.com.util.ListUtil;
import mobileclient.talviro.com.util.NameUtil;
import mobileclient.talviro.com.util.NetworkUtil;
import mobileclient.talviro.com.util.NumberUtil;
import mobileclient.talviro.com.util.StorageUtil;

public class Contacts extends RequestTask {
    public static final int PHONE_CONTACTS = 1;
    public static final int COMPANY_CONTACTS = 2;
    public static final int EMPLOYEE_CONTACTS = 3;
    public static final int SERVICE_NUMBERS = 4;
    public static final int SEARCH_RESULTS = 5;
    public static final int LOG_CONTACTS = 6;

    /**
     * 5 * 60 * 1000 = 300000, which is five minutes when read as milliseconds.
     */
    public static final long REFRESH_REQUIRED_TIME = 5 * 60 * 1000;
    private static String TAG = "Contacts";
    /**
     * Keyed by the number after NumberUtil.formatNumberForDatabase with the app's COUNTRY_CODE
     * string. Two rows with the same normalized number overwrite each other, so the row read last
     * (the later display name in sort order) keeps the entry.
     */
    private static Map<String, EndUser> phoneContacts = Collections.synchronizedMap(new HashMap<String, EndUser>());
    /**
     * Keyed by the full number exactly as the server sends it. Duplicate numbers in a response
     * keep the last entry in the list.
     */
    private static Map<String, EndUser> onlineContacts = Collections.synchronizedMap(new HashMap<String, EndUser>());
    /**
     * Terminal lists keyed by user name, replaced as a whole from the server's terminal map or its
     * saved copy.
     */
    private static Map<String,List<Terminal>> endUserTerminals = Collections.synchronizedMap( new HashMap<String, List<Terminal>>());

    /**
     * The single directory entry that the status and image operations act on; the image operations
     * read and write its picture.
     */
    private Contact contact;
    Context mContext;

    public Contacts(Contact contact, Context context) {
        this.contact = contact;
        this.mContext = context;
    }

    /**
     * clearContacts resets this to 0.
     */
    public static long LAST_UPDATED = 0;


    /**
     * Loads the device contacts only while the cache is empty. On Android M and later this needs
     * READ_CONTACTS, and without it an empty list is returned. An empty address book leaves the
     * map empty, so every call queries the provider again. A contact matches when the filter is a
     * case-insensitive substring of its full number or of its display name, e.g. "12" matches "+49
     * 1234". The else-if adds each contact at most once.
     */
    public static List<EndUser> getPhoneContacts(Context context ,  String filter){
        if(phoneContacts.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    updatePhoneContacts(context);
                }

            } else {
                updatePhoneContacts(context);
            }
        }
        if(!phoneContacts.isEmpty()) {

            // An empty filter is treated like null and returns the whole sorted cache.
            if(filter != null && !filter.equals("")){

                List<EndUser> resultContactList = new ArrayList<>();
                // The ArrayList constructor calls the synchronized view's toArray, so the snapshot
                // is taken under the map's lock and the loop is not disturbed by concurrent
                // writes.
                List<EndUser> endUserList = new ArrayList<EndUser>(phoneContacts.values());

                for (EndUser enduser : endUserList) {
                    String displayName = NameUtil.formatNameForDisplay(enduser);

                    if (enduser.getFullNumber() != null && enduser.getFullNumber().toLowerCase().contains(filter.toLowerCase())) {
                        resultContactList.add(enduser);
                    } else if (displayName != null && displayName.toLowerCase().contains(filter.toLowerCase())) {
                        resultContactList.add(enduser);
                    }
                }
                return ListUtil.sortList(resultContactList, context);
            }

            return ListUtil.sortList(new ArrayList<EndUser>(phoneContacts.values()) , context);
        }


        return new ArrayList<>();
    }

    /**
     * Queries one row per phone number, keeping only contacts with a number and sorting by
     * localized display name. The cache is cleared before the rows are read, so a reader can see a
     * partly filled map. Any exception, such as a null cursor or a non-numeric id, is logged and
     * ends the fill early.
     */
    public static void updatePhoneContacts(Context context){
        try {
            ContentResolver cr = context.getContentResolver();
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            };
            String selection = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = '1'";
            String order = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, null, order);

            phoneContacts.clear();

            // Each Phone row is one number, so a contact with two numbers yields two EndUser
            // objects with the same id.
            while (phones.moveToNext()) {
                String id = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String displayName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String fullNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                EndUser endUser = new EndUser();

                // The whole display name goes into the first name with an empty last name. The
                // company field holds the raw number, and the absence id is -1.
                endUser.setId(Integer.parseInt(id));
                endUser.setFirstName(displayName);
                endUser.setLastName("");
                endUser.setCompany(number);
                endUser.setFullNumber(fullNumber);
                endUser.setAbsenceId(-1);

                // The key is the normalized number, while the entry keeps the raw number as its
                // full number. Lookups by key must pass the normalized form.
                phoneContacts.put(NumberUtil.formatNumberForDatabase(fullNumber ,  context.getString(R.string.COUNTRY_CODE)  ,false) , endUser) ;


            }
            phones.close();

        } catch (Exception e){
            Log.d(TAG,e.toString());
        }


    }



    /**
     * Fills email and postal fields of the given EndUser from the provider, matching on its id as
     * the contact id. When several rows exist, the last one read wins. Missing data ends up as an
     * empty string.
     */
    public static void updatePhoneContactDetails(EndUser endUser , Context context){
        try{
            ContentResolver cr = context.getContentResolver();

            // search for email
            Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] {Integer.toString(endUser.getId())}, null);
            String email = "" , address = "" , zip = "" , city = "";
            while (emails.moveToNext()) {
                email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            }
            emails.close();

            // search for addresses
            Cursor addresses = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID+" = ?", new String[]{Integer.toString(endUser.getId())}, null);
            while (addresses.moveToNext()) {
                // Street, postcode and city come from the same row, so they always describe one
                // address.
                address = addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                zip = addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                city = addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
            }
            addresses.close();

            // The setters run only after both queries succeed, so a failure leaves the EndUser
            // unchanged.
            endUser.setEmail(email);
            endUser.setAddress(address);
            endUser.setZip(zip);
            endUser.setCity(city);
        }catch (Exception e){
            Log.d(TAG,e.toString());
        }
    }


    /**
     * Reads only the cache and never fetches. Uses the same filter rule as getPhoneContacts, and
     * returns an empty list until a 408 operation has filled the cache.
     */
    public static List<EndUser> getCompanyContacts(String filter , Context context){

        if(!onlineContacts.isEmpty()) {


            if(filter != null && !filter.equals("")){

                List<EndUser> resultContactList = new ArrayList<>();
                List<EndUser> endUserList = new ArrayList<EndUser>(onlineContacts.values());

                for (EndUser enduser : endUserList) {
                    String displayName = NameUtil.formatNameForDisplay(enduser);

                    if (enduser.getFullNumber() != null && enduser.getFullNumber().toLowerCase().contains(filter.toLowerCase())) {
                        resultContactList.add(enduser);
                    } else if (displayName != null && displayName.toLowerCase().contains(filter.toLowerCase())) {
                        resultContactList.add(enduser);
                    }
                }
                return ListUtil.sortList(resultContactList, context);
            }

            Collection<EndUser> endUserList = onlineContacts.values();
            List<EndUser> sortedList = ListUtil.sortList(new ArrayList<>(endUserList) , context);


            return sortedList;
        }

        return new ArrayList<>();
    }

    /**
     * Fetches the full directory (both numeric arguments -1, where getContactCurrentStatus passes
     * a contact id). Response code 200 gives 400, 403 gives 104, 401 gives 103, and any other code
     * or exception gives 0.
     */
    private int updateOnlineContacts(){

        try {
            SharedPreferences sharedPref;
            JsonElement json;
            GetContactsResponse response;

            sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            String orgName = sharedPref.getString("organization", null);
            String username = sharedPref.getString("login", null);


            json = MSGClient.getInstance(mContext).getContacts(
                    orgName,
                    username,
                    -1,
                    -1
            );
            Gson gson = new GsonBuilder().create();
            response = gson.fromJson(json, GetContactsResponse.class);

            if (response.getCode() == 200) {
                // The cache is cleared only on success, so a failed fetch keeps the previous
                // entries.
                onlineContacts.clear();
                for (EndUser current: response.getContactList()){
                    onlineContacts.put(current.getFullNumber(), current);
                }
                // The raw JSON is saved under "Contacts" so updateOfflineContacts can rebuild the
                // cache without a network.
                StorageUtil.writeToFile("Contacts", json.toString(), mContext);
                // The terminal refresh result is ignored, so 400 is returned even if it fails.
                updateEndUserTerminals();
                return 400;
            } else if (response.getCode() == 403) {
                return 104;
            }
            else if (response.getCode() == 401) {
                return 103;
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;
    }


    /**
     * Fetches the terminal map for the organization with a null timestamp and uses the same code
     * mapping as updateOnlineContacts. Exceptions are only logged here, not recorded to
     * Crashlytics.
     */
    private int updateEndUserTerminals(){
        SharedPreferences sharedPref;
        String orgName,timestamp;
        JsonElement json;
        TerminalsResponse response;
        Map<String, List<Terminal>> terminals;
        int code;

        try {

            sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            orgName = sharedPref.getString("organization", null);
            timestamp =   null;

            json = MSGClient.getInstance(mContext).getTerminals(orgName, timestamp);
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            response = gson.fromJson(json, TerminalsResponse.class);
            code = response.getCode();
            terminals = response.getTerminalMap();

            if (code == 200) {
                endUserTerminals.clear();
                // A 200 response without a map leaves the terminal cache empty.
                if (terminals != null) {
                    endUserTerminals.putAll(terminals);
                }
                StorageUtil.writeToFile("EndUserTerminals", json.toString(), mContext);
                return 400;
            } else if (code == 403) {
                return 104;
            }
            else if (code == 401) {
                return 103;
            }
        }catch (Exception e){
            Log.e(TAG , e.toString());
        }
        return 0;
    }

    /**
     * Rebuilds the server directory from the saved "Contacts" JSON and always returns 400,
     * whatever happens. If parsing throws, the cache is kept. If parsing yields no response
     * object, the cache has already been cleared when the exception is recorded.
     */
    private int updateOfflineContacts(){

        try{
            String fileData = StorageUtil.readFromFile("Contacts", mContext);
            Log.d(TAG,"response from file: "+fileData);

            Gson gson = new GsonBuilder().create();
            GetContactsResponse response = gson.fromJson(fileData, GetContactsResponse.class);

            onlineContacts.clear();
            for (EndUser current: response.getContactList()){
                onlineContacts.put(current.getFullNumber(), current);
            }
            updateOfflineEndUserTerminals();

        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);

        }

        return 400;
    }

    /**
     * Same as the online terminal refresh but from the "EndUserTerminals" file. It always returns
     * 562, which its only caller ignores.
     */
    private int updateOfflineEndUserTerminals() {
        TerminalsResponse terminalsResponse;
        try {
            String fileData = StorageUtil.readFromFile("EndUserTerminals", mContext);
            Log.d(TAG,"response from file: "+fileData);

            Gson gson = new GsonBuilder().create();
            terminalsResponse = gson.fromJson(fileData, TerminalsResponse.class);

            endUserTerminals.clear();
            if (terminalsResponse.getTerminalMap() != null) {
                endUserTerminals.putAll(terminalsResponse.getTerminalMap());
            }

        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);

        }

        return 562;
    }

    /**
     * Asks the server for this instance's contact alone and maps its line states through
     * getStatus. An empty list, an exception or a code other than 200 all give 404.
     */
    private int getContactCurrentStatus(){
        SharedPreferences sharedPref;
        JsonElement json;
        GetContactsResponse response;

        try {
            sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            String orgName = sharedPref.getString("organization", null);
            String username = sharedPref.getString("login", null);
            json = MSGClient.getInstance(mContext).getContacts(
                    orgName,
                    username,
                    -1,
                    contact.getId()
            );
            Gson gson = new GsonBuilder().create();
            response = gson.fromJson(json, GetContactsResponse.class);

            if (response.getCode() == 200) {

                // Takes the first entry; an empty list throws and ends in the catch, returning
                // 404.
                EndUser endUser = (EndUser) response.getContactList().get(0);

                return getStatus(endUser);
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            return 404;
        }
        return 404;
    }

    /**
     * Returns 407 when neither direction is triggering, whatever the states. Otherwise it maps the
     * larger of the two states. For example, inbound 1 and outbound 3 give 3, which gives 413.
     * Inbound -1 and outbound -2 give -1, which gives 402. Case -2 is reached only when neither
     * state is above -2.
     */
    public static int getStatus(EndUser enduser){

        int statusCode = 404;

        short inboundState = enduser.getInboundState();
        short outboundState = enduser.getOutboundState();

        short compoundState = inboundState > outboundState ? inboundState : outboundState;


        if(!enduser.isInboundTriggering() && !enduser.isOutboundTriggering()){
            return 407;
        }

        // map the higher of the two line states to a status code
        switch (compoundState){
            case 0:
                statusCode = 401;
                break;
            case 1:
            case 2:
            case 7:
                statusCode = 403;
                break;
            case 3:
            case 11:
                statusCode = 413;
                break;
            case -1:
                statusCode = 402;
                break;
            case -2:
                statusCode = 414;
                break;
            default:
                statusCode = 404;
                break;

        }

        return statusCode;
    }

    /**
     * Looks for a device photo first. The cache key is this contact's full number as given, and
     * the provider is then queried for the stored raw number. The first row whose photo decodes
     * sets the picture and returns 400 without a server call. Otherwise the server image is
     * fetched, using the same code mapping as updateOnlineContacts.
     */
    private int getContactImage(){
        SharedPreferences sharedPref;
        GetContactImageResponse response;

        try {
            EndUser phoneContact = phoneContacts.get(contact.getFullNumber());
            if(phoneContact != null){
                String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?";
                String[] selectionArgs = new String[]{String.valueOf(phoneContact.getFullNumber())};
                Cursor cur = mContext.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        selection, selectionArgs, null);
                while (cur.moveToNext()) {

                    String imageUri = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

                    if (imageUri != null) {
                        Bitmap contactPicExt;
                        try {
                            contactPicExt = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), Uri.parse(imageUri));
                            if(contactPicExt != null) {
                                contact.setContactPic(contactPicExt);
                                // The cursor is closed before the early return because the close
                                // after the loop is skipped.
                                cur.close();
                                return 400;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                cur.close();
            }

            sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            String orgName = sharedPref.getString("organization", null);
            String username = sharedPref.getString("login", null);
            response = MSGClient.getInstance(mContext).getContactImage(
                    orgName,
                    username,
                    contact.getId()
            );

            // Code 200 returns 400 even when no image came back, leaving the contact's picture
            // unchanged.
            if (response.getCode() == 200) {
                ContactImage contactImage = response.getContactImage();
                if(contactImage != null){
                    if(contactImage.getBase64image() != null) {
                        Bitmap currentContactPic = ImageUtil.convertBase64StringToBitmap(contactImage.getBase64image());
                        contact.setContactPic(currentContactPic);
                    }
                }
                return 400;
            } else if (response.getCode() == 403) {
                return 104;
            }
            else if (response.getCode() == 401) {
                return 103;
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 0;

    }

    /**
     * Any non-200, non-401/403 response or exception returns 416, the failed directory update.
     */
    private int setContactImage(){
        SharedPreferences sharedPref;
        Response response;

        try {
            // Encodes the contact's current picture, so it must be set on the Contact before
            // operation 412 runs.
            ContactImage contactImage = new ContactImage(ImageUtil.convertBitmapToBase64String(contact.getContactPic()));

            sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            String orgName = sharedPref.getString("organization", null);
            String username = sharedPref.getString("login", null);
            response = MSGClient.getInstance(mContext).setContactImage(
                    orgName,
                    username,
                    contact.getId(),
                    contactImage
            );

            if (response.getCode() == 200) {
                return 400;
            } else if (response.getCode() == 403) {
                return 104;
            }
            else if (response.getCode() == 401) {
                return 103;
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return 416;

    }

    /**
     * The map is keyed by number, so finding an entry by login means a linear scan of a snapshot.
     * With duplicate logins, HashMap order decides which entry is returned.
     */
    public static EndUser getOnlineContactUsingLogin(String login){
        if(login != null){
            Collection<EndUser> endUserList = onlineContacts.values();
            List<EndUser> list = new ArrayList<EndUser>(endUserList);

            for(EndUser endUser :list){
                if(login.equals(endUser.getLogin())){
                    return  endUser;
                }
            }

        }
        return null;
    }
    /**
     * Exact key lookup: the number must match the server's form character for character.
     */
    public static EndUser getOnlineContactUsingFullNumber(String fullNumber){

        if(fullNumber != null){
            return onlineContacts.get(fullNumber);
        }
        return null;
    }

    /**
     * Loads the cache when it is empty, without the permission check that getPhoneContacts makes.
     * A provider failure is only logged by updatePhoneContacts, so this returns null. The key must
     * be in normalized form.
     */
    public static EndUser getPhoneContactUsingFullNumber(String fullNumber, Context context) {

        if(fullNumber != null){
            if(phoneContacts.size() < 1){
                updatePhoneContacts(context);
            }

            return phoneContacts.get(fullNumber);
        }
        return null;
    }
    /**
     * Returns an empty list for a blank name or an empty cache, but null for a name missing from a
     * non-empty cache, so callers must handle both.
     */
    public static List<Terminal> getEndUserTerminals(String userName){

        if(userName != null && !userName.equals("") ){
            if(!endUserTerminals.isEmpty()){

                List<Terminal> userTerminalList = endUserTerminals.get(userName);
                Log.d(TAG, "Terminals found: " + userTerminalList);
                return userTerminalList;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Empties all three shared caches. Later calls to getPhoneContacts reload from the provider,
     * while the server caches stay empty until the next 408 or 415 operation.
     */
    public static void clearContacts(){
        onlineContacts.clear();
        phoneContacts.clear();
        endUserTerminals.clear();
        LAST_UPDATED = 0;
    }


    /**
     * Offline, every operation returns 1 and only 408 reloads from the saved files. Online, if the
     * first attempt yields 103, the task is retried only when renewSession returns 100. The
     * retry's result is returned as is, so there is at most one retry.
     */
    @Override
    protected Integer doInBackground(Integer... params) {


        if(!NetworkUtil.isConnected(mContext)){
            if (params[0] == 408) {
                updateOfflineContacts();
            }
            return 1;
        }

        int result = doRequestedTask(params);

        // session expired: renew it and retry once
        if(result == 103) {
            if(Authentication.renewSession(mContext) == 100) {
                result = doRequestedTask(params);
            }


        }

        return result;

    }

    /**
     * An operation code not listed leaves the result at 0.
     */
    private int doRequestedTask(Integer... params){

        int result=0;


        switch(params[0]) {
            case 408:
                result = updateOnlineContacts();
                break;
            case 409:
                result = getContactCurrentStatus();
                break;
            case 411:
                result = getContactImage();
                break;
            case 412:
                result = setContactImage();
                break;
            case 415:
                result = updateEndUserTerminals();
                break;
        }
        return result;
    }
}
