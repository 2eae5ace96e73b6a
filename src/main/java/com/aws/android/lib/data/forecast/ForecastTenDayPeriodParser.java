/*
 * Defines the values ForecastPeriodHalfDay's constructor copies for one half-day period.
 * getLocalDate must return text in the yyyy-MM-dd'T'HH:mm:ss form for the period's time to be set.
 */
package com.aws.android.lib.data.forecast;

import com.aws.android.lib.data.Parser;

public interface ForecastTenDayPeriodParser extends Parser{
	String getLocalDate();
	int getCloudCoverPercent();
	double getDewPoint();
	int getIconCode() ;
	int getPrecipCode();
	int getPrecipProbability();
	int getRelativeHumidity();
	String getDescription();
	int getTemperature();
	int getThunderstormProbability();
	int getWindDirectionDegrees();
	int getWindSpeed();
	String getDetailedDescription();
	String getUtcDate() ;
	boolean isNightTime();
}
