/*
 * Wraps one CloudEntry for display in a file list. It copies the entry's path, name, link path and
 * last-modified time, and derives a MIME type from the path's extension. The second constructor
 * marks the row as a parent-directory entry shown as "...", while the first keeps the entry's own
 * name. A bitmap and a loadBitmap flag travel with the entry so thumbnails can be loaded later.
 * Equality and hashing depend only on the wrapped CloudEntry.
 */
package com.obmemex.bizproductivitytool.beans;

import android.graphics.Bitmap;
import android.webkit.MimeTypeMap;

import com.cloud.storage.model.CloudEntry;

public class FileListEntry {
	private CloudEntry file;
	private String path;
	private String name;
	private long size;
	private String lastModified;
	private String type;
	private boolean isPdfFile;
	private boolean upDir;
	private String linkPath;
	private Bitmap bitmap;

	/**
	 * Callers change this through setLoadBitmap; both constructors start it false, with bitmap
	 * null.
	 */
	private boolean loadBitmap;

	public FileListEntry() {
		super();
	}

	public FileListEntry(CloudEntry file) {
		this.file = file;
		this.path = file.path;
		this.name = file.name;
		// Size is not taken from the entry; both constructors fix it at 0.
		this.size = 0;
		this.upDir = false;
		this.type = getMimeType(path);
		this.linkPath = file.linkPath;
		this.bitmap = null;
		this.loadBitmap = false;
		this.lastModified = file.lastModifyTime;

	}

	public FileListEntry(CloudEntry file, boolean updir) {
		this.file = file;
		this.path = file.path;
		// The display name becomes "..." whatever the entry is called, and updir supplies the
		// value that isUpDir returns.
		this.name = "...";
		this.size = 0;
		this.type = getMimeType(path);
		this.upDir = updir;
		this.linkPath = file.linkPath;
		this.bitmap = null;
		this.loadBitmap = false;
		this.lastModified = file.lastModifyTime;
	}

	/**
	 * Returns null when no extension is found, or when the platform map knows no type for that
	 * extension; for example "dir/report.pdf" gives extension "pdf" and then the type registered
	 * for it.
	 */
	public static String getMimeType(String path) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(path);
		if (extension != null) {
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					extension);
		}
		return null;
	}

	public String getPath() {
		return this.path;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setLoadBitmap(boolean loadBitmap) {
		this.loadBitmap = loadBitmap;
	}

	public boolean isLoadBitmap() {
		return this.loadBitmap;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public String getLinkPath() {
		return linkPath;
	}

	public CloudEntry getFile() {
		return file;
	}

	/**
	 * Two entries are equal when their CloudEntry objects are equal or both null; path, name and
	 * the display fields are ignored, which keeps this consistent with hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FileListEntry other = (FileListEntry) obj;
		if (file == null) {
			if (other.file != null)
				return false;
		} else if (!file.equals(other.file))
			return false;
		return true;
	}

	public String getName() {
		return name;
	}

	public String getLastModified() {
		return lastModified;
	}

	public boolean isUpDir() {
		return this.upDir;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((file == null) ? 0 : file.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "FileListEntry [path=" + file + ", pathString=" + path
				+ ", name=" + name + ", size=" + size + ", lastModified="
				+ lastModified + ", type=" + type + ", isPDFFile="
				+ isPdfFile + ", upDir=" + upDir + ", linkPath="
				+ linkPath + ", bitmap=" + bitmap + ", loadBitmap="
				+ loadBitmap + "]";
	}

}
