/*
 * Response subtype holding one boolean flag, false unless setAbsenceServiceEnabled sets it,
 * exposed through a getter and setter.
 */
package mobileclient.talviro.com.msgclient.types;

public class GetAbsenceSubscriptionResponse
        extends Response {

	protected boolean absenceServiceEnabled;


	public boolean isAbsenceServiceEnabled() {
		return absenceServiceEnabled;
	}

	public void setAbsenceServiceEnabled(boolean absenceServiceEnabled) {
		this.absenceServiceEnabled = absenceServiceEnabled;
	}

}
