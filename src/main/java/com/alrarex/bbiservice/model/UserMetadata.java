/*
 * Per-user counts of folders, files, images, videos, audio and documents, tagged with a userid
 * string, under a fixed serialVersionUID.
 */
package com.alrarex.bbiservice.model;

import java.io.Serializable;

public class UserMetadata implements Serializable {
	private static final long serialVersionUID = -906859675215370213L;
	public String userid;
	public int nooffolder;
	public int nooffile;
	public int noofimage;
	public int noofvideo;
	public int noofaudio;
	public int noofdocument;
}
