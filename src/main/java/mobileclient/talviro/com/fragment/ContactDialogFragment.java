/*
 * Shows a bottom-anchored dialog with the details of one directory contact or one call-log entry,
 * and offers call, click-to-call, phone SMS, company SMS, call transfer and own-photo actions. The
 * factory arguments hold either a ContactItem or a LogItem. initializeView and setContactInfo turn
 * that item into the shared name, number, email and address fields, which the click handlers read
 * later. Contacts and Calls requests run asynchronously, and their outcomes return as MessageEvent
 * codes over EventBus to onEvent, which updates the status icon, refreshes the details, closes the
 * dialog or shows a Snackbar. Registration happens in onCreate and onResume and is undone in
 * onPause.
 */
package mobileclient.talviro.com.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.activity.ClientFragmentActivity;
import mobileclient.talviro.com.events.MessageEvent;
import mobileclient.talviro.com.listener.CallStateListener;
import mobileclient.talviro.com.model.absence.AbsenceEntry;
import mobileclient.talviro.com.model.absence.AbsenceReason;
import mobileclient.talviro.com.model.calllog.CallLogEntry;
import mobileclient.talviro.com.model.calllog.EndUserCallLogEntry;
import mobileclient.talviro.com.model.calllog.LogItem;
import mobileclient.talviro.com.model.directory.ContactItem;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.model.directory.Terminal;
import mobileclient.talviro.com.model.whitepages.SearchResult;
import mobileclient.talviro.com.request.AbsenceEntries;
import mobileclient.talviro.com.request.AbsenceReasons;
import mobileclient.talviro.com.request.Calls;
import mobileclient.talviro.com.request.Configurations;
import mobileclient.talviro.com.request.Contacts;
import mobileclient.talviro.com.util.CallUtil;
import mobileclient.talviro.com.util.DateUtil;
import mobileclient.talviro.com.util.ImageUtil;
import mobileclient.talviro.com.util.NameUtil;
import mobileclient.talviro.com.util.NumberUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContactDialogFragment extends DialogFragment implements View.OnClickListener, ListDialogFragment.OnNumberSelectedListener {

    /**
     * Argument keys. Each factory sets only one of them, so after onCreate the other item field
     * stays null.
     */
    private static final String ARG_CONTACT = "contactItem";
    private static final String ARG_CALL_LOG = "logItem";
    /**
     * REQUEST_IMAGE_CAPTURE is matched in onActivityResult and PERMISSION_REQUEST_CALL in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1, PERMISSION_REQUEST_CALL = 2, PERMISSION_REQUEST_RECORD_AUDIO = 3;
    public static String TAG = "ContactDialogFragment";

    TextView numberValue;
    TextView nameValue;
    TextView emailValue;
    TextView addressValue;
    TextView absenceInfo;
    ImageView contactImage;
    ImageView status;
    ImageView absence;
    Button btnCall;
    Button btnClickToCall;
    Button btnPhoneSMS;
    Button btnCompanySMS;
    Button btnTransfer;
    /**
     * Only one of these is set by the factories. setContactInfo checks contactItem first, so
     * logItem is used only when contactItem is null.
     */
    ContactItem contactItem;
    LogItem logItem;

    /**
     * Filled by setContactInfo and read later by the click handlers; number is the target for
     * calling, SMS, transfer and click-to-call.
     */
    String fullName;
    String number;
    String email;
    String address;
    /**
     * Records which button asked for CALL_PHONE, so that once the permission result arrives,
     * onRequestPermissionsResult resumes either transferCall or makeCall.
     */
    boolean isTransferCall = false;

    public static ContactDialogFragment newInstance(ContactItem item) {
        ContactDialogFragment fragment = new ContactDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTACT, item);
        fragment.setArguments(args);
        return fragment;
    }

    public static ContactDialogFragment newInstance(LogItem item) {
        ContactDialogFragment fragment = new ContactDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CALL_LOG, item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the dialog through a plain transaction instead of calling super.show. Any exception
     * from the commit, such as committing after the activity state was saved, goes to Crashlytics
     * instead of crashing the caller.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check is needed because onResume registers too, and EventBus throws when the same
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A missing key yields null, so only the item that was put into the arguments becomes
        // non-null.
        if (getArguments() != null) {
            contactItem = (ContactItem) getArguments().getSerializable(ARG_CONTACT);
            logItem = (LogItem) getArguments().getSerializable(ARG_CALL_LOG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() == null) {
            dismissAllowingStateLoss();
        }
        // contact type 0: end user
        if (contactItem != null && contactItem.getContactType() == 0) {
            // Contact type 0 is cast to EndUser, here and in setContactInfo and onActivityResult.
            EndUser endUser = (EndUser) contactItem.getContactObject();
            // check user status
            new Contacts(endUser, getActivity()).execute(409);
            new Contacts(endUser, getActivity()).execute(411);
        }
        // Registers again after onPause unregistered, so events reach the dialog once it is back
        // in the foreground.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        // Events posted while paused are not delivered to this dialog, which is why onResume
        // repeats the status requests.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Anchors the window to the bottom edge at full width with content height, over the
        // primary color background.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ColorPrimary)));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because DialogFragment places the returned view into its own
        // dialog.
        View rootView = inflater.inflate(R.layout.fragment_contact_dialog, container, false);
        initializeView(rootView);
        return rootView;
    }

    /**
     * Binds the views, hides every optional one, then reveals them according to resource flags and
     * the call state. It ends by filling the details. The hiding must come first so that
     * setContactInfo can show email and address only when they exist.
     */
    private void initializeView(View rootView) {
        numberValue = (TextView) rootView.findViewById(R.id.contactNumber);
        nameValue = (TextView) rootView.findViewById(R.id.contactName);
        emailValue = (TextView) rootView.findViewById(R.id.contactEmail);
        addressValue = (TextView) rootView.findViewById(R.id.contactAddress);
        contactImage = (ImageView) rootView.findViewById(R.id.contactImage);
        status = (ImageView) rootView.findViewById(R.id.status);
        absence = (ImageView) rootView.findViewById(R.id.absence);
        absenceInfo = (TextView) rootView.findViewById(R.id.absenceInfo);
        btnCall = (Button) rootView.findViewById(R.id.btnCall);
        btnClickToCall = (Button) rootView.findViewById(R.id.btnClickToCall);
        btnPhoneSMS = (Button) rootView.findViewById(R.id.btnPhoneSMS);
        btnCompanySMS = (Button) rootView.findViewById(R.id.btnCompanySMS);
        btnTransfer = (Button) rootView.findViewById(R.id.btnTransfer);

        emailValue.setVisibility(View.GONE);
        addressValue.setVisibility(View.GONE);
        status.setVisibility(View.GONE);
        absence.setVisibility(View.GONE);
        absenceInfo.setVisibility(View.GONE);
        btnTransfer.setVisibility(View.GONE);

        // click to call
        btnClickToCall.setVisibility(View.GONE);
        if (getResources().getBoolean(R.bool.click_to_call)) {
            btnClickToCall.setVisibility(View.VISIBLE);
        }

        // transfer call from within a call
        if (CallStateListener.IN_TRANSFERABLE_CALL) {
            btnTransfer.setVisibility(View.VISIBLE);
        }

        btnPhoneSMS.setVisibility(View.GONE);
        btnCompanySMS.setVisibility(View.GONE);
        if (getResources().getBoolean(R.bool.sms_from_phone)) {
            btnPhoneSMS.setVisibility(View.VISIBLE);
        }
        if (getResources().getBoolean(R.bool.sms_from_company)) {
            btnCompanySMS.setVisibility(View.VISIBLE);
        }
        contactImage.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        btnClickToCall.setOnClickListener(this);
        btnPhoneSMS.setOnClickListener(this);
        btnCompanySMS.setOnClickListener(this);
        btnTransfer.setOnClickListener(this);

        // Removes the title bar. A window feature must be requested before the dialog's content is
        // set, and DialogFragment sets that content after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContactInfo();
    }

    /**
     * Picks a data source by contact type (0, 1, 2) or by log type (0, 1) and fills the shared
     * fields, then writes them to the views. onEvent calls it again for code 400. Fields that a
     * branch does not assign keep their earlier values.
     */
    public void setContactInfo() {
        if (contactItem != null) {
            // check contact info: 0 end user, 1 service number, 2 search result
            if (contactItem.getContactType() == 0) {
                EndUser endUser = (EndUser) contactItem.getContactObject();
                fullName = NameUtil.formatNameForDisplay(endUser);
                number = endUser.getFullNumber();
                email = endUser.getEmail();
                String zip = endUser.getZip();
                String city = endUser.getCity();
                address = endUser.getAddress();
                // The literal text "null" counts as no address, and so does the same text in zip
                // and city below.
                if (address == null || address.equals("null")) {
                    address = "";
                }
                // The line break is added only when a zip or a city follows. For example, address
                // "Main St 1", zip "1234" and city "Town" give "Main St 1<br>1234 Town", which
                // Html.fromHtml shows as two lines. With an empty address and only a city, the
                // result is "<br>Town".
                if (((zip != null && !zip.equals("") && !zip.equals("null")) || (city != null && !city.equals("") &&
                        !city.equals("null")))) {
                    address += "<br>";
                }
                if (zip != null && !zip.equals("") && !zip.equals("null")) {
                    address += zip;
                }
                if (city != null && !city.equals("") && !city.equals("null")) {
                    // The space goes between zip and city only when both are present. A city alone
                    // gives just the city name.
                    if (zip != null && !zip.equals("") && !zip.equals("null")) {
                        address += " ";
                    }
                    address += city;
                }
                // Every end-user contact shows the absence views, even when no entry matches its
                // absence id.
                setAbsenceInfo(absence, absenceInfo, endUser.getAbsenceId());
                if (endUser.getContactPic() != null) {
                     contactImage.setImageBitmap(ImageUtil.getRoundedCroppedBitmap(endUser.getContactPic()));
                }
            } else if (contactItem.getContactType() == 1) {
                ServiceNumber serviceNumber = (ServiceNumber) contactItem.getContactObject();
                // A name that is only whitespace counts as blank and falls back to the unknown
                // label.
                fullName = getString(R.string.unknown);
                if (!serviceNumber.getName().trim().equals("")) {
                    fullName = serviceNumber.getName();
                }
                number = serviceNumber.getNumber();
                // An empty allowed_directory_patterns array shows every number. A non-empty array
                // hides the number of any service number whose pattern is not listed. INVISIBLE
                // keeps the row's space in the layout.
                List<String> allowedPatterns = Arrays.asList(getResources().getStringArray(R.array.allowed_directory_patterns));
                if (allowedPatterns.size() > 0 && !allowedPatterns.contains(serviceNumber.getPattern())) {
                    numberValue.setVisibility(View.INVISIBLE);
                }
            } else if (contactItem.getContactType() == 2) {
                SearchResult searchResult = (SearchResult) contactItem.getContactObject();
                fullName = NameUtil.formatNameForDisplay(searchResult, getString(R.string.unknown));
                number = searchResult.getNumber();
                email = searchResult.getEmail();
                address = searchResult.getAddress();
            }
        } else if (logItem != null) {
            // check log item: 0 end user journal entry, 1 call log entry
            if (logItem.getLogType() == 0) {
                EndUserCallLogEntry endUserCallLogEntry = (EndUserCallLogEntry) logItem.getLogObject();
                number = ((endUserCallLogEntry.getGenericNumber() == null) ? endUserCallLogEntry.getPeerNumber() : endUserCallLogEntry.getGenericNumber());

                fullName = NameUtil.getContactName(endUserCallLogEntry.getPeerNumber(), getActivity());
                if (fullName.equals("")) {
                    fullName = NumberUtil.formatNumberForDisplay(number, getString(R.string.COUNTRY_CODE), true);
                }
            } else if (logItem.getLogType() == 1) {
                CallLogEntry callLogEntry = (CallLogEntry) logItem.getLogObject();
                number = ((callLogEntry.getGenericNumber() == null) ? callLogEntry.getANumber() : callLogEntry.getGenericNumber());
                // The space sits in front of the last name, so first "Ann" with a null last name
                // gives "Ann". When both are null the result is "", and the trim check then falls
                // back to a lookup by A-number and finally to the formatted number.
                String firstName = (callLogEntry.getFirstName() == null) ? "" : callLogEntry.getFirstName();
                String lastName = (callLogEntry.getLastName() == null) ? "" : " " + callLogEntry.getLastName();
                fullName = firstName + lastName;
                if (fullName.trim().equals("")) {
                    fullName = NameUtil.getContactName(callLogEntry.getANumber(), getActivity());
                    if (fullName.equals("")) {
                        fullName = NumberUtil.formatNumberForDisplay(number, getString(R.string.COUNTRY_CODE), true);
                    }
                }
            }
        }
        // Whatever the source, the number is displayed formatted against the COUNTRY_CODE
        // resource.
        numberValue.setText(NumberUtil.formatNumberForDisplay(number, getString(R.string.COUNTRY_CODE), true));

        nameValue.setText(fullName);

        // Email and address are parsed as HTML so that the <br> built above becomes a line break.
        // When a value is null its view keeps the GONE state set in initializeView.
        if (email != null) {
            Spanned s = Html.fromHtml(email);
            emailValue.setText(s);
            emailValue.setVisibility(View.VISIBLE);
        }
        if (address != null) {
            Spanned spanned = Html.fromHtml(address);
            addressValue.setText(spanned);
            addressValue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the absence entry by id and builds a label of the form "reason(end)". The end is
     * the time alone if it falls today, the full date-time otherwise, and the indefinitely text
     * when the entry has no end time. Without an entry, the reason id stays 0, the reason for id 0
     * is still looked up, and the label is the bare reason.
     */
    public void setAbsenceInfo(ImageView absence, TextView absenceInfo, Integer entry_id) {
        // Both formats use ENGLISH locale with patterns taken from string resources.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.DATE_TIME_FORMAT), Locale.ENGLISH);
        SimpleDateFormat timeFormat = new SimpleDateFormat(getResources().getString(R.string.TIME_FORMAT), Locale.ENGLISH);
        AbsenceEntry absenceEntry = AbsenceEntries.getAbsenceEntry(entry_id);
        int reason_id = 0;
        String endDate = null;
        // The views are made visible before the reason is known, so they stay visible with their
        // earlier content when no reason is found.
        absence.setVisibility(View.VISIBLE);
        absenceInfo.setVisibility(View.VISIBLE);
        if (absenceEntry != null) {
            reason_id = absenceEntry.getReasonId();
            Date end = absenceEntry.getEndTime();
            if (end != null) {
                if (DateUtil.isSameDay(end, Calendar.getInstance().getTime())) {
                    endDate = timeFormat.format(end);
                } else {
                    endDate = dateFormat.format(end);
                }
            } else {
                endDate = getString(R.string.indefinitely);
            }
        }

        AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(reason_id);
        if (absenceReason != null) {
            String reason = absenceReason.getValue();
            absenceInfo.setText(((endDate != null) ? reason + "(" + endDate + ")" : reason));
            absenceInfo.setVisibility(View.VISIBLE);

            // The cast expects the absence icon's layout background to be a shape drawable, which
            // is then tinted with the reason's color.
            GradientDrawable drawable = (GradientDrawable) absence.getBackground();
            // Transparent is the fallback. Color.parseColor throws on text it cannot parse, and
            // the catch then restores transparent.
            int color = 0x00000000;
            try {
                if (absenceReason.getColor() != null || !("").equals(absenceReason.getColor())) {
                    color = Color.parseColor(absenceReason.getColor());
                }
            } catch (Exception e) {
                color = 0x00000000;
                e.printStackTrace();
            }
            if (absenceReason.getImageData() != null) {
                // The reason icon arrives as Base64 text. BitmapFactory returns null for bytes it
                // cannot decode, and setting a null bitmap clears the icon.
                byte[] imageData = Base64.decode(absenceReason.getImageData(), Base64.DEFAULT);
                Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                absence.setImageBitmap(imageBitmap);

            }
            if (drawable != null) {
                drawable.setColor(color);
            }
            absence.setVisibility(View.VISIBLE);


        }
    }

    /**
     * Resets the status tint to transparent and picks an icon by code: 401 available, 403 ringing,
     * 413 busy, 414 roaming, 402 unavailable. A code with no branch, such as 404 from onEvent,
     * keeps the current icon but still makes the view visible.
     */
    public void setContactStatus(int event) {
        Log.d(TAG, "Contact status: " + event);
        // The cast expects a shape drawable background. Unlike setAbsenceInfo, it is not
        // null-checked before setColor.
        GradientDrawable drawable = (GradientDrawable) status.getBackground();
        drawable.setColor(0x00000000);
        if (event == 401) {
            status.setImageDrawable(getResources().getDrawable(R.drawable.phone_available));
        } else if (event == 403) {
            status.setImageDrawable(getResources().getDrawable(R.drawable.phone_ringing));
        } else if (event == 413) {
            status.setImageDrawable(getResources().getDrawable(R.drawable.phone_busy));
        } else if (event == 414) {
            status.setImageDrawable(getResources().getDrawable(R.drawable.ic_phone_roaming));
        } else if (event == 402) {
            status.setImageDrawable(getResources().getDrawable(R.drawable.ic_phone_unavailable));
        }
        status.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCall:
                // Runtime permission checks apply from API 23. Below that, CALL_PHONE is granted
                // at install and the call starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // A new request is made only when no rationale is due. When the system
                        // says a rationale should be shown, the user gets the unauthorized
                        // Snackbar and no request follows.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                            isTransferCall = false;
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CALL);
                        } else {
                            if (getView() != null) {
                                Snackbar.make(getView(), getString(R.string.error_unauthorized_action), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        makeCall();
                    }
                } else {
                    makeCall();
                }
                break;
            case R.id.btnClickToCall:
                createServiceNumberDialog();
                break;
            case R.id.btnPhoneSMS:
                // Prefers the GSM terminal of a matching online user and falls back to the
                // displayed number.
                String smsNumber = getGSMNumber(number);
                if (smsNumber == null) {
                    smsNumber = number;
                }
                Uri uri = Uri.parse("smsto:" + NumberUtil.formatNumberToE164(smsNumber, getString(R.string.COUNTRY_CODE), true));
                final Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                // For a number that is not a valid mobile number, a warning Snackbar appears and
                // the SMS app opens only if the Snackbar times out. A swipe or any other dismissal
                // cancels the send. The return skips the break, which has the same effect here.
                if (!NumberUtil.isValidMobileNumber(smsNumber, getString(R.string.COUNTRY_CODE), false) && getView() != null) {
                    Snackbar.make(getView(), getString(R.string.sms_warning_message), Snackbar.LENGTH_LONG).addCallback(new Snackbar.Callback() {
                       @Override
                       public void onDismissed(Snackbar transientBottomBar, int event) {
                           super.onDismissed(transientBottomBar, event);
                           if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                               startActivity(smsIntent);
                           }
                       }
                    }).show();
                    return;
                } else {
                    startActivity(smsIntent);
                }
                break;
            case R.id.btnCompanySMS:
                Intent intent = new Intent(getActivity(), ClientFragmentActivity.class);
                intent.putExtra("app_setting", R.id.btnCompanySMS);
                String smsGSM = getGSMNumber(number);
                if (smsGSM == null) {
                    smsGSM = number;
                }
                boolean showWarning = !NumberUtil.isValidMobileNumber(smsGSM, getString(R.string.COUNTRY_CODE), true);
                // The company SMS screen gets the E.164 number and a flag telling it whether to
                // warn. This dialog then closes, since the action continues in that activity.
                intent.putExtra("number_value", NumberUtil.formatNumberToE164(smsGSM, getString(R.string.COUNTRY_CODE), true));
                intent.putExtra("show_sms_warning", showWarning);
                startActivity(intent);
                dismissAllowingStateLoss();
                break;
            case R.id.btnTransfer:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                            isTransferCall = true;
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CALL);
                        } else {
                            if (getView() != null) {
                                Snackbar.make(getView(), getString(R.string.error_unauthorized_action), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        transferCall();
                    }
                } else {
                    transferCall();
                }
                break;
            case R.id.contactImage:
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The camera opens only when the displayed number equals the number stored under
                // full_number in default shared preferences. With no stored value, "" is compared
                // and no contact number matches it.
                if (number.equals(sharedPreferences.getString("full_number", ""))) {
                    dispatchTakePictureIntent();
                }
                break;
        }
    }

    /**
     * Finds the online end user with this full number. If that user has a login, it returns the
     * full number of the first terminal of type 0. It returns null when there is no such user, no
     * login or no such terminal.
     */
    private String getGSMNumber(String number) {
        EndUser endUser = Contacts.getOnlineContactUsingFullNumber(number);
        if (endUser != null && endUser.getLogin() != null) {
            List<Terminal> terminals = Contacts.getEndUserTerminals(endUser.getLogin());
            for (Terminal t : terminals) {
                if (t.getTerminalType() == 0) { // GSM
                    return t.getFullNumber();
                }
            }
        }
        return null;
    }

    private void makeCall() {
        // ACTION_CALL dials directly and needs CALL_PHONE, which the callers check first. The
        // dialog closes only after the call activity starts. If starting it throws, the dialog
        // stays open.
        String phoneNumber = "tel:" + NumberUtil.formatNumberForMobileDialing(number, getString(R.string.COUNTRY_CODE), true);
        try {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(phoneNumber)));
            dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends request code 619 with the current number. Its outcome arrives later in onEvent. The
     * dialog closes here only when creating or running the request throws.
     */
    private void transferCall() {
        try {
            new Calls(number, getActivity()).execute(619);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            dismissAllowingStateLoss();
        }

    }

    /**
     * Starts the camera only when some app can handle the capture intent. The photo comes back in
     * onActivityResult under REQUEST_IMAGE_CAPTURE.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Opens a picker of service numbers filtered by allowed_display_number_patterns. The choice
     * returns through onNumberSelected(ServiceNumber), because this dialog registers itself as the
     * listener.
     */
    public void createServiceNumberDialog() {
        FragmentManager fm = getFragmentManager();
        ListDialogFragment dialogFragment = ListDialogFragment.newInstance(getString(R.string.select_number), Configurations.EntryType.ServiceNumber, "", getResources().getStringArray(R.array.allowed_display_number_patterns), true);
        dialogFragment.setOnNumberSelectedListener(this);
        dialogFragment.show(fm, "serviceNumberListDialog");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The empty-array guard covers an interrupted request, which can deliver empty permissions
        // and results.
        if (requestCode == PERMISSION_REQUEST_CALL && permissions.length > 0 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (isTransferCall) {
                    transferCall();
                } else {
                    makeCall();
                }
            } else {
                if (getView() != null) {
                    Snackbar.make(getView(), getString(R.string.error_unauthorized_action), Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // Without an output location, the camera returns only a thumbnail bitmap in the data
            // extra.
            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");

            // Only an end-user contact stores the photo and sends it with request code 412. The
            // image view updates for any source.
            if (contactItem != null && contactItem.getContactType() == 0) {
                EndUser endUser = (EndUser) contactItem.getContactObject();
                endUser.setContactPic(imageBitmap);
                new Contacts(endUser, getActivity()).execute(412);
            }

            contactImage.setImageBitmap(ImageUtil.getRoundedCroppedBitmap(imageBitmap));
        }
    }

    @Override
    public void onNumberSelected(EndUser endUser) {
        // Not used
    }

    @Override
    public void onNumberSelected(ServiceNumber serviceNumber) {
        // The selected service number becomes the source of the click-to-call.
        clickToCall(serviceNumber.getNumber());
    }

    /**
     * Sends request code 618 with this dialog's number in database format as the target and the
     * chosen source number stripped of separators. For example, "+47 22-33" becomes "+472233".
     */
    public void clickToCall(String sourceNumber) {
        try {
            new Calls(NumberUtil.formatNumberForDatabase(number, getString(R.string.COUNTRY_CODE), true), sourceNumber.replaceAll("[^\\d^\\+]", ""), getActivity()).execute(618);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            dismissAllowingStateLoss();
        }
    }

    /**
     * No thread mode is given, so EventBus delivers on the thread that posted the event.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");
        final int eventType = event.getEvent();

        // Don't do anything with the UI if we aren't attached or have access to the view objects
        if (getActivity() == null || getView() == null) {
            return;
        }


        // presence and status responses
        if (eventType == 401 || eventType == 413 ||
                eventType == 403 || eventType == 402 ||
                eventType == 414 || eventType == 404) {
            setContactStatus(eventType);
        } else if (eventType == 400) {
            // Re-runs setContactInfo so the views show the contact object's current data.
            setContactInfo();
        } else if (eventType == 600) {
            // 600 only closes the dialog, while 604 and 605 end every call through CallUtil before
            // closing.
            dismissAllowingStateLoss();
        } else if (eventType == 604) {
            CallUtil.getInstance(getActivity()).endAllCalls();
            dismissAllowingStateLoss();
        } else if (eventType == 605) {
            CallUtil.getInstance(getActivity()).endAllCalls();
            dismissAllowingStateLoss();
        } else if (eventType == 603) {
            // The remaining codes each map to one Snackbar message. Codes not listed here are
            // ignored.
            Snackbar.make(getView(), getString(R.string.cannot_call_self), Snackbar.LENGTH_LONG).show();
        } else if (eventType == 601) {
            Snackbar.make(getView(), getString(R.string.setting_up_call_failed), Snackbar.LENGTH_LONG).show();
        } else if (eventType == 608) {
            Snackbar.make(getView(), getString(R.string.call_transfer_failed), Snackbar.LENGTH_LONG).show();
        } else if (eventType == 606) {
            Snackbar.make(getView(), getString(R.string.call_transfer_not_possible), Snackbar.LENGTH_LONG).show();
        } else if (eventType == 607) {
            Snackbar.make(getView(), getString(R.string.cannot_transfer_call_to_self), Snackbar.LENGTH_LONG).show();
        } else if (eventType == 104) {
            Snackbar.make(getView(), getString(R.string.error_unauthorized_action), Snackbar.LENGTH_LONG).show();
        }
    }


}
