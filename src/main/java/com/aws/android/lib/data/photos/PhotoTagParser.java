package com.aws.android.lib.data.photos;

/**
 * Supplies the fields of a PhotoTag.
 */
public interface PhotoTagParser {

    String getTag();

    String getDisplayName();
}
