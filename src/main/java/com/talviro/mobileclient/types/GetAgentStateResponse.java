package com.talviro.mobileclient.types;

public class GetAgentStateResponse extends Response {

	/**
	 * Null until setAgentState is called, so callers must check before use.
	 */
	protected AgentState agentState;

	/**
	 * Gets the value of the agentState property.
	 * 
	 */
	public AgentState getAgentState() {
		return agentState;
	}

	/**
	 * Sets the value of the agentState property.
	 * 
	 */
	public void setAgentState(AgentState value) {
		this.agentState = value;
	}

}
