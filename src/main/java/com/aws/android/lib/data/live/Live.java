/*
 * Holds one live weather observation for a Location and turns its raw numbers into display
 * strings. A LiveParser fills every field in one constructor pass. copy builds a new Live with a
 * copied location, and copyTo then transfers all fields, sharing image and wind-data references
 * rather than duplicating them. The formatters read unit choices from shared state:
 * temperatureDataInMetric picks the barometer and rain suffixes, and windUnits picks the wind
 * suffix. Most formatters show "--" for a NaN value, while a zero is printed as a real reading.
 */
package com.aws.android.lib.data.live;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;
import com.aws.android.lib.device.ImageInterface;

public class Live extends WeatherData
{
	private static final String PER_HOUR = "/h";

	private static final String F = "F";

	private static final String C = "C";

	private static final String DEGREE = "\u00b0";
	
	private static final String KPH = "km/h";
	private static final String MPH = "mph";
	private static final String KNOTS = "knots";
	/**
	 * MM holds one double-quote character; it is the non-metric suffix for both barometer and rain
	 * strings.
	 */
	private static final String MM = "\"";
	
	/**
	 * Set from the parser; besides the C/F choice in getFormattedTemperatureUnit, it also selects
	 * the barometer suffix (mb or MM) and the rain suffix (mm or MM).
	 */
	private boolean temperatureDataInMetric = false;
	private boolean windDataInMetric = false;
	private String description;
	/**
	 * Numeric wind unit code read from the parser and consulted only by getFormattedWindUnit.
	 */
	private int windUnits;

	private String time; // human readable time string;
	private String date; // raw date String
	private double temp; // degrees
	private int windDeg; // wind direction in degrees
	private double windSpeed; // wind speed
	private String windDirection; // human readable wind direction
	private String gustWindDirection; // gusting wind direction
	private double gustWindSpeed; // gusting wind speed
	private double rainfallToday; // rain fallen today
	private double rainfallRate; // rainfall rate
	private double barometer; // atmospheric pressure
	private double humidity; // humidity in percent
	private double highTemp; // highest temp today
	private double lowTemp; // low temp today
	private double dewPoint; // dew point
	private String windChillLabel;
	private double windChill; // wind chill in degrees
	private double monthlyRain; // rain so far this month
	private double temperatureRate; // temperature rate (gaining or losing)
	private double humidityRate; // humidity rate (gaining or losing) in %
	private double barometerRate; // pressure rate (gaining or losing)
	private double highHumidity; // highest humidity today
	private double lowHumidity; // low humidity today
	private double highBarometer; // highest pressure today
	private double lowBarometer; // low pressure today
	private double maxRainRate; // max rain fall rate today
	private long gustTime; // time stamp of highest gust
	private String avgWindDirection; // average wind direction
	private double avgWindSpeed; // average wind speed
	private double indoorTemp; // indoor temperature
	private double auxTemp; // auxiliary temperature
	private String light; // Human readable light rate
	private double yearlyRain; // rainfall for the year so far
	private double indoorTempRate; // indoor temp rate (gaining or losing)
	private double auxTempRate; // aux temp rate (gaining or losing)
	private double lightRate; // light rate (gaining or losing)
	private Wind[] windData; // extended wind data
	private ImageInterface conditionsImage; // small weather pic
	private int conditionsImageId; // small weather pic id
	private String conditionsImageString; // small weather pic name
	
	public ImageInterface getConditionsImage() {
		return conditionsImage;
	}

	/**
	 * The only image freed by release(); copyTo shares this reference, so releasing either Live
	 * affects both.
	 */
	private ImageInterface moonphaseImage; // moon phase pic
	private String moonphaseImageString; // moon phase pic name
	public ImageInterface getMoonphaseImage() {
		return moonphaseImage;
	}
	
	public String getMoonphaseImageString() {
		return moonphaseImageString;
	}
	private long sunriseTime;
	private long sunsetTime;

	/**
	 * Public and never set by the parser constructor, so it stays 0 until a caller assigns it;
	 * copyTo carries it across.
	 */
	public long liveTimestamp = 0; // time stamp of last update of live observation
	
	/*
	 * Location information is managed by WeatherData.
	 */

	public Live(final Location l)
	{
		// Every reading keeps its Java default, so doubles are 0.0 rather than NaN and the
		// formatters print 0 instead of "--".
		super(l);
	}

