/*
 * Fetches current observed conditions for a Location and turns the JSON reply into a Live object.
 * getData(Command) builds a query URL from the command's "DirectLiveParser" entry plus the
 * location's station, zip or coordinates, downloads it over HTTP and hands the parsed JSONObject
 * to the nested JsonObsParser. The result is kept in the live field, which checkCache can fill
 * from the cache instead, cacheData writes back, and getData() returns as a copy. The parser reads
 * each value from the JSON only when a getter is called, and every JSON-reading getter first
 * checks the reply's hasData flag.
 */
package com.aws.android.lib.request.weather;

import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.live.Live;
import com.aws.android.lib.data.live.LiveParser;
import com.aws.android.lib.data.live.Wind;
import com.aws.android.lib.device.AndroidContext;
import com.aws.android.lib.device.ImageImpl;
import com.aws.android.lib.device.ImageInterface;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.request.data.WeatherRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its query from the inherited location, language, culture, unitsStandard and unitsWind
 * fields, so these must be set before getData(Command) runs.
 */
public class LiveConditionsDataRequest extends WeatherRequest {
    /**
     * Query parameter names; getData(Command) writes each as key=value followed by '&'.
     */
    private static final String PARAM_STATION_ID_KEY = "sid";
    private static final String PARAM_STATION_TYPE_KEY = "ty";
    private static final String PARAM_ZIP_KEY = "zip";
    private static final String PARAM_LATITUDE_KEY = "la";
    private static final String PARAM_LONGITUDE_KEY = "lo";
    private static final String PARAM_CITY_CODE_KEY = "city";
    private static final String PARAM_INCLUDE_CONDITIONS_KEY = "ic";
    private static final String PARAM_INCLUDE_CONDITIONS_VAL_YES = "1";
    private static final String PARAM_INCLUDE_CONDITIONS_VAL_NO = "0";
    private static final String PARAM_LANGUAGE = "l";
    private static final String PARAM_CULTURE = "c";

    /**
     * Latest observation; stays null until checkCache finds a cached entry or getData(Command)
     * parses a reply.
     */
    private Live live = null;

    public LiveConditionsDataRequest(RequestListener rl, Location location) {
        super(rl, location);
        // One minute in milliseconds, handed to cache.get through getCacheDuration() in
        // checkCache.
        cacheDuration = 60 * 1000;
    }

    public Live getLive() {
        return live;
    }

    /**
     * Requires live to be set by a cache hit or a completed fetch first; the returned element is
     * live.copy(), not the live object held here.
     */
    public Data[] getData() {
        return new Data[]{live.copy()};
    }

    public boolean checkCache(Cache cache) {
        boolean dataRetrieved = false;
        // A Live built only from the location serves as the lookup key; a hit is cast back to Live
        // and stored.
        Live l = new Live(location);
        Data cached = cache.get(l, location, getCacheDuration());
        if (cached != null) {
            dataRetrieved = true;
            live = (Live) cached;
        }
        return dataRetrieved;
    }

    public void cacheData(Cache cache) {
        if (live != null) {
            cache.put(live, location);
        }
    }

