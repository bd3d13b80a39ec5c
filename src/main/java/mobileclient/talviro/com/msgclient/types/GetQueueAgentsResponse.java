package mobileclient.talviro.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.talviro.com.model.queue.QueueAgent;

/**
 * No setter exists, so agents are added through the live list that getAgents returns.
 */
public class GetQueueAgentsResponse
        extends Response {

	protected List<QueueAgent> agents;

	/**
	 * Gets the value of the agents property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getAgents().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link QueueAgent }
	 */
	public List<QueueAgent> getAgents() {
		// The list is created on first call, so the getter never returns null. An empty list may
		// mean none were returned or none were filled.
		if (agents == null) {
			agents = new ArrayList<>();
		}
		return agents;
	}

}
