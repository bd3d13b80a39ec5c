package mobileclient.talviro.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.talviro.com.model.directory.EndUserNumber;

/**
 * No setter exists, so numbers are added through the live list that getEndUserNumbers returns.
 */
public class GetEndUserNumbersResponse
        extends Response {

	protected List<EndUserNumber> endUserNumbers;

	/**
	 * Gets the value of the endUserNumbers property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getEndUserNumbers().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link EndUserNumber }
	 */
	public List<EndUserNumber> getEndUserNumbers() {
		// The list is created on first call, so the getter never returns null. An unfilled
		// response and an empty one look the same.
		if (endUserNumbers == null) {
			endUserNumbers = new ArrayList<>();
		}
		return this.endUserNumbers;
	}

}
