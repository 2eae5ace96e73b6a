/*
 * Event that carries the app's own Location, not Android's, to receivers once a saved location has
 * changed.
 */
package com.aws.android.lib.event.storage;

import com.aws.android.lib.data.Location;
import com.aws.android.lib.event.Event;

/**
 * Tells that a saved location has changed.
 */
public class SavedLocationUpdatedEvent extends Event {

	private Location location;

	public SavedLocationUpdatedEvent(Object aSender, Location location) {
		super(aSender);
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}
}
