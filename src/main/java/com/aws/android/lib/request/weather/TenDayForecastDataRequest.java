package com.aws.android.lib.request.weather;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.JSONData;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.forecast.Forecast;
import com.aws.android.lib.data.forecast.ForecastParser;
import com.aws.android.lib.data.forecast.ForecastPeriod;
import com.aws.android.lib.data.forecast.ForecastPeriodHalfDay;
import com.aws.android.lib.data.forecast.ForecastPeriodParser;
import com.aws.android.lib.data.forecast.ForecastTenDayPeriodParser;
import com.aws.android.lib.device.AndroidContext;
import com.aws.android.lib.device.ImageInterface;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.device.Util;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.request.data.WeatherRequest;
import com.aws.android.lib.security.HmacUrl;

import java.net.URL;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TenDayForecastDataRequest retrieves the ten-day data forecast (day and
 * night time periods) from the weather server.
 * 
 * A ForecastPeriod is a grouping of one day and one night forecast period (two ForecastPeriodHalfDay
 * objects), so this request returns an array of ForecastPeriod objects. Each
 * HalfDay object represents either the day or the night time period of a
 * particular day.
 * 
 * @see Forecast, ForecastPeriod, ForecastPeriodHalfDay
 * 
 */
public class TenDayForecastDataRequest extends WeatherRequest {
	/**
	 * The data response from the weather server.
	 */
	private Forecast forecast = null;
	Location location;

	/**
	 * Constructor to create a new TenDayForecastDataRequest object, which
	 * retrieves the ten-day daily forecast from the weather server.
	 * 
	 * @param listener
	 *            A RequestListner is used to inform the receiver is the weather
	 *            data response been posted to the cache.
	 * @param location
	 *            A Location object for making the request to the server.
	 */
	public TenDayForecastDataRequest(RequestListener listener, Location location) {
		super(listener, location);
		unitsStandard = true;
		unitsWind = 0;
		// 300000 ms = 5 minutes.
		cacheDuration = 300000; // 5 min
		this.location = location;
	}

	/**
	 * Check the cache for the requested weather data.
	 * 
	 * @param dataCache
	 *            The data cache retrieve the weather data from.
	 * @return Return true is the weather data was in the cache; otherwise,
	 *         return false.
	 */
	public boolean checkCache(Cache dataCache) {
		boolean isInCache = false;
		Forecast fc = new Forecast(location);
		// The empty Forecast only identifies what to look up. A hit replaces forecast with the
		// cached object.
		Data dataCached = dataCache.get(fc, location, getCacheDuration());
		if (dataCached != null) {
			forecast = (Forecast) dataCached;
			isInCache = true;
		}
		return isInCache;
	}

	/**
	 * Cache the weather response data with the given cache.
	 */
	public void cacheData(Cache dataCache) {
		if (forecast != null)
			dataCache.put(forecast, location);
	}

	/**
	 * Override Request.getData()
	 */
	public Data[] getData() {
		Data[] responseArray = { forecast.copy() };
		return responseArray;
	}

	/**
	 * Fetches the ten-day forecast for the specified location from the server
	 * and parses the JSON response into the forecast.
	 * 
	 * @see #getForecast()
	 */

