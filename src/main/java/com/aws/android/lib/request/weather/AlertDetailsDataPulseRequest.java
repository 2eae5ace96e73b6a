/*
 * Loads weather alerts for a Location from an endpoint named in the Command, signs the request
 * with HmacUrl, and turns the JSON reply into an NwsAlerts object held in data. getData(Command)
 * builds the query from the location's city code or coordinates, the language and culture, and the
 * units flag, then hands the parsed object to PulseNwsAlertsParser. That parser makes one NwsAlert
 * per alertList entry, each read through the inner PulseNwsAlertParser. checkCache can fill data
 * from the Cache instead, cacheData stores it back, and getData() returns a copy of it.
 */
package com.aws.android.lib.request.weather;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.JSONData;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.alert.nws.NwsAlert;
import com.aws.android.lib.data.alert.nws.NwsAlertParser;
import com.aws.android.lib.data.alert.nws.NwsAlerts;
import com.aws.android.lib.data.alert.nws.NwsAlertsParser;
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

public class AlertDetailsDataPulseRequest extends WeatherRequest {

    private NwsAlerts data;
    /**
     * Set from the constructor argument, or to DEFAULT_LEVEL when that argument is null.
     */
    private String level;
    public static final String DEFAULT_LEVEL = "Medium";

    public AlertDetailsDataPulseRequest(RequestListener rl, Location loc) {
        this(rl, loc, null);
    }

    public AlertDetailsDataPulseRequest(RequestListener rl, Location loc, String level) {
        super(rl, loc);

        if (level != null) {
            this.level = level;
        } else {
            this.level = DEFAULT_LEVEL;
        }
    }

    public NwsAlerts getNwsAlerts() {
        return data;
    }

    @Override
    public Data[] getData() {
        // Needs data to have been set first, either by a cache hit in checkCache or by
        // getData(Command).
        return new Data[]{data.copy()};
    }

    @Override
    public boolean checkCache(Cache cache) {
        boolean cacheOk = false;
        // An empty NwsAlerts for this location is passed to the lookup with getCacheDuration(); a
        // non-null hit replaces data and reports true.
        NwsAlerts alert = new NwsAlerts(location);
        Data cd = cache.get(alert, location, getCacheDuration());
        if (cd != null) {
            data = (NwsAlerts) cd;
            cacheOk = true;
        }

        return cacheOk;
    }

    @Override
    public void cacheData(Cache cache) {
        // Nothing is stored when neither a fetch nor a cache hit has set data.
        if (data != null) {
            cache.put(data, location);
        }
    }

    @Override
    protected void getData(final Command command) throws Exception {
        StringBuilder sb = new StringBuilder(command.get(PulseNwsAlertsParser.COMMAND_KEY_PULSE_ALERT));
        sb.append('?');

        // A city code counts only when it is non-null, non-empty and not the text "null";
        // otherwise the center coordinates are sent, for example location=47.6,-122.3.
        if (location.getPulseCityCode() != null && !"".equals(location.getPulseCityCode()) &&
                !"null".equals(location.getPulseCityCode())) {
            sb.append("locationtype=city&location=").append(location.getPulseCityCode());
        } else {
            sb.append("locationtype=latitudelongitude&location=").append(location.getCenterLatitudeAsString()).append(",").append(location.getCenterLongitudeAsString());
        }

        // Language "fr" with culture "ca" gives cultureinfo=fr-ca; if either one is null the value
        // is en-us.
        if (language != null && culture != null) {
            sb.append("&cultureinfo=").append(language).append("-").append(culture);
        } else {
            sb.append("&cultureinfo=").append("en-us");
        }

        sb.append("&verbose=true");

        // units=english is added only for standard units; otherwise no units parameter is sent.
        if (this.unitsStandard) {
            sb.append("&units=english");
        }
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(AndroidContext.getApplicationContext());
        // Credentials come from the default SharedPreferences, falling back to the fixed defaults
        // shown when a key is missing.
        String hashKey = prefs.getString("hashKey_android", "YOUR_HASH_KEY");
        String authId = prefs.getString("authId_android", "YOUR_AUTH_ID");
        URL authUrl = HmacUrl.AddAuthenticationParameters(authId, hashKey, "GET", "", new URL(sb.toString()));

        String result = Http.getAsString(authUrl.toString());
        JSONObject jsonObj = null;
        boolean jsonError = false;
        // An unparseable response is thrown to the caller, so the request ends with an error.
        try {
            jsonObj = new JSONObject(result);
        } catch (JSONException jsone) {
            jsonError = true;
            throw jsone;
        }

        // Reached only after a successful parse, so data is replaced only by a parsed reply.
        if (!jsonError) {

            PulseNwsAlertsParser parser = new PulseNwsAlertsParser(jsonObj, location);
            data = new NwsAlerts(parser, location);

        }


    }

