/*
 * Extends Response with a list of EndUserAccess entries. There is no setter, so the getter creates
 * the list empty on first read and callers add to the returned list.
 */
package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

public class GetEndUserAccessResponse extends Response {

	protected List<EndUserAccess> endUserAccessList;

	/**
	 * Gets the value of the endUserAccessList property.
	 * 
	 */
	public List<EndUserAccess> getEndUserAccessList() {
		if (endUserAccessList == null) {
			endUserAccessList = new ArrayList<EndUserAccess>();
		}
		return this.endUserAccessList;
	}

}
