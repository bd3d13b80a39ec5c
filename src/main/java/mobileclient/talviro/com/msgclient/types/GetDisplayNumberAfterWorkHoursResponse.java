package mobileclient.talviro.com.msgclient.types;

import mobileclient.talviro.com.model.configuration.DisplayNumber;

public class GetDisplayNumberAfterWorkHoursResponse
        extends Response {

	/**
	 * Same shape as GetDisplayNumberResponse but a separate type. Null until set, and the setter
	 * stores the reference as given.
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
