/*
 * Holds the user profile that LoginResponse carries: role flags, name parts, login, organization,
 * language, a full number, a recording flag and an int status. It is a passive holder with one
 * getter and one setter per field. Boolean flags default to false and strings to null until set,
 * so an unset instance reads as having no roles.
 */
package com.talviro.mobileclient.types;

public class UserData {

    /**
     * The role flags are independent; several can be true at once, and none is derived from
     * another.
     */
    protected boolean administrator;
    protected boolean attendant;
    protected boolean customerCare;
    protected String firstName;
    /**
     * Returned exactly as stored; unlike the number getters in other types here, no '+' is added.
     */
    protected String fullNumber;
    /**
     * A free-form string whose format is not checked.
     */
    protected String language;
    protected String lastName;
    protected String login;
    protected String organization;
    protected boolean recordEnabled;
    protected boolean serviceProvider;
    /**
     * Any int is accepted and returned unchanged, and no status values are defined in this class.
     */
    protected int status;
    protected boolean vpnAdministrator;
    protected boolean vpnEndUser;
    protected boolean vpnServiceProvider;

    public boolean isAdministrator() {
        return administrator;
    }

    public void setAdministrator(boolean value) {
        this.administrator = value;
    }

    public boolean isAttendant() {
        return attendant;
    }

    public void setAttendant(boolean value) {
        this.attendant = value;
    }

    public boolean isCustomerCare() {
        return customerCare;
    }

    public void setCustomerCare(boolean value) {
        this.customerCare = value;
    }

    /**
     * First and last name are kept separately, and nothing here joins them into a full name.
     */
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String value) {
        this.firstName = value;
    }

    public String getFullNumber() {
        return fullNumber;
    }

    public void setFullNumber(String value) {
        this.fullNumber = value;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String value) {
        this.language = value;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String value) {
        this.lastName = value;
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

    public boolean isRecordEnabled() {
        return recordEnabled;
    }

    public void setRecordEnabled(boolean value) {
        this.recordEnabled = value;
    }

    public boolean isServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(boolean value) {
        this.serviceProvider = value;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public boolean isVpnAdministrator() {
        return vpnAdministrator;
    }

    public void setVpnAdministrator(boolean value) {
        this.vpnAdministrator = value;
    }

    public boolean isVpnEndUser() {
        return vpnEndUser;
    }

    public void setVpnEndUser(boolean value) {
        this.vpnEndUser = value;
    }

    public boolean isVpnServiceProvider() {
        return vpnServiceProvider;
    }

    public void setVpnServiceProvider(boolean value) {
        this.vpnServiceProvider = value;
    }
}
