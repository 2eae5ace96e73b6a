/*
 * Holds one hour's forecast as nullable boxed fields, filled from a HourlyForecastPeriodParser,
 * and converts wind speed to the preferred unit at construction. copy and copyTo duplicate the
 * location and the fields, cloning only the mutable Date. equals compares every value field but
 * not the location, and hashCode is a constant that stays consistent with it. The AsStr formatters
 * render null as "?" and otherwise append "%", a degree symbol, a compass label or a speed unit
 * from resources. Both the stored speed and getSpeedUnits read PreferencesManager, so the number
 * and its label match only while the wind setting is unchanged between construction and display.
 */
package com.aws.android.lib.data.forecast.hourly;

import android.content.Context;

import com.aws.android.lib.R;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;
import com.aws.android.lib.device.Util;
import com.aws.android.lib.manager.prefs.PreferencesManager;

import java.util.Date;

public class HourlyForecastPeriod extends WeatherData {
	private Integer cloudCoverPercent = null;
	private String description = null;
	private Integer dewPoint = null;
	private Integer feelsLike = null;
	private Date forecastDate = null;
	private Integer iconCode = null;
	private Integer precipCode = null;
	private Integer adjustedPrecipProbability = null;
	private Integer precipProbability = null;
	private Integer precipRate = null;
	private Integer relativeHumidity = null;
	private Integer temperature = null;
	private Integer thunderstormProbability = null;
	private Integer windDirectionDegrees = null;
	private Integer windSpeed = null;
	private String feelsLikeLabel = null;

	/**
	 * The table has 17 entries, with N both first and last, so directions that round up to index
	 * 16 near 360 degrees still read as N. The index math expects non-negative degrees: -20 gives
	 * round(-0.89) = -1, which is outside the table.
	 */
	final int[] directions = { R.string.windDirN, R.string.windDirNNE, R.string.windDirNE, R.string.windDirENE, R.string.windDirE, R.string.windDirESE, R.string.windDirSE, R.string.windDirSSE,
			R.string.windDirS, R.string.windDirSSW, R.string.windDirSW, R.string.windDirWSW, R.string.windDirW, R.string.windDirWNW, R.string.windDirNW, R.string.windDirNNW, R.string.windDirN };

	/**
	 * All fields start null, so every formatter shows "?" until they are filled. copy() builds
	 * through this constructor before copyTo fills in the values.
	 */
	public HourlyForecastPeriod(Location loc) {
		super(loc);

		this.cloudCoverPercent = null;
		this.description = null;
		this.dewPoint = null;
		this.feelsLike = null;
		this.forecastDate = null;
		this.iconCode = null;
		this.precipCode = null;
		this.precipProbability = null;
		this.adjustedPrecipProbability = null;
		this.precipRate = null;
		this.relativeHumidity = null;
		this.temperature = null;
		this.thunderstormProbability = null;
		this.windDirectionDegrees = null;
		this.windSpeed = null;
		this.feelsLikeLabel = null;
	}

	public HourlyForecastPeriod(HourlyForecastPeriodParser hfpp, Location loc) {
		super(loc);

		this.cloudCoverPercent = null;
		this.description = null;
		this.dewPoint = null;
		this.feelsLike = null;
		this.forecastDate = null;
		this.iconCode = null;
		this.precipCode = null;
		this.precipProbability = null;
		this.adjustedPrecipProbability = null;
		this.precipRate = null;
		this.relativeHumidity = null;
		this.temperature = null;
		this.thunderstormProbability = null;
		this.windDirectionDegrees = null;
		this.windSpeed = null;
		this.feelsLikeLabel = null;

		this.cloudCoverPercent = hfpp.getCloudCoverPercent();
		this.description = hfpp.getDescription();
		this.dewPoint = hfpp.getDewPoint();
		this.feelsLike = hfpp.getFeelsLike();
		// The Date is cloned so that later changes to the parser's Date cannot reach this period.
		this.forecastDate = (Date) (hfpp.getForecastDate() == null ? null : hfpp.getForecastDate().clone());
		this.iconCode = hfpp.getIconCode();
		this.precipCode = hfpp.getPrecipCode();
		this.adjustedPrecipProbability = hfpp.getAdjustedPrecipProbability();
		this.precipProbability = hfpp.getPrecipProbability();
		this.precipRate = hfpp.getPrecipRate();
		this.relativeHumidity = hfpp.getRelativeHumidity();
		this.temperature = hfpp.getTemperature();
		this.thunderstormProbability = hfpp.getThunderstormProbability();
		this.windDirectionDegrees = hfpp.getWindDirectionDegrees();

		// The preferences are read once here, so the stored speed is fixed in the unit chosen at
		// construction time.
		PreferencesManager pm = PreferencesManager.getManager();
		this.windSpeed = hfpp.getWindSpeed();
		// the parser delivers miles per hour; convert to the unit chosen in preferences
		if (this.windSpeed != null) {
			// Metric is checked before knots, so if both flags are set, km/h wins. With neither
			// flag the speed stays in mph. The result is rounded to a whole number, so copies and
			// equals work with the converted, rounded value.
			if (pm.isWindMetric()) {
				this.windSpeed = (int) Math.round(Util.getKmFromMiles(this.windSpeed));
			} else if (pm.isWindKnots()) {
				this.windSpeed = (int) Math.round(Util.getKnotsFromMiles(this.windSpeed));
			}
		}

		this.feelsLikeLabel = hfpp.getFeelsLikeLabel();

	}

