/*
 * Pairs a short reason code with a name string; as a short, the code holds values from -32768 to
 * 32767.
 */
package com.talviro.mobileclient.types;

public class UnavailableReason {

    protected short reason;
    protected String reasonName;

    public short getReason() {
        return reason;
    }

    public void setReason(short value) {
        this.reason = value;
    }

    public String getReasonName() {
        return reasonName;
    }

    public void setReasonName(String value) {
        this.reasonName = value;
    }
}
