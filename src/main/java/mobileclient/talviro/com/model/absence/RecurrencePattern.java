/*
 * Holds the settings of a repeating schedule as a mutable bean whose fields are all boxed, so any
 * unset field reads as null rather than 0 or false. It only stores values and computes no dates
 * from them.
 */
package mobileclient.talviro.com.model.absence;

import java.util.Date;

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

	public RecurrencePattern() {
		super();
	}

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
	 * Returns a Boolean that stays null until set, so using it directly in a condition throws
	 * NullPointerException; test it against null or compare it with Boolean.TRUE when it may be
	 * unset.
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
