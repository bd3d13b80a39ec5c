/*
 * Holds one conference's details (id, owner, dial-in number, PIN code, party limit, duration,
 * scheduled start and an optional recurrence pattern) as a mutable bean. The constructor sets five
 * of these fields. Number, PIN code and recurrence stay null until their setters run.
 */
package com.talviro.mobileclient.types;

import java.util.Date;

public class Conference {

	private String id;
	private String owner;
	private String number;
	private String pinCode;
	private int maxParties;
	private int duration;
	private Date scheduled;
	
	private RecurrencePattern recurrence;

	public Conference(String id, int maxParties, String owner, Date scheduled, int duration)
	{
		this.id = id;
		this.maxParties = maxParties;
		this.owner = owner;
		this.scheduled = scheduled;
		this.duration = duration;
	}
	
	public int getDuration() {
		return duration;
	}

	public void setDuration(int value) {
		this.duration = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public int getMaxParties() {
		return maxParties;
	}

	public void setMaxParties(int value) {
		this.maxParties = value;
	}

	/**
	 * Adds a plus to a stored number that is non-empty and starts with neither + nor 00, so
	 * 4612345 reads as +4612345. The values +4612345, 004612345, empty and null come back
	 * unchanged, and the field itself is not altered.
	 */
	public String getNumber() {
		if (number != null &&  !number.equals("") && !number.startsWith("+") && !number.startsWith("00")) {
			return "+" + number;
		}
		return  number;
	}

	public void setNumber(String value) {
		this.number = value;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String value) {
		this.owner = value;
	}

	public String getPinCode() {
		return pinCode;
	}

	public void setPinCode(String value) {
		this.pinCode = value;
	}

	public RecurrencePattern getRecurrence() {
		return recurrence;
	}

	public void setRecurrence(RecurrencePattern value) {
		this.recurrence = value;
	}

	public Date getScheduled() {
		return scheduled;
	}

	public void setScheduled(Date value) {
		this.scheduled = value;
	}
}
