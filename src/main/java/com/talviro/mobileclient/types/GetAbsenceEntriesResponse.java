/*
 * Extends Response with a list of absence entries that has no setter. The getter creates it empty
 * on first read and returns the live list.
 */
package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

public class GetAbsenceEntriesResponse extends Response {

	protected List<AbsenceEntry> absenceEntries;

	public List<AbsenceEntry> getAbsenceEntries() {
		if (absenceEntries == null) {
			absenceEntries = new ArrayList<AbsenceEntry>();
		}
		return this.absenceEntries;
	}

}
