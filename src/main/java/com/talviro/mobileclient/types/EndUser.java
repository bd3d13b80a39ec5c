/*
 * Extends Contact with account fields such as login, organisation, department, blocked and skilled
 * flags, and inbound and outbound states. It overrides toString to build a display label from the
 * inherited names and the full number.
 */
package com.talviro.mobileclient.types;

import com.talviro.mobileclient.services.ClientInitializer;
import com.talviro.mobileclient.utils.NumberUtil;

public class EndUser extends Contact {

	protected int absenceId;
	protected short attendantDepartment;
	protected boolean blocked;
	protected short departmentId;
	protected short inboundState;
	protected String login;
	protected short numberPlanId;
	protected String organization;
	protected short outboundState;
	protected boolean skilled;

	public EndUser(){

	}

	public EndUser(String firstName, String lastName, String fullNumber) {
		super(firstName, lastName, fullNumber);
	}

	public int getAbsenceId() {
		return absenceId;
	}

	public void setAbsenceId(int value) {
		this.absenceId = value;
	}

	public short getAttendantDepartment() {
		return attendantDepartment;
	}

	public void setAttendantDepartment(short value) {
		this.attendantDepartment = value;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean value) {
		this.blocked = value;
	}

	public short getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(short value) {
		this.departmentId = value;
	}

	public short getInboundState() {
		return inboundState;
	}

	public void setInboundState(short value) {
		this.inboundState = value;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String value) {
		this.login = value;
	}

	public short getNumberPlanId() {
		return numberPlanId;
	}

	public void setNumberPlanId(short value) {
		this.numberPlanId = value;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String value) {
		this.organization = value;
	}

	public short getOutboundState() {
		return outboundState;
	}

	public void setOutboundState(short value) {
		this.outboundState = value;
	}

	public boolean isSkilled() {
		return skilled;
	}

	public void setSkilled(boolean value) {
		this.skilled = value;
	}

	@Override
	public String toString() {
		// Nulls are turned into empty strings first, so the concatenation below never yields the
		// text "null".
		String full_name = "";
		String last_name = "";
		String first_name = "";
		if(lastName != null){
			last_name = lastName;
		}
		if(firstName != null){
			first_name = firstName;
		}

		full_name = last_name + " " + first_name;

		// When both names are null or blank, only the joining space remains and it trims to empty,
		// so the label falls back to the formatted number alone.
		if(full_name.trim().equals("")){
			// Formats the plus-prefixed number from getFullNumber using the shared
			// ClientInitializer.country, read at call time, so the label follows whatever country
			// is set when toString runs.
			full_name = NumberUtil.formatNumberForDisplay(getFullNumber(),ClientInitializer.country);

		}else{
			// For lastName Berg and firstName Ana the label is "Berg Ana (" plus the formatted
			// number plus ")". With one name missing, an extra space remains, e.g. "Berg  (...)".
			full_name = last_name + " " + first_name + " (" +  NumberUtil.formatNumberForDisplay(getFullNumber(),ClientInitializer.country) + ")";
		}
		return full_name;
	}
}
