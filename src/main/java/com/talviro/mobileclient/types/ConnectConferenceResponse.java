/*
 * Extends Response with the conference id string, read and written through a plain getter and
 * setter.
 */
package com.talviro.mobileclient.types;

public class ConnectConferenceResponse extends Response {

	protected String conferenceId;

	public String getConferenceId() {
		return conferenceId;
	}

	public void setConferenceId(String value) {
		this.conferenceId = value;
	}

}
