package mobileclient.talviro.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.talviro.com.model.namevalue.ListEntry;

public class GetNameValueListResponse
        extends Response {

	protected List<ListEntry> entries;

	/**
	 * Never null: a list that was never stored reads as an empty list. The live list is returned,
	 * and callers keep and change it.
	 */
	public List<ListEntry> getEntries() {
		if (entries == null) {
			entries = new ArrayList<>();
		}
		return entries;
	}

}
