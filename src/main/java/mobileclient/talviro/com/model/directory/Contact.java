package mobileclient.talviro.com.model.directory;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Base directory record; EndUser extends it. Travels inside ContactItem and LogItem through a
 * Bundle, so it is Serializable. The picture is transient: Gson and Java serialization both leave
 * it out, and it is loaded again when needed. Numbers are kept and returned as given.
 */
public class Contact implements Serializable {

	protected int id;

	protected String firstName;

	protected String lastName;

	protected String company;

	protected String fullNumber;

	protected String email;

	protected String address;

	protected String zip;

	protected String city;

	protected transient Bitmap contactPic;

	public Contact() {
	}

	public Contact(String firstName, String lastName, String fullNumber) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.fullNumber = fullNumber;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public void setCompany(String company) {
		this.company = company;
	}

	public String getFullNumber() {
		return fullNumber;
	}

	public void setFullNumber(String fullNumber) {
		this.fullNumber = fullNumber;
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

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public Bitmap getContactPic() {
		return contactPic;
	}

	public void setContactPic(Bitmap contactPic) {
		this.contactPic = contactPic;
	}

}
