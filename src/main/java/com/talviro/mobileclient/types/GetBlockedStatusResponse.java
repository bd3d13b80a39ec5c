package com.talviro.mobileclient.types;

public class GetBlockedStatusResponse extends Response {

	/**
	 * Defaults to false, so an unset response reads as not blocked.
	 */
	protected boolean blocked;

	/**
	 * Gets the value of the blocked property.
	 * 
	 */
	public boolean isBlocked() {
		return blocked;
	}

	/**
	 * Sets the value of the blocked property.
	 * 
	 */
	public void setBlocked(boolean value) {
		this.blocked = value;
	}

}
