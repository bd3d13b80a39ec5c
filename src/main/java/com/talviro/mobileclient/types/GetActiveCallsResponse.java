/*
 * A server answer listing active calls. getCalls creates an empty list on first read when none was
 * set, so it never returns null.
 */
package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

public class GetActiveCallsResponse extends Response {

	protected List<Call> calls;

	public List<Call> getCalls() {
		if (calls == null) {
			calls = new ArrayList<Call>();
		}
		return this.calls;
	}

}
