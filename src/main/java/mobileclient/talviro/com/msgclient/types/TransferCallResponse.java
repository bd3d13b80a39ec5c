/*
 * Response subtype reporting two independent boolean flags about a call transfer, each with its
 * own getter and setter.
 */
package mobileclient.talviro.com.msgclient.types;

public class TransferCallResponse
        extends Response {


	/**
	 * Both flags default to false until set.
	 */
	protected boolean manualHangupRequired;
	protected boolean transferred;

	public boolean isManualHangupRequired() {
		return manualHangupRequired;
	}

	public boolean isTransferred() {
		return transferred;
	}

	public void setManualHangupRequired(boolean value) {
		this.manualHangupRequired = value;
	}

	public void setTransferred(boolean value) {
		this.transferred = value;
	}

}
