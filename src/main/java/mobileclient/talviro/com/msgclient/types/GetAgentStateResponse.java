package mobileclient.talviro.com.msgclient.types;

import com.talviro.mobileclient.types.AgentState;

public class GetAgentStateResponse
        extends Response {

	/**
	 * Null until set. The setter keeps the given reference, so later changes to that object show
	 * here.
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
