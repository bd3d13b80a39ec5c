/*
 * Plain holder for one membership in a named group: two status flags and two integer timings, each
 * with a getter and setter.
 */
package com.talviro.mobileclient.types;

public class GroupMembership {
    /**
     * Both flags start as false on a new instance, because the class only has the implicit
     * no-argument constructor.
     */
    protected boolean blocked;
    protected boolean deactivated;
    protected String groupName;
    /**
     * Both timings are stored and returned as given; the code sets no unit or range, and the
     * default is zero.
     */
    protected int noReplyTime;
    protected int wrapupTime;

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean value) {
        this.blocked = value;
    }

    public boolean isDeactivated() {
        return deactivated;
    }

    public void setDeactivated(boolean value) {
        this.deactivated = value;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String value) {
        this.groupName = value;
    }

    public int getNoReplyTime() {
        return noReplyTime;
    }

    public void setNoReplyTime(int value) {
        this.noReplyTime = value;
    }

    public int getWrapupTime() {
        return wrapupTime;
    }

    public void setWrapupTime(int value) {
        this.wrapupTime = value;
    }

}
