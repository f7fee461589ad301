/*
 * Holds the values of one file_info entry: id, user, function, file name, status, last modify time
 * and scan group. It has only setters and getters and checks no values.
 */
package com.obmemex.bizproductivitytool.model.sim;

import java.util.Date;

public class FileInfo {

	
	private long fileId;
	public void setLastModifyTime(Date lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	private String userId;
	public void setUserId(String userId) {
		this.userId = userId;
	}

	private String function;
	private String fileName;
	/**
	 * Mirrors the INTEGER status column, which defaults to 0, the same value this field has when
	 * unset.
	 */
	private int status;
	private Date lastModifyTime;
	private long scanGroupId;
	
	public FileInfo(){
	};
	
	/**
	 * Leaves fileId and scanGroupId at their default of 0 until their setters are called.
	 */
	public FileInfo(String userId, String function, String fileName, int status, Date lastModifyTime) {
		this.userId = userId;
		this.function = function;
		this.fileName = fileName;
		this.status = status;
		this.lastModifyTime = lastModifyTime;
	}

	public long getFileId() {
		return fileId;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public String getUserId() {
		return userId;
	}
	public void setFunction(String function) {
		this.function = function;
	}
	
	public void setScanGroupId(long scanGroupId) {
		this.scanGroupId = scanGroupId;
	}

	public String getFunction() {
		return function;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public int getStatus() {
		return status;
	}
	
	public Date getLastModifyTime() {
		return lastModifyTime;
	}

	public long getScanGroupId() {
		return scanGroupId;
	}

	@Override
	public String toString() {
		return "FileInfo [fileID=" + fileId + ", userId=" + userId + ", function=" + function + ", fileName=" + fileName + ", status=" + status + ", lastModifyTime="+ lastModifyTime + ", scanGroupID=" + scanGroupId + "]";
	}

}
