package mobileclient.talviro.com.msgclient.types;

import java.util.List;

public class SearchResponse
        extends Response {

	/**
	 * One vCard text per hit of the white pages search. Null when the reply holds no "results".
	 */
	protected List<String> results;

	public List<String> getResults() {
		return results;
	}

}
