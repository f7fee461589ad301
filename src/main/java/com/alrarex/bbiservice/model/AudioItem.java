/*
 * Holds audio track metadata on top of FileItem's fields. isNowPlaying starts false, and every
 * other field added here starts at its Java default.
 */
package com.alrarex.bbiservice.model;

public class AudioItem extends FileItem{

	public String title;
	public String album;
	public String genre;
	public int trackno;
	public String duration;
	public int count;
	public String artist;
	public String lyrics;
	public boolean isNowPlaying = false;
	public String nooftrack;
	public int noofdisc;
	public int discno;
	public String yearoFrelease;
	public String composer;
	public String albumartist;
	public int samplerate;
	public int bitrate;
}
