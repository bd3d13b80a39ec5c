package com.talviro.mobileclient.types;

public class GetContactResponse extends Response {

	/**
	 * Null until set. It may hold a Contact or any subclass such as EndUser.
	 */
	protected Contact contact;

	/**
	 * Gets the value of the contact property.
	 * 
	 */
	public Contact getContact() {
		return contact;
	}

	/**
	 * Sets the value of the contact property.
	 * 
	 */
	public void setContact(Contact value) {
		this.contact = value;
	}

}
