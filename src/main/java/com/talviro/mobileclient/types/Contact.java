/*
 * Holds a directory contact's names, numbers, address and organisational details as a mutable bean
 * with a getter and setter per field. The fields are protected, so subclasses read them directly;
 * EndUser.toString reads firstName and lastName that way. Only getFullNumber changes its value on
 * the way out; each other getter returns its field as stored.
 */
package com.talviro.mobileclient.types;

public class Contact {

	protected String address;
	protected String city;
	protected String company;
	protected String department;
	protected String description;
	protected String email;
	protected String fax;
	protected String firstName;
	protected String fixedLine;
	protected String fullNumber;
	protected boolean global;
	protected boolean hidden;
	protected int id;
	protected String jobTitle;
	protected String lastName;
	protected String office;
	protected String ownerLogin;
	protected String ownerOrganization;
	protected String qualifications;
	protected String room;
	protected char sex;
	protected String shortNumber;
	protected String title;
	protected String zip;
	 
	public Contact(){
		
	}
	
	/**
	 * Sets only the two names and the full number. The number is stored raw and gets its plus
	 * prefix only when read back through getFullNumber.
	 */
	public Contact(String firstName, String lastName, String number){
		this.firstName = firstName;
		this.lastName = lastName;
		this.fullNumber = number;
	}


	public String getAddress() {
		return address;
	}

	public void setAddress(String value) {
		this.address = value;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String value) {
		this.city = value;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String value) {
		this.company = value;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String value) {
		this.department = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String value) {
		this.email = value;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String value) {
		this.fax = value;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String value) {
		this.firstName = value;
	}

	public String getFixedLine() {
		return fixedLine;
	}

	public void setFixedLine(String value) {
		this.fixedLine = value;
	}

	/**
	 * Prefixes a plus when the stored number is non-empty and starts with neither + nor 00, so
	 * 4712345678 becomes +4712345678 while 004712345678 stays as is. Null and empty strings are
	 * returned unchanged, so callers must still handle null.
	 */
	public String getFullNumber() {
		if (fullNumber != null && !fullNumber.equals("")&&  !fullNumber.startsWith("+") &&  !fullNumber.startsWith("00") ) {
			return "+" + fullNumber;
		}
		return fullNumber;
	}

	/**
	 * Stores the value as given. Setting +4712345678 and reading it back returns the same string
	 * with no doubled plus, because the getter skips values already starting with +.
	 */
	public void setFullNumber(String value) {
		this.fullNumber = value;
	}

	public boolean isGlobal() {
		return global;
	}

	public void setGlobal(boolean value) {
		this.global = value;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean value) {
		this.hidden = value;
	}

	public int getId() {
		return id;
	}

	public void setId(int value) {
		this.id = value;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String value) {
		this.jobTitle = value;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String value) {
		this.lastName = value;
	}

	public String getOffice() {
		return office;
	}

	public void setOffice(String value) {
		this.office = value;
	}

	public String getOwnerLogin() {
		return ownerLogin;
	}

	public void setOwnerLogin(String value) {
		this.ownerLogin = value;
	}

	public String getOwnerOrganization() {
		return ownerOrganization;
	}

	public void setOwnerOrganization(String value) {
		this.ownerOrganization = value;
	}

	public String getQualifications() {
		return qualifications;
	}

	public void setQualifications(String value) {
		this.qualifications = value;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String value) {
		this.room = value;
	}

	public char getSex() {
		return sex;
	}

	public void setSex(char value) {
		this.sex = value;
	}

	public String getShortNumber() {
		return shortNumber;
	}

	public void setShortNumber(String value) {
		this.shortNumber = value;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String value) {
		this.title = value;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String value) {
		this.zip = value;
	}

}
