/*
 * Shows current-weather details (temperature, precipitation, wind, sun, humidity, pressure and
 * moon phase) in a tab, fed by Live and UVData objects that RequestResponseProcessor pushes to
 * dataReceived. Each incoming object is copied and dropped when needUpdate finds its timestamp and
 * location already posted. Otherwise setLiveData or setUvData fills the per-element title and
 * value string arrays directly inside dataReceived. The view work is then posted to the main
 * looper, where updateLiveView or the sun row's setData hands those arrays to the
 * DetailsElementView rows. Live and UV share the sun arrays and postedLocation, so the UV text in
 * sunData[2] survives Live refreshes.
 */
package com.aws.android.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aws.android.Device;
import com.aws.android.data.DataUtils;
import com.aws.android.data.LLBBackgroundHelper;
import com.aws.android.fragment.details.DetailsElementView;
import com.aws.android.lib.DeviceInfo;
import com.aws.android.lib.application.RequestResponseProcessor;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;
import com.aws.android.lib.data.live.Live;
import com.aws.android.lib.data.uv.UV;
import com.aws.android.lib.data.uv.UVData;
import com.aws.android.lib.device.DateTimeHelper;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.request.data.DataListener;
import com.aws.android.llb.R;

public class DetailsFragment extends TabFragment implements DataListener {

    private ViewGroup layout;
    private Live live;
    private UVData uvData;

    /**
     * Each element uses a title, an array of labels and an array of values of equal length, where
     * label i names value i. The arrays are filled in place on every update and passed as-is to
     * DetailsElementView.setData.
     */
    private String[] tempDataTitles = new String[4];
    private String[] tempData = new String[4];
    private String tempTitle;

    private String[] rainDataTitles = new String[4];
    private String[] rainData = new String[4];
    private String rainTitle;

    private String[] windDataTitles = new String[4];
    private String[] windData = new String[4];
    private String windTitle;

    /**
     * Index 2 holds the UV text and is written only by setUvData and setEmptyUvData.
     */
    private String[] sunDataTitles = new String[3];
    private String[] sunData = new String[3];
    private String sunTitle;

    private String[] humidityDataTitles = new String[3];
    private String[] humidityData = new String[3];
    private String humidityTitle;

    private String[] pressureDataTitles = new String[3];
    private String[] pressureData = new String[3];
    private String pressureTitle;
    /**
     * Barometer rate taken from Live. Only its sign is used, to pick the up, down or even icon in
     * updateLiveView, and setEmptyLiveData sets it to 0.
     */
    private double pressureTrend;

    private View details;

    DetailsElementView temperature;
    DetailsElementView precipitation;
    DetailsElementView wind;
    DetailsElementView sun;
    DetailsElementView humidity;
    DetailsElementView pressure;
    DetailsElementView moonphase;

    /**
     * Location of the last posted Live or UV object, shared by both kinds, so needUpdate compares
     * incoming data of either type against whichever was posted last.
     */
    Location postedLocation;
    /**
     * Timestamps of the last posted Live and UV data. Each is 0 until its first post and again
     * after onDestroyView.
     */
    long postedLiveTimestamp;
    long postedUvTimestamp;

