package mobileclient.talviro.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.talviro.com.model.absence.AbsenceEntry;

/**
 * No setter exists, so entries are added through the live list that getAbsenceEntries returns.
 */
public class GetAbsenceEntriesResponse
        extends Response {

	protected List<AbsenceEntry> absenceEntries;

	/**
	 * Gets the value of the absenceEntries property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getAbsenceEntries().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link AbsenceEntry }
	 */
	public List<AbsenceEntry> getAbsenceEntries() {
		// The list is created on first call, so the getter never returns null. An empty reply and
		// an unfilled one both yield an empty list.
		if (absenceEntries == null) {
			absenceEntries = new ArrayList<>();
		}
		return absenceEntries;
	}

}
