package com.aws.android.lib.data.forecast;

/**
 * Supplies the periods of a Forecast.
 */
public interface ForecastParser {

    ForecastPeriod[] getForecastPeriods();
}
