/*
 * Defines the values ForecastPeriod's constructor reads for one forecast period: date, title, day
 * and night flags, hi and low, day and night text and image references, and unit settings. Hi and
 * low are returned as text. ForecastPeriod parses them with Integer.parseInt, so anything other
 * than integer text ends up as Integer.MIN_VALUE. The day and night image ids are boxed directly.
 * ForecastPeriod does not read getDayImage or getNightImage.
 */
package com.aws.android.lib.data.forecast;

import com.aws.android.lib.data.Parser;
import com.aws.android.lib.device.ImageInterface;

public interface ForecastPeriodParser extends Parser{
    long getDateTime();
    String getTitle() ;
    boolean hasDay();
    boolean hasNight();
    String getHi();
    String getLow();
    String getDayForecast();
    String getDayDetailedForecast();
    String getDayTitle();
    String getDayImageUrl();
	int getDayImageId();
    String getDayImageName();
    String getNightForecast();
    String getNightDetailedForecast();
    String getNightTitle();
    String getNightImageUrl();
    int getNightImageId();
    String getNightImageName();
	boolean isTemperatureDataInMetric();
	boolean isWindDataInMetric();
	int getWindUnits();
    ImageInterface getDayImage();
    ImageInterface getNightImage();
}
