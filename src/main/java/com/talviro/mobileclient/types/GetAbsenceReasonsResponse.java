/*
 * Extends Response with a list of absence reasons. The getter creates an empty list on first read
 * and returns it live, because there is no setter.
 */
package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

public class GetAbsenceReasonsResponse extends Response {

	protected List<AbsenceReason> absenceReasons;

	/**
	 * Gets the value of the absenceReasons property.
	 * 
	 */
	public List<AbsenceReason> getAbsenceReasons() {
		if (absenceReasons == null) {
			absenceReasons = new ArrayList<AbsenceReason>();
		}
		return this.absenceReasons;
	}

}
