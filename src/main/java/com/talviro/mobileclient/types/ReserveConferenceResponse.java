/*
 * Response carrying a single Conference, which is null until setReservedConference is called.
 */
package com.talviro.mobileclient.types;

public class ReserveConferenceResponse extends Response {
    protected Conference reservedConference;

    public Conference getReservedConference() {
        return reservedConference;
    }

    public void setReservedConference(Conference value) {
        this.reservedConference = value;
    }
}
