/*
 * Holds figures for one queue: agent counts, a call count, a string cid, a maximum time and a
 * service number. The counts are ints that default to zero, and maxTime may be null. The service
 * number gains a '+' when read if it lacks one.
 */
package com.talviro.mobileclient.types;

import javax.xml.datatype.XMLGregorianCalendar;

public class QueueStatus {
    protected int agentsAvailable;
    protected int agentsLoggedIn;
    protected int calls;
    protected String cid;
    /**
     * An XMLGregorianCalendar that is stored and returned by reference, not copied.
     */
    protected XMLGregorianCalendar maxTime;
    protected String serviceNumber;

    public int getAgentsAvailable() {
        return agentsAvailable;
    }

    public void setAgentsAvailable(int value) {
        this.agentsAvailable = value;
    }

    public int getAgentsLoggedIn() {
        return agentsLoggedIn;
    }

    public void setAgentsLoggedIn(int value) {
        this.agentsLoggedIn = value;
    }

    public int getCalls() {
        return calls;
    }

    public void setCalls(int value) {
        this.calls = value;
    }

    /**
     * Here cid is a String, whereas Queue and QueueAgent keep cid as an int, so matching them
     * needs a conversion.
     */
    public String getCid() {
        return cid;
    }

    public void setCid(String value) {
        this.cid = value;
    }

    public XMLGregorianCalendar getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(XMLGregorianCalendar value) {
        this.maxTime = value;
    }

    /**
     * Non-empty values that start with neither '+' nor '00' are returned with a '+' added; any
     * other value comes back as stored.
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

}
