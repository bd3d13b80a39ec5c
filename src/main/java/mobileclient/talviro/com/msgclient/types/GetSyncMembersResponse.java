package mobileclient.talviro.com.msgclient.types;

import java.util.List;

import mobileclient.talviro.com.model.synchronization.SyncMember;

/**
 * Unlike the sibling list responses, this list is not created lazily. Callers must check for null
 * before iterating.
 */
public class GetSyncMembersResponse
        extends Response {

	private List<SyncMember> members = null;

	/**
	 * Get members list, or null if none was set.
	 * <p>Objects of the following type(s) are allowed in the list
	 * {@link SyncMember }
	 */
	public List<SyncMember> getMembers() {
		return members;
	}

	/**
	 * Stores the given list itself, not a copy. Passing null puts the getter back to returning
	 * null.
	 */
	public void setMembers(List<SyncMember> members) {
		this.members = members;
	}
}
