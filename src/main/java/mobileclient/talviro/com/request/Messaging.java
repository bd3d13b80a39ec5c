/*
 * A request task that sends one SMS (request 806) or one email (request 807), using the
 * recipients, sender, subject and message captured by its constructors. doInBackground returns 1
 * while offline; otherwise it runs the send chosen by params[0]. The send methods map a 200 reply
 * to a success code (800 or 803) and a 401 reply to 103. On 103, doInBackground renews the session
 * and retries once, but only if renewal returns 100. The static send methods and the regex address
 * check take all input as arguments, so they work without an instance.
 */
package mobileclient.talviro.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.talviro.mobileclient.types.EmailDto;
import mobileclient.talviro.com.model.messaging.SmsDto;
import mobileclient.talviro.com.msgclient.MSGClient;
import mobileclient.talviro.com.msgclient.types.SendEmailResponse;
import mobileclient.talviro.com.msgclient.types.SendSMSResponse;
import mobileclient.talviro.com.util.NetworkUtil;

/**
 * Sends one SMS or email using the login stored in the default shared preferences.
 */
public class Messaging extends RequestTask{
    private static String TAG = "Messaging";

    /**
     * Stored by reference and read only when doInBackground runs, so changes the caller makes to
     * the list before then are sent.
     */
    private List<String> mRecipients;
    private String mSender;
    private String mSubject;
    private String mMessage;

    Context mContext;

    public Messaging(List<String> recipients, String sender, String message, Context context) {
        mContext = context;
        mRecipients = recipients;
        mSender = sender;
        mMessage = message;
    }

    /**
     * Needed for request 807; with the four-argument constructor the subject stays null.
     */
    public Messaging(List<String> recipients, String sender, String subject, String message, Context context) {
        this(recipients, sender, message, context);
        mSubject = subject;
    }

    /**
     * Null and empty recipients are dropped; the request is still sent if none remain.
     */
    static int sendSMS(List<String> recipients, String sender, String message, Context context) {
        // The try also covers the filtering loop, so a null recipients list ends in the catch and
        // gives 801.
        try {
            List<String> validNumbers = new ArrayList<>();
            for(String number: recipients){
                if(number != null && number.length() > 0){
                    validNumbers.add(number);
                }
            }

            MSGClient msgClient = MSGClient.getInstance(context);
            SharedPreferences loginDetails = PreferenceManager.getDefaultSharedPreferences(context);

            SmsDto smsDto = new SmsDto();
            smsDto.setMessage(message);
            // The logged-in user is set as the paying party.
            smsDto.setPayingParty(loginDetails.getString("login", null));
            smsDto.setSender(sender);
            smsDto.getRecipients().addAll(validNumbers);

            SendSMSResponse response = msgClient.sendSMSWithDto(loginDetails.getString("organization", null), loginDetails.getString("login", null), smsDto);

            // Any other status, such as 403 or 500, falls through to 801, as does a null response
            // through the catch.
            if (response.getCode() == 200) {
                return 800;
            }else if(response.getCode() == 401){
                // 103 lets doInBackground renew the session and resend once.
                return 103;
            }
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            return 801;
        }
        return 801;
    }

    /**
     * An empty recipient list returns 804 without a request; recipients are not filtered, unlike
     * sendSMS.
     */
    static int sendMail(List<String> recipients, String sender, String subject, String message, Context context) {
        try {
            // A null list throws here and is caught, giving 804 like an empty one.
            if(recipients.size() < 1){
                return 804;
            }

            MSGClient msgClient = MSGClient.getInstance(context);
            SharedPreferences loginDetails = PreferenceManager.getDefaultSharedPreferences(context);

            EmailDto emailDto = new EmailDto();
            emailDto.setMessage(message);
            // Only this key falls back to ""; organization and login fall back to null.
            emailDto.setSenderFullName(loginDetails.getString("full_name", ""));
            emailDto.setSender(sender);
            emailDto.setSubject(subject);
            emailDto.getRecipients().addAll(recipients);

            SendEmailResponse response = msgClient.sendEmailWithDto(loginDetails.getString("organization", null), loginDetails.getString("login", null), emailDto);

            if (response.getCode() == 200) {
                return 803;
            }else if(response.getCode() == 401){
                return 103;
            }
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            return 804;
        }
        return 804;
    }


    static boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        // The pattern is compiled again on every call.
        Pattern p = Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }


    @Override
    protected Integer doInBackground(Integer... params) {
        // Nothing is sent offline; 1 is returned for both request codes.
        if (!NetworkUtil.isConnected(mContext)) {
            return 1;
        }

        int result = doRequestedTask(params);

        // A second 103 after the retry is returned as is.
        if (result == 103) {
            int renewResult = Authentication.renewSession(mContext);
            if (renewResult == 100) {
                result = doRequestedTask(params);
            }
        }
        return result;
    }

    private int doRequestedTask(Integer... params) {
        // Online, params must hold at least one value, and any code other than 806 or 807 gives 0
        // without sending.
        int result = 0;
        switch (params[0]) {
            case 806:
                result = sendSMS(mRecipients, mSender, mMessage, mContext);
                break;
            case 807:
                result = sendMail(mRecipients, mSender, mSubject, mMessage, mContext);
                break;
        }
        return result;
    }
}
