package com.talviro.mobileclient.types;

import java.util.List;

public class SearchResponse extends Response {

	/**
	 * One vCard text per match; null when the server sent none.
	 */
	protected List<String> results;

	public List<String> getResults() {
		return results;
	}

}
