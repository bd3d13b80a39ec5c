/*
 * Carries three strings for a transfer: callee, caller and transferee. All are null until set, and
 * unlike the number getters in sibling types, none gets a '+' prefix or any other normalization.
 */
package com.talviro.mobileclient.types;

public class TransferDto {

    protected String callee;
    protected String caller;
    protected String transferee;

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

    public String getTransferee() {
        return transferee;
    }

    public void setTransferee(String value) {
        this.transferee = value;
    }

}