    public void getData(Command c) throws Exception {
        // The base URL comes from the command under the same literal as
        // JsonObsParser.COMMAND_KEY_DIRECT_LIVE; when it is null, no query parameters are added.
        String url = c.get("DirectLiveParser");
        if (url != null) {
            url += "?";

            // Station id and station type are sent as a pair whenever a station id exists.
            if (location.getStationId() != null) {
                url += PARAM_STATION_ID_KEY + "=" + location.getStationId() + "&";
                url += PARAM_STATION_TYPE_KEY + "=" + location.getStationType() + "&";
            }
            // A zip code wins over coordinates, and the literal string "null" counts as no zip.
            // Coordinates are sent only when both are nonzero, so a location at latitude 0.0 sends
            // neither la nor lo and relies on the station id alone, if any.
            if ((location.getZipCode() != null) &&
                    !location.getZipCode().equals("null")) {
                url += PARAM_ZIP_KEY + "=" + location.getZipCode() + "&";
            } else if ((location.getCenterLatitude() != 0.0) &&
                    (location.getCenterLongitude() != 0.0)) {
                url += PARAM_LATITUDE_KEY + "=" + location.getCenterLatitude() + "&";
                url += PARAM_LONGITUDE_KEY + "=" + location.getCenterLongitude() + "&";
            }

            // The include-conditions flag is always sent as "1".
            url += PARAM_INCLUDE_CONDITIONS_KEY + "=" + PARAM_INCLUDE_CONDITIONS_VAL_YES + "&";

            if (language != null) {
                url += PARAM_LANGUAGE + "=" + language + "&";
            }
            if (culture != null) {
                url += PARAM_CULTURE + "=" + culture + "&";
            }
            // units is "0" for standard and "1" otherwise, and wun ends the URL with no trailing
            // '&'; for example standard units with unitsWind 2 end the query with "units=0&wun=2".
            url += "units" + "=" + ((unitsStandard) ? "0" : "1") + "&";
            url += "wun" + "=" + unitsWind;
        }

        String stringData = Http.getAsString(url);
        boolean jsonError = false;
        JSONObject responseObject = null;
        // A body that is not valid JSON is thrown to the caller, so the request ends with an error.
        try {
            responseObject = new JSONObject(stringData);
        } catch (JSONException e) {
            jsonError = true;
            throw e;
        }
        if (!jsonError) {
            // The parser's metric flag is the inverse of unitsStandard, and unitsWind is passed
            // through so isWindDataInMetric can test it.
            LiveParser lp = new JsonObsParser(responseObject, unitsStandard ? false : true, unitsWind);
            live = new Live(lp, location);
            // The timestamp is the device clock at the moment of parsing, not a time read from the
            // reply.
            live.liveTimestamp = System.currentTimeMillis();
            LogImpl.getLog().debug("Live: " + live);
        }
    }

    /**
     * Maps the keys of the observation JSON onto the LiveParser getters, returning a fixed default
     * when the reply is flagged invalid or a key is absent or null.
     */
    private static class JsonObsParser implements LiveParser {

        /**
         * Same literal that getData(Command) uses to look up the base URL.
         */
        public static final String COMMAND_KEY_DIRECT_LIVE = "DirectLiveParser";

        private static final String TEMPERATURE_UNITS_STANDARD = "\u00b0F";
        private static final String WIND_UNITS_STANDARD = "mph";

        /**
         * Boolean flag in the reply; when it is not true, every JSON-reading getter returns its
         * default.
         */
        private static final String KEY_VALID = "hasData";
        private static final String KEY_DESCRIPTION = "desc";
        private static final String KEY_CONDITIONS_IMAGE = "icon";
        private static final String KEY_WIND_HIST = "windHist";
        private static final String KEY_WIND_DIRECTION = "windDirection";
        private static final String KEY_WIND_SPEED = "windSpeed";
        private static final String KEY_WIND_DEG = "windDeg";
        private static final String KEY_WIND_UNITS = "windUnits";

        private static final String KEY_DATE_TIME = "dateTime";
        private static final String KEY_AVG_WIND_DIRECTION = "avgWindDirection";
        private static final String KEY_AVG_WIND_SPEED = "avgWindSpeed";
        private static final String KEY_DEW_POINT = "dewpoint";
        private static final String KEY_WIND_GUST_DIRECTION = "gustDirection";
        private static final String KEY_WIND_GUST_SPEED = "gustSpeed";
        private static final String KEY_HUMIDITY = "humidity";
        private static final String KEY_HUMIDITY_RATE = "humidityRate";
        private static final String KEY_HUMIDITY_HIGH = "humidityHigh";
        private static final String KEY_HUMIDITY_LOW = "humidityLow";
        private static final String KEY_MONTHLY_RAIN = "rainMonthly";
        private static final String KEY_RAIN_RATE = "rainRate";
        private static final String KEY_YEARLY_RAIN = "rainYearly";
        private static final String KEY_RAIN = "rainDaily";
        /**
         * KEY_WIND_CHILL and KEY_FEELS_LIKE both name "feelsLike", and KEY_WIND_CHILL_LABEL and
         * KEY_FEELS_LIKE_LABEL both name "feelsLikeLabel", so getWindChill and
         * getWindChillOrHeatIndex read the same field.
         */
        private static final String KEY_WIND_CHILL = "feelsLike";
        private static final String KEY_WIND_CHILL_LABEL = "feelsLikeLabel";
        private static final String KEY_PRESSURE = "press";
        private static final String KEY_PRESSURE_RATE = "pressRate";
        private static final String KEY_PRESSURE_HIGH = "pressHigh";
        private static final String KEY_PRESSURE_LOW = "pressLow";
        private static final String KEY_TEMPERATURE_RATE = "temperatureRate";
        private static final String KEY_FEELS_LIKE_LABEL = "feelsLikeLabel";
        private static final String KEY_TEMP = "temperature";
        private static final String KEY_TEMPERATURE_UNITS = "temperatureUnits";
        private static final String KEY_HI_TEMP = "temperatureHigh";
        private static final String KEY_LO_TEMP = "temperatureLow";

