/*
 * Holds one display number together with an enabled flag, both set by the constructor.
 */
package com.talviro.mobileclient.types;

public class DisplayNumber {

	protected String displayNumber;
	protected boolean enabled;

	public DisplayNumber(String displayNumber, boolean enabled){
		this.displayNumber = displayNumber;
		this.enabled = enabled;
	}

	/**
	 * Returns the number with a plus added unless it is null, empty, or already starts with + or
	 * 00. The stored field keeps its raw form.
	 */
	public String getDisplayNumber() {
		if (displayNumber != null && !displayNumber.equals("") && !displayNumber.startsWith("+") && !displayNumber.startsWith("00")) {
			return "+" + displayNumber;
		}
		return  displayNumber;
	}

	public void setDisplayNumber(String value) {
		this.displayNumber = value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean value) {
		this.enabled = value;
	}

}
