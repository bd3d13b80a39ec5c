package mobileclient.talviro.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.talviro.com.model.directory.EndUserAccess;

/**
 * No setter exists, so access entries are added through the live list that getEndUserAccessList
 * returns.
 */
public class GetEndUserAccessResponse
        extends Response {

	protected List<EndUserAccess> endUserAccessList;

	/**
	 * Gets the value of the endUserAccessList property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getEndUserAccessList().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link EndUserAccess }
	 */
	public List<EndUserAccess> getEndUserAccessList() {
		// The list is created on first call, so the getter never returns null. An empty result and
		// an unfilled one both give an empty list.
		if (endUserAccessList == null) {
			endUserAccessList = new ArrayList<>();
		}
		return endUserAccessList;
	}

}
