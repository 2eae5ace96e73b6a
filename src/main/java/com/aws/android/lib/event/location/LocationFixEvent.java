/*
 * Event that hands a platform location fix to receivers, which read it back through getLocation.
 */
package com.aws.android.lib.event.location;

import com.aws.android.lib.event.Event;

/**
 * Carries a fix from a location provider.
 */
public class LocationFixEvent extends Event {

	/**
	 * Named in full to keep Android's Location apart from the app's own Location class.
	 */
	private android.location.Location location;

	public LocationFixEvent(Object aSender, android.location.Location location) {
		super(aSender);
		this.location = location;
	}

	public android.location.Location getLocation() {
		return location;
	}
}
