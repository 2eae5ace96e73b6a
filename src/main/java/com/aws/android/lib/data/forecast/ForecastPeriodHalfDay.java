/*
 * One half-day (day or night) period of a ten-day forecast for a location, copied field by field
 * from a ForecastTenDayPeriodParser. The constructor also converts the local date text into epoch
 * milliseconds for getTime(), reading it in the device's default time zone. copy() builds an
 * instance on a copied Location, and copyTo transfers all values, creating new String objects for
 * the text and date fields.
 */
package com.aws.android.lib.data.forecast;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ForecastPeriodHalfDay Class
 */
public class ForecastPeriodHalfDay extends WeatherData {
	private static final String DEGREE = "\u00B0", C ="C", F="F", KNOTS="knots", KPH = "km/h", MPH="mph";

	/**
	 * Expected in the form yyyy-MM-dd'T'HH:mm:ss, which is the only form the constructor converts
	 * to dateTime.
	 */
	private String localDate;
	private int cloudCoverPercent;
	private double dewPoint;
	private int iconCode;
	private int precipCode;
	private int precipProbability;
	private int relativeHumidity;
	private String description;
	private int temperature;
	private int thunderstormProbability;
	private int windDirectionDegrees;
	private int windSpeed;
	private String detailedDescription;
	private String utcDate;
	private boolean isNightTime;
	/**
	 * Stays 0 when localDate cannot be parsed.
	 */
	private long dateTime;

	public boolean shown = false;


	/**
	 * Leaves all strings null. copyTo passes four of them to new String(...), which throws
	 * NullPointerException on null, so such an instance can only be copied after those fields are
	 * set.
	 */
	public ForecastPeriodHalfDay(Location loc) {
		super(loc);
	}

	public ForecastPeriodHalfDay(ForecastTenDayPeriodParser parser, Location loc) {
		super(loc);
		localDate = parser.getLocalDate();

		// local date is parsed in the device's default time zone
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		// The text carries no zone, so it is read as wall-clock time on the device. The same
		// string therefore yields different epoch milliseconds on devices in different time zones.
		formatter.setTimeZone(TimeZone.getDefault());
		Date date = null;
		try {
			// Only ParseException is caught. Unparseable text leaves date null, so dateTime keeps
			// its value of 0.
			date = formatter.parse(localDate);
		}
		catch (ParseException e) {}
		if (date != null) {
			this.dateTime= 	date.getTime();
		}

		this.cloudCoverPercent = parser.getCloudCoverPercent();
		this.dewPoint = parser.getDewPoint();
		this.iconCode = parser.getIconCode();
		this.precipCode = parser.getPrecipCode();
		this.precipProbability = parser.getPrecipProbability();
		this.relativeHumidity = parser.getRelativeHumidity();
		this.description = parser.getDescription();
		this.temperature = parser.getTemperature();
		this.thunderstormProbability = parser.getThunderstormProbability();
		this.windDirectionDegrees = parser.getWindDirectionDegrees();
		this.windSpeed = parser.getWindSpeed();
		this.detailedDescription = parser.getDetailedDescription();
		this.utcDate = parser.getUtcDate();
		this.isNightTime = parser.isNightTime();
	}


	public Data copy() {
		ForecastPeriodHalfDay fp = new ForecastPeriodHalfDay((Location)(location.copy()));
		copyTo(fp);
		return fp;
	}

	/**
	 * Returns the same value for every instance.
	 */
	public int hashCode() {
		return "ForecastPeriodHalfDay".hashCode();
	}

	/**
	 * description, detailedDescription, localDate and utcDate must all be non-null, or the new
	 * String calls throw NullPointerException.
	 */
	public void copyTo(ForecastPeriodHalfDay fp) {
		fp.dateTime = this.dateTime;
		fp.cloudCoverPercent = this.cloudCoverPercent;
		fp.dewPoint = this.dewPoint;
		fp.iconCode = this.iconCode;
		fp.precipCode = this.precipCode;
		fp.precipProbability = this.precipProbability;
		fp.relativeHumidity = this.relativeHumidity;
		fp.description = new String(this.description);
		fp.temperature = this.temperature;
		fp.thunderstormProbability = this.thunderstormProbability;
		fp.windDirectionDegrees = this.windDirectionDegrees;
		fp.windSpeed = this.windSpeed;
		fp.detailedDescription = new String(this.detailedDescription);
		fp.localDate = new String(this.localDate);
		fp.utcDate = new String(this.utcDate);
		fp.isNightTime = this.isNightTime;
		fp.shown = shown;
	}


	public String getLocalDate() {
		return localDate;
	}

	/**
	 * Epoch milliseconds of the local date as parsed in the constructor, or 0 if parsing failed.
	 */
	public long getTime() {
		return dateTime;
	}

	public int getCloudCoverPercent() {
		return cloudCoverPercent;
	}

	public double getDewPoint() {
		return dewPoint;
	}

	public int getIconCode() {
		return iconCode;
	}

	public int getPrecipCode() {
		return precipCode;
	}

	public int getPrecipProbability() {
		return precipProbability;
	}

	public int getRelativeHumidity() {
		return this.relativeHumidity;
	}

	public String getDescription() {
		return description;
	}

	public int getTemperature() {
		return temperature;
	}

	public int getThunderstormProbability() {
		return thunderstormProbability;
	}

	public int getWindDirectionDegrees() {
		return windDirectionDegrees;
	}

	public int getWindSpeed() {
		return this.windSpeed;
	}

	public String getDetailedDescription() {
		return this.detailedDescription;
	}

	public String getUtcDate() {
		return utcDate;
	}

	public boolean isNightTime() {
		return this.isNightTime;
	}
}
