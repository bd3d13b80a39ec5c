/*
 * Bundles the four values sent for a login (organization, login, password and app id) as a mutable
 * bean, built either empty and filled by setters or filled at once by the four-argument
 * constructor.
 */
package mobileclient.talviro.com.model.authentication;

public class LoginDto {

	private String organization;

	private String login;

	private String password;

	private String appId;

	public LoginDto() {
		super();
	}

	public LoginDto(String organization, String login, String password,
			String appId) {
		super();
		this.organization = organization;
		this.login = login;
		this.password = password;
		this.appId = appId;
	}

	/**
	 * Lists all four fields in bracketed form, with unset fields printed as null.
	 */
	@Override
	public String toString() {
		return "LoginDto [organization=" + organization + ", login=" + login
				+ ", password=" + password + ", appId=" + appId + "]";
	}

	public String getAppId() {
		return appId;
	}

	public String getLogin() {
		return login;
	}

	public String getOrganization() {
		return organization;
	}

	public String getPassword() {
		return password;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
