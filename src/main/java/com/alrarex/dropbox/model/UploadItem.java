package com.alrarex.dropbox.model;

import java.io.Serializable;

/**
 * A serializable holder for an upload's target path and local path, plus its file type and file
 * flag.
 */
public class UploadItem implements Serializable {

	public String uploadPath;
	public String filePath;
	/**
	 * Boxed Integer, so this field and isFile may hold null.
	 */
	public Integer fileType;
	public Integer isFile;
	
	public UploadItem(String uploadPath, String filePath,Integer fileType,Integer isFile){
		this.uploadPath = uploadPath;
		this.filePath = filePath;
		this.fileType = fileType;
		this.isFile = isFile;
	}
	
}
