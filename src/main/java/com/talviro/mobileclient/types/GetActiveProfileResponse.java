package com.talviro.mobileclient.types;

public class GetActiveProfileResponse extends Response {

	/**
	 * Primitive int, so an unset response reads as profile 0.
	 */
	protected int activeProfile;

	/**
	 * Gets the value of the activeProfile property.
	 * 
	 */
	public int getActiveProfile() {
		return activeProfile;
	}

	/**
	 * Sets the value of the activeProfile property.
	 * 
	 */
	public void setActiveProfile(int value) {
		this.activeProfile = value;
	}

}
