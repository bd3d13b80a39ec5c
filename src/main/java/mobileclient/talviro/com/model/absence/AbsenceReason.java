/*
 * Describes one absence reason as a mutable bean with no explicit constructor, so every field
 * starts at its Java default and is filled through setters. Besides display data such as colour,
 * image and number, it carries default values. Its defaultTempLogoutAgent is an int, the same type
 * that AbsenceEntry's int-taking constructor accepts and turns into a boolean that is true only
 * for 1.
 */
package mobileclient.talviro.com.model.absence;

public class AbsenceReason {

	private String color;

	private int defaultAction;

	/**
	 * Kept as raw text; nothing here parses or checks its format.
	 */
	private String defaultDuration;

	private int defaultReadAction;

	private boolean defaultReadReason;

	private boolean defaultReadTime;

	private int defaultTempLogoutAgent;

	private String displayNumber;

	private int id;

	/**
	 * Image content held as a String next to a separate numeric imageId; neither is checked
	 * against the other.
	 */
	private String imageData;

	private int imageId;

	private String organization;

	private String value;

	public String getColor() {
		return color;
	}

	public int getDefaultAction() {
		return defaultAction;
	}

	public String getDefaultDuration() {
		return defaultDuration;
	}

	public int getDefaultReadAction() {
		return defaultReadAction;
	}

	public int getDefaultTempLogoutAgent() {
		return defaultTempLogoutAgent;
	}

	public String getDisplayNumber() {
		return displayNumber;
	}

	public int getId() {
		return id;
	}

	public String getImageData() {
		return imageData;
	}

	public int getImageId() {
		return imageId;
	}

	public String getOrganization() {
		return organization;
	}

	public String getValue() {
		return value;
	}

	public boolean isDefaultReadReason() {
		return defaultReadReason;
	}

	public boolean isDefaultReadTime() {
		return defaultReadTime;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setDefaultAction(int defaultAction) {
		this.defaultAction = defaultAction;
	}

	public void setDefaultDuration(String defaultDuration) {
		this.defaultDuration = defaultDuration;
	}

	public void setDefaultReadAction(int defaultReadAction) {
		this.defaultReadAction = defaultReadAction;
	}

	public void setDefaultReadReason(boolean defaultReadReason) {
		this.defaultReadReason = defaultReadReason;
	}

	public void setDefaultReadTime(boolean defaultReadTime) {
		this.defaultReadTime = defaultReadTime;
	}

	public void setDefaultTempLogoutAgent(int defaultTempLogoutAgent) {
		this.defaultTempLogoutAgent = defaultTempLogoutAgent;
	}

	public void setDisplayNumber(String displayNumber) {
		this.displayNumber = displayNumber;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageData(String imageData) {
		this.imageData = imageData;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns only value, so the display text for a reason is its value, and it returns null if
	 * value was never set.
	 */
	@Override
	public String toString() {
		return value;
	}
	
	

}
