package mobileclient.talviro.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.talviro.com.model.calllog.CallLogEntry;

/**
 * No setter exists, so entries are added through the live list that getCallLog returns.
 */
public class GetCallLogResponse
        extends Response {

	protected List<CallLogEntry> callLog;

	/**
	 * Gets the value of the callLog property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getCallLog().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link CallLogEntry }
	 */
	public List<CallLogEntry> getCallLog() {
		// The list is created on first call, so the getter never returns null. An empty log and an
		// unfilled one cannot be told apart.
		if (callLog == null) {
			callLog = new ArrayList<>();
		}
		return callLog;
	}

}
