package com.talviro.mobileclient.types;

public class GetForwardingNumberResponse extends Response {

	/**
	 * Stored and returned raw; no "+" prefix is added here.
	 */
	protected String number;

	/**
	 * Gets the value of the number property.
	 * 
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * Sets the value of the number property.
	 * 
	 */
	public void setNumber(String value) {
		this.number = value;
	}

}
