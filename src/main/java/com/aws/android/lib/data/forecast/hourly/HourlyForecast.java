/*
 * Holds one location's list of hourly forecast periods together with a data offset that separates
 * otherwise identical forecasts. The periods come either from a parser at construction or from
 * setPeriods. copy builds a fresh instance with a copied location, and copyTo then deep-copies
 * each period through its own copy method. Only the offset feeds hashCode, so forecasts with the
 * same offset hash alike whatever periods they hold.
 */
package com.aws.android.lib.data.forecast.hourly;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;

public class HourlyForecast extends WeatherData {

    private HourlyForecastPeriod[] hourlyForecastPeriods = null;

    private Long dataOffset = 0L;

    /**
     * Leaves the periods null until setPeriods or copyTo fills them.
     */
    public HourlyForecast(Location loc, Long datOffset) {
        super(loc);
        this.dataOffset = datOffset;
    }

    public HourlyForecast(HourlyForecastParser fp, Location loc, Long datOffset) {
        super(loc);
        this.hourlyForecastPeriods = fp.getHourlyForecastPeriods();
        this.dataOffset = datOffset;
    }

    public HourlyForecastPeriod[] getPeriods() {
        return hourlyForecastPeriods;
    }

    public void setPeriods(HourlyForecastPeriod[] p) {
        this.hourlyForecastPeriods = p;
    }

    public Long getDataOffset() {
        return dataOffset;
    }

    /**
     * With null source periods nothing is copied, not even dataOffset, so the target keeps its
     * own. Each element must be non-null because copy() is called on it.
     */
    public void copyTo(HourlyForecast f) {
        if (hourlyForecastPeriods != null) {
            f.hourlyForecastPeriods = new HourlyForecastPeriod[hourlyForecastPeriods.length];

            for (int i = 0; i < f.hourlyForecastPeriods.length; i++) {
                f.hourlyForecastPeriods[i] = (HourlyForecastPeriod) hourlyForecastPeriods[i].copy();
            }

            f.dataOffset = dataOffset;
        }
    }

    /**
     * Create a new copy of self
     */
    @Override
    public Data copy() {
        HourlyForecast f = new HourlyForecast((Location) location.copy(), dataOffset);
        copyTo(f);
        return f;
    }

    /**
     * The cache keys its entries by this hash, so each data offset gets its own slot.
     */
    public int hashCode() {
        // Concatenation turns the offset into text, for example offset 3 gives "HourlyForecast3".
        // A null offset gives "HourlyForecastnull" rather than throwing.
        return ("HourlyForecast" + dataOffset).hashCode();
    }
}
