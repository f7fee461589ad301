package com.alrarex.bbiservice.model;

import java.io.Serializable;

/**
 * One format of a StreamItem, kept in its streamDataMap under the format id.
 */
public class VideoStream implements Serializable {
	public String format;
	public String path;
	public String cloudPath;
	public String name;
	public String tag;
	public String codec;
	public String profile;
	public int size;
	public int code;
	public int width;
	public int height;
	public String vbitrate;
	public String abitrate;
	public String videostream;
	public String videostreamencodedurl;

	public VideoStream(String format) {
		this.format = format;
	}
}
