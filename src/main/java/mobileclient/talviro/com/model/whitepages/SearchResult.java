package mobileclient.talviro.com.model.whitepages;

import java.io.Serializable;

/**
 * One number of a white pages hit, built from a vCard. Travels inside ContactItem through a
 * Bundle, so it is Serializable.
 */
public class SearchResult implements Serializable {

	protected String firstName;

	protected String lastName;

	protected String number;

	protected String email;

	protected String address;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
