/*
 * Response with one boolean, absenceEnabled, which stays false until its setter is called.
 */
package com.talviro.mobileclient.types;

public class IsAbsenceEnabledResponse extends Response {

    protected boolean absenceEnabled;

    public boolean isAbsenceEnabled() {
        return absenceEnabled;
    }

    public void setAbsenceEnabled(boolean value) {
        this.absenceEnabled = value;
    }

}
