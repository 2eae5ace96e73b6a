/*
 * Runs a free-text location search, ranked around the device's current location, against a signed
 * HTTP service and turns the JSON array reply into Location objects. getData(Command) calls
 * getLocationSearch to build and sign the URL and fetch the text, then hands the parsed array to
 * the inner LocationPulseRequestParser. That parser writes each result straight into the outer
 * locations field and returns the same array, so the field and the returned value are one object.
 * copy() produces a detached request carrying copied results, error text and settings but no
 * listener. Caching is disabled.
 */
package com.aws.android.lib.request;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.JSONData;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.device.AndroidContext;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.request.cache.CacheRequest;
import com.aws.android.lib.security.HmacUrl;

import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSearchPulseRequest extends CacheRequest {

    private String searchString;
    /**
     * Search results; null until a search parses, and filled in place by
     * LocationPulseRequestParser.getLocations.
     */
    private Location[] locations;

    /**
     * The search string is not checked here; getLocationSearch and getData(Command) dereference it
     * later.
     */
    public LocationSearchPulseRequest(RequestListener requestListener, String searchString) {
        super(requestListener);
        this.searchString = searchString;
    }

    @Override
     public void cacheData(Cache cache) {

    }

    @Override
    public boolean checkCache(Cache cache) {
        return false;
    }

    public Location[] getLocations() {
        return this.locations;
    }

    /**
     * Wraps only the first result, without copying it; it reads element 0 directly, so it needs a
     * completed search with at least one result.
     */
    @Override
    public Data[] getData() {
        Data rArray[] = null;
        rArray = new Data[1];
        rArray[0] = this.locations[0];
        return rArray;
    }

    public String getSearchString() {
        return this.searchString;
    }

    @Override
    protected void getData(Command command) throws Exception {
        JSONArray cityList = null;
        String s = getLocationSearch(command);
        // A null reply means the fetch failed and was already printed; locations is then left as
        // it was.
        if (s != null) {

            boolean isJsonParseError = false;

            try {
                cityList = new JSONArray(s);
            } catch (JSONException e) {
                isJsonParseError = true;
            }

            if (!isJsonParseError) {
                LocationPulseRequestParser lrp = new LocationPulseRequestParser(cityList);
                this.locations = lrp.getLocations();
                // When the parser yields null and the search string is longer than two characters,
                // the whole fetch and parse is repeated once and its outcome replaces the first.
                if (this.locations == null && this.searchString.length() > 2) {
                    s = getLocationSearch(command);
                    try {
                        cityList = new JSONArray(s);
                    } catch (JSONException e) {
                        isJsonParseError = true;
                    }
                    if (!isJsonParseError) {
                        LocationPulseRequestParser lrp2 = new LocationPulseRequestParser(cityList);
                        this.locations = lrp2.getLocations();
                    }
                }
            }
        }
    }

    /**
     * Builds the search URL around the current device location, signs it and returns the reply
     * body, or null when the fetch throws.
     */
    private String getLocationSearch(Command command) throws Exception {

        Location current = LocationManager.getManager().getMyLocation();
        if (current == null) {
            current = new Location();
            // fall back to the geographic center of the US
            current.setCenter(39.8106, -98.5561);
        }

        String url = command.get(LocationPulseRequestParser.KEY);
        // The parameter name here is lower-case "locationtype", and the search text is URL-encoded
        // as UTF-8, so "New York" is sent as "New+York".
        url += "?locationtype=" + "latitudelongitude&location=" + current.getCenterLatitudeAsString() + "," + current.getCenterLongitudeAsString() + "&searchString=" + URLEncoder.encode(this.searchString, "UTF-8");

        String responseString = null;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AndroidContext.getApplicationContext());
        // Credentials come from default preferences, with literal default text when a key is
        // absent.
        String hashKey_android = preferences.getString("hashKey_android", "YOUR_HASH_KEY");
        String authid_android = preferences.getString("authId_android", "YOUR_AUTH_ID");

        URL authUrl = new URL(url.toString());
        authUrl = HmacUrl.AddAuthenticationParameters(authid_android, hashKey_android, "GET", "", authUrl);
        // Logs the unsigned URL, so the added authentication parameters do not appear in the log.
        LogImpl.getLog().debug(url);
        try {
            responseString = Http.getAsString(authUrl.toString(), this);
        } catch (Exception e) {
            e.printStackTrace(); //ignore
        }

        return responseString;
    }

    /**
     * The copy gets a null listener, so completing it notifies no caller; each location goes
     * through Location.copy so the two requests share no result objects.
     */
    public LocationSearchPulseRequest copy() {
        LocationSearchPulseRequest req = new LocationSearchPulseRequest(null, this.getSearchString());
        if (this.locations != null && this.locations.length > 0) {
            req.locations = new Location[this.locations.length];
            int count = 0;
            // Null entries are skipped and later copies move up, so [A, null, B] becomes [A', B',
            // null].
            for (Location itr : this.locations) {
                if (itr != null) {
                    req.locations[count++] = (Location) itr.copy();
                }
            }
        }
        req.searchString = this.searchString;

        // Only the error text is carried; setError(String) sets the type to 4 rather than copying
        // the original type.
        if (this.hasError()) {
            req.setError(this.getError());
        }

        req.setNotifyBusyIdle(this.getNotifyBusyidle());
        req.setOptionalData(this.getOptionalData());
        req.setCacheDuration(this.getCacheDuration());
        return req;
    }

    /**
     * Turns each JSON object in the reply into a Location, reading values by the key constants
     * below.
     */
    public class LocationPulseRequestParser extends JSONData {

        public static final String KEY = "LocationPulseRequestParser";
        private static final String ELEMENT_COUNTRY = "c";
        private static final String ELEMENT_TERRITORY = "t";
        private static final String ELEMENT_STATE = "sc";
        private static final String ELEMENT_LATITUDE = "la";
        private static final String ELEMENT_LONGITUDE = "lo";
        private static final String ELEMENT_CITY = "cn";
        private static final String ELEMENT_ZIP_CODE = "z";
        private static final String ELEMENT_DMA = "d";
        private static final String ELEMENT_CITY_CODE = "ci";
        public static final String PARAM_KEY_SEARCH_STRING = "ss";

        private JSONArray cityList;

        private LocationPulseRequestParser(JSONArray cityList) {
            this.cityList = cityList;
        }

        /**
         * Allocates the outer array to the reply's length and fills it in index order; the
         * returned reference is that same array, or null when no array was given.
         */
        public Location[] getLocations() {
            Location[] locations = null;

            if (this.cityList != null) {
                try {
                    LocationSearchPulseRequest.this.locations = new Location[this.cityList.length()];

                    for (int index = 0; index < LocationSearchPulseRequest.this.locations.length; index++) {
                        JSONObject locationObject = this.cityList.getJSONObject(index);

                        LocationSearchPulseRequest.this.locations[index] = new Location();
                        LocationSearchPulseRequest.this.locations[index].setCity(getString(locationObject, ELEMENT_CITY));
                        LocationSearchPulseRequest.this.locations[index].setCountry(getString(locationObject, ELEMENT_COUNTRY));
                        LocationSearchPulseRequest.this.locations[index].setPulseCityCode(getString(locationObject, ELEMENT_CITY_CODE));
                        // City code is forced to null; only the Pulse city code is kept.
                        LocationSearchPulseRequest.this.locations[index].setCityCode(null);
                        LocationSearchPulseRequest.this.locations[index].setZipCode(getString(locationObject, ELEMENT_ZIP_CODE));
                        LocationSearchPulseRequest.this.locations[index].setState(getString(locationObject, ELEMENT_TERRITORY));
                        LocationSearchPulseRequest.this.locations[index].setStateAbbr(getString(locationObject, ELEMENT_STATE));
                        // setUs is called only when a country is present, with an exact match on
                        // "United States" or "US"; otherwise it is not called at all.
                        if (LocationSearchPulseRequest.this.locations[index].getCountry() != null) {
                            LocationSearchPulseRequest.this.locations[index].setUs(LocationSearchPulseRequest.this.locations[index].getCountry().equals("United States") || LocationSearchPulseRequest.this.locations[index].getCountry().equals("US"));
                        }
                        LocationSearchPulseRequest.this.locations[index].setCenter(
                                getDouble(locationObject, ELEMENT_LATITUDE), getDouble(locationObject, ELEMENT_LONGITUDE));
                        LocationSearchPulseRequest.this.locations[index].setDma(getString(locationObject, ELEMENT_DMA));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (LocationSearchPulseRequest.this.locations != null) {
                    locations = LocationSearchPulseRequest.this.locations;
                }
            }
            return locations;
        }

        @Override
        public Data copy() {
            return null;
        }

        @Override
        public int hashCode() {
            return 0;
        }
    }
}
