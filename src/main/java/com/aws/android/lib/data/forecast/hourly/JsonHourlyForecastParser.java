/*
 * Takes the "hfp" array from a forecast JSON object at construction. Each getHourlyForecastPeriods
 * call then builds one HourlyForecastPeriod per element, wrapping the element in the inner
 * per-period parser, which maps short JSON keys to period values. Numeric values given as doubles
 * are rounded to whole numbers, and the date text is parsed in the device's default time zone. The
 * location passed in is handed to every period built. copy always throws and hashCode is a
 * constant 0.
 */
package com.aws.android.lib.data.forecast.hourly;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.JSONData;
import com.aws.android.lib.data.Location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHourlyForecastParser extends JSONData implements HourlyForecastParser {

	public static String COMMAND_KEY_PULSE_HOURLY_FORECAST = "PulseForecastHourlyParser";
	private Location location = null;
	private JSONArray hourlyArray = null;

	public JsonHourlyForecastParser(JSONObject forecastObject, Location locationObj) {

		try {
			// org.json throws JSONException when "hfp" is missing or not an array, so the array is
			// left null and getHourlyForecastPeriods returns null.
			this.hourlyArray = forecastObject.getJSONArray("hfp");
		} catch (JSONException ex) {
			this.hourlyArray = null;
		}

		this.location = locationObj;
	}

	@Override
	public HourlyForecastPeriod[] getHourlyForecastPeriods() {

		if (this.hourlyArray == null) {
			return null;
		}

		HourlyForecastPeriod[] periods;
		int length = this.hourlyArray.length();
		// An empty array also yields null, so callers never receive a zero-length array and get
		// null for both a missing and an empty list.
		if (length > 0) {
			periods = new HourlyForecastPeriod[length];

			for (int i = 0; i < length; i++) {
				try {
					// Periods are rebuilt on every call, producing new objects each time. One
					// element that is not a JSON object makes the whole result null, discarding
					// periods already built.
					periods[i] = new HourlyForecastPeriod(new JsonHourlyForecastPeriodParser(this.hourlyArray.getJSONObject(i)), this.location);
				} catch (JSONException e) {
					return null; // Any errors, just return null
				}
			}
		} else {
			periods = null;
		}

		return periods;
	}

	@Override
	public Data copy() {
		// Every call throws, so this parser cannot be duplicated through Data.copy.
		throw new IllegalStateException("Not released for this class");
	}

	@Override
	public int hashCode() {
		// A constant 0 keeps hashing consistent with the inherited equals whatever that compares.
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	/**
	 * The class is non-static, so it calls getInteger, getString and getDouble through the
	 * enclosing instance. It holds one element of the "hfp" array.
	 */
	class JsonHourlyForecastPeriodParser implements HourlyForecastPeriodParser {
		private final JSONObject periodObject;

		JsonHourlyForecastPeriodParser(JSONObject perObject) {
			this.periodObject = perObject;
		}

		@Override
		public Integer getCloudCoverPercent() {
			return getInteger(periodObject, "ccp");
		}

		@Override
		public String getDescription() {
			return getString(periodObject, "d");
		}

		@Override
		public Integer getDewPoint() {
			Double tmp = getDouble(this.periodObject, "dp");
			// A null from getDouble passes through as null. Otherwise Math.round rounds half up,
			// for example 12.5 gives 13 and -0.5 gives 0.
			return tmp == null ? null : (int) Math.round(tmp);
		}

		@Override
		public Integer getFeelsLike() {
			Double tmp = getDouble(periodObject, "fl");
			return tmp == null ? null : (int) Math.round(tmp);
		}

		@Override
		public Date getForecastDate() {
			Date date = null;
			String strDate = getString(periodObject, "fdls");
			// Strings that are missing or shorter than 10 characters yield null without parsing. A
			// string holding only the date part passes this check but fails the pattern, so it
			// also yields null.
			if (strDate != null && strDate.length() >= 10) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
				// The text is read as local time in the device's default zone. DateFormat.parse
				// ignores text after the seconds, so any zone suffix has no effect.
				simpleDateFormat.setTimeZone(TimeZone.getDefault());
				try {
					// A ParseException is swallowed and the method returns null, the same as a
					// missing value.
					date = simpleDateFormat.parse(strDate);
				} catch (ParseException e) {

				}
			}
			return date;
		}

		@Override
		public Integer getIconCode() {
			return getInteger(periodObject, "ic");
		}

		@Override
		public Integer getPrecipCode() {
			return getInteger(periodObject, "pc");
		}

		@Override
		public Integer getAdjustedPrecipProbability() {
			return getInteger(periodObject, "app");
		}

		@Override
		public Integer getPrecipProbability() {
			return getInteger(periodObject, "pp");
		}

		@Override
		public Integer getPrecipRate() {
			Double tmp = getDouble(periodObject, "pr");
			return tmp == null ? null : (int) Math.round(tmp);
		}

		@Override
		public Integer getRelativeHumidity() {
			return getInteger(periodObject, "rh");
		}

		@Override
		public Integer getTemperature() {
			Double tmp = getDouble(periodObject, "t");
			return tmp == null ? null : (int) Math.round(tmp);
		}

		@Override
		public Integer getThunderstormProbability() {
			return getInteger(periodObject, "tp");
		}

		@Override
		public Integer getWindDirectionDegrees() {
			return getInteger(periodObject, "wdd");
		}

		@Override
		public Integer getWindSpeed() {
			Double tmp = getDouble(periodObject, "ws");
			// The rounded mph value is converted and rounded again by the HourlyForecastPeriod
			// constructor when a metric or knots preference is set.
			return tmp == null ? null : (int) Math.round(tmp);
		}

		@Override
		public String getFeelsLikeLabel() {
			return getString(periodObject, "fll");
		}
	}
}
