package mobileclient.talviro.com.msgclient.types;

import mobileclient.talviro.com.model.configuration.DisplayNumber;

public class GetDisplayNumberResponse
        extends Response {

	/**
	 * Null until set. The setter keeps the given reference, so later changes to that object show
	 * through this response.
	 */
	protected DisplayNumber displayNumber;

	/**
	 * Pobiera wartość właściwości displayNumber.
	 *
	 * @return possible object is
	 * {@link DisplayNumber }
	 */
	public DisplayNumber getDisplayNumber() {
		return displayNumber;
	}

	/**
	 * Ustawia wartość właściwości displayNumber.
	 *
	 * @param value allowed object is
	 *              {@link DisplayNumber }
	 */
	public void setDisplayNumber(DisplayNumber value) {
		this.displayNumber = value;
	}

}
