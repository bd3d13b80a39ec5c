/*
 * Response carrying one AgentState value, which stays null until setAgentState is called.
 */
package com.talviro.mobileclient.types;

public class SetAgentStateResponse extends Response {
    protected AgentState agentState;

    public AgentState getAgentState() {
        return agentState;
    }

    public void setAgentState(AgentState value) {
        this.agentState = value;
    }

}
