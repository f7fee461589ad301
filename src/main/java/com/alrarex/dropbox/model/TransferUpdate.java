package com.alrarex.dropbox.model;

import java.io.Serializable;

/**
 * A serializable, mutable bundle that describes one transfer update, filled through setters or
 * directly through its public fields.
 */
public class TransferUpdate implements Serializable {

	public String destPath;
    public String srcpath;
	public int transfertype;
	/**
	 * Has no setter, so callers must assign it directly.
	 */
	public String id;
	public String filename;
	public int isFile;
	public int fileType;
	
	public void setIsFile(int isFile) {
		this.isFile = isFile;
	}
	/**
	 * Writes the lowercase field filename.
	 */
	public void setFileName(String filename) {
		this.filename = filename;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
	/**
	 * Stores the given remotePath as destPath.
	 */
	public void setDestPath(String remotePath) {
		this.destPath = remotePath;
	}



	public void setTransferType(int transfertype) {
		this.transfertype  = transfertype;
	}



	public void setSrcPath(String srcpath) {
		this.srcpath = srcpath;
	}

}
