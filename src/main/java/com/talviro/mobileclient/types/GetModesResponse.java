package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

public class GetModesResponse extends Response {

	protected List<Mode> modes;

	/**
	 * Gets the value of the modes property.
	 * 
	 */
	public List<Mode> getModes() {
		// Never returns null; additions go through the returned live list.
		if (modes == null) {
			modes = new ArrayList<Mode>();
		}
		return this.modes;
	}

}
