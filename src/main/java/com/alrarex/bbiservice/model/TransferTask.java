/*
 * Serializable record of one transfer's paths, byte progress, status and type. It has a no-arg
 * constructor and a second one that sets every field except remoteName.
 */
package com.alrarex.bbiservice.model;

import java.io.Serializable;

public class TransferTask implements Serializable {
	public TransferTask() {

	}

	/**
	 * Argument order differs from field order: currentsize comes first and totalsize seventh, so
	 * positional calls must follow this list.
	 */
	public TransferTask(long currentsize, String srcpath, String destpath, Object item, int status, int transferType,
			long totalsize, long id, String name, long groupid) {
		this.currentSize = currentsize;
		this.srcpath = srcpath;
		this.destpath = destpath;
		this.item = item;
		this.status = status;
		this.transferType = transferType;
		this.totalSize = totalsize;
		this.id = id;
		this.name = name;
		this.groupid = groupid;
	}

	public String remoteName;
	public String srcpath;
	public String destpath;
	public long currentSize;
	public long totalSize;
	public long id;
	public int status;
	public long groupid;

	public int transferType;
	public Object item;
	public String name;
}
