package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

/**
 * Appointment details attached to an absence entry. The attendee lists are kept by reference and
 * have getters but no setters.
 */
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

    public AppointmentInfo(){
        super();
    }

    /**
     * The lists are stored as passed in, not copied, so later changes made through the caller's
     * lists show up here.
     */
    public AppointmentInfo(int busyStatus, String id, int importance, String location, List<String> optionalAttendees, String organizer, List<String> requiredAttendees, String resources, int sensitivity, String subject) {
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

    /**
     * Gets the value of the busyStatus property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getBusyStatus() {
        // Boxed from an int field, so this never returns null.
        return busyStatus;
    }

    /**
     * Sets the value of the busyStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setBusyStatus(Integer value) {
        // Auto-unboxed into the int field, so passing null throws NullPointerException; the same
        // holds for setImportance and setSensitivity.
        this.busyStatus = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the importance property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getImportance() {
        return importance;
    }

    /**
     * Sets the value of the importance property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setImportance(Integer value) {
        this.importance = value;
    }

    /**
     * Gets the value of the location property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocation() {
        return location;
    }

    /**
     * Sets the value of the location property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocation(String value) {
        this.location = value;
    }

    /**
     * Creates an empty list on first use, so this never returns null. The returned list is the
     * live field, so adding to it changes this object.
     */
    public List<String> getOptionalAttendees() {
        if (optionalAttendees == null) {
            optionalAttendees = new ArrayList<String>();
        }
        return this.optionalAttendees;
    }

    /**
     * Gets the value of the organizer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrganizer() {
        return organizer;
    }

    /**
     * Sets the value of the organizer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrganizer(String value) {
        this.organizer = value;
    }

    /**
     * Same lazy creation as getOptionalAttendees; callers add attendees through the returned list.
     */
    public List<String> getRequiredAttendees() {
        if (requiredAttendees == null) {
            requiredAttendees = new ArrayList<String>();
        }
        return this.requiredAttendees;
    }

    /**
     * Gets the value of the resources property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResources() {
        return resources;
    }

    /**
     * Sets the value of the resources property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResources(String value) {
        this.resources = value;
    }

    /**
     * Gets the value of the sensitivity property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getSensitivity() {
        return sensitivity;
    }

    /**
     * Sets the value of the sensitivity property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setSensitivity(Integer value) {
        this.sensitivity = value;
    }

    /**
     * Gets the value of the subject property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Sets the value of the subject property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSubject(String value) {
        this.subject = value;
    }

}
