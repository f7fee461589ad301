/*
 * Video metadata on top of FileItem. Its status and thumbnailencodedurl fields hide the inherited
 * fields of the same names.
 */
package com.alrarex.bbiservice.model;

public class VideoItem extends FileItem{
	public String title;
	public int width;
	public int height;
	public String duration;
	public String vcodec;
	public String vbitrate;
	public String acodec;
	public String abitrate;
	public String status;
	public String thumbnailencodedurl;
}
