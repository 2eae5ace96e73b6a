/*
 * Wraps the current AqiReading for a location, taken from an AqiParser.
 */
package com.aws.android.lib.data.aqi;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;

/**
 * Holds the current Air Quality Index reading for a location.
 */
public class Aqi extends WeatherData {

	private AqiReading reading;

	public Aqi(AqiParser p, Location l) {
		super(l);		
		reading = p.getCurrentReading();		
	}

	/**
	 * Called only by copy, which then fills reading with a copy of this one's reading.
	 */
	private Aqi(Location l) {
		super(l);
	}

	public AqiReading getCurrentReading() {
		return this.reading;
	}

	@Override
	public Data copy() {
		Aqi ret = new Aqi((Location) this.location.copy());
		ret.reading = (AqiReading) this.reading.copy();
		return ret;
	}

	@Override
	public int hashCode() {
		return "Aqi".hashCode();
	}
}
