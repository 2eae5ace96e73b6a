package com.aws.android.lib.data.photos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a model of a photo.
 */
public class Photo implements Parcelable {

	/** URL of the photo */
	private String photoUrl = "";

	/** User Comment */
	private String comment = "";

	/**
	 * User name
	 */
	private String username = "";

	/**
	 * Location that photo was taken
	 */
	private String location = "";

	/**
	 * Lightweight thumbnail url
	 */
	private String thumbnailUrl = "";

	/**
	 * Id of photo
	 */
	private String photoId = "";

	/**
	 * Construct a photo object.
	 */
	public Photo() {
	}

	/**
	 * Extract photo data from a parcel.
	 */
	public Photo(Parcel in) {
		// Fields are read in the exact order writeToParcel writes them; changing one order without
		// the other scrambles the fields.
		photoUrl = in.readString();
		comment = in.readString();
		username = in.readString();
		location = in.readString();
		thumbnailUrl = in.readString();
		photoId = in.readString();
	}

	public Photo(PhotoParser parser) {
		// Parser values replace the empty-string defaults as returned.
		photoUrl = parser.getPhotoUrl();
		comment = parser.getComment();
		username = parser.getUsername();
		location = parser.getLocation();
		thumbnailUrl = parser.getThumbnailUrl();
		photoId = parser.getPhotoId();
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getComment() {
		return comment;
	}

	public String getUsername() {
		return username;
	}

	public String getLocation() {
		return location;
	}

	public String getPhotoId() {
		return photoId;
	}

	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// This order must match the Parcel constructor.
		out.writeString(photoUrl);
		out.writeString(comment);
		out.writeString(username);
		out.writeString(location);
		out.writeString(thumbnailUrl);
		out.writeString(photoId);
	}

	/**
	 * Static definition that adds the CREATOR for the parcelable.
	 */
	public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
		public Photo createFromParcel(Parcel in) {
			return new Photo(in);
		}

		public Photo[] newArray(int size) {
			return new Photo[size];
		}
	};

	/**
	 * Create a copy of the object.
	 */
	public Photo copy() {
		// Strings are immutable, so sharing the references still gives a copy that changes
		// independently of this one.
		Photo p = new Photo();
		p.photoUrl = photoUrl;
		p.comment = comment;
		p.username = username;
		p.location = location;
		p.thumbnailUrl = thumbnailUrl;
		p.photoId = photoId;
		return p;
	}

}
