package com.aws.android.lib.data.photos;

/**
 * Defines methods that are required to parse Album Data. 
 * Used by {@link PhotoAlbum} to get data from an AlbumParser Object.
 * 
 * @exclude
 */
public interface AlbumParser {

	/**
	 * PhotoAlbum stores this array as returned, together with the name and tags.
	 */
	Photo[] getPhotos();

	String getName();

	String getTags();
}
