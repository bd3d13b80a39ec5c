/*
 * Holds the switchboard number a server answer carries, besides its code.
 */
package com.talviro.mobileclient.types;

public class GetSwitchboardNumberResponse extends Response {

	protected String number;

	public String getNumber() {
		return number;
	}

}
