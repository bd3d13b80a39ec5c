/*
 * A callback that deletes a list row, given its position and entry.
 */
package com.talviro.mobileclient.listeners;

import com.talviro.mobileclient.types.ListEntry;

public interface OnDeleteItemListener {
	
	public void deleteItem(int position, ListEntry listEntry);

}
