package mobileclient.talviro.com.model.directory;

/**
 * Flat holder of directory attributes on top of Contact; every setter stores its value without
 * validation.
 */
public class EndUser extends Contact 
{
	protected boolean blocked;
	/**
	 * absenceId is an int while the other ids here are short, so only it can hold values beyond
	 * 32767.
	 */
	protected int absenceId;
	protected boolean skilled;
	/**
	 * The short fields hold -32768..32767; an int cast down to fit wraps, e.g. (short) 40000
	 * becomes -25536.
	 */
	protected short departmentId;
	protected short attendantDepartment;
	protected short inboundState;
	protected short outboundState;
	protected boolean inboundTriggering;
	protected boolean outboundTriggering;
	protected String login;
	protected short numberPlanId;
	protected String organization;

	/**
	 * Leaves every field declared in this class at its Java default: false, 0 or null.
	 */
	public EndUser()
	{
		super();
	}
	
	/**
	 * The organization argument goes to Contact's constructor and to the organization field
	 * declared in this class.
	 */
	public EndUser(String name, String surneme, String organization)
	{
		super(name, surneme, organization);
		this.organization = organization;
	}

	/**
	 * @return the absenceId
	 */
	public int getAbsenceId()
	{
		return absenceId;
	}

	/**
	 * @return the attendantDepartment
	 */
	public short getAttendantDepartment()
	{
		return attendantDepartment;
	}

	/**
	 * @return the departmentId
	 */
	public short getDepartmentId()
	{
		return departmentId;
	}

	/**
	 * @return the inboundState
	 */
	public short getInboundState()
	{
		return inboundState;
	}

	/**
	 * @return the login
	 */
	public String getLogin()
	{
		return login;
	}

	/**
	 * @return the numberPlanId
	 */
	public short getNumberPlanId()
	{
		return numberPlanId;
	}

	/**
	 * @return the organization
	 */
	public String getOrganization()
	{
		return organization;
	}

	/**
	 * @return the outboundState
	 */
	public short getOutboundState()
	{
		return outboundState;
	}

	/**
	 * @return the blocked
	 */
	public boolean isBlocked()
	{
		return blocked;
	}


	/**
	 * @return the inboundTriggering
	 */
	public boolean isInboundTriggering()
	{
		return inboundTriggering;
	}

	/**
	 * @return the outboundTriggering
	 */
	public boolean isOutboundTriggering()
	{
		return outboundTriggering;
	}

	/**
	 * @return the skilled
	 */
	public boolean isSkilled()
	{
		return skilled;
	}

	/**
	 * @param absenceId the absenceId to set
	 */
	public void setAbsenceId(int absenceId)
	{
		this.absenceId = absenceId;
	}

	/**
	 * @param attendantDepartment the attendantDepartment to set
	 */
	public void setAttendantDepartment(short attendantDepartment)
	{
		this.attendantDepartment = attendantDepartment;
	}

	/**
	 * @param blocked the blocked to set
	 */
	public void setBlocked(boolean blocked)
	{
		this.blocked = blocked;
	}

	public void setDepartmentId(short departmentId)
	{
		this.departmentId = departmentId;
	}


	/**
	 * @param inboundState the inboundState to set
	 */
	public void setInboundState(short inboundState)
	{
		this.inboundState = inboundState;
	}


	/**
	 * @param inboundTriggering the inboundTriggering to set
	 */
	public void setInboundTriggering(boolean inboundTriggering)
	{
		this.inboundTriggering = inboundTriggering;
	}
	
	/**
	 * @param login the login to set
	 */
	public void setLogin(String login)
	{
		this.login = login;
	}

	/**
	 * @param numberPlanId the numberPlanId to set
	 */
	public void setNumberPlanId(short numberPlanId)
	{
		this.numberPlanId = numberPlanId;
	}

	/**
	 * @param organization the organization to set
	 */
	public void setOrganization(String organization)
	{
		this.organization = organization;
	}

	/**
	 * @param outboundState the outboundState to set
	 */
	public void setOutboundState(short outboundState)
	{
		this.outboundState = outboundState;
	}

	/**
	 * @param outboundTriggering the outboundTriggering to set
	 */
	public void setOutboundTriggering(boolean outboundTriggering)
	{
		this.outboundTriggering = outboundTriggering;
	}

	/**
	 * @param skilled the skilled to set
	 */
	public void setSkilled(boolean skilled)
	{
		this.skilled = skilled;
	}
}
