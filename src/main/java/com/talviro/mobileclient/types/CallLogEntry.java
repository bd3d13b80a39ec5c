/*
 * Holds one call log record: cause and cid codes, contact names and company, start and end times,
 * the session id and two numbers. Setters store values as given. Only getServiceNumber and
 * getANumber change what they return: a non-empty number that starts with neither "+" nor "00" is
 * returned with a "+" in front, while the stored field stays unchanged. All other getters return
 * their field directly.
 */
package com.talviro.mobileclient.types;

import java.util.Date;

public class CallLogEntry {
	protected int cause;
	protected int cid;
	protected String cidName;
	protected boolean clir;
	protected String company;
	/**
	 * The end and start Dates are stored by reference without copying, and nothing checks that end
	 * comes after start.
	 */
	protected Date end;
	protected String firstName;
	protected String history;
	protected String lastName;
	protected String login;
	protected String organization;
	protected String serviceNumber;
	protected String serviceNumberName;
	protected long sessionId;
	protected Date start;
	/**
	 * Read and written through getANumber and setANumber, with the capital A in the accessor
	 * names.
	 */
	protected String aNumber;
	
	public int getCause() {
		return cause;
	}
	public void setCause(int value) {
		this.cause = value;
	}
	public int getCid() {
		return cid;
	}
	public void setCid(int value) {
		this.cid = value;
	}
	public String getCidName() {
		return cidName;
	}
	public void setCidName(String value) {
		this.cidName = value;
	}
	public boolean isClir() {
		return clir;
	}
	public void setClir(boolean value) {
		this.clir = value;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String value) {
		this.company = value;
	}
	public Date getEnd() {
		return end;
	}
	public void setEnd(Date value) {
		this.end = value;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String value) {
		this.firstName = value;
	}
	public String getHistory() {
		return history;
	}
	public void setHistory(String value) {
		this.history = value;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String value) {
		this.lastName = value;
	}
	public String getLogin() {
		return login;
	}
	public void setLogin(String value) {
		this.login = value;
	}
	public String getOrganization() {
		return organization;
	}
	public void setOrganization(String value) {
		this.organization = value;
	}
	/**
	 * Null and "" are returned unchanged; "555123" is returned as "+555123", while "+555123" and
	 * "00555123" come back as stored.
	 */
	public String getServiceNumber() {
		if(serviceNumber != null && !serviceNumber.equals("") && 
            !serviceNumber.startsWith("+") && !serviceNumber.startsWith("00"))
				return "+" + serviceNumber;
		return serviceNumber;
	}
	public void setServiceNumber(String value) {
		this.serviceNumber = value;
	}
	public String getServiceNumberName() {
		return serviceNumberName;
	}
	public void setServiceNumberName(String value) {
		this.serviceNumberName = value;
	}
	public long getSessionId() {
		return sessionId;
	}
	public void setSessionId(long value) {
		this.sessionId = value;
	}
	public Date getStart() {
		return start;
	}
	public void setStart(Date value) {
		this.start = value;
	}
	/**
	 * Same "+" rule as getServiceNumber; setANumber stores the raw value, so a get after a set may
	 * add the prefix.
	 */
	public String getANumber() {
		if(aNumber != null && !aNumber.equals("") && 
            !aNumber.startsWith("+") && !aNumber.startsWith("00"))
			return "+" + aNumber;
		return aNumber;
	}
	public void setANumber(String value) {
		this.aNumber = value;
	}
	
	
}
