package mobileclient.talviro.com.msgclient.types;

public class GetNameValueResponse
        extends Response {

	/**
	 * The stored value as text, or null when the name has no value yet.
	 */
	protected String value;

	public String getValue() {
		return value;
	}

}
