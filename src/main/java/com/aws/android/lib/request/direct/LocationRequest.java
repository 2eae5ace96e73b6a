/*
 * Looks up locations that match a search string. getData(Command) builds a GET URL from the
 * command's base URL plus an "ss" parameter, fetches the response as a string and hands the parsed
 * JSON to LocationRequestParser, which turns the "cityList" array into Location objects stored in
 * locations. Caching is switched off: checkCache always answers false and cacheData stores
 * nothing. When a search string longer than two characters yields no locations, the same request
 * is sent once more. copy() builds an independent request that carries the same search string,
 * location copies and request settings.
 */
package com.aws.android.lib.request.direct;

import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.request.cache.CacheRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationRequest extends CacheRequest {

	/**
	 * Stays null until a response with a non-null "cityList" has been parsed; getLocations() hands
	 * out this array itself.
	 */
	private Location[] locations;
	private String searchString;

	public LocationRequest(RequestListener requestListener, String searchString) {
		super(requestListener);
		this.searchString = searchString;
	}

	/**
	 * Always reports a miss, so search results are never served from the cache by this request.
	 */
	@Override
	public boolean checkCache(Cache cache) {
		return false;
	}

	@Override
	public void cacheData(Cache cache) {
	}

	public Location[] getLocations() {
		return locations;
	}

	/**
	 * Exposes only the first match as the request's data, so it needs a search that produced at
	 * least one location.
	 */
	@Override
	public Data[] getData() {
		return new Data[] { locations[0] };
	}

	public String getSearchString() {
		return searchString;
	}

	/**
	 * 
	 * @see com.aws.android.lib.request.Request#getData(com.aws.android.lib.data.Command)
	 */
	@Override
	protected void getData(Command command) throws Exception {
		// A null result means the HTTP call threw and getLocationSearch printed and swallowed the
		// exception; locations is then left as it was.
		String stringResult = getLocationSearch(command);

		if (stringResult != null) {
			boolean error = false;
			JSONObject json = null;

			// Malformed JSON only sets the error flag, so no exception escapes and locations is
			// not touched.
			try {
				json = new JSONObject(stringResult);
			} catch (final JSONException e) {
				error = true;
			}

			if (!error) {
				final LocationRequestParser lrp = new LocationRequestParser(
						json);
				// Null here means "cityList" was absent, JSON null, or a JSONException was hit
				// before the array was made; an empty list gives a zero-length array, which does
				// not trigger the retry below.
				locations = lrp.getLocations();

				// there was no luck finding some cities for query
				// you entered. if you entered more than 2 chars, try
				// again with same request.
				if (null == locations && 2 < searchString.length()) {
					// For example "Paris" (5 characters) gets one more identical request, while
					// "NY" (2 characters) does not; there is never more than one retry.
					stringResult = getLocationSearch(command);
					if (null == stringResult) {
						// Leaves locations null when the retry fetch fails.
						return;
					}
					try {
						json = new JSONObject(stringResult);
					} catch (final JSONException e) {
						error = true;
					}

					if (!error) {
						final LocationRequestParser lrpRetry = new LocationRequestParser(
								json);
						locations = lrpRetry.getLocations();
					}
				}
			}
		}
	}

	private String getLocationSearch(Command command) {
		// The search string is appended without encoding, so a base URL with "Paris" becomes the
		// base URL followed by "?ss=Paris".
		String objectUrl = command
				.get(LocationRequestParser.KEY);
		CharSequence urlCharSoup = objectUrl + "?"
				+ LocationRequestParser.PARAM_KEY_SEARCH_STRING + "="
				+ searchString;
		LogImpl.getLog().debug(urlCharSoup.toString());		
		String res = null;
		try {
			// This request is passed along to Http.getAsString; any exception is printed and
			// turned into a null return.
			res = Http.getAsString(urlCharSoup.toString(),this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * @return a copy of this object
	 */
	public LocationRequest copy() {
		// The copy has no listener. Each location is copied one by one, and null entries stay
		// null. A null or empty locations array leaves the copy's array null. The copy also takes
		// the error, the busy/idle flag, the optional data and the cache duration.
		LocationRequest request = new LocationRequest(null, searchString);

		if (null != this.locations && 0 < locations.length) {
			int i = 0;
			request.locations = new Location[locations.length];
			for (Location location : locations) {
				request.locations[i++] = null == location ? null : (Location) location.copy();
			}
		}
		request.searchString = searchString;
		if (hasError()) {
			request.setError(getError());
		}
		request.setNotifyBusyIdle(getNotifyBusyidle());
		request.setOptionalData(getOptionalData());
		request.setCacheDuration(getCacheDuration());

		return request;
	}

	/**
	 * Non-static inner class with a private constructor, so only LocationRequest creates it; it
	 * wraps the whole response object.
	 */
	public class LocationRequestParser {

		public static final String KEY = "LocationRequestParser";

		public static final String PARAM_KEY_SEARCH_STRING = "ss";

		private static final String ELEMENT_CITY = "city";
		private static final String ELEMENT_CITY_LIST = "cityList";
		private static final String ELEMENT_STATE = "state";
		private static final String ELEMENT_ZIP_CODE = "zipCode";
		private static final String ELEMENT_COUNTRY = "country";
		private static final String ELEMENT_CITY_CODE = "cityCode";

		private static final String ELEMENT_LONGITUDE = "lon";
		private static final String ELEMENT_LATITUDE = "lat";
		private static final String ELEMENT_IS_US = "isUs";

		private JSONObject cityList;

		private LocationRequestParser(JSONObject json) {
			cityList = json;
		}

		/**
		 * Returns null when "cityList" is missing or JSON null, otherwise one Location per array
		 * element in the same order. A JSONException is printed and the array is still returned:
		 * the element being read may be half filled and later slots stay null.
		 */
		public Location[] getLocations() {
			JSONArray locArray;
			Location[] locs = null;
			if (cityList.has(ELEMENT_CITY_LIST)) {
				try {
					if (!cityList.isNull(ELEMENT_CITY_LIST)) {
						locArray = cityList.getJSONArray(ELEMENT_CITY_LIST);
					} else {
						return locs;
					}
					if (null != locArray) {
						locs = new Location[locArray.length()];
						for (int i = 0; i < locs.length; i++) {
							JSONObject city = locArray.getJSONObject(i);
							Location l = new Location();
							locs[i] = l;

							l.setCity(getString(city, ELEMENT_CITY));
							l.setCountry(getString(city, ELEMENT_COUNTRY));
							l.setCityCode(getString(city, ELEMENT_CITY_CODE));
							l.setZipCode(getString(city, ELEMENT_ZIP_CODE));
							// "isUs", "lat" and "lon" use strict getters that throw when absent,
							// unlike the string fields, which become null through getString.
							l.setUs(city.getBoolean(ELEMENT_IS_US));
							l.setState(getString(city, ELEMENT_STATE));
							double lat = city.getDouble(ELEMENT_LATITUDE);
							double lon = city.getDouble(ELEMENT_LONGITUDE);
							l.setCenter(lat, lon);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return locs;
		}

		/**
		 * Extract a String value from a JSONObject. If the value does not exist
		 * a <code>null</code> will be returned.
		 * 
		 * @param json
		 *            the JSONObject
		 * @param key
		 *            the key in the JSONObject
		 * @return the value
		 * @throws JSONException
		 */
		private String getString(JSONObject json, String key)
				throws JSONException {
			String val = null;
			if (json.has(key)) {
				val = json.getString(key);
			}
			return val;
		}
	}
}
