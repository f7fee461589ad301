package com.cloud.storage.model;

import java.io.Serializable;

/**
 * One file or folder of a listing, local or in a cloud (operator cloud or Dropbox).
 */
public class CloudEntry implements Serializable {
	public boolean isFolder;
	public String name;
	public String path;
	public String parentPath;
	public String linkPath;
	public String lastModifyTime;
	public long filesize;
}
