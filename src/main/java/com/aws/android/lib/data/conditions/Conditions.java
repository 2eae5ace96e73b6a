/*
 * Holds one snapshot of current weather for a location and turns its readings into display
 * strings. The constructor fills it from a ConditionsParser. Most readings stay as the parser's
 * strings, while hi, lo and current temperature are doubles. The formatted getters append a unit
 * chosen by two metric flags: °C or °F for temperatures, KPH or MPH for wind. copy() builds an
 * instance on a copied Location, and copyTo then moves every reading and both flags into it.
 */
package com.aws.android.lib.data.conditions;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;

/**
 * Conditions Class
 */
public class Conditions extends WeatherData {
	/**
	 * These are the parser's strings, kept as they came. The formatted getters join them to a unit
	 * with string concatenation, so a null field shows as "null" followed by the unit, for example
	 * "null°F".
	 */
	private String dewPoint, avgWindDirection, avgWindSpeed, humidity, monthlyRain, presure, rainfall, rainfallRate, windChillOrHeatIndex ;
	private String gustWindDirection, gustWindSpeed, windGust;
	/**
	 * The formatted getters render these with String.valueOf, so a hiTemp of 72 with the flag off
	 * reads "72.0°F".
	 */
	private double hiTemp, loTemp , temperature;
	
	/**
	 * Formatted temperature strings get C or F appended depending on the metric flag
	 */
	private static final String DEGREE = "\u00B0", C ="C", F="F", KPH = "KPH", MPH="MPH", 
		PER_HOUR = "/Hr", MM = "mmHg";
	
	/**
	 * Both flags default to false, so an instance built only from a Location formats as Fahrenheit
	 * and MPH until copyTo or the parser sets them.
	 */
	private boolean temperatureDataInMetric = false, windDataInMetric = false;
	/**
	 * Holds whatever int the parser reports. An instance built from a Location alone keeps 0,
	 * which equals PRESURE_STATE_RISING.
	 */
	private int presureState;
	public static final int PRESURE_STATE_RISING = 0, PRESURE_STATE_FAILLING = 1, PRESURE_STATE_STABLE = 2;
	
	/**
	 * Leaves every reading null or 0. copy() uses this constructor before copyTo fills the fields.
	 */
	public Conditions(Location loc) {
		super(loc);
	}
	
	public Conditions(ConditionsParser cp, Location loc) {
		super(loc);
		
		dewPoint = cp.getDewPoint();
		avgWindDirection = cp.getAvgWindDirection() ;
		avgWindSpeed = cp.getAvgWindSpeed();
		hiTemp= cp.getHiTemp();
		humidity = cp.getHumidity();
		loTemp = cp.getLoTemp();
		monthlyRain= cp.getMonthlyRain();
		presure = cp.getPresure();
		presureState = cp.getPresureState();
		rainfall = cp.getRainfall();
		rainfallRate = cp.getRainfallRate();
		temperature = cp.getTemperature();
		windChillOrHeatIndex = cp.getWindChillOrHeatIndex();
		gustWindDirection = cp.getGustWindDirection();
		gustWindSpeed = cp.getGustWindSpeed();
		// windGust always takes the same string as gustWindSpeed here, so getWindGust and
		// getGustWindSpeed return the same value.
		windGust = gustWindSpeed;
		temperatureDataInMetric = cp.isTemperatureDataInMetric();
		windDataInMetric = cp.isWindDataInMetric();	
	}

	public double getHiTemp() {
		return hiTemp;
	}
	
	public String getHiTempAsFormattedString() {
		return String.valueOf(hiTemp)+getFormattedTemperatureUnit();
	}

	public String getHumidity() {
		return humidity;
	}

	public double getLoTemp() {
		return loTemp;
	}
	
	public String getLoTempAsFormattedString() {
		return String.valueOf(loTemp)+getFormattedTemperatureUnit();
	}
	
	public String getMonthlyRain() {
		return monthlyRain;
	}

	public String getPresure() {
		return presure;
	}
	
	public String getDewPoint() {
		return dewPoint;
	}

	public String getRainfall() {
		return rainfall;
	}

	public String getRainfallRate() {
		return rainfallRate;
	}

	public double getTemperature() {
		return temperature;
	}
	
	public String getTemperatureAsFormattedString(){
		return String.valueOf(temperature)+getFormattedTemperatureUnit();
	}

	public String getWindChillOrHeatIndex() {
		return windChillOrHeatIndex;
	}
	
	/**
	 * windChillOrHeatIndex is a string, so it is appended as given, with no number formatting.
	 */
	public String geWindChillOrHeatIndexAsFormattedString() {
		return windChillOrHeatIndex+getFormattedTemperatureUnit();
	}

	public String getWindGust() {
		return windGust;
	}
	
	public String getWindGustAsFormattedString() {
		return windGust+getFormattedWindUnit();
	}
	
	public String getAvgWindDirection() {
		return avgWindDirection;
	}

	public String getAvgWindSpeed() {
		return avgWindSpeed;
	}
	
	public String getAvgWindSpeedAsFormattedString() {
		return avgWindSpeed+getFormattedWindUnit();
	}

	public String getGustWindDirection() {
		return gustWindDirection;
	}

	public String getGustWindSpeed() {
		return gustWindSpeed;
	}
	
	public String getGustWindSpeedAsFormattedString() {
		return gustWindSpeed+getFormattedWindUnit();
	}

	public int getPresureState() {
		return presureState;
	}

	/**
	 * Returns the same value for every instance, whatever its readings.
	 */
	public int hashCode() {
		return "Conditions".hashCode();
	}

	/**
	 * Overwrites every reading and both unit flags on the target. The target's own Location is
	 * left as it was.
	 */
	public void copyTo(Conditions conditions) {
		conditions.dewPoint=getDewPoint();
		conditions.avgWindDirection=getAvgWindDirection();
		conditions.avgWindSpeed=getAvgWindSpeed();
		conditions.hiTemp=getHiTemp();
		conditions.humidity=getHumidity();
		conditions.loTemp=getLoTemp();
		conditions.monthlyRain=getMonthlyRain();
		conditions.presure=getPresure();
		conditions.presureState=getPresureState();
		conditions.rainfall=getRainfall();
		conditions.rainfallRate=getRainfallRate();
		conditions.temperature=getTemperature();
		conditions.windChillOrHeatIndex=getWindChillOrHeatIndex();
		conditions.gustWindDirection=getGustWindDirection();
		conditions.gustWindSpeed=getGustWindSpeed();
		conditions.windGust=getWindGust();
		conditions.temperatureDataInMetric = temperatureDataInMetric;
		conditions.windDataInMetric = windDataInMetric;
	}

	public Data copy() {
		// location is inherited from WeatherData. Copying it gives the new instance its own
		// Location object.
		Conditions conditions = new Conditions((Location)location.copy());
		copyTo(conditions);
		return conditions;
	}
	
	/**
	 * For example, temperatureDataInMetric true gives "°C" and false gives "°F".
	 */
	private String getFormattedTemperatureUnit() {
		return new StringBuilder().append(DEGREE).append(temperatureDataInMetric ? C: F).toString();
	}
	
	/**
	 * There is no separating space, so an avgWindSpeed of "10" with windDataInMetric false formats
	 * as "10MPH".
	 */
	private String getFormattedWindUnit() {
		return windDataInMetric ? KPH: MPH;
	}
}
