/*
 * Holds one call-log row: start time, cause code, duration, peer number and trigger point, each
 * behind a getter and setter.
 */
package com.talviro.mobileclient.types;

import java.util.Date;

public class EndUserCallLogEntry  {


	private Date callStart;
	private int cause;
	private int duration;
	private String peerNumber;
	private int triggerPoint;

	public Date getCallStart() {
		return callStart;
	}

	public void setCallStart(Date callStart) {
		this.callStart = callStart;
	}

	public int getCause() {
		return cause;
	}

	public void setCause(int cause) {
		this.cause = cause;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getPeerNumber() {

		// Adds a plus when the peer number is non-empty and starts with neither + nor 00, so
		// 4799887766 reads as +4799887766. Null and empty values are returned as they are, so
		// callers still need a null check.
		if (peerNumber != null && !peerNumber.equals("") && !peerNumber.startsWith("+") && !peerNumber.startsWith("00")) {
			return "+" + peerNumber;
		}
		
		return peerNumber;
	}

	public void setPeerNumber(String peerNumber) {
		this.peerNumber = peerNumber;
	}

	public int getTriggerPoint() {
		return triggerPoint;
	}

	public void setTriggerPoint(int triggerPoint) {
		this.triggerPoint = triggerPoint;
	}

}
