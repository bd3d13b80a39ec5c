/*
 * Extends Response with a list of EndUser entries. The getter creates an empty list on first read
 * and returns it live so entries can be added.
 */
package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

public class GetContactsResponse extends Response {

	protected List<EndUser> contactList;

	/**
	 * Gets the value of the contactList property.
	 * 
	 */
	public List<EndUser> getContactList() {
		if (contactList == null) {
			contactList = new ArrayList<EndUser>();
		}
		return this.contactList;
	}

}
