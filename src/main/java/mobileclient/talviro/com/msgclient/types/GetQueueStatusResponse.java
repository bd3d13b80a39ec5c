package mobileclient.talviro.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.talviro.com.model.queue.QueueStatus;

/**
 * No setter exists, so statuses are added through the live list that getStatuses returns.
 */
public class GetQueueStatusResponse
        extends Response {

	protected List<QueueStatus> statuses;

	/**
	 * Gets the value of the statuses property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getStatuses().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link QueueStatus }
	 */
	public List<QueueStatus> getStatuses() {
		// The list is created on first call, so the getter never returns null. An unfilled
		// response and one with no statuses look alike.
		if (statuses == null) {
			statuses = new ArrayList<>();
		}
		return statuses;
	}

}
