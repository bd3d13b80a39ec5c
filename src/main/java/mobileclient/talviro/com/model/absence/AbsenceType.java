package mobileclient.talviro.com.model.absence;

/**
 * What happens to calls during an absence, read with Gson from the absence types reply: ids 1 to 6
 * are call normally, answering service, colleague, main number, other number and voicemail. value
 * is the localized text shown for it.
 */
public class AbsenceType {

	protected int id;

	protected String value;

	public int getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

}
