/*
 * Variant of SetContactDialog that hides only the email field, keeping name, number and source
 * choice.
 */
package mobileclient.talviro.com.fragment;

import android.view.View;

public class SetPhoneNumberDialog extends SetContactDialog {

    @Override
    protected void initializeView(View view) {
        super.initializeView(view);

        emailValue.setVisibility(View.GONE);
        updateContacts("");
    }

}
