package mobileclient.talviro.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

public class SendEmailResponse
        extends Response {

	/**
	 * Elements are boxed Boolean and may be null. Unboxing a null element into a boolean throws
	 * NullPointerException.
	 */
	protected List<Boolean> reports;

	/**
	 * Gets the value of the reports property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getReports().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Boolean }
	 */
	public List<Boolean> getReports() {
		// The list is created on first call, so the getter never returns null.
		if (reports == null) {
			reports = new ArrayList<>();
		}
		return reports;
	}

}
