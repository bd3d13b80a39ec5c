package mobileclient.talviro.com.msgclient.types;

import java.util.List;

import mobileclient.talviro.com.model.synchronization.SyncProfileAbsence;

/**
 * There is no lazy default here. The list stays null until set, so iterate only after a null
 * check.
 */
public class GetSyncProfilesResponse
        extends Response {

	private List<SyncProfileAbsence> profiles = null;

	/**
	 * Gets the value of the profiles property, or null if none was set.
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link SyncProfileAbsence }
	 */

	public List<SyncProfileAbsence> getProfiles() {
		return profiles;
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void setProfiles(List<SyncProfileAbsence> profiles) {
		this.profiles = profiles;
	}
}
