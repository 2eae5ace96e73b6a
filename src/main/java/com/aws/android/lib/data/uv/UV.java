/*
 * Holds one UV reading for a location, with its color, time, description and index copied from a
 * UVParser, and sorts the index into five levels. The constructor that takes only a location
 * leaves every field at its default.
 */
package com.aws.android.lib.data.uv;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;

public class UV extends WeatherData
{
    public static final int LEVEL_LOW = 1,
            LEVEL_MOD = 2,
            LEVEL_HIGH = 3,
            LEVEL_VERY_HIGH = 4,
            LEVEL_EXT = 5;

    /**
     * Each cut is the inclusive upper bound of its level: up to 2 is low, up to 5 moderate, up to
     * 7 high, up to 10 very high, and anything above is extreme.
     */
    private static final int LEVEL_LOW_CUT = 2,
            LEVEL_MOD_CUT = 5,
            LEVEL_HIGH_CUT = 7,
            LEVEL_VERY_HIGH_CUT = 10;


    private int color;

    private long time;

    // text description of the reading
    private String desc;

    // UV index reading
    private int index;

    public UV(Location l)
    {
        super(l);
    }

    public UV(Location l, UVParser parser)
    {
        super(l);

        this.color = parser.getColor();
        this.time = parser.getTime();
        this.desc = parser.getDesc();
        this.index = parser.getIndex();
    }

    public Data copy() {
        // Returns this same instance, not a new object.
        return this;
    }

    public int hashCode()
    {

        // Every UV instance has the same hash code.
        return "UV".hashCode();
    }


    public int getColor() {
        return this.color;
    }


    public long getTime()
    {
        return this.time;
    }


    public String getDesc()
    {
        return this.desc;
    }


    public int getIndex()
    {
        return this.index;
    }

    public int getLevel()
    {
        int index = getIndex();

        // Example: index 6 fails the checks against 2 and 5 and passes the one against 7, giving
        // LEVEL_HIGH. Index 11 passes no check and gives LEVEL_EXT, and a default index of 0 gives
        // LEVEL_LOW.
        if (index<=LEVEL_LOW_CUT)
            return LEVEL_LOW;

        else if (index<=LEVEL_MOD_CUT)
            return LEVEL_MOD;

        else if (index<=LEVEL_HIGH_CUT)
            return LEVEL_HIGH;

        else if (index<=LEVEL_VERY_HIGH_CUT)
            return LEVEL_VERY_HIGH;

        return LEVEL_EXT;
    }
}
