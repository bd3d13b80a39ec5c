package mobileclient.talviro.com.events;

/**
 * Event Messenger class
 */
public class MessageEvent {

    /**
     * Final, so an instance carries one code for its whole life; create a new MessageEvent for
     * another.
     */
    private final int event;

    /**
     * Sets the event
     * @param event the event code
     */
    public MessageEvent(int event) {
        this.event = event;
    }

    /**
     * Gets the transmitted event
     * @return the event code
     */
    public int getEvent() {
        return event;
    }
}
