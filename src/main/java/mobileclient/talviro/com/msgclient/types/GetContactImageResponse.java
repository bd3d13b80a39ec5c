package mobileclient.talviro.com.msgclient.types;

import mobileclient.talviro.com.model.directory.ContactImage;

public class GetContactImageResponse
        extends Response {

	/**
	 * Null until set, so callers must handle a response that carries no image. The setter keeps
	 * the reference it is given.
	 */
	protected ContactImage contactImage;

	/**
	 * Pobiera wartość właściwości contactImage.
	 *
	 * @return possible object is
	 * {@link ContactImage }
	 */
	public ContactImage getContactImage() {
		return contactImage;
	}

	/**
	 * Ustawia wartość właściwości contactImage.
	 *
	 * @param value allowed object is
	 *              {@link ContactImage }
	 */
	public void setContactImage(ContactImage value) {
		this.contactImage = value;
	}

}
