/*
 * Response subtype holding one reserved Conference through a getter and setter.
 */
package mobileclient.talviro.com.msgclient.types;

import mobileclient.talviro.com.model.conference.Conference;

public class ReserveConferenceResponse
        extends Response {

	/**
	 * Null until setReservedConference is called.
	 */
	protected Conference reservedConference;

	public Conference getReservedConference() {
		return reservedConference;
	}

	public void setReservedConference(Conference reservedConference) {
		this.reservedConference = reservedConference;
	}

}
