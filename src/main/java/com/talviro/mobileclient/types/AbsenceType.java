package com.talviro.mobileclient.types;

/**
 * One absence action the server offers. toString returns the value, which lists show.
 */
public class AbsenceType {

	protected int id;

	protected String value;

	public int getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}

}
