package mobileclient.talviro.com.msgclient.types;

import mobileclient.talviro.com.model.absence.AbsenceEntry;

public class GetAbsenceEntryResponse
        extends Response {

	/**
	 * The accessors are named getAbsence and setAbsence, not after this field. Bean-style property
	 * lookup therefore sees the name absence.
	 */
	protected AbsenceEntry absenceEntry;

	/**
	 * Pobiera wartość właściwości absenceEntry.
	 *
	 * @return possible object is
	 * {@link AbsenceEntry }
	 */
	public AbsenceEntry getAbsence() {
		return absenceEntry;
	}

	/**
	 * Ustawia wartość właściwości absenceEntry.
	 *
	 * @param value allowed object is
	 *              {@link AbsenceEntry }
	 */
	public void setAbsence(AbsenceEntry value) {
		this.absenceEntry = value;
	}

}
