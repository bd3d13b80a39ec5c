/*
 * Describes one conference with an id, owner, maximum party count, scheduled start and duration,
 * plus a number, a PIN code and a RecurrencePattern. The constructor sets the first five fields;
 * number, pinCode and recurrence stay null until their setters run. Every field can be replaced
 * later through its setter.
 */
package mobileclient.talviro.com.model.conference;

import java.util.Date;

@SuppressWarnings("unused")
public class Conference
{
  protected String id;
  protected int maxParties;
  protected String owner;
  protected int duration;
  protected Date scheduled;
  protected String number;
  protected String pinCode;
  protected RecurrencePattern recurrence;

  /**
   * Declaring this constructor removes the implicit no-argument one, so every instance needs all
   * five values up front. The scheduled Date is kept by reference, not copied.
   */
  public Conference(String id, int maxParties, String owner, Date scheduled, int duration)
  {
    this.id = id;
    this.maxParties = maxParties;
    this.owner = owner;
    this.scheduled = scheduled;
    this.duration = duration;
  }

  public int getDuration()
  {
    return duration;
  }

  public String getId()
  {
    return id;
  }

  public int getMaxParties()
  {
    return maxParties;
  }

  public String getNumber()
  {
    return number;
  }

  public String getOwner()
  {
    return owner;
  }

  public String getPinCode()
  {
    return pinCode;
  }

  public RecurrencePattern getRecurrence()
  {
    return recurrence;
  }

  public Date getScheduled()
  {
    return scheduled;
  }

  public void setDuration(int duration)
  {
    this.duration = duration;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public void setMaxParties(int maxParties)
  {
    this.maxParties = maxParties;
  }

  public void setNumber(String number)
  {
    this.number = number;
  }

  public void setOwner(String owner)
  {
    this.owner = owner;
  }

  public void setPinCode(String pinCode)
  {
    this.pinCode = pinCode;
  }

  public void setRecurrence(RecurrencePattern recurrence)
  {
    this.recurrence = recurrence;
  }

  public void setScheduled(Date scheduled)
  {
    this.scheduled = scheduled;
  }
}
