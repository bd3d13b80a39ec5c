package mobileclient.talviro.com.model.directory;

/**
 * A contact's picture as Base64 text, both as read from the server and as sent to it.
 */
public class ContactImage {

	protected String base64image;

	public ContactImage(String base64image) {
		this.base64image = base64image;
	}

	public String getBase64image() {
		return base64image;
	}

}
