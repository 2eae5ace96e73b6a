/*
 * Groups the ForecastPeriod array for one location and scans it for the highest and lowest
 * temperature. The periods come from a ForecastParser, are passed in directly, or are replaced
 * later with setPeriods. The scans rely on ForecastPeriod reporting a missing or unparseable hi or
 * low as Integer.MIN_VALUE. copy() makes a deep copy by copying the Location and then, through
 * copyTo, each period.
 */
package com.aws.android.lib.data.forecast;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;

/**
 * Forecast Class
 */
public class Forecast extends WeatherData {

	/**
	 * May be null. The scans then fall back to their starting sentinels, and copyTo copies the
	 * null.
	 */
	private ForecastPeriod[] forecastPeriods;

	public Forecast( Location loc) {
		super(loc);
	}

	public Forecast(ForecastParser fp, Location loc) {
		super(loc);
		forecastPeriods= fp.getForecastPeriods();
	}

	public Forecast( ForecastPeriod[] forecastPeriods, Location loc) {
		super(loc);
		this.forecastPeriods = forecastPeriods;
	}

	public void setPeriods(ForecastPeriod[] forecastPeriods) {
		this.forecastPeriods = forecastPeriods;
	}

	public ForecastPeriod[] getForecastPeriods() {
		return forecastPeriods;
	}

	/**
	 * Returns the same value for every instance, whatever periods it holds.
	 */
	public int hashCode() {
		return "Forecast".hashCode();
	}

	/**
	 * max starts at Integer.MIN_VALUE, so a null or empty array returns Integer.MIN_VALUE. Missing
	 * values are also MIN_VALUE and can never raise max. For example, periods with hi 80 / low 60
	 * and hi missing / low 55 give 80.
	 */
	public int getMaxTemperature() {
		int max = Integer.MIN_VALUE;
		if (forecastPeriods!=null)
			for (int i=0;i<forecastPeriods.length;i++){
				if (forecastPeriods[i].getHi() > max)
					max = forecastPeriods[i].getHi();
				if (forecastPeriods[i].getLow() != Integer.MAX_VALUE && forecastPeriods[i].getLow() > max)
					max = forecastPeriods[i].getLow();

			}
		return max;
	}

	/**
	 * min starts at Integer.MAX_VALUE, which is also returned for a null or empty array. Missing
	 * values must be skipped here because MIN_VALUE would otherwise win. For example, hi 80 / low
	 * 60 and hi missing / low 55 give 55.
	 */
	public int getMinTemperature() {
		int min = Integer.MAX_VALUE;
		if (forecastPeriods!=null)
			for (int i=0;i<forecastPeriods.length;i++){
				if (forecastPeriods[i].getHi() != Integer.MIN_VALUE && forecastPeriods[i].getHi() < min)
					min = forecastPeriods[i].getHi();
				// a missing low is reported as Integer.MIN_VALUE
				if (forecastPeriods[i].getLow() != Integer.MIN_VALUE && forecastPeriods[i].getLow() < min)
					min = forecastPeriods[i].getLow();

			}
		return min;
	}


	/**
	 * Each period is copied with its own copy(), so the target's array and periods are new
	 * objects. A forecast without periods copies as one without periods.
	 */
	public void copyTo(Forecast forecast) {
		if (forecastPeriods == null) {
			forecast.forecastPeriods = null;
			return;
		}
		// Every element must be non-null, since each one's copy() is called.
		forecast.forecastPeriods = new ForecastPeriod[forecastPeriods.length];
		for (int i=0;i<forecast.forecastPeriods.length;i++){
			forecast.forecastPeriods[i]=(ForecastPeriod)forecastPeriods[i].copy();
		}
	}

	public Data copy() {
		Forecast forecast = new Forecast((Location)location.copy());
		copyTo(forecast);
		return forecast;
	}
}
