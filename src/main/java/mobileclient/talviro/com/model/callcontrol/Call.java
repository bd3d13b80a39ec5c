/*
 * Holds the attributes of one call as a mutable bean. These are the calling, dialled, answering,
 * redirecting, originally called, full, generic and service numbers; the agent and from-agent
 * login and organization details; int codes for state, transfer state, type, trigger point and
 * service indicator; and the CLIR, prioritized and suspect flags. Each field has one getter and
 * one setter that only read or write it, with no validation or link between fields, so any mix of
 * values can be stored. There is no declared constructor, so a new instance holds 0 in every int
 * and long, false in every boolean and null in every String and Date until the setters fill it.
 */
package mobileclient.talviro.com.model.callcontrol;

import java.util.Date;

/**
 * The annotation has source retention, so it only silences unused-member warnings from tools that
 * honour it and has no effect at runtime.
 */
@SuppressWarnings("unused")
public class Call
{
  /**
   * The fields are protected, so subclasses and classes in this package can write them directly
   * and skip the setters; the setters add no logic, so both routes give the same result.
   */
  protected int agentDisplayMode;
  protected String agentLogin;
  protected String agentMessage;
  protected String agentOrganization;
  protected String answeringNumber;
  protected String callingNumber;
  /**
   * Defaults to false on a new instance, so an unset flag reads the same as one explicitly set to
   * false.
   */
  protected boolean clir;
  protected int componentId;
  /**
   * The Date is mutable and is stored and returned by reference, so changing a Date after passing
   * it to setCreationTime, or one got from getCreationTime, also changes this call's value.
   */
  protected Date creationTime;
  protected int departmentId;
  protected String dialledNumber;
  protected String fromAgentLogin;
  protected String fromAgentOrganization;
  protected int fromCid;
  protected String fullNumber;
  protected String genericNumber;
  protected String organization;
  protected String originallyCalledNumber;
  protected boolean prioritized;
  protected String redirectingNumber;
  protected int serviceIndicator;
  protected String serviceNumber;
  /**
   * This is the only long field, and it starts at 0, so a session id of 0 cannot be told apart
   * from one that was never set.
   */
  protected long sessionId;
  /**
   * State, transferState, triggerPoint and type are raw int codes with no range check; whatever
   * fills the object decides what each value means, and a fresh instance reads 0 in each.
   */
  protected int state;
  protected boolean suspect;
  protected int transferState;
  protected int triggerPoint;
  protected int type;

  public int getAgentDisplayMode()
  {
    return agentDisplayMode;
  }

  public String getAgentLogin()
  {
    return agentLogin;
  }

  public String getAgentMessage()
  {
    return agentMessage;
  }

  public String getAgentOrganization()
  {
    return agentOrganization;
  }

  public String getAnsweringNumber()
  {
    return answeringNumber;
  }

  public String getCallingNumber()
  {
    return callingNumber;
  }

  public int getComponentId()
  {
    return componentId;
  }

  public Date getCreationTime()
  {
    return creationTime;
  }

  public int getDepartmentId()
  {
    return departmentId;
  }

  public String getDialledNumber()
  {
    return dialledNumber;
  }

  public String getFromAgentLogin()
  {
    return fromAgentLogin;
  }

  public String getFromAgentOrganization()
  {
    return fromAgentOrganization;
  }

  public int getFromCid()
  {
    return fromCid;
  }

  public String getFullNumber()
  {
    return fullNumber;
  }

  public String getGenericNumber()
  {
    return genericNumber;
  }

  public String getOrganization()
  {
    return organization;
  }

  public String getOriginallyCalledNumber()
  {
    return originallyCalledNumber;
  }

  public String getRedirectingNumber()
  {
    return redirectingNumber;
  }

  public int getServiceIndicator()
  {
    return serviceIndicator;
  }

  public String getServiceNumber()
  {
    return serviceNumber;
  }

  public long getSessionId()
  {
    return sessionId;
  }

  public int getState()
  {
    return state;
  }

  public int getTransferState()
  {
    return transferState;
  }

  public int getTriggerPoint()
  {
    return triggerPoint;
  }

  public int getType()
  {
    return type;
  }

  public boolean isClir()
  {
    return clir;
  }

  public boolean isPrioritized()
  {
    return prioritized;
  }

  public boolean isSuspect()
  {
    return suspect;
  }

  public void setAgentDisplayMode(int agentDisplayMode)
  {
    this.agentDisplayMode = agentDisplayMode;
  }

  public void setAgentLogin(String agentLogin)
  {
    this.agentLogin = agentLogin;
  }

  public void setAgentMessage(String agentMessage)
  {
    this.agentMessage = agentMessage;
  }

  public void setAgentOrganization(String agentOrganization)
  {
    this.agentOrganization = agentOrganization;
  }

  public void setAnsweringNumber(String answeringNumber)
  {
    this.answeringNumber = answeringNumber;
  }

  public void setCallingNumber(String callingNumber)
  {
    this.callingNumber = callingNumber;
  }

  public void setClir(boolean clir)
  {
    this.clir = clir;
  }

  public void setComponentId(int componentId)
  {
    this.componentId = componentId;
  }

  public void setCreationTime(Date creationTime)
  {
    this.creationTime = creationTime;
  }

  public void setDepartmentId(int departmentId)
  {
    this.departmentId = departmentId;
  }

  public void setDialledNumber(String dialledNumber)
  {
    this.dialledNumber = dialledNumber;
  }

  public void setFromAgentLogin(String fromAgentLogin)
  {
    this.fromAgentLogin = fromAgentLogin;
  }

  public void setFromAgentOrganization(String fromAgentOrganization)
  {
    this.fromAgentOrganization = fromAgentOrganization;
  }

  public void setFromCid(int fromCid)
  {
    this.fromCid = fromCid;
  }

  public void setFullNumber(String fullNumber)
  {
    this.fullNumber = fullNumber;
  }

  public void setGenericNumber(String genericNumber)
  {
    this.genericNumber = genericNumber;
  }

  public void setOrganization(String organization)
  {
    this.organization = organization;
  }

  public void setOriginallyCalledNumber(String originallyCalledNumber)
  {
    this.originallyCalledNumber = originallyCalledNumber;
  }

  public void setPrioritized(boolean prioritized)
  {
    this.prioritized = prioritized;
  }

  public void setRedirectingNumber(String redirectingNumber)
  {
    this.redirectingNumber = redirectingNumber;
  }

  public void setServiceIndicator(int serviceIndicator)
  {
    this.serviceIndicator = serviceIndicator;
  }

  public void setServiceNumber(String serviceNumber)
  {
    this.serviceNumber = serviceNumber;
  }

  public void setSessionId(long sessionId)
  {
    this.sessionId = sessionId;
  }

  public void setState(int state)
  {
    this.state = state;
  }

  public void setSuspect(boolean suspect)
  {
    this.suspect = suspect;
  }

  public void setTransferState(int transferState)
  {
    this.transferState = transferState;
  }

  public void setTriggerPoint(int triggerPoint)
  {
    this.triggerPoint = triggerPoint;
  }

  public void setType(int type)
  {
    this.type = type;
  }
}