    /**
     * Adapts the top-level reply to NwsAlertsParser, reporting both support flags as true.
     */
    public static class PulseNwsAlertsParser implements NwsAlertsParser {

        public static final String COMMAND_KEY_PULSE_ALERT = "PulseNwsAlertsParser";
        private static final String KEY_ALERT_LIST = "alertList";

        private final JSONObject alertsJsonObj;
        private final Location location;

        public PulseNwsAlertsParser(JSONObject data, Location location) {
            alertsJsonObj = data;
            this.location = location;
        }

        @Override
        public boolean supportsAlertsIsValid() {
            return true;
        }

        @Override
        public boolean supportsAlerts() {
            return true;
        }

        @Override
        public NwsAlert[] getAlerts() {
            NwsAlert[] ret = null;
            // A missing or null alertList, or an empty list, yields null rather than an empty
            // array; a JSON error partway through the loop returns the array with the remaining
            // slots left null.
            if (alertsJsonObj != null && !alertsJsonObj.isNull("alertList")) {
                try {
                    JSONArray jAry = alertsJsonObj.getJSONArray(KEY_ALERT_LIST);

                    if (jAry != null && jAry.length() > 0) {
                        ret = new NwsAlert[jAry.length()];
                        for (int i = 0; i < ret.length; i++) {
                            ret[i] = new NwsAlert(new PulseNwsAlertParser(jAry.getJSONObject(i)), location);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }

        /**
         * Reads one alertList entry through the inherited getString: the title comes from
         * AlertTypeName, the timeout and posted time from the local expiry and issue strings, and
         * getAlertTimeoutUtc parses the UTC expiry string.
         */
        private class PulseNwsAlertParser extends JSONData implements NwsAlertParser {

            private static final String KEY_ALERT_ID = "AlertId";
            private static final String KEY_ALERT_PROVIDER_ID = "AlertProviderId";
            private static final String KEY_ALERT_TYPE = "AlertType";
            private static final String KEY_ALERT_TYPE_NAME = "AlertTypeName";
            private static final String KEY_ALERT_ISSUED_UTC_STRING = "IssuedDateTimeUtcString";
            private static final String KEY_ALERT_ISSUED_LOCAL_STRING = "IssuedDateTimeLocalString";
            private static final String KEY_ALERT_EXPIRED_UTC_STRING = "ExpiredDateTimeUtcString";
            private static final String KEY_ALERT_EXPIRED_LOCAL_STRING = "ExpiredDateTimeLocalString";
            private static final String KEY_ALERT_MESSAGE = "Message";
            private static final String KEY_ALERT_RAW_TEXT = "RawText";
            private static final String KEY_ALERT_PRIMARY_ID = "AlertPrimaryId";
            private static final String KEY_ALERT_SECONDARY_ID = "AlertSecondaryId";

            /**
             * The pattern has no zone field, so the zone set on this formatter decides how the
             * text is read; each entry parser holds its own formatter.
             */
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss", Locale.US);

            private final JSONObject alertJsonObj;

            public PulseNwsAlertParser(JSONObject alertJsonObj) {
                this.alertJsonObj = alertJsonObj;
            }

            @Override
            public String getAlertId() {
                return getString(alertJsonObj, KEY_ALERT_ID);
            }

            public String getAlertPrimaryId() {
                return getString(alertJsonObj, KEY_ALERT_PRIMARY_ID);
            }

            @Override
            public String getAlertTimeout() {
                return getString(alertJsonObj, KEY_ALERT_EXPIRED_LOCAL_STRING);
            }

            @Override
            public String getAlertType() {
                return getString(alertJsonObj, KEY_ALERT_TYPE);
            }

            @Override
            public String getAlertTitle() {
                return getString(alertJsonObj, KEY_ALERT_TYPE_NAME);
            }

            @Override
            public String getAlertMessage() {
                return getString(alertJsonObj, KEY_ALERT_MESSAGE);
            }

            @Override
            public String getAlertPosted() {
                return getString(alertJsonObj, KEY_ALERT_ISSUED_LOCAL_STRING);
            }

            @Override
            public int getState() {
                return 0;
            }

            @Override
            public long getReceivedTime() {
                return 0;
            }

            @Override
            public long getAlertTimeoutUtc() {
                long expirationUtc = 0L;
                String utcExpiration = getString(alertJsonObj, KEY_ALERT_EXPIRED_UTC_STRING);

                // Setting UTC before parsing makes a yyyy-MM-ddTHH:mm:ss value read as UTC wall
                // time, giving epoch milliseconds; an unparseable value leaves the result at 0.
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                try {
                    Date myDate = simpleDateFormat.parse(utcExpiration);
                    expirationUtc = myDate.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                return expirationUtc;
            }

            @Override
            public int hashCode() {
                return 0;
            }

            @Override
            public Data copy() {
                return null;
            }
        }
    }
}
