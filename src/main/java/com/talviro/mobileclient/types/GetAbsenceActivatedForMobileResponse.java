package com.talviro.mobileclient.types;

public class GetAbsenceActivatedForMobileResponse extends Response {

	/**
	 * Reads false until setEnabled is called, as a primitive default.
	 */
	protected boolean enabled;

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets the value of the enabled property.
	 * 
	 */
	public void setEnabled(boolean value) {
		this.enabled = value;
	}

}