	@Override
	public void copyTo(Data copyIn) {
		// A null argument also fails instanceof and so throws the same IllegalArgumentException.
		if (!(copyIn instanceof HourlyForecastPeriod))
			throw new IllegalArgumentException("copyIn param should be an instance of HourlyForecastPeriod");

		HourlyForecastPeriod cp = (HourlyForecastPeriod) copyIn;
		cp.cloudCoverPercent = this.cloudCoverPercent;
		cp.description = description;
		cp.dewPoint = dewPoint;
		cp.feelsLike = feelsLike;
		// Only the Date is cloned, since the boxed numbers and Strings are immutable and can be
		// shared.
		cp.forecastDate = forecastDate == null ? null : (Date) forecastDate.clone();
		cp.iconCode = iconCode;
		cp.precipCode = precipCode;
		cp.adjustedPrecipProbability = adjustedPrecipProbability;
		cp.precipProbability = precipProbability;
		cp.precipRate = precipRate;
		cp.relativeHumidity = relativeHumidity;
		cp.temperature = temperature;
		cp.thunderstormProbability = thunderstormProbability;
		cp.windDirectionDegrees = windDirectionDegrees;
		cp.windSpeed = windSpeed;
		cp.feelsLikeLabel = feelsLikeLabel;
	}

	@Override
	public Data copy() {
		// The location is copied here, and copyTo fills in the forecast fields.
		HourlyForecastPeriod hourlyForecastPeriod = new HourlyForecastPeriod((Location) location.copy());
		copyTo(hourlyForecastPeriod);
		return hourlyForecastPeriod;
	}

	@Override
	public int hashCode() {
		// A constant satisfies the equals contract, because equal periods always hash alike, but
		// every period falls into the same bucket of a hashed collection.
		return "HourlyForecastPeriod".hashCode();
	}

	@Override
	public boolean equals(Object o) {
		// The location is not compared, so periods at different locations with the same values are
		// equal. The getClass check makes a subclass instance unequal to this class.
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		HourlyForecastPeriod that = (HourlyForecastPeriod) o;

		if (cloudCoverPercent != null ? !cloudCoverPercent.equals(that.cloudCoverPercent) : that.cloudCoverPercent != null)
			return false;
		if (description != null ? !description.equals(that.description) : that.description != null)
			return false;
		if (dewPoint != null ? !dewPoint.equals(that.dewPoint) : that.dewPoint != null)
			return false;
		if (feelsLike != null ? !feelsLike.equals(that.feelsLike) : that.feelsLike != null)
			return false;
		if (feelsLikeLabel != null ? !feelsLikeLabel.equals(that.feelsLikeLabel) : that.feelsLikeLabel != null)
			return false;
		if (forecastDate != null ? !forecastDate.equals(that.forecastDate) : that.forecastDate != null)
			return false;
		if (iconCode != null ? !iconCode.equals(that.iconCode) : that.iconCode != null)
			return false;
		if (precipCode != null ? !precipCode.equals(that.precipCode) : that.precipCode != null)
			return false;
		if (adjustedPrecipProbability != null ? !adjustedPrecipProbability.equals(that.adjustedPrecipProbability) : that.adjustedPrecipProbability != null) {
			return false;
		}
		if (precipProbability != null ? !precipProbability.equals(that.precipProbability) : that.precipProbability != null)
			return false;
		if (precipRate != null ? !precipRate.equals(that.precipRate) : that.precipRate != null)
			return false;
		if (relativeHumidity != null ? !relativeHumidity.equals(that.relativeHumidity) : that.relativeHumidity != null)
			return false;
		if (temperature != null ? !temperature.equals(that.temperature) : that.temperature != null)
			return false;
		if (thunderstormProbability != null ? !thunderstormProbability.equals(that.thunderstormProbability) : that.thunderstormProbability != null)
			return false;
		if (windDirectionDegrees != null ? !windDirectionDegrees.equals(that.windDirectionDegrees) : that.windDirectionDegrees != null)
			return false;
		if (windSpeed != null ? !windSpeed.equals(that.windSpeed) : that.windSpeed != null)
			return false;

		return true;
	}