	public Live(final LiveParser p, final Location l)
	{
		// Reads each parser getter once and takes the values as given, with no unit conversion or
		// range checks.
		super(l);
		time = p.getTime();
		date = p.getDate();
		temp = p.getTemp();
		windDeg = p.getWindDeg();
		windSpeed = p.getWindSpeed();
		windDirection = p.getWindDirection();
		gustWindDirection = p.getGustWindDirection();
		gustWindSpeed = p.getGustWindSpeed();
		rainfallToday = p.getRainfallToday();
		rainfallRate = p.getRainfallRate();
		barometer = p.getBarometer();
		humidity = p.getHumidity();
		highTemp = p.getHighTemp();
		lowTemp = p.getLowTemp();
		dewPoint = p.getDewPoint();
		windChillLabel = p.getWindChillLabel();
		windChill = p.getWindChill();
		monthlyRain = p.getMonthlyRain();
		temperatureRate = p.getTemperatureRate();
		humidityRate = p.getHumidityRate();
		barometerRate = p.getBarometerRate();
		highHumidity = p.getHighHumidity();
		lowHumidity = p.getLowHumidity();
		highBarometer = p.getHighBarometer();
		lowBarometer = p.getLowBarometer();
		maxRainRate = p.getMaxRainRate();
		gustTime = p.getGustTime();
		avgWindDirection = p.getAvgWindDirection();
		avgWindSpeed = p.getAvgWindSpeed();
		indoorTemp = p.getIndoorTemp();
		auxTemp = p.getAuxTemp();
		light = p.getLight();
		yearlyRain = p.getYearlyRain();
		indoorTempRate = p.getIndoorTempRate();
		auxTempRate = p.getAuxTempRate();
		lightRate = p.getLightRate();
		windData = p.getWindData();
		conditionsImage = p.getConditionsImage();
		conditionsImageId = p.getConditionsImageId();
		conditionsImageString = p.getConditionsImageString();
		description = p.getDescription();
		temperatureDataInMetric = p.isTemperatureDataInMetric();
		windDataInMetric = p.isWindDataInMetric();
		windUnits = p.getWindUnits();
		moonphaseImageString = p.getMoonphaseImageString();
		moonphaseImage = p.getMoonphaseImage();
		sunriseTime = p.getSunriseTime();
		sunsetTime = p.getSunsetTime();
	}

	@Override
	public void release() {

		// Frees only moonphaseImage; conditionsImage and windData are left as they are.
		if(moonphaseImage != null) {
			moonphaseImage.release();
		}
	}

	public long getSunriseTime() {
		return (sunriseTime);
	}

	public long getSunsetTime() {
		return (sunsetTime);
	}

	public double getAuxTemp()
	{
		return auxTemp;
	}

	public String getAuxTempAsFormattedString()
	{
		// Appends the degree sign to the unrounded value, so 21.5 gives "21.5°" and a NaN value
		// prints as "NaN°".
		return auxTemp + getFormattedTemperatureNoUnit();

	}

	public double getAuxTempRate()
	{
		return auxTempRate;
	}

	public String getAuxTempRateAsFormattedString()
	{
		return auxTempRate + getFormattedTemperatureNoUnit();
	}

	public String getAvgWindDirection()
	{
		return (avgWindDirection);
	}

	public double getAvgWindSpeed()
	{
		return (avgWindSpeed);
	}

	public String getAvgWindSpeedAsFormattedString()
	{
		// Math.round maps NaN to 0, so a NaN average speed reads "0 mph" when windUnits selects
		// mph.
		return Math.round(avgWindSpeed) + " " + getFormattedWindUnit();
	}
	
	/**
	 * Builds the direction, a space, then the rounded speed with the unit attached without a
	 * space: direction "NW", speed 12.4 and windUnits 0 give "NW 12mph".
	 */
	public String getAvgWindAsFormattedString() {
		StringBuffer sb = new StringBuffer();
		// A null direction is skipped, so the string starts with the speed.
		if(avgWindDirection != null ) {
			sb.append(avgWindDirection);
			sb.append(" ");
		}
		if(Double.isNaN(avgWindSpeed)) {
			// without a speed only the placeholder is shown
			sb.setLength(0);
			sb.append("--");
		} else {
			sb.append(Long.toString(Math.round(avgWindSpeed)));
			sb.append(getFormattedWindUnit());
		}
		return sb.toString();
	}


	public double getBarometer()
	{
		return barometer;
	}

	public String getBarometerAsFormattedString()
	{
		// Two decimals come from String.format, which follows the default locale's decimal
		// separator. In non-metric mode 29.921 gives "29.92" followed by a double quote; NaN gives
		// "-- " plus the unit.
		return (Double.isNaN(barometer) ? "-- " + getFormattedBarometerUnit() : String
				        .format("%.2f", barometer)
		        + getFormattedBarometerUnit());
	}

