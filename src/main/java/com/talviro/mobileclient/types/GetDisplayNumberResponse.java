/*
 * Extends Response with a single DisplayNumber, which stays null until setDisplayNumber is called.
 */
package com.talviro.mobileclient.types;

public class GetDisplayNumberResponse extends Response {

	protected DisplayNumber displayNumber;

	public DisplayNumber getDisplayNumber() {
		return displayNumber;
	}

	public void setDisplayNumber( DisplayNumber displayNumber) {
		this.displayNumber = displayNumber;
	}

}
