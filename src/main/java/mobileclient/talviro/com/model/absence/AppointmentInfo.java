/*
 * Carries meeting details linked from an absence entry as a mutable bean. Its numeric fields are
 * stored as int but exposed through Integer getters and setters, which rely on autoboxing. The two
 * attendee lists are created lazily on first read, so those getters never return null.
 */
package mobileclient.talviro.com.model.absence;

import java.util.ArrayList;
import java.util.List;

public class AppointmentInfo {

	protected int busyStatus;


	protected String id;


	protected int importance;


	protected String location;


	protected List<String> optionalAttendees;


	protected String organizer;


	protected List<String> requiredAttendees;


	protected String resources;


	protected int sensitivity;


	protected String subject;

	/**
	 * Leaves both attendee lists null until a getter creates them, and the numeric fields at 0.
	 */
	public AppointmentInfo() {
	
	}

	public AppointmentInfo(int busyStatus, String id, int importance,
			String location, List<String> optionalAttendees, String organizer,
			List<String> requiredAttendees, String resources, int sensitivity,
			String subject) {
		super();
		this.busyStatus = busyStatus;
		this.id = id;
		this.importance = importance;
		this.location = location;
		this.optionalAttendees = optionalAttendees;
		this.organizer = organizer;
		this.requiredAttendees = requiredAttendees;
		this.resources = resources;
		this.sensitivity = sensitivity;
		this.subject = subject;
	}

	public Integer getBusyStatus() {
		return busyStatus;
	}

	/**
	 * Unboxes the argument, so passing null throws NullPointerException; the same holds for
	 * setImportance and setSensitivity.
	 */
	public void setBusyStatus(Integer busyStatus) {
		this.busyStatus = busyStatus;
	}

	public Integer getImportance() {
		return importance;
	}

	public void setImportance(Integer importance) {
		this.importance = importance;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to the result changes this object.
	 * With no setter for the list, this is how to fill it after the no-argument constructor.
	 */
	public List<String> getOptionalAttendees() {
		if (optionalAttendees == null)
			optionalAttendees = new ArrayList<String>();

		return optionalAttendees;
	}

	public List<String> getRequiredAttendees() {
		if (requiredAttendees == null)
			requiredAttendees = new ArrayList<String>();

		return requiredAttendees;
	}

	public Integer getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(Integer sensitivity) {
		this.sensitivity = sensitivity;
	}

	public String getId() {
		return id;
	}

	public String getLocation() {
		return location;
	}

	public String getOrganizer() {
		return organizer;
	}

	public String getResources() {
		return resources;
	}

	public String getSubject() {
		return subject;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	public void setResources(String resources) {
		this.resources = resources;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

}
