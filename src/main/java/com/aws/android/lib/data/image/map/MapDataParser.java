package com.aws.android.lib.data.image.map;

import com.aws.android.lib.device.ImageInterface;

/**
 * Supplies the image of MapData.
 */
public interface MapDataParser {

    ImageInterface getMap();
}
