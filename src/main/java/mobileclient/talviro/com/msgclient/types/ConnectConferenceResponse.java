package mobileclient.talviro.com.msgclient.types;

public class ConnectConferenceResponse
        extends Response {

	/**
	 * Null until set. The setter stores any value as given, including null or an empty string.
	 */
	protected String conferenceId;

	/**
	 * Pobiera wartość właściwości conferenceId.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getConferenceId() {
		return conferenceId;
	}

	/**
	 * Ustawia wartość właściwości conferenceId.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setConferenceId(String value) {
		this.conferenceId = value;
	}
}
