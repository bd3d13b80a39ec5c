/*
 * Plain holder for an agent's status, sub-status and pending status as ints; all three start at 0,
 * and the setters accept any value without checks.
 */
package com.talviro.mobileclient.types;

public class AgentState {

    protected int pendingStatus;
    protected int status;
    protected int subStatus;

    public int getPendingStatus() {
        return pendingStatus;
    }

    public void setPendingStatus(int value) {
        this.pendingStatus = value;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int value) {
        this.status = value;
    }
    
    public int getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(int value) {
        this.subStatus = value;
    }

}
