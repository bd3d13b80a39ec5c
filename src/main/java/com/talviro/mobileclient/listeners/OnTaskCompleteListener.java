package com.talviro.mobileclient.listeners;

/**
 * WhiteListLayout hands its listener to each ConfigurationUpdateTask it starts.
 */
public interface OnTaskCompleteListener {

	/**
	 * This method can be implemented to perform tasks when AsyncTasks are completed
	 * 
	 * @param success
	 */
	public void onTaskCompleted(boolean success, int responseCode);

}
