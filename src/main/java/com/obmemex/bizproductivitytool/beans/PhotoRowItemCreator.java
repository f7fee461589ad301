/*
 * Parcelable creator that rebuilds a PhotoRowItem through its Parcel constructor and allocates
 * PhotoRowItem arrays of the given size; the untyped framework methods delegate to the typed ones.
 */
package com.obmemex.bizproductivitytool.beans;

import android.os.Parcel;
import android.os.Parcelable;

class PhotoRowItemCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return createPhotoRowItem(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newPhotoRowItemArray(size);
	}

	public PhotoRowItem createPhotoRowItem(Parcel parcel) {
		return new PhotoRowItem(parcel);
	}

	public PhotoRowItem[] newPhotoRowItemArray(int size) {
		return new PhotoRowItem[size];
	}


}
