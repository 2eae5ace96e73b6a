/*
 * Declares the per-hour values a source must supply to build a HourlyForecastPeriod. Every getter
 * returns a boxed or reference type, so null marks a missing value. The period constructor calls
 * getForecastDate up to twice and each other getter once.
 */
package com.aws.android.lib.data.forecast.hourly;

import com.aws.android.lib.data.Parser;

import java.util.Date;

public interface HourlyForecastPeriodParser extends Parser {
    Integer getCloudCoverPercent();
    String getDescription();
    Integer getDewPoint();
    Integer getFeelsLike();
    Date getForecastDate();
    Integer getIconCode();
    Integer getPrecipCode();
    Integer getAdjustedPrecipProbability();
    Integer getPrecipProbability();
    Integer getPrecipRate();
    Integer getRelativeHumidity();
    Integer getTemperature();
    Integer getThunderstormProbability();
    Integer getWindDirectionDegrees();
    Integer getWindSpeed();
    String getFeelsLikeLabel();
}
