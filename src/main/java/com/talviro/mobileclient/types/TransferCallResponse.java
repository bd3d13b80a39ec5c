/*
 * Response for a call transfer carrying two flags, transferred and manualHangupRequired.
 */
package com.talviro.mobileclient.types;

public class TransferCallResponse extends Response {

    /**
     * Both flags start as false, and the class allows any combination of the two.
     */
    protected boolean manualHangupRequired;
    protected boolean transferred;

    public boolean isManualHangupRequired() {
        return manualHangupRequired;
    }

    public void setManualHangupRequired(boolean value) {
        this.manualHangupRequired = value;
    }

    public boolean isTransferred() {
        return transferred;
    }

    public void setTransferred(boolean value) {
        this.transferred = value;
    }

}
