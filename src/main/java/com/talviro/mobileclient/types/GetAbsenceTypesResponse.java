/*
 * Extends Response with a list of absence types that has no setter. The getter creates it empty on
 * first read and returns it live.
 */
package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

public class GetAbsenceTypesResponse extends Response {

	protected List<AbsenceType> absenceTypes;

	/**
	 * Gets the value of the absenceTypes property.
	 * 
	 */
	public List<AbsenceType> getAbsenceTypes() {
		if (absenceTypes == null) {
			absenceTypes = new ArrayList<AbsenceType>();
		}
		return this.absenceTypes;
	}

}
