package com.obmemex.bizproductivitytool.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileFilterUtil {
	// Keeps the files whose name ends with ext (any case); null stays null.
	public static List<File> filterFilesByExtension(List<File> files, String ext) {
		if (files == null)
			return null;
		List<File> result = new ArrayList<File>();
		for (File file : files) {
			if (file.getName().toLowerCase().endsWith(ext.toLowerCase()))
				result.add(file);
		}
		return result;
	}
}
