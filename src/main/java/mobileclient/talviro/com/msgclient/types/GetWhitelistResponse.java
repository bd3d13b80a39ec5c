package mobileclient.talviro.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.talviro.com.model.configuration.WhitelistEntry;

/**
 * No setter exists, so entries are added through the live list that getWhitelist returns.
 */
public class GetWhitelistResponse
        extends Response {

	protected List<WhitelistEntry> whitelist;

	/**
	 * Gets the value of the whitelist property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getWhitelist().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link WhitelistEntry }
	 */
	public List<WhitelistEntry> getWhitelist() {
		// The list is created on first call, so the getter never returns null. An empty whitelist
		// and an unfilled one look the same.
		if (whitelist == null) {
			whitelist = new ArrayList<>();
		}
		return whitelist;
	}

}
