package mobileclient.talviro.com.msgclient.types;

import mobileclient.talviro.com.model.absence.AbsenceEntry;

public class SetCurrentAbsenceEntryResponse
        extends Response {

	/**
	 * Null until set. Unlike in AddAbsenceEntryResponse, the accessors here are named getAbsence
	 * and setAbsence.
	 */
	protected AbsenceEntry absence;

	/**
	 * Pobiera wartość właściwości absence.
	 *
	 * @return possible object is
	 * {@link AbsenceEntry }
	 */
	public AbsenceEntry getAbsence() {
		return absence;
	}

	/**
	 * Ustawia wartość właściwości absence.
	 *
	 * @param value allowed object is
	 *              {@link AbsenceEntry }
	 */
	public void setAbsence(AbsenceEntry value) {
		this.absence = value;
	}

}
