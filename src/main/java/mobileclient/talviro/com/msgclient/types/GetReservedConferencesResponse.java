package mobileclient.talviro.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.talviro.com.model.conference.Conference;

/**
 * No setter exists, so conferences are added through the live list that getReservedConferences
 * returns.
 */
public class GetReservedConferencesResponse
        extends Response {

	protected List<Conference> reservedConferences;

	/**
	 * Gets the value of the reservedConferences property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getReservedConferences().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Conference }
	 */
	public List<Conference> getReservedConferences() {
		// The list is created on first call, so the getter never returns null. An empty result and
		// an unfilled one both give an empty list.
		if (reservedConferences == null) {
			reservedConferences = new ArrayList<>();
		}
		return this.reservedConferences;
	}

}
