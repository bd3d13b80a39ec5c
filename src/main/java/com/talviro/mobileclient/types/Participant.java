/*
 * Holds one conference participant: an address, a connected flag, an int party id and a SIP URL.
 * All four come from the only constructor and can be changed through setters. No value is checked
 * or normalized, so unlike some sibling number getters, the address gets no '+' prefix.
 */
package com.talviro.mobileclient.types;

public class Participant {
    protected String address;
    protected boolean connected;
    protected int partyId;
    protected String sipUrl;

    /**
     * Stores the four arguments exactly as given, including null strings.
     */
    public Participant(String address, boolean connected, int partyId, String sipUrl) {
        this.address = address;
        this.connected = connected;
        this.partyId = partyId;
        this.sipUrl = sipUrl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String value) {
        this.address = value;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean value) {
        this.connected = value;
    }

    public int getPartyId() {
        return partyId;
    }

    public void setPartyId(int value) {
        this.partyId = value;
    }

    public String getSipUrl() {
        return sipUrl;
    }

    public void setSipUrl(String value) {
        this.sipUrl = value;
    }

}
