/*
 * Mutable record of one queue agent: an active flag, an int cid, login and organization strings, a
 * phone number, a service number and an int state. Only the service number is normalized when
 * read; the phone number is returned exactly as stored.
 */
package com.talviro.mobileclient.types;

public class QueueAgent {
    protected boolean active;
    protected int cid;
    protected String login;
    protected String organization;
    protected String phoneNumber;
    protected String serviceNumber;
    protected int state;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean value) {
        this.active = value;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int value) {
        this.cid = value;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String value) {
        this.login = value;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String value) {
        this.organization = value;
    }

    /**
     * Unlike getServiceNumber, this returns the stored text with no '+' added.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String value) {
        this.phoneNumber = value;
    }

    /**
     * Adds '+' only to a non-empty value that begins with neither '+' nor '00', so "777" reads as
     * "+777".
     */
    public String getServiceNumber() {
        return serviceNumber != null
                && !serviceNumber.equals("")
                && !serviceNumber.startsWith("+")
                && !serviceNumber.startsWith("00") ?
                "+" + serviceNumber : serviceNumber;
    }

    public void setServiceNumber(String value) {
        this.serviceNumber = value;
    }

    public int getState() {
        return state;
    }

    /**
     * Any int is accepted, and the class defines no named states or range.
     */
    public void setState(int value) {
        this.state = value;
    }

}
