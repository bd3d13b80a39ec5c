/*
 * Holds one call's data as fields that setters store exactly as given. Seven getters for
 * phone-number fields (answering, calling, dialled, full, generic, originally called, redirecting
 * and service numbers, minus the calling one counted once) rewrite the number on read: a non-empty
 * value that starts with neither "+" nor "00" gets a "+" added in front. The stored field is never
 * changed, so a value read back can differ from the one set. The other string fields, including
 * logins and organizations, are returned as is.
 */
package com.talviro.mobileclient.types;

import java.util.Date;

public class Call {

    protected int agentDisplayMode;
    protected String agentLogin;
    protected String agentMessage;
    protected String agentOrganization;
    protected String answeringNumber;
    protected String callingNumber;
    /**
     * Boolean flag returned as set; nothing in this class hides a number based on it.
     */
    protected boolean clir;
    protected int componentId;
    /**
     * The Date reference is stored without copying, so a caller that changes the object later also
     * changes this call's creation time.
     */
    protected Date creationTime;   
    protected int departmentId;
    protected String dialledNumber;
    protected String fromAgentLogin;
    protected String fromAgentOrganization;
    /**
     * An int, unlike the string number fields, so it gets no "+" rewriting.
     */
    protected int fromCid;
    protected String fullNumber;
    protected String genericNumber;
    protected String organization;
    protected String originallyCalledNumber;
    protected boolean prioritized;
    protected String redirectingNumber;
    protected int serviceIndicator;
    protected String serviceNumber;
    /**
     * A long, matching the sessionId type in ActiveCall and CallLogEntry, so values can be carried
     * between them without narrowing.
     */
    protected long sessionId;
    protected int state;
    protected boolean suspect;
    protected int transferState;
    protected int triggerPoint;
    protected int type;

    public int getAgentDisplayMode() {
        return agentDisplayMode;
    }

    public void setAgentDisplayMode(int value) {
        this.agentDisplayMode = value;
    }
    
    public String getAgentLogin() {
        return agentLogin;
    }

    public void setAgentLogin(String value) {
        this.agentLogin = value;
    }

    public String getAgentMessage() {
        return agentMessage;
    }

    public void setAgentMessage(String value) {
        this.agentMessage = value;
    }

    public String getAgentOrganization() {
        return agentOrganization;
    }

    public void setAgentOrganization(String value) {
        this.agentOrganization = value;
    }

    /**
     * Null and "" come back unchanged; "4712345678" comes back as "+4712345678", while
     * "+4712345678" and "004712345678" are returned as stored. Only the first characters are
     * checked, so "0123" becomes "+0123" and " 123" becomes "+ 123".
     */
    public String getAnsweringNumber() {
        if(answeringNumber != null && !answeringNumber.equals("") && 
                !answeringNumber.startsWith("+") && !answeringNumber.startsWith("00"))
            return "+" + answeringNumber;
        return answeringNumber;
    }

    public void setAnsweringNumber(String value) {
        this.answeringNumber = value;
    }

    /**
     * Same rule as getAnsweringNumber: a "+" is added only when the value is non-empty and starts
     * with neither "+" nor "00".
     */
    public String getCallingNumber() {
        if(callingNumber != null && !callingNumber.equals("") && 
                !callingNumber.startsWith("+") && !callingNumber.startsWith("00"))
            return "+" + callingNumber;
        return callingNumber;
    }

    public void setCallingNumber(String value) {
        this.callingNumber = value;
    }

    public boolean isClir() {
        return clir;
    }

    public void setClir(boolean value) {
        this.clir = value;
    }

    public int getComponentId() {
        return componentId;
    }

    public void setComponentId(int value) {
        this.componentId = value;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date value) {
        this.creationTime = value;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int value) {
        this.departmentId = value;
    }

