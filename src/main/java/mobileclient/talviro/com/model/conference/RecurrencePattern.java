/*
 * Describes a recurrence with nine fields: type, interval, instance, day of month, day-of-week
 * mask, month of year, occurrence count, end time and a no-end-date flag. Every field is a boxed
 * Integer, a Boolean or a Date, so each can be null to mean unset, and a new instance has all nine
 * null. No rule here ties the fields together, so callers must read them in whatever combination
 * the type calls for.
 */
package mobileclient.talviro.com.model.conference;

import java.util.Date;

@SuppressWarnings("unused")
public class RecurrencePattern {

  protected Integer dayOfMonth;
  protected Integer dayOfWeekMask;
  protected Date endTime;
  protected Integer instance;
  protected Integer interval;
  protected Integer monthOfYear;
  protected Boolean noEndDate;
  protected Integer occurrences;
  protected Integer type;

  public Integer getDayOfMonth() {
    return dayOfMonth;
  }

  public Integer getDayOfWeekMask() {
    return dayOfWeekMask;
  }

  public Date getEndTime() {
    return endTime;
  }

  public Integer getInstance() {
    return instance;
  }

  public Integer getInterval() {
    return interval;
  }

  public Integer getMonthOfYear() {
    return monthOfYear;
  }

  public Integer getOccurrences() {
    return occurrences;
  }

  public Integer getType() {
    return type;
  }

  /**
   * Returns a Boolean that is null until set; using the result directly in an if or assigning it
   * to a boolean throws NullPointerException in that case.
   */
  public Boolean isNoEndDate() {
    return noEndDate;
  }

  public void setDayOfMonth(Integer dayOfMonth) {
    this.dayOfMonth = dayOfMonth;
  }

  public void setDayOfWeekMask(Integer dayOfWeekMask) {
    this.dayOfWeekMask = dayOfWeekMask;
  }

  public void setEndTime(Date endTime) {
    this.endTime = endTime;
  }

  public void setInstance(Integer instance) {
    this.instance = instance;
  }

  public void setInterval(Integer interval) {
    this.interval = interval;
  }

  public void setMonthOfYear(Integer monthOfYear) {
    this.monthOfYear = monthOfYear;
  }

  public void setNoEndDate(Boolean noEndDate) {
    this.noEndDate = noEndDate;
  }

  public void setOccurrences(Integer occurrences) {
    this.occurrences = occurrences;
  }

  public void setType(Integer type) {
    this.type = type;
  }
}
