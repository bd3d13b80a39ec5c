/*
 * Plain holder for a callee, a caller and a display number, stored and returned exactly as set,
 * with no "+" rewriting unlike Call.
 */
package com.talviro.mobileclient.types;

public class CallDto {
    protected String callee;
    protected String caller;
    protected String displayNumber;

    public String getCallee() {
        return callee;
    }

    public void setCallee(String value) {
        this.callee = value;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String value) {
        this.caller = value;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public void setDisplayNumber(String value) {
        this.displayNumber = value;
    }


}
