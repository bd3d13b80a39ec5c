package com.talviro.mobileclient.types;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one page of an end user's call log. The totals are stored as given and are not checked
 * against entriesPerPage or the size of the page.
 */
public class GetEndUserCallLogResponse extends Response {

	protected List<EndUserCallLogEntry> callLog;
	protected int entriesPerPage;
	protected long totalLogEntries;
	protected long totalPages;

	/**
	 * Gets the value of the callLog property.
	 * 
	 */
	public List<EndUserCallLogEntry> getCallLog() {
		if (callLog == null) {
			callLog = new ArrayList<EndUserCallLogEntry>();
		}
		return this.callLog;
	}

	/**
	 * Gets the value of the entriesPerPage property.
	 * 
	 */
	public int getEntriesPerPage() {
		return entriesPerPage;
	}

	/**
	 * Sets the value of the entriesPerPage property.
	 * 
	 */
	public void setEntriesPerPage(int value) {
		this.entriesPerPage = value;
	}

	/**
	 * Gets the value of the totalLogEntries property.
	 * 
	 */
	public long getTotalLogEntries() {
		return totalLogEntries;
	}

	/**
	 * Sets the value of the totalLogEntries property.
	 * 
	 */
	public void setTotalLogEntries(long value) {
		this.totalLogEntries = value;
	}

	/**
	 * Gets the value of the totalPages property.
	 * 
	 */
	public long getTotalPages() {
		return totalPages;
	}

	/**
	 * Sets the value of the totalPages property.
	 * 
	 */
	public void setTotalPages(long value) {
		this.totalPages = value;
	}

	/**
	 * Null is accepted here; the next getCallLog call then replaces it with a new empty list.
	 */
	public void setCallLog(List<EndUserCallLogEntry> callLog) {
		this.callLog = callLog;
	}

}
