package mobileclient.talviro.com.msgclient.types;

public class GetActiveProfileResponse
        extends Response {


	/**
	 * Plain int, so an unset value reads 0 and cannot be told apart from a real 0.
	 */
	protected int activeProfile;

	/**
	 * Pobiera wartość właściwości activeProfile.
	 */
	public int getActiveProfile() {
		return activeProfile;
	}

	/**
	 * Ustawia wartość właściwości activeProfile.
	 */
	public void setActiveProfile(int value) {
		this.activeProfile = value;
	}

}
