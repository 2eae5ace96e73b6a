/*
 * Base for weather data tied to one Location, which is kept as given and exposed to subclasses.
 */
package com.aws.android.lib.data;

public abstract class WeatherData extends Data {

    protected Location location;

    public WeatherData( Location location ) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
    
}
