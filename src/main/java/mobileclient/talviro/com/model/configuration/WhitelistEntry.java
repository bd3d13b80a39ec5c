package mobileclient.talviro.com.model.configuration;

/**
 * A number on the end user's forwarding whitelist.
 */
public class WhitelistEntry {

	protected String number;

	public String getNumber() {
		return number;
	}

}
