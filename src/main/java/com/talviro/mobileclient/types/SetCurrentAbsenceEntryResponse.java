/*
 * Response carrying one AbsenceEntry, which is null until setAbsence is called.
 */
package com.talviro.mobileclient.types;

public class SetCurrentAbsenceEntryResponse extends Response {

    protected AbsenceEntry absence;

    public AbsenceEntry getAbsence() {
        return absence;
    }

    public void setAbsence(AbsenceEntry value) {
        this.absence = value;
    }

}
