package com.aws.android.lib.request.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.forecast.hourly.HourlyForecast;
import com.aws.android.lib.data.forecast.hourly.HourlyForecastParser;
import com.aws.android.lib.data.forecast.hourly.JsonHourlyForecastParser;
import com.aws.android.lib.device.AndroidContext;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.request.data.WeatherRequest;
import com.aws.android.lib.request.weather.enums.HourlyParams;
import com.aws.android.lib.request.weather.enums.LocationType;
import com.aws.android.lib.request.weather.enums.Units;
import com.aws.android.lib.request.weather.enums.UrlParam;
import com.aws.android.lib.security.HmacUrl;

import java.net.URL;

import org.json.JSONObject;

/**
 * HourlyForecastDataRequest performs a hourly forecast request for a specified {@link com.aws.android.lib.data.Location}
 */
public final class HourlyForecastDataRequest extends WeatherRequest {
    /**
     * Bounds for DAYS. DAYS is read only when a request is built with the two-argument
     * constructor, so changing it affects later requests only.
     */
    public static int MIN_DAYS = 1;
    public static int MAX_DAYS = 6;
    public static int DAYS = MAX_DAYS;

    private HourlyForecast hourlyForecast = null;

    private Units units = Units.ENGLISH;
    private int periodOffset = 0;
    private int dataSetLength;

    /**
     * HourlyForecastDataRequest's constructor.
     *
     * @param rl  - is the listener object used by the HourlyForecastDataRequest to notify the calling entity that the request is done
     * @param loc - {@link Location} of the forecast
     */
    public HourlyForecastDataRequest(RequestListener rl, Location loc) {
        super(rl, loc);
        // Units come from the stored preference at construction time. The five-argument
        // constructor and setUnits can override them afterwards.
        PreferencesManager pm = PreferencesManager.getManager();
        boolean englishUnits = pm.isStandard();
        units = englishUnits ? Units.ENGLISH : Units.METRIC;
        periodOffset = 0;
        cacheDuration = 5 * 60 * 1000; //5minutes
        // Worked numbers: DAYS = 6 gives 6 * 24 - 1 = 143 hours, while DAYS = 5 gives 5 * 24 = 120
        // hours.
        dataSetLength = (DAYS * 24) - (DAYS == MAX_DAYS ? 1 : 0);  //If at max number of days, request one hour less
    }

    /**
     * HourlyForecastDataRequest's constructor.
     *
     * @param rl          - is the listener object used by the HourlyForecastDataRequest to notify the calling entity that the request is done
     * @param loc         - is the {@link Location} related to the request
     * @param unit        - is the parameter indicating the forecast units (Imperial - fahrenheit, or Metric - centigrade)
     * @param periodOffst - parameter indicating the beginning forecast offset
     * @param dataLength  - parameter indicating the length of the returned data set
     */
    public HourlyForecastDataRequest(RequestListener rl, Location loc, Units unit, int periodOffst, int dataLength) {
        // This delegates first, so the preference-derived units and computed length are set and
        // then replaced by the explicit arguments.
        this(rl, loc);
        units = unit;
        periodOffset = periodOffst;
        dataSetLength = dataLength;
        cacheDuration = 5 * 60 * 1000; //5minutes
    }

    /**
     * Get currently set locale specific unit setting (standard, metric etc...)
     *
     * @return current unit setting
     */
    public Units getUnits() {
        return units;
    }

    /**
     * Set the current locale specific unit setting (standard, metric etc...) for information
     * presentation
     *
     * @param unit - Unit settings currently in use
     */
    public void setUnits(Units unit) {
        units = unit;
    }

    /**
     * Get currently set period offset settings
     *
     * @return current period offset
     */
    public int getPeriodOffset() {
        return periodOffset;
    }

    /**
     * Set the current locale period offset setting in use
     */
    public void setPeriodOffset(int periodOffst) {
        periodOffset = periodOffst;
    }

    /**
     * Get currently set dataSetLength
     *
     * @return current data set length
     */
    public int getDataSetLength() {
        return dataSetLength;
    }

    /**
     * Set the current dataSetLength setting in use
     */
    public void setDataSetLength(int dataLength) {
        dataSetLength = dataLength;
    }

