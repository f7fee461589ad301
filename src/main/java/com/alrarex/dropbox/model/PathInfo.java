package com.alrarex.dropbox.model;

/**
 * A plain mutable holder for source, destination, remote name and file name strings.
 */
public class PathInfo {
	public String srcPath;
	public String destPath;
	public String remoteName;
	public String fileName;
}
