package com.talviro.mobileclient.types;

public class GetNoReplyTimeResponse extends Response {

	/**
	 * Primitive int, so an unset response reads as 0.
	 */
	protected int noReplyTime;

	/**
	 * Gets the value of the noReplyTime property.
	 * 
	 */
	public int getNoReplyTime() {
		return noReplyTime;
	}

	/**
	 * Sets the value of the noReplyTime property.
	 * 
	 */
	public void setNoReplyTime(int value) {
		this.noReplyTime = value;
	}

}
