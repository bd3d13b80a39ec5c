/*
 * Number-only variant of SetContactDialog: same flow and result, but the source choice, name and
 * email fields are hidden.
 */
package mobileclient.talviro.com.fragment;

import android.view.View;

public class SetNumberDialog extends SetContactDialog {

    @Override
    protected void initializeView(View view) {
        super.initializeView(view);

        contactSelectOptions.setVisibility(View.GONE);
        nameValue.setVisibility(View.GONE);
        emailValue.setVisibility(View.GONE);

    }

}
