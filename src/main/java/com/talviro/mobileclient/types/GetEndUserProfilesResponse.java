/*
 * Extends Response with a list of end user profiles. The getter creates the list empty on first
 * call and returns it live, since there is no setter.
 */
package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

public class GetEndUserProfilesResponse extends Response {

	protected List<EndUserProfile> endUserProfiles;

	/**Gets the value of the endUserProfiles property.
	 * 
	 */
	public List<EndUserProfile> getEndUserProfiles() {
		if (endUserProfiles == null) {
			endUserProfiles = new ArrayList<EndUserProfile>();
		}
		return this.endUserProfiles;
	}

}
