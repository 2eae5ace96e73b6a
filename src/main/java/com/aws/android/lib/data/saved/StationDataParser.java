package com.aws.android.lib.data.saved;

import com.aws.android.lib.data.Location;

/**
 * Supplies the fields of StationData.
 */
public interface StationDataParser {

    Location getLocation();

    String getTemperature();

    String getIcon();
}
