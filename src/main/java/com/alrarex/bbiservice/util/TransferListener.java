/*
 * Receives TransferDatabase events: a task added or its status set, size progress, group
 * completion, and deletion of a group's rows.
 */
package com.alrarex.bbiservice.util;

public interface TransferListener {
	
	public void onTaskAdded(long taskid);
	
	public void onProgress(long taskid, long size);

	public void onGroupCompleted(long groupid);
	
	public void onGroupDeleted(long groupid);
}
