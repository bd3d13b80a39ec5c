/*
 * Holds a profile's id and name. This class has getters but no setters.
 */
package com.talviro.mobileclient.types;

public class EndUserProfile {

	protected int id;

	protected String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
