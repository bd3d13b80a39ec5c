package com.talviro.mobileclient.types;

public class GetColleagueNumberResponse extends Response {

	/**
	 * Stored and returned raw, without the "+" prefix that Contact applies.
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
