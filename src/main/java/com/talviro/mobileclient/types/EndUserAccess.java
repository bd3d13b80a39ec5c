/*
 * Holds one access entry of an end user: full and short numbers, numberplan id, oname, login,
 * category, inbound and outbound trigging flags, a range flag with additional digits, and trunk
 * provider and id. Each field has a plain getter and setter except the number, whose getter
 * normalises its prefix on read.
 */
package com.talviro.mobileclient.types;

public class EndUserAccess {

    protected String number;
    protected String shortNumber;
    protected short numberplanId;
    protected String oname;
    protected String login;
    protected short category;
    protected boolean inboundTrigging;
    protected boolean outboundTrigging;
    protected boolean range;
    protected short additionalDigits;
    protected String trunkProvider;
    protected String trunkId;

    /**
     * Adds a plus to a number that is non-empty and starts with neither + nor 00, so 4622334455
     * reads as +4622334455. Null, empty, +… and 00… values pass through unchanged, and shortNumber
     * gets no such treatment.
     */
    public String getNumber() {
        if (number != null && !number.equals("") && !number.startsWith("+") && !number.startsWith("00")) {
            return "+" + number;
        }
        return number;
    }

    /**
     * Stores the raw value; the prefix rule is applied only in getNumber, so a value set as
     * 004622334455 is read back with its 00 kept.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    public void setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    public short getNumberplanId() {
        return numberplanId;
    }

    public void setNumberplanId(short numberplanId) {
        this.numberplanId = numberplanId;
    }

    public String getOname() {
        return oname;
    }

    public void setOname(String oname) {
        this.oname = oname;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public short getCategory() {
        return category;
    }

    public void setCategory(short category) {
        this.category = category;
    }

    public boolean isInboundTrigging() {
        return inboundTrigging;
    }

    public void setInboundTrigging(boolean inboundTrigging) {
        this.inboundTrigging = inboundTrigging;
    }

    public boolean isOutboundTrigging() {
        return outboundTrigging;
    }

    public void setOutboundTrigging(boolean outboundTrigging) {
        this.outboundTrigging = outboundTrigging;
    }

    public boolean isRange() {
        return range;
    }

    public void setRange(boolean range) {
        this.range = range;
    }

    public short getAdditionalDigits() {
        return additionalDigits;
    }

    public void setAdditionalDigits(short additionalDigits) {
        this.additionalDigits = additionalDigits;
    }

    public String getTrunkProvider() {
        return trunkProvider;
    }

    public void setTrunkProvider(String trunkProvider) {
        this.trunkProvider = trunkProvider;
    }

    public String getTrunkId() {
        return trunkId;
    }

    public void setTrunkId(String trunkId) {
        this.trunkId = trunkId;
    }
}
