/*
 * Holds one bar's colour, time text and two text values for a location, filled either from
 * constructor arguments or from a HourlyForecastBarParser. copy duplicates the location and then
 * copies the four fields across. hashCode is a constant, so every bar hashes alike.
 */
package com.aws.android.lib.data.forecast.hourly;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;

public class HourlyForecastBar extends WeatherData {

    private String time;
    private String right;
    private String left;
    /**
     * This default stays when the location-only constructor is used and no copyTo follows.
     */
    private int color = 16777215;

    public HourlyForecastBar(int color, String time, String right, String left, Location l) {
        super(l);
        this.color = color;
        this.time = time;
        this.right = right;
        this.left = left;
    }

    public HourlyForecastBar(Location l) {
        super(l);
    }

    public HourlyForecastBar(HourlyForecastBarParser hfbp, Location l) {
        super(l);
        this.color = hfbp.getColor();
        this.time = hfbp.getTime();
        this.right = hfbp.getRight();
        this.left = hfbp.getLeft();
    }

    /**
     * The strings are shared by reference, which is harmless because String is immutable.
     */
    private void copyTo(HourlyForecastBar f) {
        f.color = color;
        f.time = time;
        f.right = right;
        f.left = left;

    }

    /**
     * Create a new copy of self
     */
    @Override
    public Data copy() {
        HourlyForecastBar f = new HourlyForecastBar((Location) location.copy());
        copyTo(f);
        return f;
    }

    public int hashCode() {
        // Every instance returns the same value, so all bars share one hash bucket.
        return "HourlyForecastBar".hashCode();
    }
}
