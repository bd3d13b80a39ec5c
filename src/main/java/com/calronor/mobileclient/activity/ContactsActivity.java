/*
 * Puts this package's ContactsAdapter on the contacts list the first time, then leaves the rest of
 * the assignment to the shared ContactsActivity.
 */
package com.calronor.mobileclient.activity;

import android.widget.ListView;

import com.calronor.mobileclient.adapters.ContactsAdapter;
import com.talviro.mobileclient.types.ContactItem;

import java.util.List;

public class ContactsActivity extends com.talviro.mobileclient.activity.ContactsActivity {

    @Override
    public void assignListAdapter(ListView contactsView, List<ContactItem> contactsList) {
        // Only a list with no adapter gets one, so later calls keep the first adapter. super runs
        // on every call.
        if (contactsView.getAdapter() == null) {
            contactsView.setAdapter(new ContactsAdapter(this, contactsList));
        }
        super.assignListAdapter(contactsView, contactsList);
    }
}
