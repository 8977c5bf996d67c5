/*
 * Ads package record that Android can pass between components as a Parcel. writeToParcel writes
 * the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in exactly that order. Parcel values carry no field names, so adding, removing or
 * reordering a field means changing both methods in step, or later fields are read into the wrong
 * slots.
 */
package com.mivolia.directory.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AdsPackage implements Parcelable {

	public String Package_ID = "0";
	public String Package_Order_ID = "0";
	public String title = "";
	public String description = "";
	public String price = "";
	public String Purchased_Date_Time = "";
	public String expired_date = "";
	public int max_allowed_banners = 0;
	public int available_banners = 0;
	public int duration_value = 0;
	public int package_type = 0;
	public String package_value = "";
	public String package_term = "";
	public String payLink = "";
	/**
	 * Has no initializer, so it is false until set or read from a parcel.
	 */
	public boolean isUsed;

	/**
	 * Keeps the field defaults: both IDs start as "0", strings start empty and counts start at 0.
	 */
	public AdsPackage() {
		super();
	}

	/**
	 * Reads seven strings, four ints, three strings and then the flag, mirroring writeToParcel; a
	 * mismatch would misread every value that follows it.
	 */
	public AdsPackage(Parcel source) {
		Package_ID = source.readString();
		Package_Order_ID = source.readString();
		title = source.readString();
		description = source.readString();
		price = source.readString();
		Purchased_Date_Time = source.readString();
		expired_date = source.readString();
		max_allowed_banners = source.readInt();
		available_banners = source.readInt();
		duration_value = source.readInt();
		package_type = source.readInt();
		package_value = source.readString();
		package_term = source.readString();
		payLink = source.readString();
		// The flag travels as a one-element boolean array to match writeBooleanArray in
		// writeToParcel, so the array must be sized 1 before reading into it.
		boolean[] b = new boolean[1];
		source.readBooleanArray(b);
		isUsed = b[0];
	}

	/**
	 * Factory that Android looks up by this exact public static name to rebuild instances and
	 * typed arrays from a parcel.
	 */
	public static final Parcelable.Creator<AdsPackage> CREATOR = new Parcelable.Creator<AdsPackage>() {

		@Override
		public AdsPackage createFromParcel(Parcel source) {
			return new AdsPackage(source);
		}

		@Override
		public AdsPackage[] newArray(int size) {
			return new AdsPackage[size];
		}

	};

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Package_ID);
		dest.writeString(Package_Order_ID);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(price);
		dest.writeString(Purchased_Date_Time);
		dest.writeString(expired_date);
		dest.writeInt(max_allowed_banners);
		dest.writeInt(available_banners);
		dest.writeInt(duration_value);
		dest.writeInt(package_type);
		dest.writeString(package_value);
		dest.writeString(package_term);
		dest.writeString(payLink);
		dest.writeBooleanArray(new boolean[] {isUsed});
	}
}
