/*
 * Holds the parts of a recurrence rule: day of month, a day-of-week mask, end time, instance,
 * interval, month of year, a no-end-date flag, an occurrence count and a type. The class only
 * stores these values; it computes no dates and does not check that the fields fit together.
 */
package com.talviro.mobileclient.types;

import java.util.Date;

public class RecurrencePattern {

    /**
     * Every field is a boxed type, so each one starts as null and can be set back to null.
     */
    protected Integer dayOfMonth;
    protected Integer dayOfWeekMask;
    /**
     * Date is mutable and is kept by reference, so changing the returned object changes this
     * pattern too.
     */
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

    public void setDayOfMonth(Integer value) {
        this.dayOfMonth = value;
    }

    public Integer getDayOfWeekMask() {
        return dayOfWeekMask;
    }

    public void setDayOfWeekMask(Integer value) {
        this.dayOfWeekMask = value;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date value) {
        this.endTime = value;
    }

    public Integer getInstance() {
        return instance;
    }

    public void setInstance(Integer value) {
        this.instance = value;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer value) {
        this.interval = value;
    }

    public Integer getMonthOfYear() {
        return monthOfYear;
    }

    public void setMonthOfYear(Integer value) {
        this.monthOfYear = value;
    }

    /**
     * Returns a Boolean, not a boolean, so using the result in an if or assigning it to a boolean
     * throws NullPointerException while it is null.
     */
    public Boolean isNoEndDate() {
        return noEndDate;
    }

    public void setNoEndDate(Boolean value) {
        this.noEndDate = value;
    }

    public Integer getOccurrences() {
        return occurrences;
    }

    public void setOccurrences(Integer value) {
        this.occurrences = value;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer value) {
        this.type = value;
    }

}
