package com.obmemex.bizproductivitytool.pdf;

import com.obmemex.bizproductivitytool.beans.FileListEntry;

import java.util.Comparator;

/**
 * Compare the FileListEntry
 */
public class FileNameComparator implements Comparator{
    /** The outer BrowseLocalPDF instance */
    final BrowseLocalPDF pdf;
    
    public FileNameComparator(BrowseLocalPDF browseLocalPDF) {
				this.pdf = browseLocalPDF;
			}

	/**
	 * Compare the name between current and target FileListEntry
	 * 
	 * @param current
	 *            the current FileListEntry
	 * @param target
	 *            the next FileListEntry
	 * @return the int result of string compareTo
	 */
	public int compareByName(FileListEntry current, FileListEntry target) {
		// Case-sensitive String.compareTo, so "Zeta" sorts before "alpha"; a null name throws.
		return current.getName().compareTo(target.getName());
	}

	@Override
	public int compare(Object current, Object target) {	    
		// Raw Comparator: any element that is not a FileListEntry throws ClassCastException.
		return compareByName((FileListEntry) current, (FileListEntry) target);
	}
}
