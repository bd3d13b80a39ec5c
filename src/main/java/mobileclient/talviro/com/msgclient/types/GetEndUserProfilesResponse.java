package mobileclient.talviro.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import com.talviro.mobileclient.types.EndUserProfile;

/**
 * No setter exists, so profiles are added through the live list that getEndUserProfiles returns.
 */
public class GetEndUserProfilesResponse
        extends Response {

	protected List<EndUserProfile> endUserProfiles;

	/**
	 * Gets the value of the endUserProfiles property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getEndUserProfiles().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link EndUserProfile }
	 */
	public List<EndUserProfile> getEndUserProfiles() {
		// The list is created on first call, so the getter never returns null. An empty reply and
		// an unfilled one both give an empty list.
		if (endUserProfiles == null) {
			endUserProfiles = new ArrayList<>();
		}
		return this.endUserProfiles;
	}

}
