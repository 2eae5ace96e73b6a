/*
 * Holds an album's name, tag string and Photo array, filled either from an AlbumParser or from a
 * Parcel. writeToParcel writes the name, then the tags, then the photos, and the Parcel
 * constructor reads them back in that same order, so the two must change together. copy builds a
 * new album with its own Photo instances.
 */
package com.aws.android.lib.data.photos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stores a group of {@link Photo} objects.
 */
public class PhotoAlbum implements Parcelable {

	/**
	 * Photos of the album.
	 */
	private Photo[] photos;

	/**
	 * Name of the album
	 */
	private String name = "";

	/**
	 * Tags of the album.
	 */
	private String tags = "";

	public PhotoAlbum() {
	}

	/**
	 * Extract albums from a parcelable object.
	 */
	public PhotoAlbum(Parcel in) {
		name = in.readString();
		tags = in.readString();

		// readParcelableArray returns a Parcelable[], which cannot be cast to Photo[], so its
		// elements are copied into a new Photo array; a null array leaves photos null.
		Parcelable[] pa = in.readParcelableArray(Photo.class.getClassLoader());
		if (pa != null) {
			photos = new Photo[pa.length];
			System.arraycopy(pa, 0, photos, 0, pa.length);
		}
	}

	public PhotoAlbum(AlbumParser parser) {
		photos = parser.getPhotos();
		name = parser.getName();
		tags = parser.getTags();

	}

	public Photo[] getPhotos() {
		return photos;
	}

	public String getName() {
		return name;
	}

	public String getTags() {
		return tags;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(tags);
		out.writeParcelableArray(photos, flags);
	}

	public static final Parcelable.Creator<PhotoAlbum> CREATOR = new Parcelable.Creator<PhotoAlbum>() {
		public PhotoAlbum createFromParcel(Parcel in) {
			return new PhotoAlbum(in);
		}

		public PhotoAlbum[] newArray(int size) {
			return new PhotoAlbum[size];
		}
	};

	public PhotoAlbum copy() {
		PhotoAlbum a = new PhotoAlbum();
		a.name = name;
		a.tags = tags;
		// An album whose photos array is null copies to one whose array is also null; otherwise
		// each element goes through Photo.copy, so the two albums share no Photo objects.
		if (photos != null) {
			a.photos = new Photo[photos.length];
			for (int i = 0; i < photos.length; i++) {
				a.photos[i] = photos[i].copy();
			}
		}
		return a;
	}
}