	@Override
	public String toString() {
		return "HourlyForecastPeriod{" + "cloudCoverPercent=" + cloudCoverPercent + ", description='" + description + '\''
				+ ", dewPoint=" + dewPoint
				+ ", feelsLike=" + feelsLike + ", forecastDate=" + forecastDate + ", iconCode=" + iconCode + ", precipCode=" + precipCode
				+ ", adjustedPrecipProbability=" + adjustedPrecipProbability + ", precipProbability=" + precipProbability + ", precipRate="
				+ precipRate + ", relativeHumidity=" + relativeHumidity + ", temperature=" + temperature + ", thunderstormProbability="
				+ thunderstormProbability + ", windDirectionDegrees=" + windDirectionDegrees + ", windSpeed=" + windSpeed + ", feelsLikeLabel='"
				+ feelsLikeLabel + '\'' + '}';
	}

	public Integer getCloudCoverPercent() {
		return cloudCoverPercent;
	}

	public void setCloudCoverPercent(Integer cloudCoverPercent) {
		this.cloudCoverPercent = cloudCoverPercent;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getDewPoint() {
		return dewPoint;
	}

	public void setDewPoint(Integer dewPoint) {
		this.dewPoint = dewPoint;
	}

	public Integer getFeelsLike() {
		return feelsLike;
	}

	public void setFeelsLike(Integer feelsLike) {
		this.feelsLike = feelsLike;
	}

	/**
	 * Returns the internal Date itself, so a caller that mutates it changes this period.
	 */
	public Date getForecastDate() {
		return forecastDate;
	}

	/**
	 * Stores the caller's Date without cloning it, unlike the parser constructor and copyTo.
	 */
	public void setForecastDate(Date forecastDate) {
		this.forecastDate = forecastDate;
	}

	public Integer getIconCode() {
		return iconCode;
	}

	public void setIconCode(Integer iconCode) {
		this.iconCode = iconCode;
	}

	public Integer getPrecipCode() {
		return precipCode;
	}

	public void setPrecipCode(Integer precipCode) {
		this.precipCode = precipCode;
	}

	public Integer getAdjustedPrecipProbability() {
		return adjustedPrecipProbability;
	}

	public void setAdjustedPrecipProbability(Integer adjustedPrecipProbability) {
		this.adjustedPrecipProbability = adjustedPrecipProbability;
	}

	public Integer getPrecipProbability() {
		return precipProbability;
	}

	public void setPrecipProbability(Integer precipProbability) {
		this.precipProbability = precipProbability;
	}

	public Integer getPrecipRate() {
		return precipRate;
	}

	public void setPrecipRate(Integer precipRate) {
		this.precipRate = precipRate;
	}

	public Integer getRelativeHumidity() {
		return relativeHumidity;
	}

	public void setRelativeHumidity(Integer relativeHumidity) {
		this.relativeHumidity = relativeHumidity;
	}

	public Integer getTemperature() {
		return temperature;
	}

	public void setTemperature(Integer temperature) {
		this.temperature = temperature;
	}

	public Integer getThunderstormProbability() {
		return thunderstormProbability;
	}

	public void setThunderstormProbability(Integer thunderstormProbability) {
		this.thunderstormProbability = thunderstormProbability;
	}

	public Integer getWindDirectionDegrees() {
		return windDirectionDegrees;
	}

	public void setWindDirectionDegrees(Integer windDirectionDegrees) {
		this.windDirectionDegrees = windDirectionDegrees;
	}

	public Integer getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(Integer windSpeed) {
		this.windSpeed = windSpeed;
	}

	public String getFeelsLikeLabel() {
		return feelsLikeLabel;
	}

	public void setFeelsLikeLabel(String feelsLikeLabel) {
		this.feelsLikeLabel = feelsLikeLabel;
	}

	public String getCloudCoverPercentAsStr() {
		// For example, 40 gives "40%".
		return getCloudCoverPercent() == null ? "?" : getCloudCoverPercent() + "%";
	}

	public String getDewPointAsStr(Context context) {
		// Only the degree symbol is added, with no F or C letter. getTempUnits supplies that
		// separately.
		return getDewPoint() == null ? "?" : getDewPoint() + context.getString(R.string.degree_symbol);
	}

	public String getFeelsLikeAsStr(Context context) {
		return getFeelsLike() == null ? "?" : getFeelsLike() + context.getString(R.string.degree_symbol);
	}

	public String getAdjustedPrecipProbabilityAsStr() {
		return getAdjustedPrecipProbability() == null ? "?" : getAdjustedPrecipProbability() + "%";
	}

	public String getPrecipProbabilityAsStr() {
		return getPrecipProbability() == null ? "?" : getPrecipProbability() + "%";
	}

	public String getRelativeHumidityAsStr() {
		return getRelativeHumidity() == null ? "?" : getRelativeHumidity() + "%";
	}

	public String getTemperatureAsStr(Context context) {
		return getTemperature() == null ? "?" : getTemperature() + context.getString(R.string.degree_symbol);
	}

	public String getThunderstormProbabilityAsStr() {
		return getThunderstormProbability() == null ? "?" : getThunderstormProbability() + "%";
	}

	public String getWindDirectionDegreesAsStr(Context ctx) {

		// The remainder keeps values above 360 in range, and the division by 22.5 picks one of 16
		// sectors. For example, 100 gives 100 / 22.5 = 4.44, which rounds to 4 (E), and 350 gives
		// 15.56, which rounds to 16 (N).
		return getWindDirectionDegrees() == null ? "?" : ctx.getString(directions[(int) Math.round(getWindDirectionDegrees() % 360 / 22.5)]);
	}

	/**
	 * returns the windspeed string with units
	 */
	public String getWindSpeedAsStr(Context ctx) {
		// The unit is appended even when the speed is missing, so null reads as "? mph" under the
		// mph setting.
		return (getWindSpeed() == null ? "?" : getWindSpeed().toString()) + ' ' + getSpeedUnits(ctx);
	}

	public String getWindSpeedNoUnitsAsStr(Context ctx) {
		// Same number as getWindSpeedAsStr, without the unit label.
		return (getWindSpeed() == null ? "?" : getWindSpeed().toString());
	}

	public String getSkyCoverAsStr() {
		// Gives the same result as getCloudCoverPercentAsStr.
		return getCloudCoverPercent() == null ? "?" : getCloudCoverPercent() + "%";
	}

	/**
	 * The label follows the wind unit settings used when converting the speed: kph when metric,
	 * knots when knots, otherwise mph, lower-cased.
	 */
	public String getSpeedUnits(Context ctx) {
		// The flags are read at call time, not taken from the construction-time conversion.
		PreferencesManager pm = PreferencesManager.getManager();
		if (pm.isWindMetric()) {
			return ctx.getString(R.string.prefs_units_kph).toLowerCase();
		} else if (pm.isWindKnots()) {
			return ctx.getString(R.string.wind_units_knots).toLowerCase();
		}
		return ctx.getString(R.string.prefs_units_mph).toLowerCase();
	}

	/**
	 * Returns the temperature units symbol for the current preferences setting.
	 * 
	 * @return "F" or "C"
	 */
	public String getTempUnits() {
		// Reads the general isStandard setting.
		PreferencesManager pm = PreferencesManager.getManager();
		// Only isStandard decides this: true gives "F" and false gives "C".
		boolean englishUnits = pm.isStandard();
		return englishUnits ? "F" : "C";
	}
}
