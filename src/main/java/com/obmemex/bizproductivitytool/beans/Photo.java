package com.obmemex.bizproductivitytool.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image handed between the scan screens. imagePath is the image file itself; name is only
 * carried along.
 */
public class Photo implements Parcelable {

	public static final Parcelable.Creator CREATOR = new PhotoCreator();

	private String name;
	private String imagePath;

	public Photo(String name, String imagePath) {
		this.name = name;
		this.imagePath = imagePath;
	}

	Photo(Parcel parcel) {
		this.name = parcel.readString();
		this.imagePath = parcel.readString();
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getPath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(imagePath);
	}
}
