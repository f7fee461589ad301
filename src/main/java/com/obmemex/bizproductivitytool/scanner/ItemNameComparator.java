/*
 * Orders FileListEntry items by name with String.compareTo, so the order is case-sensitive by
 * UTF-16 code unit, e.g. "Zed" sorts before "apple"; the stored BrowseLocalScan plays no part in
 * comparing.
 */
package com.obmemex.bizproductivitytool.scanner;

import com.obmemex.bizproductivitytool.beans.FileListEntry;

import java.util.Comparator;

public class ItemNameComparator implements Comparator {

	public ItemNameComparator(final BrowseLocalScan scan) {
		this.scan = scan;
	}

	@Override
	public int compare(final Object object1, final Object object2) {
		return this.compareItems((FileListEntry) object1,
				(FileListEntry) object2);
	}

	public int compareItems(final FileListEntry entry1,
			final FileListEntry entry2) {
		final String name1 = entry1.getName();
		final String name2 = entry2.getName();
		return name1.compareTo(name2);
	}

	final BrowseLocalScan scan;

}
