package mobileclient.talviro.com.msgclient.types;

public class IsAbsenceEnabledResponse
        extends Response {


	/**
	 * Reads false until set, so an unset flag cannot be told apart from disabled.
	 */
	protected boolean absenceEnabled;

	/**
	 * Pobiera wartość właściwości absenceEnabled.
	 */
	public boolean isAbsenceEnabled() {
		return absenceEnabled;
	}

	/**
	 * Ustawia wartość właściwości absenceEnabled.
	 */
	public void setAbsenceEnabled(boolean value) {
		this.absenceEnabled = value;
	}

}
