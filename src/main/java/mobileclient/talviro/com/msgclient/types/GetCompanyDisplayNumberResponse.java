/*
 * Response subtype holding a number string and two boolean flags, each with its own getter and
 * setter.
 */
package mobileclient.talviro.com.msgclient.types;

public class GetCompanyDisplayNumberResponse
        extends Response {

	protected boolean auto;
	/**
	 * Stays null until setNumber is called, while both flags default to false.
	 */
	protected String number;
	protected boolean shown;

	public String getNumber() {
		return number;
	}

	public boolean isAuto() {
		return auto;
	}

	public boolean isShown() {
		return shown;
	}

	public void setAuto(boolean auto) {
		this.auto = auto;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}


}
