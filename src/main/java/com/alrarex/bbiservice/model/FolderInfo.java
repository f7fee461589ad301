/*
 * Folder record that adds child counts. totalsizeoffile is a boxed Long, so it stays null until
 * set.
 */
package com.alrarex.bbiservice.model;

public class FolderInfo extends FileItem {
	public int nooffolder;
	public int nooffile;
	public Long totalsizeoffile;

}
