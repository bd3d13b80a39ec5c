package com.talviro.mobileclient.types;

public class GetDisplayNumberAfterWorkHoursResponse extends Response {

	/**
	 * Null until set. The wrapped DisplayNumber applies the "+" prefix itself when read.
	 */
	protected DisplayNumber displayNumber;

	/**
	 * Gets the value of the displayNumber property.
	 * 
	 */
	public DisplayNumber getDisplayNumber() {
		return displayNumber;
	}

	/**
	 * Sets the value of the displayNumber property.
	 * 
	 */
	public void setDisplayNumber(DisplayNumber value) {
		this.displayNumber = value;
	}

}
