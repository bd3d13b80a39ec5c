/*
 * Holds one end-user call-log record: call start time, duration, int cause and trigger point
 * codes, a cid, peer, generic and service numbers, and a first name, last name and company. The
 * fields are private, so unlike the other model beans here they change only through the setters.
 * Implementing Serializable lets Java serialization write the record.
 */
package mobileclient.talviro.com.model.calllog;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("unused")
public class EndUserCallLogEntry implements Serializable
{
  private Date callStart;
  private int cause;
  /**
   * The cid is a boxed Short, so it is null until set; assigning getCid() to a short before setCid
   * has run throws NullPointerException on unboxing.
   */
  private Short cid;
  private String company;
  /**
   * The duration is stored as given, not computed from callStart, and reads 0 on a fresh instance.
   */
  private int duration;
  private String firstName;
  private String genericNumber;
  private String lastName;
  private String peerNumber;
  private String serviceNumber;
  private int triggerPoint;

  public Date getCallStart()
  {
    return callStart;
  }

  public int getCause()
  {
    return cause;
  }

  public Short getCid()
  {
    return cid;
  }

  public String getCompany()
  {
    return company;
  }

  public int getDuration()
  {
    return duration;
  }

  public String getFirstName()
  {
    return firstName;
  }

  public String getGenericNumber()
  {
    return genericNumber;
  }

  public String getLastName()
  {
    return lastName;
  }

  public String getPeerNumber()
  {
    return peerNumber;
  }

  public String getServiceNumber()
  {
    return serviceNumber;
  }

  public int getTriggerPoint()
  {
    return triggerPoint;
  }

  public void setCallStart(Date callStart)
  {
    this.callStart = callStart;
  }

  public void setCause(int cause)
  {
    this.cause = cause;
  }

  public void setCid(Short cid)
  {
    this.cid = cid;
  }

  public void setCompany(String company)
  {
    this.company = company;
  }

  public void setDuration(int duration)
  {
    this.duration = duration;
  }

  public void setFirstName(String firstName)
  {
    this.firstName = firstName;
  }

  public void setGenericNumber(String genericNumber)
  {
    this.genericNumber = genericNumber;
  }

  public void setLastName(String lastName)
  {
    this.lastName = lastName;
  }

  public void setPeerNumber(String peerNumber)
  {
    this.peerNumber = peerNumber;
  }

  public void setServiceNumber(String serviceNumber)
  {
    this.serviceNumber = serviceNumber;
  }

  public void setTriggerPoint(int triggerPoint)
  {
    this.triggerPoint = triggerPoint;
  }
}
