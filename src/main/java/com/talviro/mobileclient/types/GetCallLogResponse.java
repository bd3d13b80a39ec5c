package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

public class GetCallLogResponse extends Response {

	protected List<CallLogEntry> callLog;

	/**
	 * Gets the value of the callLog property.
	 * 
	 */
	public List<CallLogEntry> getCallLog() {
		// Never returns null; an empty list is created lazily and kept.
		if (callLog == null) {
			callLog = new ArrayList<CallLogEntry>();
		}
		return this.callLog;
	}

}
