package mobileclient.talviro.com.msgclient.types;

import java.util.List;
import java.util.Map;

import mobileclient.talviro.com.model.directory.Terminal;

public class TerminalsResponse
        extends Response {

	/**
	 * Nothing in this class assigns the map, so the getter may return null.
	 */
	private Map<String, List<Terminal>> terminalMap;

	/**
	 * Pobiera wartość właściwości terminalMap.
	 *
	 * @return possible object is
	 * {@link Map }
	 */
	public Map<String, List<Terminal>> getTerminalMap() {
		return terminalMap;
	}

}
