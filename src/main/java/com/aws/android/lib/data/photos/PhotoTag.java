/*
 * Pairs an album or photo tag with its display name, read from a PhotoTagParser or from a Parcel
 * in the order writeToParcel writes. Sorting, equality, hashing and toString look only at the
 * display name, so tags that differ only in their tag value count as duplicates.
 */
package com.aws.android.lib.data.photos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tag object for albums and photo.
 */
public class PhotoTag implements Parcelable, Comparable<PhotoTag> {

	/**
	 * Tag of the Album.
	 */
	private String tag = "";

	/**
	 * Display name of the tag
	 */
	private String displayName = "";

	public PhotoTag(Parcel in) {
		tag = in.readString();
		displayName = in.readString();
	}

	public PhotoTag(PhotoTagParser parser) {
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

	public static final Parcelable.Creator<PhotoTag> CREATOR = new Parcelable.Creator<PhotoTag>() {
		public PhotoTag createFromParcel(Parcel in) {
			return new PhotoTag(in);
		}

		public PhotoTag[] newArray(int size) {
			return new PhotoTag[size];
		}
	};

	/**
	 * Natural order is the case-sensitive String order of display names, so "Snow" comes before
	 * "snow".
	 */
	public int compareTo(PhotoTag another) {
		return displayName.compareTo(another.displayName);
	}

	@Override
	public String toString() {
		return displayName;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if (o instanceof PhotoTag) {
			PhotoTag pt = (PhotoTag) o;

			result = displayName.equals(pt.getDisplayName());
		}

		return result;
	}

	@Override
	public int hashCode() {
		// Uses the same field as equals, so equal tags give equal hashes; a null display name
		// gives 0.
		return displayName == null ? 0 : displayName.hashCode();
	}

}
