package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

public class GetQueueAgentsResponse extends Response {

	protected List<QueueAgent> agents;

	/**
	 * Gets the value of the agents property.
	 * 
	 */
	public List<QueueAgent> getAgents() {
		// Creates an empty list on first call and returns the same live list after that.
		if (agents == null) {
			agents = new ArrayList<QueueAgent>();
		}
		return this.agents;
	}

}
