package mobileclient.talviro.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.talviro.com.model.calllog.EndUserCallLogEntry;

public class GetEndUserCallLogResponse
        extends Response {


	/**
	 * The list and the three counters are set independently. Nothing here checks totalPages
	 * against totalLogEntries and entriesPerPage, and unset counters read 0.
	 */
	protected List<EndUserCallLogEntry> callLog;
	protected int entriesPerPage;
	protected long totalLogEntries;
	protected long totalPages;

	/**
	 * Gets the value of the callLog property.
	 * <p>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * <p>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getCallLog().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link EndUserCallLogEntry }
	 */
	public List<EndUserCallLogEntry> getCallLog() {
		// Also rebuilds an empty list after setCallLog(null), so this getter never returns null.
		if (callLog == null) {
			callLog = new ArrayList<>();
		}
		return this.callLog;
	}

	public int getEntriesPerPage() {
		return entriesPerPage;
	}

	public long getTotalLogEntries() {
		return totalLogEntries;
	}

	public long getTotalPages() {
		return totalPages;
	}

	/**
	 * Stores the given list itself, not a copy, so later edits by the caller show in this
	 * response.
	 */
	public void setCallLog(List<EndUserCallLogEntry> callLog) {
		this.callLog = callLog;
	}

	public void setEntriesPerPage(int entriesPerPage) {
		this.entriesPerPage = entriesPerPage;
	}

	public void setTotalLogEntries(long totalLogEntries) {
		this.totalLogEntries = totalLogEntries;
	}

	public void setTotalPages(long totalPages) {
		this.totalPages = totalPages;
	}
}
