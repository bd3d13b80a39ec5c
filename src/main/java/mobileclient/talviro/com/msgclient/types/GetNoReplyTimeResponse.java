package mobileclient.talviro.com.msgclient.types;

public class GetNoReplyTimeResponse
        extends Response {

	/**
	 * No range check is made, so any int, including a negative one, is stored. It reads 0 until
	 * set.
	 */
	protected int noReplyTime;

	/**
	 * Pobiera wartość właściwości noReplyTime.
	 */
	public int getNoReplyTime() {
		return noReplyTime;
	}

	/**
	 * Ustawia wartość właściwości noReplyTime.
	 */
	public void setNoReplyTime(int value) {
		this.noReplyTime = value;
	}

}
