/*
 * Runs a directory search for a text value through MSGClient and turns each returned vCard into
 * SearchResult entries, held in a static list that getResults exposes. The search value is static
 * too and is set by the constructor, so getCurrentSearchValue reports the value of the most
 * recently created task. doInBackground acts on code 1001, returns 1 without searching when
 * offline, and on 103 renews the session and searches once more. Each telephone number in a vCard
 * gives one result carrying the card's name, comma-joined emails and HTML-encoded address lines.
 */
package mobileclient.talviro.com.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobileclient.talviro.com.model.whitepages.SearchResult;
import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.msgclient.types.SearchResponse;
import mobileclient.talviro.com.util.NetworkUtil;

/***
 * WhitePages handles everything related to whitepages.
 */
public class Whitepages extends RequestTask {
    private static String TAG = Whitepages.class.getSimpleName();
    private static List<SearchResult> results = Collections.synchronizedList(new ArrayList());
    private static String mSearchvalue;
    Context mContext;

    public Whitepages(String mSearchValue, Context applicationContext){
        mContext = applicationContext;
        mSearchvalue = mSearchValue;
    }

    private int updateSearchResult(){
        int status;
        // A null or empty value clears the results and reports 1002, the same code as a successful
        // search.
        if(mSearchvalue != null && !mSearchvalue.equals("")){
            status = search();
        }else{
            clearResults();
            status = 1002;
        }
        return status;
    }

    /**
     * 403 maps to 1000, while 404 (nothing found: the results are cleared) and 1 pass through. Any
     * other code or an exception returns 0 and leaves the previous results.
     */
    private int search() {
        int state  = 0;

        try{
            Log.d(TAG, "Search: " + mSearchvalue);
            SearchResponse response = MSGClient.getInstance(mContext).search(mSearchvalue);
            if (response.getCode() == 200) {
                Log.d(TAG,"Search result: " + response.getResults().toString());
                processVcards(response.getResults());
                state = 1002;
            }else if (response.getCode() == 401) {
                state = 103;
            }else if (response.getCode() == 403) {
                state = 1000;
            }else if (response.getCode() == 404) {
                clearResults();
                state = 404;
            }else if (response.getCode() == 1) {
                state = 1;
            }

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return state;
    }

    private void processVcards(List<String> results){
        // The list is cleared before parsing, so an empty or null response leaves no results.
        Whitepages.results.clear();
        if(results != null && results.size() > 0){
            Log.d(TAG,"Search result: " + results.toString());
            for(String vCard : results){
                // Each vCard is parsed in its own try, so one bad card is skipped without losing
                // the results added for the others.
                try{
                    VCard vcard = Ezvcard.parse(vCard).first();
                    // Each telephone number gets its own SearchResult: a card with two numbers
                    // yields two entries sharing the same name, email and address.
                    for(Telephone telephone : vcard.getTelephoneNumbers()){
                        Log.d(TAG,"Processing number: " + results.toString());
                        getVcardInfo(vcard, telephone);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    private void getVcardInfo(VCard vcard, Telephone telephone){
        SearchResult searchResult = new SearchResult();
        StructuredName structuredName = vcard.getStructuredName();
        searchResult.setFirstName(structuredName.getGiven());
        searchResult.setLastName(structuredName.getFamily());
        searchResult.setNumber(telephone.getText());

        // Emails that are null, empty or the literal text "null" are skipped, and the rest are
        // joined by commas. For example, a@x, null and b@x give "a@x,b@x".
        String emailValue = "";
        for(Email email: vcard.getEmails()){
            if(email.getValue() != null && !email.getValue().equals("") && !email.getValue().equals("null")){
                if(emailValue.length() > 0){
                    emailValue += "," + email.getValue();
                }else{
                    emailValue += email.getValue();
                }
            }
        }
        searchResult.setEmail(emailValue);


        String addressValue = "";
        for(Address address: vcard.getAddresses()){
            // Each part defaults to "", and the literal text "null" is treated as missing.
            String streetAddress = "";
            if(address.getStreetAddress() != null && !address.getStreetAddress().equals("null")){
                streetAddress = address.getStreetAddress();
            }
            String locality = "";
            if(address.getLocality() != null && !address.getLocality().equals("null")){
                locality = address.getLocality();
            }
            String postalCode = "";
            if(address.getPostalCode() != null && !address.getPostalCode().equals("null")){
                postalCode = address.getPostalCode();
            }

            String region = "";
            if(address.getRegion() != null && !address.getRegion().equals("null")){
                region = address.getRegion();
            }

            String country = "";
            if(address.getCountry() != null && !address.getCountry().equals("null")){
                country = address.getCountry();
            }

            // Each address gives up to three lines, each HTML-encoded and ended by <br />: street,
            // then postal code and locality, then region and country. Postal code 1234 with no
            // locality gives "1234 <br />" because the joining space is kept. The lines of several
            // addresses are simply concatenated.
            if(!streetAddress.trim().equals("")){
                addressValue += TextUtils.htmlEncode(streetAddress) + "<br />";
            }

            if(!postalCode.trim().equals("") || !locality.trim().equals("")){
                addressValue += TextUtils.htmlEncode(postalCode + " " + locality) + "<br />";
            }

            if(!region.trim().equals("") || !country.trim().equals("")){
                addressValue += TextUtils.htmlEncode(region + " " + country)  + "<br />";
            }

        }
        searchResult.setAddress(addressValue);

        // Appended to the shared list that processVcards cleared at the start.
        results.add(searchResult);
    }


    public static void clearResults(){
        results.clear();
    }

    public static String getCurrentSearchValue(){
        // Returns "" before any task has been created or when the last one was given null.
        if(mSearchvalue == null) return "";
        return mSearchvalue;
    }

    @Override
    protected Integer doInBackground(Integer... params) {

        // Offline, returns 1 and leaves the previous results as they were.
        if(!NetworkUtil.isConnected(mContext)){
            return 1;
        }

        int resultCode = doRequestedTask(params);

        if(resultCode == 103){
            //try to authenticate again
            if(Authentication.renewSession(mContext) == 100){
                resultCode = doRequestedTask(params);
            }
        }
        return resultCode;
    }

    /**
     * Only 1001 triggers a search; any other code returns 0.
     */
    private int doRequestedTask(Integer... params){
        switch (params[0]){
            case 1001:
                return updateSearchResult();
            default:return 0;
        }
    }

    public static List<SearchResult> getResults(){
        return results;
    }
}
