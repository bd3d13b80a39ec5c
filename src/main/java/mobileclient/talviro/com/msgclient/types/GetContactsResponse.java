/*
 * Response subtype carrying a contact list of EndUser entries.
 */
package mobileclient.talviro.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.talviro.com.model.directory.EndUser;

public class GetContactsResponse
        extends Response {

    protected List<EndUser> contactList;


    public List<EndUser> getContactList() {
        // Created on first read, so callers never get null and can add to the live list.
        if (contactList == null) {
            contactList = new ArrayList<>();
        }
        return this.contactList;
    }

}
