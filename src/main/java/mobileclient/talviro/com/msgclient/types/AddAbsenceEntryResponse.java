/*
 * Response subtype carrying one absence entry, stored and returned unchanged through a getter and
 * setter pair.
 */
package mobileclient.talviro.com.msgclient.types;

import mobileclient.talviro.com.model.absence.AbsenceEntry;

public class AddAbsenceEntryResponse extends Response {

	protected AbsenceEntry absenceEntry;

	public AbsenceEntry getAbsenceEntry() {
		return absenceEntry;
	}

	public void setAbsenceEntry(AbsenceEntry absenceEntry) {
		this.absenceEntry = absenceEntry;
	}

}
