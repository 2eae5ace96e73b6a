/*
 * Groups an array of UV readings under one location.
 */
package com.aws.android.lib.data.uv;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;

public class UVData extends WeatherData
{
    private UV[] uv;

    public UVData(Location loc, UV[] uv)
    {
        super(loc);
        this.uv = uv;
    }

    public UVData(Location l)
    {
        super(l);
    }

    public void setUV(UV[] uv) {
        this.uv = uv;
    }

    public UV[] getUvReadings() {
        return uv;
    }

    public Data copy() {
        // The new UVData holds the same array reference, so changes to the array elements show in
        // both objects.
        return new UVData(this.location, this.uv);
    }

    public int hashCode()
    {
        // All UVData instances share one hash code.
        return "UVData".hashCode();
    }

}