    /**
     * Same "+" rule as getAnsweringNumber, applied to the dialled number on every read.
     */
    public String getDialledNumber() {
        if(dialledNumber != null && !dialledNumber.equals("") && 
                !dialledNumber.startsWith("+") && !dialledNumber.startsWith("00"))
            return "+" + dialledNumber;
        return dialledNumber;
    }

    public void setDialledNumber(String value) {
        this.dialledNumber = value;
    }

    public String getFromAgentLogin() {
        return fromAgentLogin;
    }

    public void setFromAgentLogin(String value) {
        this.fromAgentLogin = value;
    }

    public String getFromAgentOrganization() {
        return fromAgentOrganization;
    }

    public void setFromAgentOrganization(String value) {
        this.fromAgentOrganization = value;
    }

    public int getFromCid() {
        return fromCid;
    }

    public void setFromCid(int value) {
        this.fromCid = value;
    }

    /**
     * Same "+" rule as getAnsweringNumber; setFullNumber keeps the raw value.
     */
    public String getFullNumber() {
        if(fullNumber != null && !fullNumber.equals("") && 
                !fullNumber.startsWith("+") && !fullNumber.startsWith("00"))
            return "+" + fullNumber;
        return fullNumber;
    }

    public void setFullNumber(String value) {
        this.fullNumber = value;
    }

    /**
     * Same "+" rule as getAnsweringNumber, applied to the generic number.
     */
    public String getGenericNumber() {
        if(genericNumber != null && !genericNumber.equals("") && 
                !genericNumber.startsWith("+") && !genericNumber.startsWith("00"))
            return "+" + genericNumber;
        return genericNumber;
    }

    public void setGenericNumber(String value) {
        this.genericNumber = value;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String value) {
        this.organization = value;
    }

    /**
     * Same "+" rule as getAnsweringNumber, applied to the originally called number.
     */
    public String getOriginallyCalledNumber() {
        if(originallyCalledNumber != null && !originallyCalledNumber.equals("") && 
                !originallyCalledNumber.startsWith("+") && !originallyCalledNumber.startsWith("00"))
            return "+" + originallyCalledNumber;
        return originallyCalledNumber;
    }

    public void setOriginallyCalledNumber(String value) {
        this.originallyCalledNumber = value;
    }

    public boolean isPrioritized() {
        return prioritized;
    }

    public void setPrioritized(boolean value) {
        this.prioritized = value;
    }

    /**
     * Same "+" rule as getAnsweringNumber, applied to the redirecting number.
     */
    public String getRedirectingNumber() {
        if(redirectingNumber != null && !redirectingNumber.equals("") && 
                !redirectingNumber.startsWith("+") && !redirectingNumber.startsWith("00"))
            return "+" + redirectingNumber;
        return redirectingNumber;
    }

    public void setRedirectingNumber(String value) {
        this.redirectingNumber = value;
    }

    public int getServiceIndicator() {
        return serviceIndicator;
    }

    public void setServiceIndicator(int value) {
        this.serviceIndicator = value;
    }

    /**
     * Same "+" rule as getAnsweringNumber; CallLogEntry.getServiceNumber applies the identical
     * check.
     */
    public String getServiceNumber() {
        if(serviceNumber != null && !serviceNumber.equals("") && 
                !serviceNumber.startsWith("+") && !serviceNumber.startsWith("00"))
            return "+" + serviceNumber;
        return serviceNumber;
    }

    public void setServiceNumber(String value) {
        this.serviceNumber = value;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long value) {
        this.sessionId = value;
    }

    public int getState() {
        return state;
    }

    public void setState(int value) {
        this.state = value;
    }

    public boolean isSuspect() {
        return suspect;
    }

    public void setSuspect(boolean value) {
        this.suspect = value;
    }

    public int getTransferState() {
        return transferState;
    }

    public void setTransferState(int value) {
        this.transferState = value;
    }

    public int getTriggerPoint() {
        return triggerPoint;
    }

    public void setTriggerPoint(int value) {
        this.triggerPoint = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int value) {
        this.type = value;
    }

}
