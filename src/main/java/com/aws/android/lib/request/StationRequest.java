package com.aws.android.lib.request;

import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.request.cache.CacheRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationRequest extends CacheRequest {
	private Location[] locations;
	private boolean includePersonalWeatherStations = true;
	private Location location; 

	public StationRequest(RequestListener rl, Location location) {
		super(rl);
		this.location = location;
	}

	public void setIncludePersonalWeatherStations(boolean newValue) {
		includePersonalWeatherStations = newValue;
	}

	@Override
	public void cacheData(Cache cache)
	{
		
	}
	
	
	@Override
	public boolean checkCache(Cache cache) {
		return false;
	}
	
	public Location[] getLocations() {
		return locations;
	}

	
	@Override
	public Data[] getData() {
		Data[] data = null;
		// Only the first station is exposed. The result is null when there are no stations.
		if (locations != null && locations.length > 0) {
			data = new Data[1];
			data[0] = locations[0];
		}
		return data;
	}

	@Override
	protected void getData(Command command) throws Exception {
		// For example, with center 40.5/-74.25 the URL is the base URL +
		// "?la=40.5&lo=-74.25&ipw=1". Without personal weather stations, "&ipw=1" is left off.
		String url = command.get(StationRequestParser.KEY) + "?";
		url += "la=" + location.getCenterLatitude();
		url += "&lo=" + location.getCenterLongitude();
		if (includePersonalWeatherStations)
			url += "&ipw=1";

		LogImpl.getLog().debug("StationRequest - "+url);

		StationRequestParser lrp = null;
		
		boolean isJsonError = false;
		JSONObject jsonObject = null;
		try {
			// Unparseable JSON leaves locations unchanged, which is null before the first success.
			// Exceptions from Http itself propagate to the caller.
			jsonObject = new JSONObject(Http.getAsString(url));
		} catch (JSONException e) {
			isJsonError = true;
		}

		if (!isJsonError) {
			lrp = new StationRequestParser(jsonObject);
			locations = lrp.getLocations();
		}
	}

	public class StationRequestParser
	{

		// The command key for the request URL, and the JSON element keys...
		public static final String KEY = "StationRequestParser";
		private static final String ELEMENT_STATION_LIST = "stationList";
		private static final String ELEMENT_CITY = "city";
		private static final String ELEMENT_COUNTRY = "country";
		private static final String ELEMENT_ID = "id";
		private static final String ELEMENT_IS_US = "isUs";
		private static final String ELEMENT_LAT = "lat";
		private static final String ELEMENT_LON = "lon";
		private static final String ELEMENT_NAME = "name";
		private static final String ELEMENT_STATE = "state";
		private static final String ELEMENT_TYPE = "type";

		private JSONObject stationList;

		private StationRequestParser(JSONObject stationList) {
			this.stationList = stationList;
		}

		/**
		 * Call after the parser has been created, and before getData() to
		 * retrieve the locations from the parsed JSON.
		 * 
		 * @return The {@link Location}s that were found while parsing. It will
		 *         return null if none were found or the parse failed in some
		 *         way.
		 */
		public Location[] getLocations() {
			// We'll create our array and fill it based on the number of
			// elements.
			Location[] locations = null;
			try {
				// A missing "stationList" throws and is caught below, so null is returned. If
				// entry i lacks a required field, the exception is caught below and null is
				// returned as well.
				JSONArray locationJson = stationList.getJSONArray(ELEMENT_STATION_LIST);
				if (locationJson != null) {

					locations = new Location[locationJson.length()];

					for (int i = 0; i < locations.length; i++) {
						JSONObject obj = locationJson.getJSONObject(i);
						locations[i] = new Location();
						locations[i].setCity(getString(obj, ELEMENT_CITY));
						locations[i].setCountry(getString(obj, ELEMENT_COUNTRY));
						locations[i].setStationId(getString(obj, ELEMENT_ID));
						// isUs, lat and lon are required. type is optional and defaults to 0.
						locations[i].setUs(obj.getBoolean(ELEMENT_IS_US));
						locations[i].setLocationName(getString(obj, ELEMENT_NAME));
						locations[i].setState(getString(obj, ELEMENT_STATE));
						locations[i].setStationType(getInteger(obj, ELEMENT_TYPE));
						double lat = obj.getDouble(ELEMENT_LAT);
						double lon = obj.getDouble(ELEMENT_LON);
						locations[i].setCenter(lat, lon);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				locations = null;
			}

			return locations;
		}

		private String getString(JSONObject locationJSon, String whichStringToGet) throws JSONException {
			if (locationJSon == null) {
				return null;
			} else {
				return locationJSon.getString(whichStringToGet);
			}
		}

		
		private int getInteger(JSONObject locationJSon, String whichStringToGet) {
			try {
				// Any failure, including a missing or non-numeric value, yields 0.
				return locationJSon.getInt(whichStringToGet);
			} catch (Exception e) {
			}
			return 0;
		}
	}
}
