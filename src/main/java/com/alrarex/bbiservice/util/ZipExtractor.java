/*
 * Extracts downloadPath + ".zip" into the place named by fname and returns 0, or -1 if any step
 * throws, after writing any entries done so far. Each entry path is fname plus the entry name
 * joined as plain strings, so fname normally ends with a separator. resolveEntry checks that each
 * resolved path stays in fname's base folder.
 */
package com.alrarex.bbiservice.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor {
    public static int unzip(String downloadPath, String fname) {
	BufferedInputStream is;
	try {
	    ZipFile zfile = new ZipFile(downloadPath + ".zip");
	    try {
	    Enumeration<? extends ZipEntry> entries = zfile.entries();
	    while (entries.hasMoreElements()) {
		ZipEntry entry = (ZipEntry) entries.nextElement();
		if (entry.isDirectory()) {
		    // Directory entries are created, with any missing parents, and nothing is copied.
		    resolveEntry(fname, entry.getName()).mkdirs();
		    continue;
		}
		File file = resolveEntry(fname, entry.getName());
		is = new BufferedInputStream(zfile.getInputStream(entry));
		FileOutputStream fos = null;
		try {
		File parent = file.getParentFile();
		// The parent folders are made first because an entry's folder may not be listed before its
		// files.
		if (parent != null && (!parent.exists())) {
		    parent.mkdirs();
		}
		fos = new FileOutputStream(file);
		BufferedOutputStream bos = new BufferedOutputStream(fos, 4096);
		int bCount = -1;
		byte[] buffer = new byte[4096];
		// The entry is copied through a 4096-byte buffer until read returns -1.
		while ((bCount = is.read(buffer, 0, buffer.length)) != -1) {
		    bos.write(buffer, 0, bCount);
		}
		bos.flush();
		bos.close();
		} finally {
		    // fos is closed again in finally so the file is released even when copying throws, and
		    // is is closed after it even if that close fails.
		    try {
			if (fos != null) {
			    fos.close();
			}
		    } finally {
			is.close();
		    }
		}
	    }
	    } finally {
		zfile.close();
	    }
	    return 0;
	} catch (Exception e) {
	    e.printStackTrace();
	    return -1;
	}
    }

    /**
     * Base folder: "." for an empty fname, fname itself when it ends with a separator, otherwise
     * fname's parent. With fname "/sd/out/" and entry "a/b.txt", the file is /sd/out/a/b.txt under
     * base /sd/out and is accepted. Entry "../x" resolves to /sd/x, outside the base, and throws
     * IOException, so unzip returns -1.
     */
    private static File resolveEntry(String fname, String name) throws IOException {
	File file = new File(fname + name);
	File base;
	if (fname.length() == 0) {
	    base = new File(".");
	} else if (fname.endsWith("/") || fname.endsWith(File.separator)) {
	    base = new File(fname);
	} else {
	    File parent = new File(fname).getParentFile();
	    base = parent != null ? parent : new File(".");
	}
	String basePath = base.getCanonicalPath();
	String filePath = file.getCanonicalPath();
	// Adding the separator before the prefix test keeps /sd/outx from counting as inside /sd/out.
	if (!filePath.equals(basePath)
		&& !filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
	    throw new IOException("Zip entry outside target folder: " + name);
	}
	return file;
    }
}
