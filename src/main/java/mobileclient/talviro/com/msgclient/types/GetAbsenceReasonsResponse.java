package mobileclient.talviro.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.talviro.com.model.absence.AbsenceReason;

/**
 * No setter exists, so reasons are added through the live list that getAbsenceReasons returns.
 */
public class GetAbsenceReasonsResponse
        extends Response {

	protected List<AbsenceReason> absenceReasons;

	/**
	 * Gets the value of the absenceReasons property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getAbsenceReasons().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link AbsenceReason }
	 */
	public List<AbsenceReason> getAbsenceReasons() {
		// The list is created on first call, so callers never get null. An unfilled response and
		// an empty one look the same.
		if (absenceReasons == null) {
			absenceReasons = new ArrayList<>();
		}
		return absenceReasons;
	}

}
