/*
 * Fetches place details for a latitude/longitude point from a signed HTTP service and wraps them
 * as a Location. getData(Command) builds the query from the input location's center and signs the
 * URL with credentials kept in the default shared preferences. It then downloads the response and
 * hands it to the inner PulseLocationDataParser. The parser takes identity values (id, name,
 * station, user, index, alert flag) from the input location and place values (zip, city, country,
 * state, DMA) from the response JSON. Caching is disabled, and results are read back through
 * getLocationDetails, copyLocationDetails or getData().
 */
package com.aws.android.lib.request;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.LocationParser;
import com.aws.android.lib.device.AndroidContext;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.request.cache.CacheRequest;
import com.aws.android.lib.security.HmacUrl;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationByLatLonPulseRequest extends CacheRequest {
    /**
     * Result built by getData(Command); null until a request has completed.
     */
    private Location location;
    /**
     * Query location supplied by the caller; the constructor rejects null, so later methods can
     * dereference it.
     */
    private Location inLocation;

    public LocationByLatLonPulseRequest(RequestListener requestListener, Location parameters) throws RequestException {
        super(requestListener);
        this.inLocation = parameters;
        if (this.inLocation == null) {
            throw new RequestException("LocationByLatLonPulseRequest - Location can't be null");
        }
    }

    public Location getInLocation() {
        return this.inLocation;
    }

    public Location getLocationDetails() {
        return this.location;
    }

    /**
     * Returns a detached copy, so callers can change it without touching the stored result; null
     * when no result exists yet.
     */
    public Location copyLocationDetails() {
        Location copy = null;
        if (this.location != null) {
            return (Location) this.location.copy();
        }
        return copy;
    }

    @Override
    public Data[] getData() {
        Data rArray[] = null;

        // With no result the array itself is null rather than empty.
        if (this.location != null) {
            rArray = new Data[1];
            rArray[0] = this.location.copy();
        }
        return rArray;
    }

    /**
     * Caching is a no-op here, and checkCache always reports a miss.
     */
    @Override
    public void cacheData(Cache cache) {

    }

    @Override
    public boolean checkCache(Cache cache) {
        return false;
    }

    @Override
    protected void getData(Command command) throws Exception {
        String requestUrl = command.get(PulseLocationDataParser.KEY);
        // The center is appended unencoded; for a center of 40.5, -74.2 the suffix is
        // "?locationType=latitudelongitude&location=40.5,-74.2". The base URL comes from the
        // command under the parser's KEY.
        requestUrl += "?locationType=" + "latitudelongitude&location=" + this.inLocation.getCenterLatitude() + "," + this.inLocation.getCenterLongitude();
        String responseString = null;

        // Credentials come from the application's default preferences; when a key is absent the
        // literal default text is used instead.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AndroidContext.getApplicationContext());
        String hashKey_android = preferences.getString("hashKey_android", "YOUR_HASH_KEY");
        String authid_android = preferences.getString("authId_android", "YOUR_AUTH_ID");

        URL url = new URL(requestUrl.toString());
        // Adds authentication parameters for a GET with an empty string argument; the returned URL
        // replaces the unsigned one.
        url = HmacUrl.AddAuthenticationParameters(authid_android, hashKey_android, "GET", "", url);

        responseString = Http.getAsString(url.toString());
        // Parsing happens only here; the Location constructor reads its fields through the parser.
        this.location = new Location(new PulseLocationDataParser(responseString, this.inLocation));
    }

    /**
     * Adapts the response to LocationParser, mixing values copied from the input location with
     * values read from the top-level JSON object.
     */
    public class PulseLocationDataParser implements LocationParser {
        public static final String KEY = "PulseLocationDataParser";
        private static final String STRING_COUNTRY = "c";
        private static final String STRING_TERRITORY = "t";
        private static final String STRING_STATE = "sc";

        private static final String STRING_LAT = "la";
        private static final String STRING_LON = "lo";

        private static final String STRING_ZIP = "z";
        private static final String STRING_DMA = "d";
        private static final String STRING_CITY = "cn";
        private static final String STRING_PULSE_CITY_CODE = "ci";

        private JSONObject locationObject;
        private Location inLocation;

        /**
         * A malformed response is swallowed, leaving locationObject null, so every JSON-backed
         * getter returns null and isUs returns false.
         */
        public PulseLocationDataParser(String rawData, Location inLocation) {
            try {
                this.locationObject = new JSONObject(rawData);
            } catch (JSONException e) {
                // ignore the exception
            }
            this.inLocation = inLocation;
        }

        @Override
        public String getProtectLocationId() {
            return inLocation.getProtectLocationId();
        }

        @Override
        public double getCenterLat() {
            // Falls back to 0 when no input location was given; the other identity getters have no
            // such guard.
            return this.inLocation != null ? this.inLocation.getCenterLatitude() : 0;
        }

        @Override
        public double getCenterLon() {
            return this.inLocation != null ? this.inLocation.getCenterLongitude() : 0;
        }

        @Override
        public long getId() {
            return this.inLocation.getId();
        }

        @Override
        public String getLocationName() {
            return this.inLocation.getLocationName();
        }

        @Override
        public String getStationId() {
            return this.inLocation.getStationId();
        }

        @Override
        public int getStationType() {
            return this.inLocation.getStationType();
        }

        @Override
        public String getUsername() {
            return this.inLocation.getUsername();
        }

        @Override
        public String getZipCode() {
            return getJSONString(STRING_ZIP);
        }

        @Override
        public String getCityCode() {
            return null;
        }

        @Override
        public String getCity() {
            return getJSONString(STRING_CITY);
        }

        @Override
        public String getCountry() {
            return getJSONString(STRING_COUNTRY);
        }

        @Override
        public String getState() {
            // Reads the key in STRING_TERRITORY, while getStateAbbr reads STRING_STATE, so the two
            // can differ.
            return getJSONString(STRING_TERRITORY);
        }

        /**
         * Returns the value as a string, or null when the object is missing, lacks the key or the
         * lookup throws.
         */
        private String getJSONString(final String key) {
            String jsonString = null;
            if (this.locationObject != null && this.locationObject.has(key)) {
                try {
                    jsonString = this.locationObject.getString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonString;
        }

        @Override
        public boolean isUs() {
            String country = getJSONString(STRING_COUNTRY);
            // Comparison is exact and case-sensitive: "US" and "United States" match, "us" does
            // not.
            return country != null && (country.equals("US") || country.equals("United States"));
        }

        @Override
        public String getDma() {
            return getJSONString(STRING_DMA);
        }

        @Override
        public String getPreferredCameraId() {
            // Returns an empty string rather than null, unlike getMapLayerId.
            return "";
        }

        @Override
        public String getMapLayerId() {
            return null;
        }

        @Override
        public int getIndex() {
            return this.inLocation.getIndex();
        }

        @Override
        public boolean isAlertNotificationActive() {
            return this.inLocation.isAlertNotificationActive();
        }

        @Override
        public String getPulseCityCode() {
            return getJSONString(STRING_PULSE_CITY_CODE);
        }

        @Override
        public String getStateAbbr() {
            return getJSONString(STRING_STATE);
        }
    }    
}
