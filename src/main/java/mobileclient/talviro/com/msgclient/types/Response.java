package mobileclient.talviro.com.msgclient.types;

/**
 * Base of every reply of the server. The status of a call travels in the body as "code" (200 ok,
 * 401 no valid session, 403 forbidden, 404 not found, ...), so replies parsed by Gson from a
 * JsonElement carry it too. On a failure the server may name the reason in "exception".
 */
public class Response {

	protected int code;

	protected String exception;

	public int getCode() {
		return code;
	}

	public String getException() {
		return exception;
	}

}
