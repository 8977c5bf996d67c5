/*
 * Carries an image path and its thumbnail path between components through a Parcel, with CREATOR
 * rebuilding each instance from what writeToParcel wrote.
 */
package com.mivolia.directory.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable photo record; both paths start empty.
 */
public class Photo implements Parcelable {

	public String imagePath = "";
	public String imageThumbPath = "";

	public Photo() {
		super();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	public Photo(Parcel source) {
		imagePath = source.readString();
		imageThumbPath = source.readString();
	}

	public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {

		@Override
		public Photo createFromParcel(Parcel source) {
			return new Photo(source);
		}

		@Override
		public Photo[] newArray(int size) {
			// The slots start null; the caller fills them.
			return new Photo[size];
		}

	};

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imagePath);
		dest.writeString(imageThumbPath);
	}
}
