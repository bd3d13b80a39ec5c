/*
 * Response subtype holding one SyncOrganization, unchanged through a getter and setter.
 */
package mobileclient.talviro.com.msgclient.types;

import mobileclient.talviro.com.model.synchronization.SyncOrganization;

public class GetSyncOrganizationResponse
        extends Response {

	/**
	 * Null until setSyncOrganization is called; the getter does not create a default.
	 */
	private SyncOrganization syncOrganization;

	public SyncOrganization getSyncOrganization() {
		return syncOrganization;
	}

	public void setSyncOrganization(SyncOrganization syncOrganization) {
		this.syncOrganization = syncOrganization;
	}
}
