package mobileclient.talviro.com.msgclient.types;

public class GetBlockedStatusResponse
        extends Response {


	/**
	 * Defaults to false, so an unset status reads as not blocked.
	 */
	protected boolean blocked;

	/**
	 * Pobiera wartość właściwości blocked.
	 */
	public boolean isBlocked() {
		return blocked;
	}

	/**
	 * Ustawia wartość właściwości blocked.
	 */
	public void setBlocked(boolean value) {
		this.blocked = value;
	}

}
