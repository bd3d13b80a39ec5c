/*
 * Dialog for entering or picking a contact's name, number and email, prefilled from its arguments.
 * A radio group switches between manual entry and a child ContactSelectionListFragment of type 1
 * (phone) or 2 (online). The OK button and a selection in that list both lead to setNumberValue.
 * It returns the values and the original list position to the target fragment's onActivityResult,
 * then dismisses. Subclasses reuse this flow and override initializeView to hide fields.
 */
package mobileclient.talviro.com.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.util.NumberUtil;

public class SetContactDialog extends DialogFragment implements Button.OnClickListener, RadioGroup.OnCheckedChangeListener, ContactSelectionListFragment.OnContactSelectedListener {

    /**
     * Argument keys. The extras sent back use separate keys such as "name_value" and
     * "list_position".
     */
    private static final String ARG_NAME = "name";
    private static final String ARG_NUMBER = "number";
    private static final String ARG_EMAIL = "email";
    private static final String ARG_POSITION = "position";
    protected String name;
    protected String number;
    protected String email;
    /**
     * Starts at 0, so updateContacts adds no list until a radio choice sets 1 or 2.
     */
    protected int contactType;
    /**
     * -1 marks a new entry, but only when there are no arguments. If arguments exist without a
     * position, getInt returns 0, as with the one-argument newInstance.
     */
    protected int position = -1;

    FrameLayout contactsList;
    LinearLayout contactEntry;
    RadioGroup contactSelectOptions;
    EditText nameValue, numberValue, emailValue;
    Button buttonOk, buttonCancel;

    /**
     * No arguments, so name, number and email stay null and position stays -1.
     */
    public static SetContactDialog newInstance() {
        SetContactDialog fragment = new SetContactDialog();
        return fragment;
    }

    /**
     * Builds the number-only subclass with just a number, so position will read as 0.
     */
    public static SetNumberDialog newInstance(String param1) {
        SetNumberDialog fragment = new SetNumberDialog();
        Bundle args = new Bundle();
        args.putString(ARG_NUMBER, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the subclass that hides only email; its email argument is absent and reads as null.
     */
    public static SetPhoneNumberDialog newInstance(String param1, String param2, int param3) {
        SetPhoneNumberDialog fragment = new SetPhoneNumberDialog();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, param1);
        args.putString(ARG_NUMBER, param2);
        args.putInt(ARG_POSITION, param3);
        fragment.setArguments(args);
        return fragment;
    }

    public static SetContactDialog newInstance(String param1, String param2, String param3, int param4) {
        SetContactDialog fragment = new SetContactDialog();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, param1);
        args.putString(ARG_NUMBER, param2);
        args.putString(ARG_EMAIL, param3);
        args.putInt(ARG_POSITION, param4);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            name = getArguments().getString(ARG_NAME);
            number = getArguments().getString(ARG_NUMBER);
            email = getArguments().getString(ARG_EMAIL);
            position = getArguments().getInt(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All variants share one layout and differ only in which views they hide.
        View view = inflater.inflate(R.layout.fragment_set_number_dialog, container, false);

        initializeView(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stretch the dialog window to full width and give it the primary color background
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ColorPrimary)));
        }
    }

    protected void initializeView(View view){

        contactsList = (FrameLayout) view.findViewById(R.id.contactsList);
        contactEntry = (LinearLayout) view.findViewById(R.id.contactEntry);

        contactSelectOptions = (RadioGroup) view.findViewById(R.id.contactSelectOptions);
        contactSelectOptions.setOnCheckedChangeListener(this);

        buttonOk = (Button) view.findViewById(R.id.buttonOk);
        buttonCancel = (Button) view.findViewById(R.id.buttonCancel);

        numberValue = (EditText) view.findViewById(R.id.numberValue);
        nameValue = (EditText) view.findViewById(R.id.nameValue);
        emailValue = (EditText) view.findViewById(R.id.emailValue);

        // The stored number is converted to display form using the COUNTRY_CODE string;
        // setNumberValue converts it back for the database.
        numberValue.setText(NumberUtil.formatNumberForDisplay(number, getActivity().getString(R.string.COUNTRY_CODE), true));
        nameValue.setText(name);
        emailValue.setText(email);

        buttonOk.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);

        // The dialog opens in manual-entry mode whatever radio button the layout marks as checked.
        contactEntry.setVisibility(View.VISIBLE);
        contactsList.setVisibility(View.GONE);

        // With contactType still 0, this commits a transaction that replaces nothing.
        updateContacts("");

    }

    /**
     * Replaces any earlier list in contactsList, so switching source swaps the list rather than
     * stacking a second one. filter is passed through to the list unchanged.
     */
    public void updateContacts(String filter){
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if(contactType == 1){
            ft.replace(R.id.contactsList, ContactSelectionListFragment.newInstance(1, filter));
        } else if (contactType == 2){
            ft.replace(R.id.contactsList, ContactSelectionListFragment.newInstance(2, filter));
        }
        ft.commit();
    }

    /**
     * Requires a target fragment set by the caller. The position is echoed back unchanged so the
     * caller can tell an edit from a new entry.
     */
    public void setNumberValue(String name, String number, String email){

        Intent intent = new Intent();
        intent.putExtra("list_position", position);
        intent.putExtra("name_value", name);
        intent.putExtra("number_value", NumberUtil.formatNumberForDatabase(number, getActivity().getString(R.string.COUNTRY_CODE), true));
        intent.putExtra("email_value", email);

        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

        dismiss();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.buttonOk) {
            setNumberValue(nameValue.getText().toString(), numberValue.getText().toString(), emailValue.getText().toString());
        } else if (id == R.id.buttonCancel) {
            dismiss();
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both list sources hide manual entry and load an unfiltered list of their type; the
        // custom option only switches the views back.
        if(checkedId == R.id.onlineContacts){
            contactType = 2;
            contactEntry.setVisibility(View.GONE);
            contactsList.setVisibility(View.VISIBLE);
            updateContacts("");
        } else if (checkedId == R.id.phoneContacts){
            contactType = 1;
            contactEntry.setVisibility(View.GONE);
            contactsList.setVisibility(View.VISIBLE);
            updateContacts("");
        } else if (checkedId == R.id.customContact){
            contactsList.setVisibility(View.GONE);
            contactEntry.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onContactSelected(String name, String number, String email) {
        setNumberValue(name, number, email);
    }
}
