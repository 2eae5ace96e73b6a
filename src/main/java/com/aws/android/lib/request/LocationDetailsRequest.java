/*
 * Looks up place details for a latitude/longitude point over plain HTTP and wraps them as a
 * Location. getData(Command) appends the input center as la and lo query parameters to a base URL
 * taken from the command. It downloads the response and passes it to the inner
 * DirectLocationDataParser. The parser reads place values from a nested "location" object in the
 * JSON and copies identity values from the input location. No credentials are added to the URL,
 * and caching is disabled.
 */
package com.aws.android.lib.request;

import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.LocationParser;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.request.cache.CacheRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationDetailsRequest extends CacheRequest {
    /**
     * Parsed result; null until getData(Command) completes.
     */
    private Location location;
    /**
     * Caller's query location; never null after construction because the constructor throws
     * otherwise.
     */
    private Location inLocation;

    public LocationDetailsRequest(RequestListener requestListener, Location parameters) throws RequestException {
        super(requestListener);
        this.inLocation = parameters;
        if (this.inLocation == null) {
            throw new RequestException("LocationDetailsRequest - Location can't be null");
        }
    }

    public Location getInLocation() {
        return this.inLocation;
    }

    public Location getLocationDetails() {
        return this.location;
    }

    /**
     * Gives callers a copy so the stored result stays unchanged; null when no result exists.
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
        // Yields a one-element array holding a copy, or null (not an empty array) when there is no
        // result.
        if (this.location != null) {
            rArray = new Data[1];
            rArray[0] = this.location.copy();
        }
        return rArray;
    }

    @Override
    public void cacheData(Cache cache) {

    }

    /**
     * Always a cache miss; cacheData stores nothing.
     */
    @Override
    public boolean checkCache(Cache cache) {
        return false;
    }

    @Override
    protected void getData(Command command) throws Exception {
        // The base URL is looked up in the command under the parser's KEY.
        String requestUrl = command.get(DirectLocationDataParser.KEY);
        requestUrl += "?";
        // For a center of 40.5, -74.2 the appended query is "?la=40.5&lo=-74.2"; values are not
        // URL-encoded.
        requestUrl +="la=" + this.inLocation.getCenterLatitude() + "&";
        requestUrl +="lo=" + this.inLocation.getCenterLongitude();
        
        String responseString = Http.getAsString(requestUrl);
        // The Location constructor pulls every field through the parser, so the response is
        // interpreted only here.
        this.location = new Location(new DirectLocationDataParser(responseString, this.inLocation));
    }

    /**
     * Expects a response whose place data sits under the key in OBJECT_LOCATION; top-level fields
     * other than that object are ignored.
     */
    public class DirectLocationDataParser implements LocationParser {
        public static final String KEY = "DirectLocationDataParser";
        private static final String OBJECT_LOCATION = "location";
        private static final String INT_CAMERA = "camera";
        private static final String STRING_TYPE = "type";
        private static final String STRING_COUNTRY = "country";
        private static final String STRING_STATE = "state";
        private static final String BOOLEAN_ISUS = "isUs";
        private static final String STRING_ZIPCODE = "zipCode";
        private static final String STRING_CITY_CODE = "cityCode";
        private static final String STRING_CITY = "city";
        private static final String STRING_DMA = "dma";
        private static final String DOUBLE_LAT = "lat";
        private static final String DOUBLE_LON = "lon";

        private JSONObject locationObject;
        private Location inLocation;

        /**
         * Two steps: parse the raw text, then extract the nested object. Either failure leaves
         * locationObject null, after which every JSON getter returns null and isUs returns false.
         */
        public DirectLocationDataParser(String rawData, Location inLocation) {

            JSONObject jsonObject = null;
            boolean isJsonParseError = false;

            try {
                jsonObject = new JSONObject(rawData);
            } catch (JSONException e) {
                isJsonParseError = true;
            }

            // Skipping the lookup after a parse error avoids calling getJSONObject on a null
            // object.
            if (!isJsonParseError) {
                try {
                    this.locationObject = jsonObject.getJSONObject(OBJECT_LOCATION);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            this.inLocation = inLocation;
        }

        @Override
        public String getProtectLocationId() {
            return inLocation.getProtectLocationId();
        }

        @Override
        public double getCenterLat() {
            // Yields 0 if no input location was set; the remaining identity getters dereference
            // inLocation directly.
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
            return getJSONString(STRING_ZIPCODE);
        }

        /**
         * This parser supplies a city code from the response and returns null for
         * getPulseCityCode.
         */
        @Override
        public String getCityCode() {
            return getJSONString(STRING_CITY_CODE);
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
            return getJSONString(STRING_STATE);
        }

        /**
         * Null when the nested object is absent, lacks the key or the lookup throws; failures are
         * printed, not rethrown.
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
            // Read as a JSON boolean from the response instead of being derived from the country
            // string; false when the key is missing or unreadable.
            boolean isUs = false;
            if (this.locationObject != null && this.locationObject.has(BOOLEAN_ISUS)) {
                try {
                    isUs = this.locationObject.getBoolean(BOOLEAN_ISUS);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return isUs;
        }

        @Override
        public String getDma() {
            return getJSONString(STRING_DMA);
        }

        @Override
        public String getPreferredCameraId() {
            // Empty string, not null, while getMapLayerId returns null.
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
            return null;
        }

        /**
         * Shares the key in STRING_STATE with getState, so both return the same value.
         */
        @Override
        public String getStateAbbr() {
            return getJSONString(STRING_STATE);
        }
    }
}
