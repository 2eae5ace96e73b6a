package com.aws.android.lib.event.maps;

import com.aws.android.lib.event.Event;

/**
 * Asks for the point picked on a map to be saved as a location.
 */
public class SaveSelectedLocationEvent extends Event {

	private double lat;
	private double lon;

	public SaveSelectedLocationEvent(Object aSender, double lat, double lon) {
		super(aSender);
		this.lat = lat;
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