    /**
     * The same array instance is passed to addListener and removeListener, so registration and
     * unregistration cover the same types.
     */
    private Class<?>[] dataTypes = { Live.class, UVData.class };

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Large devices get the portrait layout whatever the orientation. Both layouts must
        // contain every id that initViews looks up.
        if (DeviceInfo.isLarge(inflater.getContext())) {
            layout = (ViewGroup) View.inflate(inflater.getContext(),
                    R.layout.fragment_details_port, null);
        } else {
            layout = (ViewGroup) View.inflate(inflater.getContext(),
                    R.layout.fragment_details, null);
        }
        initViews();
        // Registering only after initViews means that any dataReceived call made while layout is
        // non-null finds the rows already bound.
        RequestResponseProcessor.getInstance().addListener(dataTypes, this);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the background follows whatever LLBBackgroundHelper currently
        // returns for the activity.
        layout.setBackgroundResource(LLBBackgroundHelper.getBackgroundDarkAlpha(getActivity()));
    }

    private void initViews() {
        details = layout.findViewById(R.id.details);

        temperature = (DetailsElementView) layout.findViewById(R.id.temperature);
        precipitation = (DetailsElementView) layout.findViewById(R.id.precipitation);
        wind = (DetailsElementView) layout.findViewById(R.id.wind);
        sun = (DetailsElementView) layout.findViewById(R.id.sun);
        humidity = (DetailsElementView) layout.findViewById(R.id.humidity);
        pressure = (DetailsElementView) layout.findViewById(R.id.pressure);
        moonphase = (DetailsElementView) layout.findViewById(R.id.moonphase);
    }

    @Override
    public void onDestroyView() {
        if (uvData != null)
            uvData.setUV(null);
        // Nulling layout before removeListener runs below makes any dataReceived call arriving in
        // between return at its layout check.
        layout = null;
        live = null;
        uvData = null;
        // a new view shows the next data of each type, even the one already posted
        postedLocation = null;
        postedLiveTimestamp = 0;
        postedUvTimestamp = 0;
        details = null;
        temperature = null;
        precipitation = null;
        wind = null;
        sun = null;
        humidity = null;
        pressure = null;
        moonphase = null;
        super.onDestroyView();
        RequestResponseProcessor.getInstance().removeListener(dataTypes, this);
    }
    /**
     * Fills the UV entry of the sun data from the current UV readings.
     */
    public void setUvData() {
        // Only the first reading is used. A numeric level becomes the DataUtils UV text followed
        // by a space and the reading's index in parentheses. A NaN level, a null or empty reading
        // array, or no uvData all give the no_data string.
        Context context = getActivity();
        if (uvData != null) {
            UV[] uv = uvData.getUvReadings();
            if (uv != null && uv.length > 0) {
                if (!Double.isNaN(uv[0].getLevel())) {
                    String uvString = DataUtils.getUVString(context,
                            uv[0].getLevel());
                    uvString = uvString + " (" + uv[0].getIndex() + ")";
                    sunData[2] = uvString;
                } else {
                    sunData[2] = context.getString(R.string.no_data);
                }
            } else {
                sunData[2] = context.getString(R.string.no_data);
            }
        } else {
            sunData[2] = context.getString(R.string.no_data);
        }
    }
    /**
     * Does nothing when live is null, leaving the arrays as last filled. Each numeric field is
     * tested for NaN and replaced by the no_data string, while sunrise and sunset use
     * Long.MIN_VALUE as their missing marker. Only sunData[0] and sunData[1] are written here, so
     * the UV text in sunData[2] is kept.
     */
    public void setLiveData() {
        if (live != null) {
            Context context = getActivity();

            tempTitle = context
                    .getString(com.aws.android.lib.R.string.cc_temp_element_title);
            tempDataTitles[0] = context.getString(com.aws.android.lib.R.string.cc_current);
            tempDataTitles[1] = context.getString(com.aws.android.lib.R.string.cc_high_lo);
            // A label supplied by Live replaces the generic feels-like title. tempData[2] shows
            // the wind chill value under whichever label is chosen.
            if (live.getWindChillLabel() != null) {
                tempDataTitles[2] = live.getWindChillLabel();
            } else
                tempDataTitles[2] = context.getString(com.aws.android.lib.R.string.feels_like);
            tempDataTitles[3] = context
                    .getString(com.aws.android.lib.R.string.cc_dew_point);

            if (!Double.isNaN(live.getTemp())) {
                tempData[0] = live.getTempAsFormattedString();
            } else {
                tempData[0] = context.getString(R.string.no_data);
            }
            if (!Double.isNaN(live.getHighTemp())) {
                tempData[1] = live.getHighTempAsFormattedString();
            } else {
                tempData[1] = context.getString(R.string.no_data);
            }
            // High and low share one slot, as "high/low", and each side falls back to no_data on
            // its own. For example, a NaN high with a valid low gives the no_data text, a slash,
            // then the formatted low.
            if (!Double.isNaN(live.getLowTemp())) {
                tempData[1] = tempData[1] + "/" + live.getLowTempAsFormattedString();
            } else {
                tempData[1] = tempData[1] + "/" + context.getString(R.string.no_data);
            }

            if (!Double.isNaN(live.getWindChill())) {
                tempData[2] = live.getWindChillAsFormattedString();
            } else {
                tempData[2] = context.getString(R.string.no_data);
            }
            if (!Double.isNaN(live.getDewPoint())) {
                tempData[3] = live.getDewPointAsFormattedString();
            } else {
                tempData[3] = context.getString(R.string.no_data);
            }

            rainTitle = context
                    .getString(com.aws.android.lib.R.string.cc_prec_element_title);
            rainDataTitles[0] = context
                    .getString(com.aws.android.lib.R.string.cc_rain_today);
            rainDataTitles[1] = context
                    .getString(com.aws.android.lib.R.string.cc_rate_per_hour);
            rainDataTitles[2] = context
                    .getString(com.aws.android.lib.R.string.cc_rain_month);
            rainDataTitles[3] = context
                    .getString(com.aws.android.lib.R.string.cc_rain_year);


            if (!Double.isNaN(live.getRainfallToday())) {
                rainData[0] = live.getRainTodayAsFormattedString();
            } else {
                rainData[0] = context.getString(R.string.no_data);
            }

            if (!Double.isNaN(live.getRainfallRate())) {
                rainData[1] = live.getRainRateTodayAsFormattedString();
            } else {
                rainData[1] = context.getString(R.string.no_data);
            }

            if (!Double.isNaN(Double.valueOf(live.getMonthlyRain()))) {
                rainData[2] = live.getMonthlyRainTodayAsFormattedString();
            } else {
                rainData[2] = context.getString(R.string.no_data);
            }

            if (!Double.isNaN(live.getYearlyRain())) {
                rainData[3] = live.getYearlyRainAsFormattedString();

            } else {
                rainData[3] = context.getString(R.string.no_data);
            }

            windTitle = context
                    .getString(com.aws.android.lib.R.string.cc_wind_element_title);
            windDataTitles[0] = context
                    .getString(com.aws.android.lib.R.string.cc_current);
            windDataTitles[1] = context
                    .getString(com.aws.android.lib.R.string.cc_wind_gust);
            windDataTitles[2] = context
                    .getString(com.aws.android.lib.R.string.cc_wind_avg);

            // Direction and speed are joined with a space, but only speed is tested for NaN, so
            // the direction is printed exactly as Live returns it.
            if (!Double.isNaN(live.getWindSpeed())) {
                windData[0] = live.getWindDirection() + " "
                        + live.getWindSpeedAsFormattedString();
            } else {
                windData[0] = context.getString(R.string.no_data);
            }

            if (!Double.isNaN(live.getGustWindSpeed())) {
                windData[1] = live.getGustWindDirection() + " "
                        + live.getGustWindSpeedAsFormattedString();

            } else {
                windData[1] = context.getString(R.string.no_data);
            }

            if (!Double.isNaN(live.getAvgWindSpeed())) {
                windData[2] = live.getAvgWindDirection() + " "
                        + live.getAvgWindSpeedAsFormattedString();

            } else {
                windData[2] = context.getString(R.string.no_data);
            }

            sunTitle = context
                    .getString(com.aws.android.lib.R.string.cc_sun_element_title);
            sunDataTitles[0] = context
                    .getString(com.aws.android.lib.R.string.cc_sunrise);
            sunDataTitles[1] = context
                    .getString(com.aws.android.lib.R.string.cc_sunset);
            sunDataTitles[2] = context
                    .getString(com.aws.android.lib.R.string.cc_uv_index);

            // Sunrise and sunset are formatted as hour and minute through DateTimeHelper, using
            // the activity context.
            if (live.getSunriseTime() != Long.MIN_VALUE) {
                sunData[0] = DateTimeHelper.getHourMinTime(
                        live.getSunriseTime(), context);
            } else {
                sunData[0] = context.getString(R.string.no_data);
            }
            if (live.getSunsetTime() != Long.MIN_VALUE) {
                sunData[1] = DateTimeHelper.getHourMinTime(
                        live.getSunsetTime(), context);

            } else {
                sunData[1] = context.getString(R.string.no_data);
            }

            humidityTitle = context
                    .getString(com.aws.android.lib.R.string.cc_humidity_element_title);
            humidityDataTitles[0] = context
                    .getString(com.aws.android.lib.R.string.cc_current);
            humidityDataTitles[1] = context
                    .getString(com.aws.android.lib.R.string.cc_high);
            humidityDataTitles[2] = context
                    .getString(com.aws.android.lib.R.string.cc_low);

            if (!Double.isNaN(live.getHumidity())) {
                humidityData[0] = live.getHumidityAsFormattedString();
            } else {
                humidityData[0] = context.getString(R.string.no_data);
            }
            if (!Double.isNaN(live.getHighHumidity())) {
                humidityData[1] = live.getHighHumidityAsFormattedString();

            } else {
                humidityData[1] = context.getString(R.string.no_data);
            }
            if (!Double.isNaN(live.getLowHumidity())) {
                humidityData[2] = live.getLowHumidityAsFormattedString();
            } else {
                humidityData[2] = context.getString(R.string.no_data);
            }

            pressureTitle = context
                    .getString(com.aws.android.lib.R.string.cc_pressure_element_title);
            pressureDataTitles[0] = context
                    .getString(com.aws.android.lib.R.string.cc_current);
            pressureDataTitles[1] = context
                    .getString(com.aws.android.lib.R.string.cc_high);
            pressureDataTitles[2] = context
                    .getString(com.aws.android.lib.R.string.cc_low);

            if (!Double.isNaN(live.getBarometer())) {
                pressureData[0] = live.getBarometerAsFormattedString();
            } else {
                pressureData[0] = context.getString(R.string.no_data);
            }
            if (!Double.isNaN(live.getHighBarometer())) {
                pressureData[1] = live.getHighBarometerAsFormattedString();

            } else {
                pressureData[1] = context.getString(R.string.no_data);
            }
            if (!Double.isNaN(live.getLowBarometer())) {
                pressureData[2] = live.getLowBarometerAsFormattedString();
            } else {
                pressureData[2] = context.getString(R.string.no_data);
            }
            pressureTrend = live.getBarometerRate();

            // In landscape the fourth wind slot gets empty strings. In portrait, windData[3] and
            // windDataTitles[3] keep whatever they held before.
            if (!Device.isPortrait(context)) {
                windData[3] = "";
                windDataTitles[3] = "";
            }
        }
    }

    /**
     * Fills every element with its normal titles and no_data values, using the plain feels-like
     * label and leaving sunData[2] to setEmptyUvData. Setting pressureTrend to 0 makes
     * updateLiveView show the even pressure icon.
     */
    public void setEmptyLiveData() {
        Context context = getActivity();
        tempTitle = context
                .getString(com.aws.android.lib.R.string.cc_temp_element_title);
        tempDataTitles[0] = context.getString(com.aws.android.lib.R.string.cc_current);
        tempDataTitles[1] = context.getString(com.aws.android.lib.R.string.cc_high_lo);
        tempDataTitles[2] = context.getString(com.aws.android.lib.R.string.feels_like);
        tempDataTitles[3] = context.getString(com.aws.android.lib.R.string.cc_dew_point);

        tempData[0] = context.getString(R.string.no_data);
        tempData[1] = context.getString(R.string.no_data);
        // Builds the same "no_data/no_data" shape that setLiveData produces when both high and low
        // are NaN.
        tempData[1] = tempData[1] + "/" + context.getString(R.string.no_data);
        tempData[2] = context.getString(R.string.no_data);
        tempData[3] = context.getString(R.string.no_data);

        rainTitle = context.getString(com.aws.android.lib.R.string.cc_prec_element_title);
        rainDataTitles[0] = context.getString(com.aws.android.lib.R.string.cc_rain_today);
        rainDataTitles[1] = context.getString(com.aws.android.lib.R.string.cc_rate_per_hour);
        rainDataTitles[2] = context.getString(com.aws.android.lib.R.string.cc_rain_month);
        rainDataTitles[3] = context.getString(com.aws.android.lib.R.string.cc_rain_year);

        rainData[0] = context.getString(R.string.no_data);

        rainData[1] = context.getString(R.string.no_data);

        rainData[2] = context.getString(R.string.no_data);

        rainData[3] = context.getString(R.string.no_data);

        windTitle = context.getString(com.aws.android.lib.R.string.cc_wind_element_title);
        windDataTitles[0] = context.getString(com.aws.android.lib.R.string.cc_current);
        windDataTitles[1] = context.getString(com.aws.android.lib.R.string.cc_wind_gust);
        windDataTitles[2] = context.getString(com.aws.android.lib.R.string.cc_wind_avg);

        windData[0] = context.getString(R.string.no_data);

        windData[1] = context.getString(R.string.no_data);

        windData[2] = context.getString(R.string.no_data);

        sunTitle = context
                .getString(com.aws.android.lib.R.string.cc_sun_element_title);
        sunDataTitles[0] = context.getString(com.aws.android.lib.R.string.cc_sunrise);
        sunDataTitles[1] = context.getString(com.aws.android.lib.R.string.cc_sunset);
        sunDataTitles[2] = context.getString(com.aws.android.lib.R.string.cc_uv_index);

        sunData[0] = context.getString(R.string.no_data);

        sunData[1] = context.getString(R.string.no_data);

        humidityTitle = context
                .getString(com.aws.android.lib.R.string.cc_humidity_element_title);
        humidityDataTitles[0] = context
                .getString(com.aws.android.lib.R.string.cc_current);
        humidityDataTitles[1] = context.getString(com.aws.android.lib.R.string.cc_high);
        humidityDataTitles[2] = context.getString(com.aws.android.lib.R.string.cc_low);

        humidityData[0] = context.getString(R.string.no_data);

        humidityData[1] = context.getString(R.string.no_data);

        humidityData[2] = context.getString(R.string.no_data);

        pressureTitle = context
                .getString(com.aws.android.lib.R.string.cc_pressure_element_title);
        pressureDataTitles[0] = context
                .getString(com.aws.android.lib.R.string.cc_current);
        pressureDataTitles[1] = context.getString(com.aws.android.lib.R.string.cc_high);
        pressureDataTitles[2] = context.getString(com.aws.android.lib.R.string.cc_low);

        pressureData[0] = context.getString(R.string.no_data);

        pressureData[1] = context.getString(R.string.no_data);

        pressureData[2] = context.getString(R.string.no_data);

        pressureTrend = 0;

        if (!Device.isPortrait(context)) {
            windData[3] = "";
            windDataTitles[3] = "";
        }
    }

    /**
     * Writes only the UV slot, so any sunrise and sunset text already in sunData stays.
     */
    public void setEmptyUvData() {
        Context context = getActivity();
        sunData[2] = context.getString(R.string.no_data);
    }

    /**
     * Runs on the main thread through the runnable posted by dataReceived. details is null before
     * initViews and after onDestroyView, which stops a late runnable from touching released views.
     */
    private void updateLiveView() {
        if (details != null) {
            details.setVisibility(View.VISIBLE);

            temperature.setData(tempTitle, tempDataTitles, tempData);
            precipitation.setData(rainTitle, rainDataTitles, rainData);
            wind.setData(windTitle, windDataTitles, windData);
            sun.setData(sunTitle, sunDataTitles, sunData);
            humidity.setData(humidityTitle, humidityDataTitles, humidityData);
            pressure.setData(pressureTitle, pressureDataTitles, pressureData);

            Drawable drawable;

            // Only the sign matters. For example, a trend of 2.5 picks ic_pressure_up, -0.1 picks
            // ic_pressure_down and exactly 0 picks ic_pressure_even.
            if (pressureTrend > 0)
                drawable = getResources().getDrawable(R.drawable.ic_pressure_up);
            else if (pressureTrend < 0)
                drawable = getResources().getDrawable(R.drawable.ic_pressure_down);
            else drawable = getResources().getDrawable(R.drawable.ic_pressure_even);
            pressure.setTitleIcon(drawable);

            moonphase.setTitle(getResources().getString(com.aws.android.lib.R.string.cc_moonphase_element_title));

            // The moon row title is set even without Live, but its image is set only from Live
            // data.
            if (live == null)
                return;
            if (live.getMoonphaseImageString() != null) {
                LogImpl.getLog().info("SPRITE RECEIVED MOONPHASE IMAGE_STRING:"
                        + live.getMoonphaseImageString());
                // The moon phase string is used as a drawable resource name in this app's package.
                // getIdentifier returns 0 when no such drawable exists, and the row then keeps its
                // previous image.
                int imageId = getResources().getIdentifier(
                        live.getMoonphaseImageString(), "drawable",
                        getActivity().getPackageName());
                if (imageId != 0) {
                    moonphase.setImageResource(imageId);
                }
            }
        }
    }

    /**
     * make sure we dont process data if the fragment is gone
     */
    @Override
    public void dataReceived(Data cachedData, long timestamp) {
        if (layout != null) {
        // The Handler targets the activity's main looper, so the view work posted below runs on
        // the UI thread whatever thread delivered the data.
        Handler handler = new Handler(getActivity().getMainLooper());
            if (cachedData != null && cachedData != null) {
                Data data = cachedData.copy();
                if (data instanceof Live) {

                    // A Live whose timestamp equals the last posted Live and whose location equals
                    // the last posted data of either type is dropped before any held state
                    // changes.
                    if (!needUpdate(data, timestamp, postedLiveTimestamp))
                        return;

                    live = ((Live) data.copy());
                    // Timestamp and location are recorded before the view update is posted, so a
                    // repeat delivery of the same Live is skipped even if the runnable has not run
                    // yet.
                    postedLiveTimestamp = timestamp;
                    postedLocation = live.getLocation();

                    // With no UV held, or UV of another location, the UV row shows no_data until
                    // UV for this location arrives.
                    if (uvData == null || uvData.getLocation() != null
                            && !uvData.getLocation().equals(live.getLocation())) {
                        // Clearing uvData makes setUvData take its no-UV branch and write no_data
                        // into sunData[2]. Because && binds tighter than ||, a held UV whose
                        // location is null is kept.
                        uvData = null;
                        setUvData();
                    }
                    // The strings are built here, before posting, so the runnable only copies
                    // finished arrays into the views.
                    setLiveData();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            updateLiveView();
                        }
                    });
                }
                if (data instanceof UVData) {
                    // The held UV is replaced before the needUpdate check, so getUvData returns
                    // the newest UV object even when the sun row is not refreshed.
                    uvData = (UVData) data.copy();

                    if (!needUpdate(data, timestamp, postedUvTimestamp))
                        return;
                    // postedLocation now holds the UV location, so the next Live is compared
                    // against this UV's location rather than the previous Live's.
                    postedUvTimestamp = timestamp;
                    postedLocation = uvData.getLocation();
                    setUvData();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Only the sun row is refreshed. sun is null once onDestroyView has
                            // run, and this check keeps a late runnable from using it.
                            if (sun != null)
                                sun.setData(sunTitle, sunDataTitles, sunData);
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns the held UV copy. It is null before any UV arrives, after a Live for another
     * location clears it, and after onDestroyView.
     */
    public UVData getUvData() {
        return uvData;
    }

    /**
     * True only for WeatherData whose timestamp differs from postedTs or whose location differs
     * from postedLocation, with two null locations counting as equal. Null or non-WeatherData
     * input gives false. For example, after a Live at timestamp 100 for location A, another Live
     * at 100 for A gives false, one at 101 gives true, and a UV at 100 for A gives true while
     * postedUvTimestamp is still 0.
     */
    private boolean needUpdate(Data data, long timestamp, long postedTs) {
        if (data != null) {
            if (data instanceof WeatherData) {
                if (postedTs != timestamp
                        || (((WeatherData) data).getLocation() == null
                                ? postedLocation != null
                                : !((WeatherData) data).getLocation().equals(
                                        postedLocation))) {
                    return true;
                }
            }
        }
        return false;
    }
}
