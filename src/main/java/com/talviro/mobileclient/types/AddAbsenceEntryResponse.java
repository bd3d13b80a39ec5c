package com.talviro.mobileclient.types;

/**
 * Response that carries the entry; absenceEntry stays null until it is set.
 */
public class AddAbsenceEntryResponse extends Response{

	public AddAbsenceEntryResponse() {
		super();
	}
	
	protected AbsenceEntry absenceEntry;

    /**
     * Gets the value of the absenceEntry property.
     * 
     * @return
     *     possible object is
     *     {@link AbsenceEntry }
     *     
     */
    public AbsenceEntry getAbsenceEntry() {
        return absenceEntry;
    }

    /**
     * Sets the value of the absenceEntry property.
     * 
     * @param value
     *     allowed object is
     *     {@link AbsenceEntry }
     *     
     */
    public void setAbsenceEntry(AbsenceEntry value) {
        this.absenceEntry = value;
    }

}
