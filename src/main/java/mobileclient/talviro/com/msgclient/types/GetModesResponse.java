package mobileclient.talviro.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.talviro.com.model.absence.Mode;

/**
 * No setter exists, so modes are added through the live list that getModes returns.
 */
public class GetModesResponse
        extends Response {

	protected List<Mode> modes;

	/**
	 * Gets the value of the modes property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getModes().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Mode }
	 */
	public List<Mode> getModes() {
		// The list is created on first call, so callers never receive null. An empty list may
		// simply mean nothing was filled.
		if (modes == null) {
			modes = new ArrayList<>();
		}
		return modes;
	}

}
