package com.aws.android.lib.data.photos;

/**
 * Supplies the fields of a Photo.
 */
public interface PhotoParser {

    String getPhotoUrl();

    String getComment();

    String getUsername();

    String getLocation();

    String getThumbnailUrl();

    String getPhotoId();
}
