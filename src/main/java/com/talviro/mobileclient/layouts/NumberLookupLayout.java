/*
 * Shows who is calling, as an overlay view that looks up the calling number through a remote
 * search when it is created. The constructor starts the client service and the connectivity
 * listener, inflates the layout and then runs UpdateTask. The task's background step returns an
 * HTTP-style code and renews the session once on 401. onPostExecute turns that code and any vCard
 * results into text, and getVcardInfo builds an HTML block with the name and address. The close
 * button removes the call overlay through CallStateListener.
 */
package com.talviro.mobileclient.layouts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.talviro.mobileclient.R;
import com.talviro.mobileclient.asynctasks.AuthenticationTask;
import com.talviro.mobileclient.listeners.CallStateListener;
import com.talviro.mobileclient.listeners.ConnectivityListener;
import com.talviro.mobileclient.rest.MSGClient;
import com.talviro.mobileclient.services.ClientInitializer;
import com.talviro.mobileclient.types.SearchResponse;
import com.talviro.mobileclient.utils.ListUtils;
import com.talviro.mobileclient.utils.NumberUtil;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Address;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.util.List;

public class NumberLookupLayout extends LinearLayout implements View.OnClickListener {
    private static String TAG = NumberLookupLayout.class.getSimpleName();
    Context context;
    TextView lookup;
    SharedPreferences prefs;
    ImageButton close;

    public NumberLookupLayout(Context context) {
        super(context);
        this.context = context;
        context.startService(new Intent(context, ClientInitializer.class));
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.number_lookup, this);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Initialised before UpdateTask runs, since doInBackground reads
        // ConnectivityListener.CONNECTED to decide whether to search at all.
        ConnectivityListener.initializeConnectivityListener(context);
        initializeElements();