    @Override
    public boolean checkCache(Cache cache) {
        boolean dataRetrieved = false;
        // The cache probe is built from the location and the period offset only; units and data
        // set length are not passed to it.
        HourlyForecast hfc = new HourlyForecast(location, Long.valueOf(periodOffset));
        Data cached = cache.get(hfc, location, getCacheDuration());
        if (cached != null) {
            dataRetrieved = true;
            hourlyForecast = (HourlyForecast) cached;
        }
        return dataRetrieved;
    }

    @Override
    public void cacheData(Cache cache) {
        if (hourlyForecast != null) {
            cache.put(hourlyForecast, location);
        }
    }

    @Override
    public Data[] getData() {
        // Precondition: hourlyForecast must already be filled by checkCache or getData(Command),
        // otherwise copy() is called on null.
        return new Data[]{hourlyForecast.copy()};
    }

    @Override
    protected void getData(Command command) throws Exception {
        StringBuilder hourlyPath = new StringBuilder(command.get(JsonHourlyForecastParser.COMMAND_KEY_PULSE_HOURLY_FORECAST));
        // The trailing '?' makes the first addParam call skip its separator.
        hourlyPath.append('?');

        addParam(hourlyPath, HourlyParams.LOCATION_TYPE, LocationType.LATITUDE_LONGITUDE);
        addParam(hourlyPath, HourlyParams.LOCATION, location.getCenterLatitudeAsString() + "," + location.getCenterLongitudeAsString());

        addParam(hourlyPath, HourlyParams.METADATA, "false");
        addParam(hourlyPath, HourlyParams.VERBOSE, "false");
        addParam(hourlyPath, HourlyParams.UNITS, units);
        addParam(hourlyPath, HourlyParams.OFFSET, String.valueOf(periodOffset));
        addParam(hourlyPath, HourlyParams.LENGTH, String.valueOf(dataSetLength));


        // Culture info is sent only when both parts are set, joined with a dash, such as "en" and
        // "US" giving "en-US".
        if (language != null && culture != null) {
            String c = language + "-" + culture;
            addParam(hourlyPath, HourlyParams.CULTUREINFO, c);
        }


        //Check for and use locally stored auth id and key
        Context appContext = AndroidContext.getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        String hashKey_android = preferences.getString("hashKey_android", "YOUR_HASH_KEY");
        String authid_android = preferences.getString("authId_android", "YOUR_AUTH_ID");

        URL url = new URL(hourlyPath.toString());
        // Every query parameter must be appended before this call. Anything added to hourlyPath
        // afterwards is not part of the URL passed in here.
        url = HmacUrl.AddAuthenticationParameters(authid_android, hashKey_android, "GET", "", url);

        String data = Http.getAsString(url.toString());


        // A body that is not a JSON object throws here and leaves getData. In that case
        // hourlyForecast keeps whatever it held before.
        JSONObject responseObject = new JSONObject(data);
        if (responseObject != null) {
            HourlyForecastParser hfcp = new JsonHourlyForecastParser(responseObject, location);
            hourlyForecast = new HourlyForecast(hfcp, location, Long.valueOf(periodOffset));
            LogImpl.getLog().debug("HourlyForecast: " + hourlyForecast);
        }
    }

    /**
     * Access method to get the hourly forecast obtained by the {@code getData(...)} method.
     *
     * @return the {@link HourlyForecast} received
     */
    public HourlyForecast getHourlyForecast() {
        return hourlyForecast;
    }

    /**
     * Adds '&' only when the builder does not already end in '?' or '&'. For example, "path?"
     * gives "path?a=1", and a second call gives "path?a=1&b=2". The value is appended exactly as
     * given.
     */
    private void addParam(StringBuilder url, HourlyParams paramName, String paramValue) {
        char lastChar = url.charAt(url.length() - 1);
        if ((lastChar != '?') && (lastChar != '&')) {
            url.append('&');
        }
        url.append(paramName.getParamName()).append('=').append(paramValue);
    }

    /**
     * Enum-valued parameters are sent using the value's own getParamName().
     */
    private void addParam(StringBuilder url, HourlyParams paramName, UrlParam paramValue) {
        addParam(url, paramName, paramValue.getParamName());
    }
}
