/*
 * Extends Response with a list of queue statuses. The getter creates an empty list on first read
 * and returns it live for callers to fill.
 */
package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

public class GetQueueStatusResponse extends Response {

	protected List<QueueStatus> statuses;

	/**
	 * Gets the value of the statuses property.
	 * 
	 */
	public List<QueueStatus> getStatuses() {
		if (statuses == null) {
			statuses = new ArrayList<QueueStatus>();
		}
		return this.statuses;
	}

}