        UpdateTask updateTask = new UpdateTask();
        updateTask.execute();
    }

    public void initializeElements() {
        lookup = (TextView) findViewById(R.id.lookup);
        close = (ImageButton) findViewById(R.id.btnClose);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnClose) {
            CallStateListener.removeCallOverlay();
        }
    }

    /**
     * Builds HTML with the name in bold, followed by one line for each non-empty group of address
     * parts. A missing part and the literal text "null" both count as empty. The name is family
     * then given, so a family name Berg with no given name yields "Berg ". Only when both are
     * empty does it fall back to the contact name for the calling number, and then to the unknown
     * string. Values are HTML-encoded so vCard text is shown literally.
     */
    public String getVcardInfo(VCard vcard) {
        StructuredName structuredName = vcard.getStructuredName();
        String given = "", family = "";
        String address = "";

        if (structuredName == null || structuredName.getGiven() == null || structuredName.getGiven().equals("null")) {
            given = "";
        } else {
            given = structuredName.getGiven();
        }

        if (structuredName == null || structuredName.getFamily() == null || structuredName.getFamily().equals("null")) {
            family = "";
        } else {
            family = structuredName.getFamily();
        }

        String name = family + " " + given;

        if (name.trim().equals("")) {
            name = ListUtils.getContactName(CallStateListener.getCallingNumber());
            if (name.equals("")) {
                name = context.getString(R.string.unknown);
            }
        }

        //Address
        for (Address adr : vcard.getAddresses()) {
            String street = "", city = "", postno = "", region = "", country = "";

            if (adr.getStreetAddress() == null || adr.getStreetAddress().equals("null")) {
                street = "";
            } else {
                street = adr.getStreetAddress();
            }

            if (adr.getLocality() == null || adr.getLocality().equals("null")) {
                city = "";
            } else {
                city = adr.getLocality();
            }

            if (adr.getPostalCode() == null || adr.getPostalCode().equals("null")) {
                postno = "";
            } else {
                postno = adr.getPostalCode();
            }

            if (adr.getRegion() == null || adr.getRegion().equals("null")) {
                region = "";
            } else {
                region = adr.getRegion();
            }

            if (adr.getCountry() == null || adr.getCountry().equals("null")) {
                country = "";
            } else {
                country = adr.getCountry();
            }

            // Postal code and city share one line, as do region and country. A line is added when
            // either part is non-empty, so a postal code 0150 with no city gives "0150 ".
            if (!street.trim().equals("")) {
                address += TextUtils.htmlEncode(street) + "<br />";
            }

            if (!postno.trim().equals("") || !city.trim().equals("")) {
                address += TextUtils.htmlEncode(postno + " " + city) + "<br />";
            }

            if (!region.trim().equals("") || !country.trim().equals("")) {
                address += TextUtils.htmlEncode(region + " " + country) + "<br />";
            }

        }

        return "<b>" + TextUtils.htmlEncode(name) + "</b><br />" + address;
    }

    /**
     * Keeps the search response in a field because doInBackground returns only the code, and
     * onPostExecute still needs the results.
     */
    class UpdateTask extends AsyncTask<Void, Void, Integer> {

        SearchResponse response;

        @Override
        protected Integer doInBackground(Void... arg0) {
            // When offline, returns the local code 3 without making a network call. An exception
            // during search yields 2, which falls through to the no-results text in onPostExecute.
            if (!ConnectivityListener.CONNECTED) {
                return 3;
            }

            try {
                response = search(CallStateListener.getCallingNumber());
                return response.getCode();
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, TAG, e.toString());
            }
            return 2;
        }

        private SearchResponse search(String callingNumber) {

            MSGClient msgClient = MSGClient.getInstance();
            response = msgClient.search(callingNumber);

            // A 401 triggers one session renewal and one repeat search, and only when the user is
            // marked logged on. A second 401 is returned unchanged and shown as the timeout
            // message.
            if (response.getCode() == 401) {
                if (prefs.getBoolean("logged_on", false)) {
                    AuthenticationTask.renewSession(prefs);
                    response = msgClient.search(callingNumber);
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(Integer code) {
            String result = "";
            if (code == 200) {
                if (response.getResults() != null && response.getResults().size() > 0) {
                    List<String> results = response.getResults();

                    // Picks the first vCard that has a telephone entry equal to the calling number
                    // in international format; the label lets the inner loop end both loops at the
                    // first match.
                    outer:
                    for (String vc : results) {
                        VCard vcard = Ezvcard.parse(vc).first();
                        List<Telephone> nrs = vcard.getTelephoneNumbers();

                        for (Telephone nr : nrs) {
                            if (nr.getText() != null && nr.getText().equals(NumberUtil.formatNumberToInternationalFormat(CallStateListener.getCallingNumber(), context.getString(R.string.COUNTRY)))) {
                                result = getVcardInfo(vcard);
                                break outer;
                            }
                        }
                    }

                    if (result.equals("")) { //Fallback to first result in list
                        VCard vcard = Ezvcard.parse(results.get(0)).first();
                        result = getVcardInfo(vcard);
                    }

                    // Html.fromHtml renders the bold name and the line breaks built by
                    // getVcardInfo.
                    lookup.setText(Html.fromHtml(result));
                } else {
                    // An empty result list with code 200 shows the local contact name for the
                    // number, or the unknown string when there is no such contact.
                    result = ListUtils.getContactName(CallStateListener.getCallingNumber());
                    if (result.equals("")) {
                        result = context.getString(R.string.unknown);
                    }
                    lookup.setText(result);
                }
            } else if (code == 401) {
                lookup.setText(context.getString(R.string.timeout_message));
            } else if (code == 403) {
                lookup.setText(context.getString(R.string.number_lookup_unsupported));
            } else if (code == 404) {
                lookup.setText(context.getString(R.string.unknown));
            } else if (code == 3) {
                lookup.setText(context.getString(R.string.no_internet));
            } else {
                lookup.setText(context.getString(R.string.no_results));
            }
        }
    }
}
