/*
 * Parcelable creator that rebuilds a Photo through Photo's Parcel constructor and allocates Photo
 * arrays of the requested size; the untyped framework methods just delegate to the typed ones.
 */
package com.obmemex.bizproductivitytool.beans;

import android.os.Parcel;
import android.os.Parcelable;

class PhotoCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return createPhoto(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newPhotoArray(size);
	}

	public Photo createPhoto(Parcel parcel) {
		return new Photo(parcel);
	}

	public Photo[] newPhotoArray(int size) {
		return new Photo[size];
	}


}
