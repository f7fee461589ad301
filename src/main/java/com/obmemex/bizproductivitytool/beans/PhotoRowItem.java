package com.obmemex.bizproductivitytool.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of a scan group, handed between the scan screens. path is the original photo (also
 * the one fed to the corner editor), croppedPath the cropped page. The thumbnail starts at the
 * original photo. id is the cropped file row, rawId the raw file row; 0 means not yet stored.
 */
public class PhotoRowItem implements Parcelable {

	public static final Parcelable.Creator CREATOR = new PhotoRowItemCreator();

	private long id;
	private long rawId;
	private String date;
	private String croppedPath;
	private String path;
	private String thumbnailPath;

	public PhotoRowItem(long id, long rawId, String date, String croppedPath, String path) {
		this.id = id;
		this.rawId = rawId;
		this.date = date;
		this.croppedPath = croppedPath;
		this.path = path;
		this.thumbnailPath = path;
	}

	PhotoRowItem(Parcel parcel) {
		this.id = parcel.readLong();
		this.rawId = parcel.readLong();
		this.date = parcel.readString();
		this.croppedPath = parcel.readString();
		this.path = parcel.readString();
		this.thumbnailPath = parcel.readString();
	}

	public long getId() {
		return id;
	}

	public long getRawId() {
		return rawId;
	}

	public String getPath() {
		return path;
	}

	public String getPhotoPath() {
		return path;
	}

	public String getOriginalPath() {
		return path;
	}

	public void setOriginalPath(String path) {
		this.path = path;
	}

	public String getTransformPath() {
		return path;
	}

	public String getCroppedPath() {
		return croppedPath;
	}

	public void setCroppedPath(String croppedPath) {
		this.croppedPath = croppedPath;
	}

	public String getTransformedImagePath() {
		return croppedPath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(rawId);
		dest.writeString(date);
		dest.writeString(croppedPath);
		dest.writeString(path);
		dest.writeString(thumbnailPath);
	}
}
