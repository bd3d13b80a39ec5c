/*
 * Holds one absence reason's properties as plain fields with getters and setters that store
 * whatever they are given, with no checks. toString returns only the value text, so that text is
 * what appears wherever an instance is turned into a string. Several defaults are kept as ints
 * while the matching AbsenceEntry fields are booleans, so callers have to convert between them.
 */
package com.talviro.mobileclient.types;

public class AbsenceReason {
	private String color;
	
	private int defaultAction;
	
	/**
	 * The duration is kept as a String, not a number or Date, so any parsing is left to the
	 * caller.
	 */
	private String defaultDuration;
	
	private int id;
	
	private String value;
	
	/**
	 * imageData and imageId are independent fields; nothing here keeps them in step.
	 */
	private String imageData;
	private int imageId;
	
	private int defaultReadAction;
	/**
	 * Stored as an int; AbsenceEntry has a constructor taking this kind of int and it sets its
	 * boolean tempLogoutAgent to true only when the value equals 1.
	 */
	private int defaultTempLogoutAgent;
	
	private boolean defaultReadReason;
	private boolean defaultReadTime;

    public String getColor() {
        return color;
    }

    public void setColor(String value) {
        this.color = value;
    }
    
    public int getDefaultAction() {
        return defaultAction;
    }

    public void setDefaultAction(int value) {
        this.defaultAction = value;
    }
    
    public String getDefaultDuration() {
        return defaultDuration;
    }

    public void setDefaultDuration(String value) {
        this.defaultDuration = value;
    }

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }
    
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

	public boolean isDefaultReadReason() {
		return defaultReadReason;
	}

	public void setDefaultReadReason(boolean defaultReadReason) {
		this.defaultReadReason = defaultReadReason;
	}

	public boolean isDefaultReadTime() {
		return defaultReadTime;
	}

	public void setDefaultReadTime(boolean defaultReadTime) {
		this.defaultReadTime = defaultReadTime;
	}
	
	public String getImageData() {
		return imageData;
	}

	public void setImageData(String imageData) {
		this.imageData = imageData;
	}
	
	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public int getDefaultReadAction() {
		return defaultReadAction;
	}

	public void setDefaultReadAction(int defaultReadAction) {
		this.defaultReadAction = defaultReadAction;
	}

	public int getDefaultTempLogoutAgent() {
		return defaultTempLogoutAgent;
	}

	public void setDefaultTempLogoutAgent(int defaultTempLogoutAgent) {
		this.defaultTempLogoutAgent = defaultTempLogoutAgent;
	}

	@Override
	public String toString() {
		// Returns the field unchanged, so a reason whose value was never set yields null from
		// toString.
		return value;
	}
}
