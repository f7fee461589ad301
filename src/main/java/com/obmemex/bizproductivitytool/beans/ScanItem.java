package com.obmemex.bizproductivitytool.beans;

import android.graphics.Bitmap;

/**
 * One page row of the scan preview list. photoPath is the original photo, photoName the cropped
 * page; date is the text shown under the thumbnail. croppedId and rawId are the file rows, 0 when
 * not yet stored.
 */
public class ScanItem {

	private long croppedId;
	private long rawId;
	private Bitmap thumbnail;
	private String date;
	private String photoPath;
	private String photoName;

	public ScanItem(long croppedId, long rawId, Bitmap thumbnail, String date, String photoPath, String photoName) {
		this.croppedId = croppedId;
		this.rawId = rawId;
		this.thumbnail = thumbnail;
		this.date = date;
		this.photoPath = photoPath;
		this.photoName = photoName;
	}

	public long getId() {
		return croppedId;
	}

	public long getCroppedId() {
		return croppedId;
	}

	public long getRawId() {
		return rawId;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public Bitmap getBitmap() {
		return thumbnail;
	}

	public String getDate() {
		return date;
	}

	public String getSubtitle() {
		return date;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public String getPath() {
		return photoPath;
	}

	public String getOriginalPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPhotoName() {
		return photoName;
	}

	public String getImagePath() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}
}