	public double getBarometerRate()
	{
		return (barometerRate);
	}

	public String getBarometerRateAsFormattedString()
	{
		// Unlike the barometer value, a real rate is printed unrounded: 0.03 gives "0.03" plus the
		// unit and "/h".
		return (Double.isNaN(barometerRate) ? "-- " + getFormattedBarometerUnit() + PER_HOUR
				: barometerRate + getFormattedBarometerUnit() + PER_HOUR);
	}

	public String getDate()
	{
		return date;
	}

	public double getDewPoint()
	{
		return dewPoint;
	}

	public String getDewPointAsFormattedString()
	{
		// Math.round rounds halves upward, so -3.5 becomes -3 and 3.5 becomes 4 before the degree
		// sign is added.
		return (Double.isNaN(dewPoint) ? "--" + getFormattedTemperatureNoUnit()
		        : Math.round(dewPoint) + getFormattedTemperatureNoUnit());
	}

	public long getGustTime()
	{
		return (gustTime);
	}

	public String getGustWindDirection()
	{
		return (gustWindDirection);
	}

	public String getWindDirection()
	{
		return (windDirection);
	}

	public double getGustWindSpeed()
	{
		return (gustWindSpeed);
	}

	public String getGustWindSpeedAsFormattedString()
	{
		// Space-separated, so 18.6 with windUnits 1 gives "19 km/h".
		return Math.round(gustWindSpeed) + " " + getFormattedWindUnit();
	}

	/**
	 * includeUnit only affects the non-NaN branch: direction "SW", speed 18.2 and windUnits 2 give
	 * "SW 18 knots", or "SW 18" when includeUnit is false.
	 */
	public String getGustWindAsFormattedString(final boolean includeUnit) {
		StringBuffer sb = new StringBuffer();
		if(gustWindDirection != null ) {
			sb.append(gustWindDirection);
			sb.append(" ");
		}
		if(Double.isNaN(gustWindSpeed)) {
			// without a speed only the placeholder is shown
			sb.setLength(0);
			sb.append("--");
		} else {
			sb.append(Long.toString(Math.round(gustWindSpeed)));
			if (includeUnit)
				sb.append(" " + getFormattedWindUnit());
		}
		return sb.toString();
	}

	public double getHighBarometer()
	{
		return (highBarometer);
	}

	public String getHighBarometerAsFormattedString()
	{
		// Formats the stored value as it is with two decimals; NaN is not replaced by "--" in this
		// method.
		return String.format("%.2f", highBarometer) + getFormattedBarometerUnit();
	}

	public double getHighHumidity()
	{
		return (highHumidity);
	}

	public String getHighHumidityAsFormattedString()
	{
		// Rounded to a whole percent, so 67.5 gives "68%"; NaN rounds to 0 and gives "0%".
		return Math.round(highHumidity) + "%";
	}

	public double getHighTemp()
	{
		return highTemp;
	}

	public String getHighTempAsFormattedString()
	{
		// Rounded and followed by the degree sign only; the C/F letter is added only by
		// getFormattedTemperatureUnit.
		return (Double.isNaN(highTemp) ? "--" + getFormattedTemperatureNoUnit()
		        : Math.round(highTemp) + getFormattedTemperatureNoUnit());
	}

	public double getHumidity()
	{
		return humidity;
	}

	public String getHumidityAsFormattedString()
	{
		// NaN gives "--%"; 54.4 gives "54%".
		return (Double.isNaN(humidity) ? "--%" : Math.round(humidity) + "%");
	}

	public double getHumidityRate()
	{
		return (humidityRate);
	}

	public String getHumidityRateAsFormattedString()
	{
		// A real rate keeps its decimals, so 1.5 gives "1.5%/h".
		return (Double.isNaN(humidityRate) ? "--%" + PER_HOUR : humidityRate + "%" + PER_HOUR);
	}

	public double getIndoorTemp()
	{
		return indoorTemp;
	}

	public double getIndoorTempRate()
	{
		return (indoorTempRate);
	}

	public String getLight()
	{
		return light;
	}

	public double getLightRate()
	{
		return lightRate;
	}

	public double getLowBarometer()
	{
		return lowBarometer;
	}

	public String getLowBarometerAsFormattedString()
	{
		return (String.format("%.2f", lowBarometer) + getFormattedBarometerUnit());
	}

	public double getLowHumidity()
	{
		return (lowHumidity);
	}

	public String getLowHumidityAsFormattedString()
	{
		return Math.round(lowHumidity) + "%";
	}

	public double getLowTemp()
	{
		return (lowTemp);
	}

