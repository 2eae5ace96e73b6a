/*
 * Pairs a share tag with its display name, built from a PhotoTagParser or from a Parcel that is
 * read in the order writeToParcel writes. Ordering, equality, hashing and toString all use only
 * the display name, so two shares with different tags but the same name are equal and sort
 * together.
 */
package com.aws.android.lib.data.photos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Share object holding a tag and its display name.
 */
public class PhotoShare implements Parcelable, Comparable<PhotoShare> {

	/**
	 * Tag of the Album.
	 */
	private String tag = "";

	/**
	 * Displayed name of the Album
	 */
	private String displayName = "";

	public PhotoShare(Parcel in) {
		tag = in.readString();
		displayName = in.readString();
	}

	public PhotoShare(PhotoTagParser parser) {
		tag = parser.getTag();
		displayName = parser.getDisplayName();
	}

	public String getTag() {
		return tag;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(tag);
		out.writeString(displayName);
	}

	public static final Parcelable.Creator<PhotoShare> CREATOR = new Parcelable.Creator<PhotoShare>() {
		public PhotoShare createFromParcel(Parcel in) {
			return new PhotoShare(in);
		}

		public PhotoShare[] newArray(int size) {
			return new PhotoShare[size];
		}
	};

	/**
	 * Compares display names case-sensitively, character by character; for example "Rain" sorts
	 * before "rain" because 'R' has a lower char value than 'r'.
	 */
	public int compareTo(PhotoShare another) {
		return displayName.compareTo(another.displayName);
	}

	@Override
	public String toString() {
		return displayName;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if (o instanceof PhotoShare) {
			PhotoShare pt = (PhotoShare) o;

			result = displayName.equals(pt.getDisplayName());
		}

		return result;
	}

	@Override
	public int hashCode() {
		// Hashes only the display name to stay consistent with equals, so equal shares land in the
		// same bucket; a null name hashes to 0.
		return displayName != null ? displayName.hashCode() : 0;
	}

}
