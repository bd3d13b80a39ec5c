package com.talviro.mobileclient.types;

public class GetAbsenceSubscriptionResponse extends Response {

	/**
	 * Primitive flag, so a response whose value was never set reports the service as disabled.
	 */
	protected boolean absenceServiceEnabled;

	/**
	 * Gets the value of the absenceServiceEnabled property.
	 * 
	 */
	public boolean isAbsenceServiceEnabled() {
		return absenceServiceEnabled;
	}

	/**
	 * Sets the value of the absenceServiceEnabled property.
	 * 
	 */
	public void setAbsenceServiceEnabled(boolean value) {
		this.absenceServiceEnabled = value;
	}

}
