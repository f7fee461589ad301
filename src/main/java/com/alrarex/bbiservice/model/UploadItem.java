/*
 * FileItem subclass naming an upload's upload path, alias path, item id and file path. Its only
 * constructor requires all four.
 */
package com.alrarex.bbiservice.model;

import java.io.Serializable;

public class UploadItem extends FileItem implements Serializable{
	public String uploadPath;
	public String aliasPath;
	public String itemId;
	public String filePath;

	public UploadItem(String uploadPath, String aliasPath, String itemId, String filePath) {
		this.uploadPath = uploadPath;
		this.aliasPath = aliasPath;
		this.itemId = itemId;
		this.filePath = filePath;
	}
}
