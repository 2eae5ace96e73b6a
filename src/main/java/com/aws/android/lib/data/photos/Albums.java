package com.aws.android.lib.data.photos;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;

/**
 *  Holds a list of {@link PhotoAlbum} objects. 
 */
public class Albums extends WeatherData {

	/** List of photo albums. */
	private PhotoAlbum[] photoAlbums;

	/**
	 * Leaves the album array null; copy uses this before copyTo fills it in.
	 */
	public Albums(Location loc) {
		super(loc);
	}

	public Albums(AlbumsParser parser, Location loc) {
		super(loc);
		photoAlbums = parser.getPhotoAlbums();
	}

	public Albums(PhotoAlbum[] paArray, Location loc) {
		super(loc);
		photoAlbums = paArray;
	}

	public void setAlbumsArray(PhotoAlbum[] paArray) {

		photoAlbums = paArray;
	}

	/**
	 * @return list of photo albums.
	 */
	public PhotoAlbum[] getAlbumsArray() {

		return photoAlbums;
	}

	@Override
	public int hashCode() {
		// Every Albums instance returns the same hash code, so equal hashes say nothing about
		// equal contents.
		return "Albums".hashCode();
	}

	/**
	 * Make an identical copy of an Albums object.
	 * 
	 * @param a
	 *            another album object.
	 */
	public void copyTo(Albums a) {
		// Deep copy: each album goes through PhotoAlbum.copy, so the target shares no array or
		// album with this one.
		a.photoAlbums = new PhotoAlbum[photoAlbums.length];
		for (int i = 0; i < a.photoAlbums.length; i++) {
			a.photoAlbums[i] = photoAlbums[i].copy();
		}
	}

	@Override
	public Data copy() {
		Albums a = new Albums((Location) location.copy());
		copyTo(a);
		return a;
	}
}
