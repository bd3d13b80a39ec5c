/*
 * Extends Response with one number string, returned exactly as stored with no plus prefix added.
 */
package com.talviro.mobileclient.types;

public class GetAcdGroupNumberNumberResponse extends Response {

	protected String number;

	public String getNumber() {
		return number;
	}

	public void setNumber(String value) {
		this.number = value;
	}

}
