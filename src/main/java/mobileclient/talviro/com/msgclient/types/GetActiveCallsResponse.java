package mobileclient.talviro.com.msgclient.types;

import java.util.List;

import mobileclient.talviro.com.model.callcontrol.Call;

public class GetActiveCallsResponse
        extends Response {

	/**
	 * Null when the reply holds no "calls", so callers check for null before iterating.
	 */
	protected List<Call> calls;

	public List<Call> getCalls() {
		return calls;
	}

}