        private static final String KEY_SUNRISE_TIME = "sunriseDateTime";
        private static final String KEY_SUNSET_TIME = "sunsetDateTime";
        private static final String KEY_FEELS_LIKE = "feelsLike";
        private static final String KEY_MOONPHASE_IMAGE = "moonPhaseImg";

        private JSONObject obsObject;
        /**
         * Both unit settings are fixed at construction and are returned as given, never read from
         * the JSON.
         */
        private boolean metricTemp;
        private int windUnits;

        public JsonObsParser(JSONObject obsObject, boolean metricTemp, int windUnits) {
            this.obsObject = obsObject;
            this.metricTemp = metricTemp;
            this.windUnits = windUnits;
        }

        /**
         * True only when hasData is present, not JSON null, and parses as boolean true; a
         * non-boolean value is caught and counts as false. It is evaluated again on every getter
         * call.
         */
        private boolean isValid() {
            boolean z = false;
            if (obsObject != null && !obsObject.isNull(KEY_VALID)) {
                try {
                    z = obsObject.getBoolean(KEY_VALID);
                } catch (JSONException e) {
                    // Not valid
                }
            }

            return z;
        }

        /**
         * Returns null when the reply is invalid, the key is missing or holds JSON null.
         */
        private String getString(String key) {
            String jsonString = null;
            if (isValid() && !obsObject.isNull(key)) {
                try {
                    jsonString = obsObject.getString(key);
                } catch (JSONException e) {
                    // ok
                }
            }
            return jsonString;
        }

        /**
         * Falls back to defaultValue when the reply is invalid, the key is absent or null, or the
         * value cannot be read as an int.
         */
        private int getInteger(String key, int defaultValue) {
            int returnValue = defaultValue;
            if (isValid() && !obsObject.isNull(key)) {
                try {
                    returnValue = obsObject.getInt(key);
                } catch (JSONException e) {
                    // ok
                }
            }
            return returnValue;
        }