	protected void getData(Command commandFactory) throws Exception {

		StringBuilder posn = new StringBuilder(commandFactory.get(JsonTenDayForecastParser.COMMAND_KEY_PULSE_FORECAST));
		posn.append('?');
		// A city code stored as the text "null" counts as absent, just like null or empty, and the
		// request falls back to latitude/longitude.
		if (location.getPulseCityCode() != null && !"".equals(location.getPulseCityCode())
				&& !"null".equals(location.getPulseCityCode())) {
			posn.append("locationtype=city" + "&location=").append(location.getPulseCityCode());
		} else {
			posn.append("locationtype=latitudelongitude" + "&location=").append(location.getCenterLatitudeAsString())
					.append(",").append(location.getCenterLongitudeAsString());
		}

		// Both language and culture must be set, or the request uses en-us. Example: language "fr"
		// and culture "ca" give cultureinfo=fr-ca.
		if ((language != null) && (culture != null)) {
			posn.append("&cultureinfo=").append(language).append("-").append(culture);
		} else {
			posn.append("&cultureinfo=").append("en-us");
		}

		posn.append("&verbose=false");

		if (unitsStandard)
			posn.append("&units=english");

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(AndroidContext.getApplicationContext());
		String hashKey_android = preferences.getString("hashKey_android", "YOUR_HASH_KEY");
		String authid_android = preferences.getString("authId_android", "YOUR_AUTH_ID");

		// Every query parameter must be appended before this call. Anything added to the URL
		// afterwards would not be part of what AddAuthenticationParameters received.
		URL url_posn = HmacUrl.AddAuthenticationParameters(authid_android, hashKey_android, "GET", "", new URL(posn
				.toString()));

		// Fetch the data from the server
		String dataText = Http.getAsString(url_posn.toString());
		JSONObject forecastObject = null;
		boolean hasError = false;
		// A response that is not valid JSON is thrown to the caller, so the request ends with an error.
		try {
			forecastObject = new JSONObject(dataText);
		} catch (JSONException e) {
			hasError = true;
			throw e;
		}

		if (!hasError) {
			// The temperature flag is the inverse of unitsStandard. As constructed, unitsStandard
			// is true, the URL asks for English units and the periods are parsed as non-metric.
			ForecastParser fcp = new JsonTenDayForecastParser(forecastObject, location, !unitsStandard, unitsWind);
			forecast = new Forecast(fcp, location);
			LogImpl.getLog().debug("Forecast: " + forecast);
		}
	}

	/**
	 * Retrieves the forecast for the current location.
	 * 
	 * @return The Forecast object for the given location.
	 */
	public Forecast getForecast() {
		return forecast;
	}

	/**
	 * Parses the JSON response into daily forecast periods.
	 *
	 */
	private static class JsonTenDayForecastParser extends JSONData implements ForecastParser {
		/**
		 * This key looks up the base URL of the ten-day forecast in the Command.
		 */
		public static final String COMMAND_KEY_PULSE_FORECAST = "PulseTenDayForecastParser";
		private static final String KEY_LOCATION_TYPE = "lt";
		private static final String KEY_LOCATION  = "l";
		private static final String KEY_FORECAST_LIST = "dfp";

		/**
		 * The response data from the weather server for this request.
		 */
		private JSONObject forecastObject;
		private Location location = null;
		private boolean metricTemp;
		private int windUnits;

		private JsonTenDayForecastParser(JSONObject forecastObject, Location location, boolean metricTemp, int windUnits) {
			this.forecastObject = forecastObject;
			this.location = location;
			this.metricTemp = metricTemp;
			this.windUnits = windUnits;
			
			// This writes the city code from the response back into the caller's Location. Later
			// requests for that Location then take the locationtype=city branch instead of
			// latitude/longitude.
			String locType = getString(forecastObject, KEY_LOCATION_TYPE);
			if (locType.equals("city")) {
				String city_code = getString(forecastObject, KEY_LOCATION);
				location.setPulseCityCode(city_code);
			}
		}

