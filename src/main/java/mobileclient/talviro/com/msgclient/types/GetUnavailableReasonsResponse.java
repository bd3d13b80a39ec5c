package mobileclient.talviro.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.talviro.com.model.queue.UnavailableReason;

/**
 * No setter exists, so reasons are added through the live list that getUnavailableReasons returns.
 */
public class GetUnavailableReasonsResponse
        extends Response {

	protected List<UnavailableReason> unavailableReasons;

	/**
	 * Gets the value of the unavailableReasons property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getUnavailableReasons().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link UnavailableReason }
	 */
	public List<UnavailableReason> getUnavailableReasons() {
		// The list is created on first call, so the getter never returns null. An unfilled
		// response and one with no reasons both give an empty list.
		if (unavailableReasons == null) {
			unavailableReasons = new ArrayList<>();
		}
		return unavailableReasons;
	}

}
