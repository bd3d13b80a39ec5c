/*
 * Shows a contact list whose rows, when tapped, are turned into a name, number and email and
 * passed to the parent fragment. newInstance stores the contact type and search keyword in the
 * argument Bundle. onAttach binds the parent fragment as the callback, and it must run before any
 * row click because the click handler calls it. setListClickListener reads the row's contact type
 * and extracts fields from either an EndUser or a ServiceNumber.
 */
package mobileclient.talviro.com.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import mobileclient.talviro.com.model.directory.ContactItem;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.model.directory.ServiceNumber;

public class ContactSelectionListFragment extends ContactsListFragment {
    OnContactSelectedListener mCallback;

    /**
     * The values go into the argument Bundle rather than fields, so Android restores them when it
     * re-creates the fragment.
     */
    public static ContactSelectionListFragment newInstance(int contactType, String keyword) {
        ContactSelectionListFragment contactSelectionListFragment = new ContactSelectionListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("contact_type", contactType);
        bundle.putString("search_key", keyword);
        contactSelectionListFragment.setArguments(bundle);
        return contactSelectionListFragment;
    }

    /**
     * Parent fragment must implement this interface
     */
    public interface OnContactSelectedListener {
        public void onContactSelected(String name, String fullnumber, String email);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The cast fails when the parent does not implement the interface, and that failure is
            // rethrown as a ClassCastException with its own message.
            mCallback = (OnContactSelectedListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Parent must implement OnCurrentAbsenceChangedListener");
        }
    }

    @Override
    public void setListClickListener(ListView mListView) {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View view2, int position, long id) {

                ContactItem item = (ContactItem) view.getItemAtPosition(position);
                // Type 0 rows carry an EndUser and type 1 rows carry a ServiceNumber; rows of any
                // other type are ignored on click.
                if (item.getContactType() == 0) {
                    EndUser user = (EndUser) item.getContactObject();
                    // The display name joins first and last name with one space, so "Ana" and
                    // "Berg" become "Ana Berg".
                    mCallback.onContactSelected(user.getFirstName() + " " + user.getLastName(),
                            user.getFullNumber(), user.getEmail());
                } else if (item.getContactType() == 1) {
                    ServiceNumber serviceNumber = (ServiceNumber) item.getContactObject();
                    // A ServiceNumber supplies no email here, so an empty string is passed in its
                    // place.
                    mCallback.onContactSelected(serviceNumber.getName(),
                            serviceNumber.getNumber(), "");
                }

            }
        });
    }
}
