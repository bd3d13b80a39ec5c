/*
 * Holds the details of one call: both numbers, creation time, session id, transfer state and
 * direction. The constructor sets every field except isActiveCall, which stays false until
 * setActiveCall is called. Unlike Call, the number getters here return the stored strings exactly
 * as given, with no "+" added.
 */
package com.talviro.mobileclient.types;

import java.util.Date;

public class ActiveCall {
	/**
	 * Not set by the constructor, so it starts false for every new instance.
	 */
	boolean isActiveCall;
	String answeringNumber;
	String callingNumber;
	Date creationTime;
	long sessionId;
	int transferState;
	boolean isOutGoingCall;
	
	/**
	 * Stores the Date reference it receives without copying it, so later changes to that Date
	 * object show through getCreationTime.
	 */
	public ActiveCall(String answeringNumber, String callingNumber, Date creationTime, long sessionId, int transferState, boolean isOutGoingCall){
		this.answeringNumber = answeringNumber;
		this.callingNumber = callingNumber;
		this.creationTime = creationTime;
		this.sessionId = sessionId;
		this.transferState = transferState;
		this.isOutGoingCall = isOutGoingCall;
	}

	public String getAnsweringNumber() {
		return answeringNumber;
	}

	public void setAnsweringNumber(String answeringNumber) {
		this.answeringNumber = answeringNumber;
	}

	public String getCallingNumber() {
		return callingNumber;
	}

	public void setCallingNumber(String callingNumber) {
		this.callingNumber = callingNumber;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public int getTransferState() {
		return transferState;
	}

	public void setTransferState(int transferState) {
		this.transferState = transferState;
	}

	public boolean isActiveCall() {
		return isActiveCall;
	}

	public void setActiveCall(boolean isActiveCall) {
		this.isActiveCall = isActiveCall;
	}
	
	public boolean isOutGoingCall() {
		return isOutGoingCall;
	}

	public void setOutGoingCall(boolean isOutGoingCall) {
		this.isOutGoingCall = isOutGoingCall;
	}
	
}
