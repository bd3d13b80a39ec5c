package com.talviro.mobileclient.types;

public class GetAbsenceEntryResponse extends Response {

	/**
	 * Accessed through getAbsence and setAbsence, not getAbsenceEntry. It stays null until set.
	 */
	protected AbsenceEntry absenceEntry;

	/**
	 * Gets the value of the absenceEntry property.
	 * 
	 */
	public AbsenceEntry getAbsence() {
		return absenceEntry;
	}

	/**
	 * Sets the value of the absenceEntry property.
	 * 
	 */
	public void setAbsence(AbsenceEntry value) {
		this.absenceEntry = value;
	}

}
