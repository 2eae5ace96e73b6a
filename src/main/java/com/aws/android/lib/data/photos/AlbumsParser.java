package com.aws.android.lib.data.photos;

/**
 * Supplies the albums of Albums.
 */
public interface AlbumsParser {

    PhotoAlbum[] getPhotoAlbums();
}
