/*
 * Serializable base record of file fields shared by AudioItem, PhotoItem, VideoItem, StreamItem,
 * FolderInfo and UploadItem.
 */
package com.alrarex.bbiservice.model;

import java.io.Serializable;

public class FileItem implements Serializable {
	public String id;
	public String userid;
	public String spaceid;
	public String name;
	public String logicalpath;
	public String physicalpath;
	public String orgpath;
	public String orgcreatedate;
	public String orgupdatedate;
	public String status;
	public int hierarchylevel;
	public String parentid;
	public String thumbnail;
	public String thumbnailencodedurl;
	public String mediatype;
	public String structuraltype;
	/**
	 * Every new instance sets accesslevel to "RWD". The other fields keep Java defaults until
	 * assigned.
	 */
	public String accesslevel = "RWD";
	public boolean availability;
	public String audiostreamencodedurl;
	public long filesize;
	public String sharestate;
}