	public String getLowTempAsFormattedString()
	{
		return (Double.isNaN(lowTemp) ? "--" + getFormattedTemperatureNoUnit()
		        : Math.round(lowTemp) + getFormattedTemperatureNoUnit());
	}

	public double getMaxRainRate()
	{
		return (maxRainRate);
	}

	public double getMonthlyRain()
	{
		return monthlyRain;
	}

	public String getMonthlyRainTodayAsFormattedString()
	{
		// The rain suffix is appended even for NaN, so metric mode gives "--mm". Values use
		// Double.toString, so 2.0 gives "2.0mm".
		StringBuffer sb = new StringBuffer();
		if (Double.isNaN(monthlyRain)) {
			sb.append("--");
		} else {
			sb.append(Double.toString(monthlyRain));
		}
		sb.append(getFormattedRainUnits());
		return (sb.toString());
	}

	public String getYearlyRainAsFormattedString()
	{
		// Same shape as the monthly string: in non-metric mode 35.25 gives "35.25" followed by a
		// double quote.
		StringBuffer sb = new StringBuffer();
		if (Double.isNaN(yearlyRain)) {
			sb.append("--");
		} else {
			sb.append(Double.toString(yearlyRain));
		}
		sb.append(getFormattedRainUnits());
		return (sb.toString());
	}

	public double getRainfallRate()
	{
		return (rainfallRate);
	}

	public double getRainfallToday()
	{
		return (rainfallToday);
	}

	public String getRainTodayAsFormattedString()
	{
		// Unlike the monthly and yearly strings, the unit is appended only to a real value, so NaN
		// gives plain "--".
		StringBuffer sb = new StringBuffer();
		if (Double.isNaN(rainfallToday)) {
			sb.append("--");
		} else {
			sb.append(Double.toString(rainfallToday));
			sb.append(getFormattedRainUnits());
		}
		return (sb.toString());
	}

	public String getRainRateTodayAsFormattedString()
	{
		// The conditional covers the whole concatenation, so only the non-NaN branch gets the
		// unit: NaN gives "--", and 0.12 in metric mode gives "0.12mm".
		return (Double.isNaN(rainfallRate) ? "--" : Double.toString(rainfallRate)
		        + getFormattedRainUnits());
	}

	public double getTemp()
	{
		return temp;
	}

	public String getTempValueAsFormattedString()
	{
		// A bare rounded number with no degree sign, so 71.6 gives "72"; the rounded long is
		// narrowed to int.
		return ((Double.isNaN(temp) ? "--" : Integer.toString((int)Math.round(temp))));
	}

	public String getTempAsFormattedString()
	{
		return (Double.isNaN(temp) ? "--" + getFormattedTemperatureNoUnit() : Math.round(temp)
		        + getFormattedTemperatureNoUnit());
	}

	public double getTemperatureRate()
	{
		return (temperatureRate);
	}

	public String getTemperatureRateAsFormattedString()
	{
		// Prints the raw double with the degree sign and "/h", so -1.5 gives "-1.5°/h" and NaN
		// prints as "NaN°/h".
		return (temperatureRate + getFormattedTemperatureNoUnit() + PER_HOUR);
	}

	public String getTime()
	{
		return time;
	}

	public double getWindChill()
	{
		return windChill;
	}

	public String getWindChillLabel()
	{
		return (windChillLabel);
	}

	public String getWindChillAsFormattedString()
	{
		return (Double.isNaN(windChill) ? "--" + getFormattedTemperatureNoUnit()
		        : Math.round(windChill) + getFormattedTemperatureNoUnit());
	}

	public int getWindDeg()
	{
		return windDeg;

	}

	public double getWindSpeed()
	{
		return windSpeed;
	}

	public String getWindSpeedAsFormattedString()
	{
		// Space-separated like the gust string, so 9.5 in mph gives "10 mph".
		return Math.round(windSpeed) + " " + getFormattedWindUnit();
	}

	public double getYearlyRain()
	{
		return (yearlyRain);
	}

	@Override
	public int hashCode()
	{
		// Every Live hashes to the same value derived from the class name, whatever its readings.
		final String className = "Live";
		return className.hashCode();
	}

