/*
 * Carries one text message with its sender, paying party and recipient list as a mutable bean.
 */
package mobileclient.talviro.com.model.messaging;

import java.util.ArrayList;
import java.util.List;

public class SmsDto {
    protected String message;
    protected String payingParty;
    protected String sender;
    protected List<String> recipients;

    /**
     * Creates the list on the first call and then returns that same live list, never null, so
     * callers add recipients to it directly, as the class has no recipients setter.
     */
    public List<String> getRecipients() {
        if (recipients == null) {
            recipients = new ArrayList<String>();
        }
        return this.recipients;
    }

    public String getMessage() {
        return message;
    }

    public String getPayingParty() {
        return payingParty;
    }

    public String getSender() {
        return sender;
    }

    public void setMessage(String value) {
        this.message = value;
    }


    public void setPayingParty(String value) {
        this.payingParty = value;
    }

    public void setSender(String value) {
        this.sender = value;
    }

}
