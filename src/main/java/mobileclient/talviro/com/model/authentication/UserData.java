/*
 * Holds a user's profile and role flags as a mutable bean with no explicit constructor, so every
 * flag starts false, status starts at 0 and each String starts null until a setter runs. Each role
 * flag is stored and read on its own, and nothing here keeps them consistent with one another, so
 * any combination, including all true or all false, is possible.
 */
package mobileclient.talviro.com.model.authentication;

public class UserData {

	protected boolean administrator;

	protected boolean attendant;

	protected boolean customerCare;

	protected String firstName;

	/**
	 * Stored as a single text value, separate from login and organization; nothing here builds or
	 * checks it.
	 */
	protected String fullNumber;

	/**
	 * Free text; no format is enforced.
	 */
	protected String language;

	protected String lastName;

	protected String login;

	protected String organization;

	protected boolean recordEnabled;

	protected boolean serviceProvider;

	/**
	 * A plain int whose values are neither defined nor checked here. Because 0 is both the default
	 * and a value a setter could give, it cannot by itself show that the status was set.
	 */
	protected int status;

	protected boolean vpnAdministrator;

	protected boolean vpnEndUser;

	protected boolean vpnServiceProvider;

	public String getFirstName() {
		return firstName;
	}

	public String getFullNumber() {
		return fullNumber;
	}

	public String getLanguage() {
		return language;
	}

	public String getLastName() {
		return lastName;
	}

	public String getLogin() {
		return login;
	}

	public String getOrganization() {
		return organization;
	}

	public int getStatus() {
		return status;
	}

	public boolean isAdministrator() {
		return administrator;
	}

	public boolean isAttendant() {
		return attendant;
	}

	public boolean isCustomerCare() {
		return customerCare;
	}

	public boolean isRecordEnabled() {
		return recordEnabled;
	}

	public boolean isServiceProvider() {
		return serviceProvider;
	}

	public boolean isVpnAdministrator() {
		return vpnAdministrator;
	}

	public boolean isVpnEndUser() {
		return vpnEndUser;
	}

	public boolean isVpnServiceProvider() {
		return vpnServiceProvider;
	}

	public void setAdministrator(boolean administrator) {
		this.administrator = administrator;
	}

	public void setAttendant(boolean attendant) {
		this.attendant = attendant;
	}

	public void setCustomerCare(boolean customerCare) {
		this.customerCare = customerCare;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setFullNumber(String fullNumber) {
		this.fullNumber = fullNumber;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public void setRecordEnabled(boolean recordEnabled) {
		this.recordEnabled = recordEnabled;
	}

	public void setServiceProvider(boolean serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setVpnAdministrator(boolean vpnAdministrator) {
		this.vpnAdministrator = vpnAdministrator;
	}

	public void setVpnEndUser(boolean vpnEndUser) {
		this.vpnEndUser = vpnEndUser;
	}

	public void setVpnServiceProvider(boolean vpnServiceProvider) {
		this.vpnServiceProvider = vpnServiceProvider;
	}

}
