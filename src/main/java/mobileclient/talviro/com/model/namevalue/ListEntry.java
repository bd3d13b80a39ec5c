package mobileclient.talviro.com.model.namevalue;

/**
 * One entry of an end user name-value list (black list, white list, working hours). value holds
 * the entry's data: a number for the screening lists, "day,hour,minute,duration" for working
 * hours.
 */
public class ListEntry {

	protected boolean enabled;

	protected int index;

	protected String name;

	protected String value;

	public ListEntry(boolean enabled, int index, String name, String value) {
		this.enabled = enabled;
		this.index = index;
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
