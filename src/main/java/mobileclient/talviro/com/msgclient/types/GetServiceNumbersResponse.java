package mobileclient.talviro.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.talviro.com.model.directory.ServiceNumber;

/**
 * No setter exists, so numbers are added through the live list that getServiceNumbers returns.
 */
public class GetServiceNumbersResponse
        extends Response {

	protected List<ServiceNumber> serviceNumbers;

	/**
	 * Gets the value of the serviceNumbers property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getServiceNumbers().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ServiceNumber }
	 */
	public List<ServiceNumber> getServiceNumbers() {
		// The list is created on first call, so the getter never returns null. An unfilled
		// response and an empty one cannot be told apart.
		if (serviceNumbers == null) {
			serviceNumbers = new ArrayList<>();
		}
		return this.serviceNumbers;
	}

}
