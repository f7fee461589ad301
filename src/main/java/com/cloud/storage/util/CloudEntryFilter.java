package com.cloud.storage.util;

import com.cloud.storage.model.CloudEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters listings of CloudEntry. The results are new ArrayLists; a null list gives null.
 */
public class CloudEntryFilter {

	/** Keeps the folders. */
	public static List<CloudEntry> filterFolders(List<CloudEntry> entries) {
		if (entries == null) {
			return null;
		}
		List<CloudEntry> result = new ArrayList<CloudEntry>();
		for (CloudEntry entry : entries) {
			if (entry.isFolder) {
				result.add(entry);
			}
		}
		return result;
	}

	/** Keeps the files whose name ends with the extension, in any case (e.g. ".jpg"). */
	public static List<CloudEntry> filterByExtension(List<CloudEntry> entries, String extension) {
		if (entries == null) {
			return null;
		}
		List<CloudEntry> result = new ArrayList<CloudEntry>();
		String suffix = extension.toLowerCase();
		for (CloudEntry entry : entries) {
			if (!entry.isFolder && entry.name != null && entry.name.toLowerCase().endsWith(suffix)) {
				result.add(entry);
			}
		}
		return result;
	}
}
