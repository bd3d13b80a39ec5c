/*
 * Holds one call-log record. It stores the A number, first and last name, company, organization,
 * login, generic and service numbers with the service number's name, int cause and cid codes with
 * a cid name, a history string, the session id, start and end times, and the CLIR flag. Each field
 * has a getter and setter that only read or write it. Implementing Serializable lets Java
 * serialization write the whole record, including both Dates.
 */
package mobileclient.talviro.com.model.calllog;

import java.io.Serializable;
import java.util.Date;

public class CallLogEntry implements Serializable
{

  /**
   * Under java.beans naming the getter and setter pair exposes this field as property ANumber, not
   * aNumber, because a name that starts with two capitals keeps its case when decapitalized.
   */
  protected String aNumber;
  protected int cause;
  protected int cid;
  protected String cidName;
  protected String company;
  protected String firstName;
  protected String genericNumber;
  protected String history;
  protected String lastName;
  protected String login;
  protected String organization;
  protected String serviceNumber;
  protected String serviceNumberName;

  /**
   * Stays 0 until setSessionId runs, so 0 also stands for an unset id.
   */
  protected long sessionId;
  /**
   * Start and end are stored by reference, and either may be null; nothing checks that end falls
   * after start, so anything that derives a length from them must handle both cases.
   */
  protected Date start;
  protected Date end;
  protected boolean clir;

  public String getANumber()
  {
    return aNumber;
  }

  public int getCause()
  {
    return cause;
  }

  public int getCid()
  {
    return cid;
  }

  public String getCidName()
  {
    return cidName;
  }

  public String getCompany()
  {
    return company;
  }

  public Date getEnd()
  {
    return end;
  }

  public String getFirstName()
  {
    return firstName;
  }

  public String getGenericNumber()
  {
    return genericNumber;
  }

  public String getHistory()
  {
    return history;
  }

  public String getLastName()
  {
    return lastName;
  }

  public String getLogin()
  {
    return login;
  }

  public String getOrganization()
  {
    return organization;
  }

  public String getServiceNumber()
  {
    return serviceNumber;
  }

  public String getServiceNumberName()
  {
    return serviceNumberName;
  }

  public long getSessionId()
  {
    return sessionId;
  }

  public Date getStart()
  {
    return start;
  }

  public boolean isClir()
  {
    return clir;
  }

  public void setANumber(String ANumber)
  {
    this.aNumber = ANumber;
  }

  public void setCause(int cause)
  {
    this.cause = cause;
  }

  public void setCid(int cid)
  {
    this.cid = cid;
  }

  public void setCidName(String cidName)
  {
    this.cidName = cidName;
  }

  public void setClir(boolean clir)
  {
    this.clir = clir;
  }

  public void setCompany(String company)
  {
    this.company = company;
  }

  public void setEnd(Date end)
  {
    this.end = end;
  }

  public void setFirstName(String firstName)
  {
    this.firstName = firstName;
  }

  public void setGenericNumber(String genericNumber)
  {
    this.genericNumber = genericNumber;
  }

  public void setHistory(String history)
  {
    this.history = history;
  }

  public void setLastName(String lastName)
  {
    this.lastName = lastName;
  }

  public void setLogin(String login)
  {
    this.login = login;
  }

  public void setOrganization(String organization)
  {
    this.organization = organization;
  }

  public void setServiceNumber(String serviceNumber)
  {
    this.serviceNumber = serviceNumber;
  }

  public void setServiceNumberName(String serviceNumberName)
  {
    this.serviceNumberName = serviceNumberName;
  }

  public void setSessionId(long sessionId)
  {
    this.sessionId = sessionId;
  }

  public void setStart(Date start)
  {
    this.start = start;
  }
}
