/*
 * Carries an email's sender, sender full name, subject, message text and recipient list through
 * plain accessors.
 */
package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

public class EmailDto {

    protected String message;
    protected List<String> recipients;
    protected String sender;
    protected String senderFullName;
    protected String subject;

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    /**
     * Creates the list on the first call and returns the live list rather than a copy. There is no
     * setter, so recipients are added through getRecipients().add(...), and a fresh object reports
     * an empty list, not null.
     */
    public List<String> getRecipients() {
        if (recipients == null) {
            recipients = new ArrayList<String>();
        }
        return this.recipients;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String value) {
        this.sender = value;
    }

    public String getSenderFullName() {
        return senderFullName;
    }

    public void setSenderFullName(String value) {
        this.senderFullName = value;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String value) {
        this.subject = value;
    }

}
