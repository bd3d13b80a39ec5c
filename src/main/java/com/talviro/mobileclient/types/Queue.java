/*
 * Mutable holder for a queue's settings: a name, an int cid, a service number and several int
 * limits and frequencies. Int fields default to zero and strings to null until set. The only logic
 * is in getServiceNumber, which adds a '+' to bare numbers when read.
 */
package com.talviro.mobileclient.types;

public class Queue {

    /**
     * The code gives these ints no unit or range; each value set is returned unchanged by its
     * getter.
     */
    protected int checkFrequency;
    protected int cid;
    protected int displayUpdateFrequency;
    protected int kickoutNoAgents;
    protected int kickoutTime;
    protected int maxPositions;
    protected int maxTime;
    protected String name;
    protected String serviceNumber;

    public int getCheckFrequency() {
        return checkFrequency;
    }

    public void setCheckFrequency(int value) {
        this.checkFrequency = value;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int value) {
        this.cid = value;
    }

    public int getDisplayUpdateFrequency() {
        return displayUpdateFrequency;
    }

    public void setDisplayUpdateFrequency(int value) {
        this.displayUpdateFrequency = value;
    }

    public int getKickoutNoAgents() {
        return kickoutNoAgents;
    }

    public void setKickoutNoAgents(int value) {
        this.kickoutNoAgents = value;
    }

    public int getKickoutTime() {
        return kickoutTime;
    }

    public void setKickoutTime(int value) {
        this.kickoutTime = value;
    }

    public int getMaxPositions() {
        return maxPositions;
    }

    public void setMaxPositions(int value) {
        this.maxPositions = value;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(int value) {
        this.maxTime = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    /**
     * Returns "+" + value for a non-empty number that starts with neither "+" nor "00". For
     * example "5550" becomes "+5550", while "005550" and "+5550" come back as stored, and null
     * stays null.
     */
    public String getServiceNumber() {
        return serviceNumber != null
                && !serviceNumber.equals("")
                && !serviceNumber.startsWith("+")
                && !serviceNumber.startsWith("00") ?
                "+" + serviceNumber : serviceNumber;
    }

    /**
     * Stores the raw value; the prefix is added only when the number is read.
     */
    public void setServiceNumber(String value) {
        this.serviceNumber = value;
    }
}
