package com.alrarex.dropbox.model;

import java.io.Serializable;

/**
 * A serializable record of one transfer, with public, mutable fields for paths, status, type, ids
 * and file kind.
 */
public class TransferRecord implements Serializable{
	
	public String srcpath;
	public String remoteName;
	public String destpath;
	public int status;
	public int transferType;
	public long id;
	public String fileName;
	public long groupid;
	public int isFile;
	public int fileType;
	
	public TransferRecord(){}
	/**
	 * Sets every field except remoteName, which stays null; the no-argument constructor leaves all
	 * fields at their defaults.
	 */
	public TransferRecord(String src, String dest, int status, int transferType, long id, String fileName, long groupId,int isFile,int fileType){
		this.srcpath = src;
		this.destpath = dest;
		this.status = status;
		this.transferType = transferType;
		this.id = id;
		this.fileName = fileName;
		this.groupid = groupId;
		this.isFile = isFile;
		this.fileType = fileType;
	}
	
}
