package com.aws.android.lib.data.forecast.hourly;

/**
 * Supplies the fields of an HourlyForecastBar.
 */
public interface HourlyForecastBarParser {

    int getColor();

    String getTime();

    String getRight();

    String getLeft();
}
