package com.aws.android.lib.data.hurricane;

/**
 * Supplies the fields of a HurricanePoint.
 */
public interface HurricanePointParser {

    double getLat();

    double getLon();

    double getWindSpeed();

    double getPressure();

    String getDateTime();

    String getType();
}