        /**
         * Same fallback rule as getInteger, but a type mismatch also prints a stack trace.
         */
        private long getLong(String key, long defaultValue) {
            long returnValue = defaultValue;
            if (isValid() && !obsObject.isNull(key)) {
                try {
                    returnValue = obsObject.getLong(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return returnValue;
        }

        public double getDouble(String key, double defaultValue) {
            double d = defaultValue;
            if (isValid() && !obsObject.isNull(key)) {
                try {
                    d = obsObject.getDouble(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return d;
        }

        @Override
        public long getSunriseTime() {
            // Long.MIN_VALUE marks a missing sunrise time, letting callers tell it apart from a
            // real epoch value.
            return getLong(KEY_SUNRISE_TIME, Long.MIN_VALUE);
        }

        @Override
        public long getSunsetTime() {
            return getLong(KEY_SUNSET_TIME, Long.MIN_VALUE);
        }

        /**
         * Getters that return a constant such as 0 or null never touch the JSON, so they ignore
         * hasData.
         */
        @Override
        public double getAuxTemp() {
            return 0;
        }

        @Override
        public double getAuxTempRate() {
            return 0;
        }

        @Override
        public String getAvgWindDirection() {
            return getString(KEY_AVG_WIND_DIRECTION);
        }

        @Override
        public String getWindDirection() {
            return getString(KEY_WIND_DIRECTION);
        }

        @Override
        public double getAvgWindSpeed() {
            // Double.NaN marks a missing reading for every double-valued JSON field.
            return getDouble(KEY_AVG_WIND_SPEED, Double.NaN);
        }

        @Override
        public double getBarometer() {
            return getDouble(KEY_PRESSURE, Double.NaN);
        }

        @Override
        public double getBarometerRate() {
            return getDouble(KEY_PRESSURE_RATE, Double.NaN);
        }

        @Override
        public String getDate() {
            return getString(KEY_DATE_TIME);
        }

        @Override
        public double getDewPoint() {
            return getDouble(KEY_DEW_POINT, Double.NaN);
        }

        @Override
        public long getGustTime() {
            return 0;
        }

        @Override
        public String getGustWindDirection() {
            return getString(KEY_WIND_GUST_DIRECTION);
        }

        @Override
        public double getGustWindSpeed() {
            return getDouble(KEY_WIND_GUST_SPEED, Double.NaN);
        }

        @Override
        public double getHighBarometer() {
            return getDouble(KEY_PRESSURE_HIGH, Double.NaN);
        }

        @Override
        public double getHighHumidity() {
            return getDouble(KEY_HUMIDITY_HIGH, Double.NaN);
        }

        @Override
        public double getHighTemp() {
            return getDouble(KEY_HI_TEMP, Double.NaN);
        }

        @Override
        public double getHumidity() {
            return getDouble(KEY_HUMIDITY, Double.NaN);
        }

        @Override
        public double getHumidityRate() {
            return getDouble(KEY_HUMIDITY_RATE, Double.NaN);
        }

        @Override
        public double getIndoorTemp() {
            return 0;
        }

        @Override
        public double getIndoorTempRate() {
            return 0;
        }

        @Override
        public String getLight() {
            return null;
        }

        @Override
        public double getLightRate() {
            return 0;
        }

        @Override
        public double getLowBarometer() {
            return getDouble(KEY_PRESSURE_LOW, Double.NaN);
        }

        @Override
        public double getLowHumidity() {
            return getDouble(KEY_HUMIDITY_LOW, Double.NaN);
        }

        @Override
        public double getLowTemp() {
            return getDouble(KEY_LO_TEMP, Double.NaN);
        }

        @Override
        public double getMaxRainRate() {
            return 0;
        }

        @Override
        public double getMonthlyRain() {
            return getDouble(KEY_MONTHLY_RAIN, Double.NaN);
        }

        @Override
        public double getRainfallRate() {
            return getDouble(KEY_RAIN_RATE, Double.NaN);
        }

        @Override
        public double getRainfallToday() {
            return getDouble(KEY_RAIN, Double.NaN);
        }

        @Override
        public double getTemp() {
            return getDouble(KEY_TEMP, Double.NaN);
        }

        @Override
        public double getTemperatureRate() {
            return getDouble(KEY_TEMPERATURE_RATE, Double.NaN);
        }

        @Override
        public String getTime() {
            // Reads the same dateTime key as getDate, but as a long; a missing value yields the -1
            // default, which maps to null. A reply whose dateTime is literally -1 is also reported
            // as null.
            long time = getLong(KEY_DATE_TIME, -1);
            return time == -1 ? null : String.valueOf(time);
        }

        @Override
        public double getWindChill() {
            return getDouble(KEY_WIND_CHILL, Double.NaN);
        }

        @Override
        public String getWindChillLabel() {
            return getString(KEY_WIND_CHILL_LABEL);
        }

        @Override
        public int getWindDeg() {
            // Integer.MIN_VALUE marks a missing wind direction in degrees.
            return getInteger(KEY_WIND_DEG, Integer.MIN_VALUE);
        }

        @Override
        public double getWindSpeed() {
            return getDouble(KEY_WIND_SPEED, Double.NaN);
        }

        @Override
        public double getYearlyRain() {
            return getDouble(KEY_YEARLY_RAIN, Double.NaN);
        }

        /**
         * Reads the same key as getHighTemp, as getLoTemp does for getLowTemp and getTemperature
         * for getTemp.
         */
        public double getHiTemp() {
            return getDouble(KEY_HI_TEMP, Double.NaN);
        }

        public double getLoTemp() {
            return getDouble(KEY_LO_TEMP, Double.NaN);
        }


        public String getPresure() {
            return null;
        }

        public int getPresureState() {
            return 0;
        }

        public String getRainfall() {
            return null;
        }

        public double getTemperature() {
            return getDouble(KEY_TEMP, Double.NaN);
        }

        public String getWindChillOrHeatIndex() {
            return getString(KEY_FEELS_LIKE);
        }

        @Override
        public boolean isTemperatureDataInMetric() {
            return metricTemp;
        }

        @Override
        public int getWindUnits() {
            return windUnits;
        }

        @Override
        public int getConditionsImageId() {
            int id;
            try {
                // Drops the first four characters of the icon name and parses the rest as an int;
                // if the characters after the fourth are "12" the result is 12. A null name, a
                // name shorter than four characters or a non-numeric rest is caught, logged and
                // yields -1.
                id = Integer.parseInt(getString(KEY_CONDITIONS_IMAGE).substring(4));
            } catch (Exception e) {
                id = -1;
                LogImpl.getLog().error("Failed to parse conditions image id - " + e.getMessage());
            }
            return id;
        }

        @Override
        public String getConditionsImageString() {
            String conditionsImageString = null;
            try {
                conditionsImageString = getString(KEY_CONDITIONS_IMAGE);
            } catch (Exception e) {
            }
            return conditionsImageString;
        }

        @Override
        public ImageInterface getConditionsImage() {
            ImageInterface image = null;
            String conditionsImageString = getString(KEY_CONDITIONS_IMAGE);
            // An image is loaded from the application context only when the reply names one;
            // otherwise null is returned.
            if (conditionsImageString != null) {
                image = ImageImpl.loadImage(AndroidContext.getApplicationContext(), conditionsImageString);
            }
            return image;
        }

        @Override
        public ImageInterface getMoonphaseImage() {
            ImageInterface image = null;
            String moonphaseImageString = getString(KEY_MOONPHASE_IMAGE);
            if (moonphaseImageString != null) {
                image = ImageImpl.loadImage(AndroidContext.getApplicationContext(), moonphaseImageString);
            }
            return image;
        }

        @Override
        public String getMoonphaseImageString() {
            String moonphaseImageString = getString(KEY_MOONPHASE_IMAGE);
            return moonphaseImageString;
        }

        @Override
        public Wind[] getWindData() {
            // Returns null when the reply is invalid, windHist is absent or null, is not an array,
            // or is empty, so callers never receive a zero-length array.
            if (!isValid()) {
                return null;
            }
            if (obsObject.isNull(KEY_WIND_HIST)) {
                return null;
            }
            JSONArray jsonWindData = null;
            try {
                if (!obsObject.isNull(KEY_WIND_HIST)) {
                    jsonWindData = obsObject.getJSONArray(KEY_WIND_HIST);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonWindData == null) {
                return null;
            }
            int size = jsonWindData.length();
            if (size <= 0) {
                return null;
            }
            Wind[] windData = new Wind[size];
            // One Wind per array entry, keeping the array's order and length.
            for (int i = 0; i < size; i++) {
                JSONObject tempObject = null;
                try {
                    tempObject = jsonWindData.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                double windDirection = 0.0d;
                double windSpeed = 0.0d;
                // The catch covers both missing keys and a null tempObject from a non-object
                // entry, which then becomes Wind(0.0, 0.0); if windDeg reads but windSpeed fails,
                // the direction is kept and the speed stays 0.0.
                try {
                    windDirection = tempObject.getDouble(KEY_WIND_DEG);
                    windSpeed = tempObject.getDouble(KEY_WIND_SPEED);
                } catch (Exception e2) {
                }
                windData[i] = new Wind(windDirection, windSpeed);
            }
            return windData;
        }

        @Override
        public String getDescription() {
            return getString(KEY_DESCRIPTION);
        }

        @Override
        public boolean isWindDataInMetric() {
            // Only a wind-unit code of 1 counts as metric; for example a code of 0 or 2 returns
            // false.
            return windUnits == 1;
        }


    }
}
