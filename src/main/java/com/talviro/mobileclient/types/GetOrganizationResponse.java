package com.talviro.mobileclient.types;

public class GetOrganizationResponse extends Response {

	/**
	 * Null until setOrganization is called, so callers must check before use.
	 */
	protected Organization organization;

	/**
	 * Gets the value of the organization property.
	 * 
	 */
	public Organization getOrganization() {
		return organization;
	}

	/**
	 * Sets the value of the organization property.
	 * 
	 */
	public void setOrganization(Organization value) {
		this.organization = value;
	}

}
