/*
 * Holds one absence record as a mutable bean. Three constructors create it: one empty, one that
 * takes the temp-logout flag as a boolean, and one that takes it as an int and turns it into a
 * boolean. Plain getters and setters read and replace each field afterwards. The record links to
 * an AppointmentInfo and a RecurrencePattern by reference and stores whatever objects are passed
 * in, so changes made elsewhere to those objects or to the Date values show through here. Nothing
 * checks field values, so ranges and consistency, such as start before end, are left to the
 * caller.
 */
package mobileclient.talviro.com.model.absence;

import java.util.Date;

public class AbsenceEntry {

	protected int actionId;
	protected AppointmentInfo appointmentInfo;

	protected Date creationTime;
	protected Date deactivated;

	protected Date endTime;

	protected int id;

	protected String login;

	protected String organization;

	protected boolean readReason;

	protected boolean readTime;

	/**
	 * Boxed, unlike the other numeric fields, so it can be null when no reason is set; callers
	 * that unbox it must check for null first.
	 */
	protected Integer reasonId;

	protected RecurrencePattern recurrencePattern;

	protected String registeredBy;

	protected Date startTime;

	protected boolean tempLogoutAgent;

	/**
	 * Leaves every field at its Java default: int fields 0, boolean flags false, and Date, String,
	 * Integer and object fields null.
	 */
	public AbsenceEntry() {
		super();
	}

	/**
	 * Copies each argument straight into its field; null arguments are kept as null.
	 */
	public AbsenceEntry(int actionId, AppointmentInfo appointmentInfo,
			Date creationTime, Date deactivated, Date endTime, int id,
			String login, String organization, boolean readReason,
			boolean readTime, Integer reasonId,
			RecurrencePattern recurrencePattern, String registeredBy,
			Date startTime, boolean tempLogoutAgent) {
		super();
		this.actionId = actionId;
		this.appointmentInfo = appointmentInfo;
		this.creationTime = creationTime;
		this.deactivated = deactivated;
		this.endTime = endTime;
		this.id = id;
		this.login = login;
		this.organization = organization;
		this.readReason = readReason;
		this.readTime = readTime;
		this.reasonId = reasonId;
		this.recurrencePattern = recurrencePattern;
		this.registeredBy = registeredBy;
		this.startTime = startTime;
		this.tempLogoutAgent = tempLogoutAgent;
	}

	/**
	 * Java picks this overload when the last argument is an int rather than a boolean, and all
	 * other fields are stored exactly as in the boolean form. For example, passing 1 sets the flag
	 * true, while 0, 2 or -1 all give false.
	 */
	public AbsenceEntry(int actionId, AppointmentInfo appointmentInfo,
			Date creationTime, Date deactivated, Date endTime, int id,
			String login, String organization, boolean readReason,
			boolean readTime, Integer reasonId,
			RecurrencePattern recurrencePattern, String registeredBy,
			Date startTime, int tempLogoutAgent) {
		super();
		this.actionId = actionId;
		this.appointmentInfo = appointmentInfo;
		this.creationTime = creationTime;
		this.deactivated = deactivated;
		this.endTime = endTime;
		this.id = id;
		this.login = login;
		this.organization = organization;
		this.readReason = readReason;
		this.readTime = readTime;
		this.reasonId = reasonId;
		this.recurrencePattern = recurrencePattern;
		this.registeredBy = registeredBy;
		this.startTime = startTime;
		// only the value 1 counts as set
		this.tempLogoutAgent = tempLogoutAgent == 1 ? true : false;
	}

	public int getActionId() {
		return actionId;
	}

	public AppointmentInfo getAppointmentInfo() {
		return appointmentInfo;
	}

	public Date getCreationTime() {
		return creationTime;
	}
	
	public Date getDeactivated() {
		return deactivated;
	}

	public Date getEndTime() {
		return endTime;
	}

	public int getId() {
		return id;
	}

	public String getLogin() {
		return login;
	}

	public String getOrganization() {
		return organization;
	}

	public Integer getReasonId() {
		return reasonId;
	}

	public RecurrencePattern getRecurrencePattern() {
		return recurrencePattern;
	}

	public String getRegisteredBy() {
		return registeredBy;
	}

	public Date getStartTime() {
		return startTime;
	}

	public boolean isReadReason() {
		return readReason;
	}

	public boolean isReadTime() {
		return readTime;
	}

	public boolean isTempLogoutAgent() {
		return tempLogoutAgent;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public void setAppointmentInfo(AppointmentInfo appointmentInfo) {
		this.appointmentInfo = appointmentInfo;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public void setDeactivated(Date deactivated) {
		this.deactivated = deactivated;
	}
	
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public void setReadReason(boolean readReason) {
		this.readReason = readReason;
	}

	public void setReadTime(boolean readTime) {
		this.readTime = readTime;
	}

	public void setReasonId(Integer reasonId) {
		this.reasonId = reasonId;
	}

	public void setRecurrencePattern(RecurrencePattern recurrencePattern) {
		this.recurrencePattern = recurrencePattern;
	}

	public void setRegisteredBy(String registeredBy) {
		this.registeredBy = registeredBy;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * Takes only a boolean; no setter applies the int rule used by the int-taking constructor.
	 */
	public void setTempLogoutAgent(boolean tempLogoutAgent) {
		this.tempLogoutAgent = tempLogoutAgent;
	}

}
