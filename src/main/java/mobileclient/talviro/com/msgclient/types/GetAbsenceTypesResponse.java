package mobileclient.talviro.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.talviro.com.model.absence.AbsenceType;

/**
 * No setter exists, so types are added through the live list that getAbsenceTypes returns.
 */
public class GetAbsenceTypesResponse
        extends Response {

	protected List<AbsenceType> absenceTypes;

	/**
	 * Gets the value of the absenceTypes property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getAbsenceTypes().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link AbsenceType }
	 */
	public List<AbsenceType> getAbsenceTypes() {
		// The list is created on first call, so the getter never returns null. An unfilled
		// response and an empty one look alike.
		if (absenceTypes == null) {
			absenceTypes = new ArrayList<>();
		}
		return absenceTypes;
	}

}
