package com.aws.android.lib.request.weather;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.uv.UV;
import com.aws.android.lib.data.uv.UVData;
import com.aws.android.lib.data.uv.UVParser;
import com.aws.android.lib.device.AndroidContext;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.request.data.WeatherRequest;
import com.aws.android.lib.security.HmacUrl;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UVPulseRequest retrieves the UV index forecast periods from the weather
 * service for US locations.
 * 
 */
public class UVPulseRequest extends WeatherRequest {
	/**
	 * Request key value
	 */
	private static final String KEY_UV_PULSE_REQUEST = "UVPulseRequest";

	/**
	 * The data results from a call to the weather server.
	 */
	private UVData data;

	/**
	 * The location of this weather conditions data.
	 */
	private Location loc;

	/**
	 * Constructor to create a new UVPulseRequest object, which retrieves the UV
	 * forecast from the weather service.
	 * 
	 * @param listener
	 *            the request listener which is notified when the request is
	 *            completed.
	 * @param location
	 *            contains the location information used by the request.
	 */
	public UVPulseRequest(RequestListener listener, Location location) {
		super(listener, location);
		// 3600000 ms = 60 minutes.
		cacheDuration = 3600000; // 60 min
		this.loc = location;
	}

	private UV[] uvData;

	/**
	 * Returns the UV data parsed from the server response.
	 */
	public UV[] getUVData() {
		return uvData;
	}

	/**
	 * Cache the weather response data with the given cache.
	 */
	public void cacheData(Cache dataCache) {
		if (uvData != null)
			dataCache.put(data, loc);
	}

	/***
	 * Check the cache for the requested weather data conditions.
	 */
	public boolean checkCache(Cache dataCache) {
		boolean isInCache = false;
		UVData uv = new UVData(loc);
		Data dataCached = dataCache.get(uv, loc, getCacheDuration());
		if (dataCached != null) {
			data = (UVData) dataCached;
			isInCache = true;
		}
		return isInCache;
	}

	/**
	 * Override Request.getData()
	 */
	public Data[] getData() {
		Data[] ret = new Data[1];
		ret[0] = (Data) data;
		return ret;
	}

	protected void getData(Command commandFactory) throws Exception {
		JSONObject uvObject;

		// Only US locations are fetched. For any other location, or a null one, data and uvData
		// keep their previous values.
		if ((loc != null) && loc.isUs()) {
			StringBuilder posn = new StringBuilder(commandFactory.get(KEY_UV_PULSE_REQUEST));
			posn.append('?');
			if (location.getPulseCityCode() != null && !"".equals(location.getPulseCityCode())
					&& !"null".equals(location.getPulseCityCode())) {
				posn.append("locationtype=city" + "&location=").append(location.getPulseCityCode());
			} else {
				posn.append("locationtype=latitudelongitude" + "&location=").append(
						location.getCenterLatitudeAsString()).append(",").append(
						location.getCenterLongitudeAsString());
			}

			if ((language != null) && (culture != null)) {
				posn.append("&cultureinfo=").append(language).append("-").append(culture);
			} else {
				posn.append("&cultureinfo=").append("en-us");
			}

			posn.append("&verbose=true");
			if (unitsStandard)
				posn.append("&units=english");

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(AndroidContext.getApplicationContext());
			String hashKey_android = preferences.getString("hashKey_android",
					"YOUR_HASH_KEY");
			String authid_android = preferences.getString("authId_android", "YOUR_AUTH_ID");

			URL url_posn = HmacUrl.AddAuthenticationParameters(authid_android, hashKey_android,
					"GET", "", new URL(posn.toString()));

			String dataText = Http.getAsString(url_posn.toString());
			if (dataText != null) {
				boolean hasError = false;
				uvObject = null;
				try {
					uvObject = new JSONObject(dataText);
				} catch (JSONException e) {
					hasError = true;
					throw e;
				}
				if (!hasError) {
					// getJSONArray throws JSONException when "UvPeriods" is missing; it is not
					// caught here and leaves getData.
					JSONArray uvHours = uvObject.getJSONArray("UvPeriods");
					if (uvHours != null) {
						uvData = new UV[uvHours.length()];
						for (int i = 0; i < uvHours.length(); i++) {
							uvData[i] = new UV(loc, new PulseUvParser(uvHours.getJSONObject(i)));
						}
						data = new UVData(loc, uvData);
					}
				}
			}
	    }
	}
	
	private static class PulseUvParser implements UVParser {
		private JSONObject data;

		private static final String KEY_UV_INDEX = "UvIndex";
		private static final String KEY_DATE_UTC_STRING = "DateUtcString";

		public PulseUvParser(JSONObject data) {
			this.data = data;
		}

		/**
		 * Gets the UV color. Not provided by the response.
		 * 
		 * @return always Integer.MIN_VALUE
		 */
		public int getColor() {
			return Integer.MIN_VALUE;
		}

		/**
		 * Gets the UV description.
		 * 
		 * @return the UV description
		 */
		public String getDesc() {
			return null;
		}

		/**
		 * Gets the UV index.
		 * 
		 * @return the UV index, or Integer.MIN_VALUE if missing.
		 */
		public int getIndex() {
			// isNull is true both for an absent key and for JSON null, and either case returns
			// Integer.MIN_VALUE.
			int index = Integer.MIN_VALUE;
			if (!data.isNull(KEY_UV_INDEX)) {
				try {
					index = data.getInt(KEY_UV_INDEX);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return index;
		}

		/**
		 * Gets the UV time
		 * 
		 * @return the UV time
		 */
		public long getTime() {
			long utcDate = Long.MIN_VALUE;
			String utcDateString = "";
			// The 'Z' is matched as a literal character and not as a zone, so the parsed time
			// counts as UTC only because of the setTimeZone call below, which must run before
			// parse.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			if (!data.isNull(KEY_DATE_UTC_STRING)) {
				try {
					utcDateString = data.getString(KEY_DATE_UTC_STRING);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			// A missing or null date leaves the string empty, parse fails, and the method returns
			// Long.MIN_VALUE.
			try {
				Date myDate = formatter.parse(utcDateString);
				utcDate = myDate.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return utcDate;
		}
	}
	
}
