package com.aws.android.lib.data.forecast.hourly;

/**
 * Supplies the periods of an HourlyForecast.
 */
public interface HourlyForecastParser {

    HourlyForecastPeriod[] getHourlyForecastPeriods();
}
