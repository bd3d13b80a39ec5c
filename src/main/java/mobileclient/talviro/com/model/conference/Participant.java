package mobileclient.talviro.com.model.conference;

/**
 * A person invited to a reserved conference. The number receives the SMS invitation and the email
 * the mail invitation; either may be empty.
 */
public class Participant {

	protected String name;

	protected String number;

	protected String email;

	public Participant(String name, String number, String email) {
		this.name = name;
		this.number = number;
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getEmail() {
		return email;
	}

}