	/**
	 * Copy everything in our object to the provided Live object
	 * 
	 * @param liveTo The Live object to copy everything to.
	 */
	public void copyTo(final Live liveTo)
	{
		// Only plain field assignment: images, the windData array and strings are shared by
		// reference, and liveTo's location is not touched.
		liveTo.time = getTime();
		liveTo.date = getDate();
		liveTo.temp = getTemp();
		liveTo.windDeg = getWindDeg();
		liveTo.windSpeed = getWindSpeed();
		liveTo.gustWindDirection = getGustWindDirection();
		liveTo.gustWindSpeed = getGustWindSpeed();
		liveTo.rainfallToday = getRainfallToday();
		liveTo.rainfallRate = getRainfallRate();
		liveTo.barometer = getBarometer();
		liveTo.humidity = getHumidity();
		liveTo.highTemp = getHighTemp();
		liveTo.lowTemp = getLowTemp();
		liveTo.dewPoint = getDewPoint();
		liveTo.windChill = getWindChill();
		liveTo.windChillLabel = getWindChillLabel();
		liveTo.monthlyRain = getMonthlyRain();
		liveTo.temperatureRate = getTemperatureRate();
		liveTo.humidityRate = getHumidityRate();
		liveTo.barometerRate = getBarometerRate();
		liveTo.highHumidity = getHighHumidity();
		liveTo.lowHumidity = getLowHumidity();
		liveTo.highBarometer = getHighBarometer();
		liveTo.lowBarometer = getLowBarometer();
		liveTo.maxRainRate = getMaxRainRate();
		// Both objects now hold the same moonphaseImage, so calling release() on one frees the
		// image the other still returns.
		liveTo.moonphaseImage = getMoonphaseImage();
		liveTo.moonphaseImageString = getMoonphaseImageString();
		liveTo.gustTime = getGustTime();
		liveTo.avgWindDirection = getAvgWindDirection();
		liveTo.avgWindSpeed = getAvgWindSpeed();
		liveTo.indoorTemp = getIndoorTemp();
		liveTo.auxTemp = getAuxTemp();
		liveTo.light = getLight();
		liveTo.yearlyRain = getYearlyRain();
		liveTo.indoorTempRate = getIndoorTempRate();
		liveTo.auxTempRate = getAuxTempRate();
		liveTo.lightRate = getLightRate();
		liveTo.windData = getWindData();
		liveTo.conditionsImage = getConditionsImage();
		liveTo.conditionsImageId = getConditionsImageId();
		liveTo.conditionsImageString = getConditionsImageString();
		liveTo.description = description;
		liveTo.temperatureDataInMetric = temperatureDataInMetric;
		liveTo.windDataInMetric = windDataInMetric;
		liveTo.sunriseTime = sunriseTime;
		liveTo.sunsetTime = sunsetTime;
		liveTo.windUnits = windUnits;
		liveTo.windDirection = windDirection;
		// liveTimestamp is included so that a copy keeps the source's update time.
		liveTo.liveTimestamp = liveTimestamp;
		
	}

	/**
	 * A copy routine.
	 * 
	 * Return a new live object with all field values equal to us.
	 * 
	 * @see com.aws.android.lib.data.Data#copy()
	 */
	@Override
	public Data copy()
	{
		// The location, inherited from WeatherData, is duplicated through its own copy() and cast
		// back to Location; copyTo then fills every other field.
		final Live liveCopy = new Live((Location)location.copy());
		copyTo(liveCopy);

		return liveCopy;
	}

	public int getConditionsImageId() {
		return conditionsImageId;
	}
	
	public String getConditionsImageString() {
		return conditionsImageString;
	}
	
	public Wind[] getWindData() {
		return (windData);
	}

	public String getFormattedTemperatureNoUnit() {
		// Always just the degree sign; the formatted temperature strings in this class append
		// this, so they carry no C or F.
		return DEGREE;
	}

	public String getFormattedTemperatureUnit() {
		StringBuilder sb = new StringBuilder();
		// The degree sign is followed by C when temperatureDataInMetric is true and F otherwise,
		// giving "°C" or "°F".
		sb.append(DEGREE);
		sb.append(temperatureDataInMetric?C:F);
		return sb.toString();
	}
	
	public String getDegree() {
		return DEGREE;
	}
	
	public String getFormattedBarometerUnit() {
		// Chosen by temperatureDataInMetric: "mb" when true, otherwise the double-quote suffix
		// held in MM.
		return temperatureDataInMetric? "mb" :MM;
	}
	
	public String getFormattedWindUnit() {
		// windUnits 1 gives km/h and 2 gives knots; every other value, including 0 from the
		// Location-only constructor, gives mph.
		return (windUnits == 1 ? KPH : windUnits==2 ? KNOTS : MPH);
	}
	
	public String getFormattedRainUnits() {
		// Also keyed on temperatureDataInMetric: "mm" when true, otherwise the double-quote
		// suffix.
		return (temperatureDataInMetric? "mm" :MM);
	}

	public String getDescription() {
		return description;
	}
}
