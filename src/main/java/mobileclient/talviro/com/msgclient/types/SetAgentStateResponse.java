package mobileclient.talviro.com.msgclient.types;

import com.talviro.mobileclient.types.AgentState;

public class SetAgentStateResponse
        extends Response {

	/**
	 * Same shape as GetAgentStateResponse. Null until set, and the setter keeps the given
	 * reference rather than a copy.
	 */
	protected AgentState agentState;

	/**
	 * Pobiera wartość właściwości agentState.
	 *
	 * @return possible object is
	 * {@link AgentState }
	 */
	public AgentState getAgentState() {
		return agentState;
	}

	/**
	 * Ustawia wartość właściwości agentState.
	 *
	 * @param value allowed object is
	 *              {@link AgentState }
	 */
	public void setAgentState(AgentState value) {
		this.agentState = value;
	}

}
