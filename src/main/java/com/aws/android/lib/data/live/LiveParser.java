/*
 * Declares the accessors a live-conditions parser must supply on top of Parser: current readings
 * and their rates of change, highs and lows, rain totals, wind, sun and moon times, and condition
 * images.
 */
package com.aws.android.lib.data.live;

import com.aws.android.lib.data.Parser;
import com.aws.android.lib.device.ImageInterface;

/**
 * Defines methods that are required to parse Live Data.
 */
public interface LiveParser extends Parser
{
	double getAuxTemp();
	double getAuxTempRate();
	String getAvgWindDirection();
	double getAvgWindSpeed();
	double getBarometer();
	double getBarometerRate();
	ImageInterface getConditionsImage();
	int getConditionsImageId();
	String getConditionsImageString();
	String getDate();
	String getDescription();
	double getDewPoint();
	long getGustTime();
	String getGustWindDirection();
	double getGustWindSpeed();
	double getHighBarometer();
	double getHighHumidity();
	double getHighTemp();
	double getHumidity();
	double getHumidityRate();
	double getIndoorTemp();
	double getIndoorTempRate();
	String getLight();
	double getLightRate();
	double getLowBarometer();
	double getLowHumidity();
	double getLowTemp();
	double getMonthlyRain();
	ImageInterface getMoonphaseImage();
	String getMoonphaseImageString();
	double getMaxRainRate();
	double getRainfallRate();
	double getRainfallToday();
	long getSunriseTime();
	long getSunsetTime();
	double getTemp();
	double getTemperatureRate();
	String getTime();
	double getWindChill();
	public String getWindChillLabel();
	/**
	 * Each Wind element holds a direction and a speed as doubles, unlike getWindDirection, which
	 * returns the direction as a String.
	 */
	Wind[] getWindData();
	int getWindDeg();
	String getWindDirection();
	double getWindSpeed();
	int getWindUnits();
	double getYearlyRain();
	/**
	 * These two flags tell callers which unit system the temperature and wind values use, so they
	 * can convert them before display.
	 */
	boolean isTemperatureDataInMetric();
	boolean isWindDataInMetric();
}