		/**
		 * Groups the half-day forecast periods of the JSON response by local date
		 * into day/night pairs and builds one ForecastPeriod per date.
		 * 
		 * @return array of ForecastPeriod, or null if there are no periods
		 */
		public ForecastPeriod[] getForecastPeriods() {
			JSONArray forecasts = null;
			// A missing, null or non-array "dfp", or an empty array, makes this method return null
			// rather than an empty array.
			if (!forecastObject.isNull(KEY_FORECAST_LIST))
				try {
					forecasts = forecastObject.getJSONArray(KEY_FORECAST_LIST);
				} catch (JSONException e) {
				}
			ForecastPeriod[] ret = null;
			if (forecasts != null) {
				int numForecasts = forecasts.length();
				if (numForecasts > 0) {
					Vector<ForecastPeriodPair> periods = new Vector<ForecastPeriodPair>();
					JSONObject dataObj = null;
					ForecastPeriodHalfDay halfDay = null;
					ForecastPeriodPair dayNightPair = new ForecastPeriodPair();
					int i = 0;
					String previousLocalDate = "";
					boolean isNightTime = false;
					try {
						dataObj = (JSONObject)forecasts.getJSONObject(i);
						JsonTenDayPulseForecastPeriodParser jsonParser = new JsonTenDayPulseForecastPeriodParser(dataObj, metricTemp, windUnits);
						halfDay = new ForecastPeriodHalfDay(jsonParser, location);
						// Only the first ten characters of the local date string are compared, so
						// the day and night entries of one date fall into the same pair whatever
						// their time part. The string must be at least ten characters long.
						previousLocalDate = dataObj.getString(JsonTenDayPulseForecastPeriodParser.KEY_FORECAST_DATE_LOCAL_STR).substring(0,10);
						isNightTime = dataObj.getBoolean(JsonTenDayPulseForecastPeriodParser.KEY_IS_NIGHT_TIME_PERIOD);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// If the list starts with a night entry, the first pair has no day half, and
					// hasDay() reports false for it.
					if (isNightTime && halfDay != null) {
						dayNightPair.addNight(halfDay);
					}
					else {
						dayNightPair.addDay(halfDay);
					}
					// Grouping relies on the server listing entries in date order. A date change
					// flushes the current pair, so same-date entries that are not adjacent end up
					// in separate pairs. Example: day, night, day, night over two dates gives 2
					// pairs; night, then nine day/night dates, then a lone day gives 11.
					for (i = 1; i < numForecasts; i++) {
						String curLocalDate = "";
						try {
							dataObj = (JSONObject)forecasts.getJSONObject(i);
							JsonTenDayPulseForecastPeriodParser jsonParser = new JsonTenDayPulseForecastPeriodParser(dataObj, metricTemp, windUnits);
							halfDay = new ForecastPeriodHalfDay(jsonParser, location);
							isNightTime = dataObj.getBoolean(JsonTenDayPulseForecastPeriodParser.KEY_IS_NIGHT_TIME_PERIOD);
							curLocalDate = dataObj.getString(JsonTenDayPulseForecastPeriodParser.KEY_FORECAST_DATE_LOCAL_STR).substring(0,10);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A new date closes the current pair before this entry is added, so each
						// pair only ever holds entries of one date.
						if (!curLocalDate.equals(previousLocalDate)) {
							periods.add(dayNightPair);
							dayNightPair = new ForecastPeriodPair();
							previousLocalDate = curLocalDate;
						}
						// addDay and addNight overwrite, so if two entries of one date share the
						// same half, the later one wins.
						if (isNightTime) {
							dayNightPair.addNight(halfDay);
						}
						else {
							dayNightPair.addDay(halfDay);
						}
					}
					// The loop only flushes a pair when the date changes, so the last pair has to
					// be added here or the final date would be lost.
					periods.add(dayNightPair);
					ret = new ForecastPeriod[periods.size()];

					for (i = 0; i < periods.size(); i++) {
						ret[i] = new ForecastPeriod(new HalfDaysToForecastPeriodConverter(periods.elementAt(i), metricTemp, windUnits), location);
					}
				}
			}
			return ret;
		}

		/**
		 * Copy the forecast parser data object.
		 */
		public Data copy() {
			return null;
		}

		/**
		 * Hash key that represents this weather data.
		 */
		public int hashCode() {
			return 0;
		}

		/**
		 * Internal class to hold the day and night half-forecasts of one date.
		 */
		private class ForecastPeriodPair {
			/**
			 * Either half may be null; the converter checks for null before each read.
			 */
			public ForecastPeriodHalfDay dayPeriod;
			public ForecastPeriodHalfDay nightPeriod;
			
			/**
			 * Add the day time period half-forecast.
			 * @param dayPeriod half-forecast for day time
			 */
			public void addDay(ForecastPeriodHalfDay dayPeriod) {
				this.dayPeriod = dayPeriod;
			}
			/**
			 * Add the night time period half-forecast.
			 * @param nightPeriod half-forecast for night time
			 */
			public void addNight(ForecastPeriodHalfDay nightPeriod) {
				this.nightPeriod = nightPeriod;
			}
		}
		/**
		 * Internal class to hold the day and night period simple forecast attributes grouped together and
		 * provide access for ForecastPeriod, given a day/night pair of half-forecasts.
		 * 
		 *@see ForecastPeriodParser
		 */
		private class HalfDaysToForecastPeriodConverter implements ForecastPeriodParser {
			ForecastPeriodPair periodPair;
			private boolean metricTemp;
			private int windUnits;

			public HalfDaysToForecastPeriodConverter(ForecastPeriodPair periodPair, boolean metricTemp, int windUnits) {
				this.metricTemp = metricTemp;
				this.windUnits = windUnits;
				this.periodPair = periodPair;
			}
			private boolean jsonObjectHasDay() {
				return (periodPair.dayPeriod != null);
			}
			private boolean jsonObjectHasNight() {
				return (periodPair.nightPeriod != null);
			}

			private String getJSONString(JSONObject json, String key) {
				String stringValue = null;
				if ((json != null) && (json.has(key))) {
					try {
						stringValue = json.getString(key);
					} catch (JSONException e) {
					}
				}
				return stringValue;
			}

			/**
			 * Fetches the detailed forecast description for the day time half period of the forecast.
			 * <p>
			 * A <code>null</code> reply indicates there is no day time half period.
			 * <p>
			 * 
			 * @return String that has the forecast descriptions.
			 */
			public String getDayDetailedForecast() {
				String desc = null;
				if (jsonObjectHasDay()) {
					desc = periodPair.dayPeriod.getDetailedDescription();
				}
				return desc;
			}
			/**
			 * Fetches the forecast description for the day time half period of the forecast.
			 * <p>
			 * A <code>null</code> reply indicates there is no day time half period.
			 * <p>
			 * 
			 * @return String that has the forecast description.
			 */
			public String getDayForecast() {
				String desc = null;
				if (jsonObjectHasDay()) {
					desc = periodPair.dayPeriod.getDescription();
				}
				return desc;
			}
			/**
			 * Fetches the daytime temperature string as HI.
			 * <p>
			 * A <code>null</code> reply indicates there is no daytime period.
			 * <p>
			 * 
			 * @return String that has the temperature as a string.
			 */
			public String getHi() {
				String dayHi = null;
				if (jsonObjectHasDay()) {
					dayHi = Integer.toString(periodPair.dayPeriod.getTemperature());
				}
				return dayHi;
			}
			/**
			 * Fetches the icon name for the daytime forecast as a string.
			 * <p>
			 * A <code>null</code> reply indicates there is no daytime period.
			 * <p>
			 * 
			 * @return String name from the Drawable that has the daytime forecast picture.
			 */
			public String getDayImageName() {
				String dayImageName = null;
				if (jsonObjectHasDay()) {
					dayImageName = Util.getIconResourceName(periodPair.dayPeriod.getIconCode());
				}
				return dayImageName;
			}
			/**
			 * Fetches the icon code for the daytime forecast as an Integer.
			 * <p>
			 * An Integer.MIN_VALUE reply indicates there is no daytime period.
			 * <p>
			 * 
			 * @return Integer code for the daytime forecast picture.
			 */
			public int getDayImageId() {
				// Integer.MIN_VALUE is the marker for a date that has no day half.
				int dayImageId = Integer.MIN_VALUE;
				if (jsonObjectHasDay()) {
					dayImageId = periodPair.dayPeriod.getIconCode();
				}
				return dayImageId;
			}
			/**
			 * Fetches the icon URL for the daytime forecast as a string. Not supported.
			 * 
			 * @return always null
			 */
			public String getDayImageUrl() {
				return null;
			}
			/**
			 * Fetches the night time temperature string as Low.
			 * <p>
			 * A <code>null</code> reply indicates there is no night time period.
			 * <p>
			 * 
			 * @return String that has the temperature as a string.
			 */
			public String getLow() {
				String nightLow = null;
				if (jsonObjectHasNight()) {
					nightLow = Integer.toString(periodPair.nightPeriod.getTemperature());
				}
				return nightLow;
			}
			/**
			 * Fetches the daily forecast title. Not supported.
			 * 
			 * @return always null
			 */
			public String getTitle() {
				/* not supported */
				return null;
			}
			/**
			 * Confirms if this object is capable of returning a daytime forecast 
			 * 
			 * @return boolean response true if this object has a daytime forecast, false otherwise.
			 */
			public boolean hasDay() {
				return jsonObjectHasDay();
			}
			/**
			 * Fetches the daytime forecast title. Not supported.
			 * 
			 * @return always null
			 */
			public String getDayTitle() {
				return null;
			}
			/**
			 * Fetches the detailed forecast description for the night time half period of the forecast.
			 * <p>
			 * A <code>null</code> reply indicates there is no night time half period.
			 * <p>
			 * 
			 * @return String that has the forecast descriptions.
			 */
			public String getNightDetailedForecast() {
				String desc = null;
				if (jsonObjectHasNight()) {
					desc = periodPair.nightPeriod.getDetailedDescription();
				}
				return desc;
			}
			/**
			 * Fetches the forecast description for the night time half period of the forecast.
			 * <p>
			 * A <code>null</code> reply indicates there is no night time half period.
			 * <p>
			 * 
			 * @return String that has the forecast description.
			 */
			public String getNightForecast() {
				String desc = null;
				if (jsonObjectHasNight()) {
					desc = periodPair.nightPeriod.getDescription();
				}
				return desc;
			}
			/**
			 * Fetches the night time forecast icon as a name. 
			 * <p>
			 * A <code>null</code> reply indicates there is no night time period.
			 * <p>
			 * 
			 * @return String that has the forecast icon filename.
			 */
			public String getNightImageName() {
				String nightImageName = null;
				if (jsonObjectHasNight()) {
					nightImageName =  Util.getIconResourceName(periodPair.nightPeriod.getIconCode());
				}
				return nightImageName;
			}
			/**
			 * Fetches the icon code for the nighttime forecast as an Integer.
			 * <p>
			 * An Integer.MIN_VALUE reply indicates there is no nighttime period.
			 * <p>
			 * 
			 * @return Integer code for the nighttime forecast picture.
			 */
			public int getNightImageId() {
				int nightImageId = Integer.MIN_VALUE;
				if (jsonObjectHasNight()) {
					nightImageId = periodPair.nightPeriod.getIconCode();
				}
				return nightImageId;
			}
			/**
			 * Fetches the icon URL for the night forecast as a string. Not supported.
			 * 
			 * @return always null
			 */
			public String getNightImageUrl() {
				return null;
			}
			/**
			 * Fetches the night time forecast title. Not supported.
			 * 
			 * @return always null
			 */
			public String getNightTitle() {
				/* not supported */
				return null;
			}
			/**
			 * Confirms if this object is capable of returning a night time forecast 
			 * 
			 * @return boolean response true if this object has a night time forecast, false otherwise.
			 */
			public boolean hasNight() {
				return jsonObjectHasNight();
			}
			/**
			 * Indicates if temperatures are returned in metric, or Celsius.
			 * @return true if temperatures in the response are returned in metric, false otherwise.
			 */
			public boolean isTemperatureDataInMetric() {
				return this.metricTemp;
			}
			/**
			 * Indicates if wind speeds are returned in metric units.
			 * @return true if wind speeds in the response are returned in metric units, false otherwise.
			 */
			public boolean isWindDataInMetric() {
				// Only windUnits 1 counts as metric; knots (2) report false.
				return (this.windUnits == 1);
			}
			/**
			 * Indicates if wind units are returned in English, metric or knots.
			 * @return English, Metric or knot units that wind speeds are returned in.
			 */
			public int getWindUnits() {
				return this.windUnits;
			}

			/**
			 * Returns the time of the day period, or of the night period if there
			 * is no day period.
			 * @return the period time, or 0 if there is no period
			 */			
			public long getDateTime() {
				// The day half's time takes precedence; the night half is used only when there is
				// no day half.
				long millisec = 0L;
				if (jsonObjectHasDay()) {
					millisec = periodPair.dayPeriod.getTime();
				}
				else if (jsonObjectHasNight()) {
					millisec = periodPair.nightPeriod.getTime();
				}			
				return millisec;
			}
			/**
			 * Fetches the daytime forecast image. Not supported.
			 * @return always null
			 */
			public ImageInterface getDayImage() {
				return null;
			}
			/**
			 * Fetches the night time forecast image. Not supported.
			 * @return always null
			 */
			public ImageInterface getNightImage() {
				return null;
			}
		}
		/**
		 * Internal class to hold the simple forecast attributes grouped together and
		 * provide access for ForecastPeriod.
		 * <p> Provides a day or night time period half-forecast 
		 * given a JSONObject for the time period details.
		 * 
		 *@see JSONData, ForecastPeriodParser
		 */
		private class JsonTenDayPulseForecastPeriodParser extends JSONData implements ForecastTenDayPeriodParser {

			private static final String KEY_CLOUD_COVER_PERCENT = "ccp";
			private static final String KEY_DETAILED_DESCR = "dd";
			private static final String KEY_DEW_POINT = "dp";
			private static final String KEY_FORECAST_CREATED_UTC = "fcu";
			private static final String KEY_FORECAST_DATE_LOCAL_STR = "fdls";
			private static final String KEY_FORECAST_DATE_UTC_STR = "fdus";
			private static final String KEY_ICON_CODE = "ic";
			private static final String KEY_IS_NIGHT_TIME_PERIOD = "intp";
			private static final String KEY_PRECIP_CODE = "pc";
			private static final String KEY_PRECIP_PROB = "pp";
			private static final String KEY_RELATIVE_HUM = "rh";
			private static final String KEY_SUMMARY_DESCR = "sd";
			private static final String KEY_TEMP = "t";
			private static final String KEY_TSTORM_PROB = "tp";
			private static final String KEY_WIND_DIR_DEGREES = "wdd";
			private static final String KEY_WIND_SPEED = "ws";


			/**
			 * The response data from the weather server for this request.
			 */
			private JSONObject forecastPeriodObject;
			boolean metric;
			int windUnits;

			public JsonTenDayPulseForecastPeriodParser(JSONObject forecastPeriodObject, boolean metric, int windUnits) {
				this.forecastPeriodObject = forecastPeriodObject;
				this.metric = metric;
				this.windUnits = windUnits;
			}

			public int getCloudCoverPercent() {
				return getInteger(this.forecastPeriodObject, KEY_CLOUD_COVER_PERCENT);
			}
			/**
			 * Fetches the dew point temperature.
			 *
			 * @return double of the dew point temperature in degrees
			 */
			public double getDewPoint() {
				return getDouble(this.forecastPeriodObject, KEY_DEW_POINT);
			}
			/**
			 * Fetches the icon code for this weather condition.
			 *
			 * @return integer that represents the image codes used by the forecaster.
			 */
			public int getIconCode() {
				return  getInteger(this.forecastPeriodObject, KEY_ICON_CODE);
			}
			/**
			 * Returns the precipitation type.
			 *
			 * @return the precipitation type as an int
			 */
			public int getPrecipCode() {
				return getInteger(this.forecastPeriodObject, KEY_PRECIP_CODE);
			}
			/**
			 * Fetches the precipitation probability as an Integer.
			 *
			 * @return an integer object that is the probability of precipitation for this weather condition.
			 */
			public int getPrecipProbability() {
				return getInteger(this.forecastPeriodObject, KEY_PRECIP_PROB);
			}
			/**
			 * Fetches the relative humidity as a percentage.
			 *
			 * @return integer that is the percent (i.e. 65 means 65%)
			 */
			public int getRelativeHumidity() {
				return getInteger(this.forecastPeriodObject, KEY_RELATIVE_HUM);
			}
			/**
			 * Fetches the short textual description of the weather condition
			 *
			 * @return String with the summary description of the forecast.
			 */
			public String getDescription() {
				return getString(this.forecastPeriodObject, KEY_SUMMARY_DESCR);
			}
			/**
			 * Fetches the temperature in degrees, rounded to the nearest integer.
			 *
			 * @return integer of the temperature for this weather condition
			 */
			public int getTemperature() {
				double temp = getDouble(this.forecastPeriodObject, KEY_TEMP);
				// Math.round rounds halves toward positive infinity: 71.5 becomes 72 and -3.5
				// becomes -3.
				temp = (double)Math.round(temp);
				return  (int) temp;
			}
			/**
			 * Fetches the thunderstorm probability.
			 *
			 * @return an integer object that is the probability of thunderstorms for this weather condition
			 */
			public int getThunderstormProbability() {
				return getInteger(this.forecastPeriodObject, KEY_TSTORM_PROB);
			}
			/**
			 * Fetches the wind direction for this weather condition (in degrees).
			 *
			 * @return integer representing the direction of the wind in degrees
			 */
			public int getWindDirectionDegrees() {
				return getInteger(this.forecastPeriodObject, KEY_WIND_DIR_DEGREES);
			}
			/**
			 * Fetches the wind speed for this daily forecast.
			 *
			 * @return integer that is the wind speed in the units specified
			 */
			public int getWindSpeed() {
				double windSpeed = getDouble(this.forecastPeriodObject, KEY_WIND_SPEED);
				if (metric) { 
					// Metric input is treated as km/h and divided back into miles first, so the
					// windUnits conversion below always starts from miles. Example: 16.0934 km/h
					// becomes 10 mph; windUnits 2 then converts it to knots, windUnits 1 back to
					// km, and 0 leaves it in miles.
					windSpeed /= 1.60934; // Convert from kilometer
				}  
				if (windUnits == 2) {
					windSpeed = Util.getKnotsFromMiles(windSpeed);
				}
				else if (windUnits == 1) {
					windSpeed =  Util.getKmFromMiles(windSpeed);
				}
				// Math.round rounds halves up, so 12.5 becomes 13.
				long roundedSpeed = Math.round(windSpeed);
				return (int) roundedSpeed;
			}
			/**
			 * Fetches the detailed description of the weather condition
			 *
			 * @return String with the detailed description of the forecast.
			 */
			public String getDetailedDescription() {
				return getString(this.forecastPeriodObject, KEY_DETAILED_DESCR);
			}
			/**
			 * Fetches the date of the forecast period
			 *
			 * @return String of the forecast date in local timezone.
			 */
			public String getLocalDate()  {
				return getString(this.forecastPeriodObject, KEY_FORECAST_DATE_LOCAL_STR);
			}
			/**
			 * Fetches the date of the forecast period
			 *
			 * @return String of the forecast date in UTC timezone.
			 */
			public String getUtcDate()  {
				return getString(this.forecastPeriodObject, KEY_FORECAST_DATE_UTC_STR);
			}
			
			/**
			 * Fetches a boolean indicating if it is night time or not.
			 *<p>
			 * @return true if it is night time, false otherwise.
			 */
			public boolean isNightTime()  {
				// A missing flag reads as day here, whereas getForecastPeriods reads the same key
				// with getBoolean, which throws when it is absent.
				return getBoolean(this.forecastPeriodObject, KEY_IS_NIGHT_TIME_PERIOD, false);
			}
			/**
			 * Copy the weather conditions data object.
			 */
			public Data copy() {
				return null;
			}
			/**
			 * Hash key that represents this weather data.
			 */
			public int hashCode() {
				return 0;
			}
		}

	}

	/**
	 * Read by getData when the cultureinfo parameter is built; it takes effect only together with
	 * a culture.
	 */
	@Override
	public void setLanguage(String language) {
		this.language = language;
	}

	@Override
	public void setCulture(String culture) {
		this.culture = culture;
	}

}
