package mobileclient.talviro.com.model.directory;

import java.io.Serializable;

/**
 * A company service number. pattern is the number's kind, matched against the allowed_*_patterns
 * arrays. Travels inside ContactItem and LogItem through a Bundle, so it is Serializable. The
 * number is kept and returned as given.
 */
public class ServiceNumber implements Serializable {

	protected String name;

	protected String number;

	protected String pattern;

	public ServiceNumber(String name, String number, String pattern) {
		this.name = name;
		this.number = number;
		this.pattern = pattern;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getPattern() {
		return pattern;
	}

}
