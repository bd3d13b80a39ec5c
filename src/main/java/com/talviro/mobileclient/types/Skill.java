/*
 * Describes one skill tied to a queue: a deactivated flag, no-reply and wrap-up times, a queue cid
 * and name, a service number and a skill level. It is a plain holder; its only logic is the '+'
 * prefix that getServiceNumber adds.
 */
package com.talviro.mobileclient.types;

public class Skill {
    protected boolean deactivated;
    protected int noReplyTime;
    /**
     * queueCid and skillLevel are shorts, so they hold only -32768 to 32767, and an int cid from
     * Queue needs a narrowing cast to be stored here.
     */
    protected short queueCid;
    protected String queueName;
    protected String serviceNumber;
    protected short skillLevel;
    protected int wrapupTime;

    public boolean isDeactivated() {
        return deactivated;
    }

    public void setDeactivated(boolean value) {
        this.deactivated = value;
    }

    public int getNoReplyTime() {
        return noReplyTime;
    }

    public void setNoReplyTime(int value) {
        this.noReplyTime = value;
    }

    public short getQueueCid() {
        return queueCid;
    }

    public void setQueueCid(short value) {
        this.queueCid = value;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String value) {
        this.queueName = value;
    }

    /**
     * Non-empty values that start with neither '+' nor '00' read back with a '+' added, so "4242"
     * becomes "+4242".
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

    public short getSkillLevel() {
        return skillLevel;
    }

    public void setSkillLevel(short value) {
        this.skillLevel = value;
    }

    public int getWrapupTime() {
        return wrapupTime;
    }

    public void setWrapupTime(int value) {
        this.wrapupTime = value;
    }
}
