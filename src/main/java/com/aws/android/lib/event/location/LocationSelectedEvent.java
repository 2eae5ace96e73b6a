/*
 * Event that carries a chosen location together with a location id and a widget id. The
 * constructor stores all three through the public setters, so callers can also overwrite any of
 * them after construction.
 */
package com.aws.android.lib.event.location;

import com.aws.android.lib.data.Location;
import com.aws.android.lib.event.Event;

public class LocationSelectedEvent extends Event {
	
	private Location location;
	private int locationId;
	private int widgetId;
	
	public LocationSelectedEvent(Object aSender, Location location, int locationId, int widgetId) {
		super(aSender);
		setLocationId(locationId);
		setLocation(location);
		setWidgetId(widgetId);
	}
	

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setLocationId(int id) {
		locationId = id;
	}


	public void setWidgetId(int id) {
		widgetId = id;
	}


	public Location getLocation() {
		return location;
	}
	
	public int getLocationId() {
		return locationId;
	}
	
	public int getWidgetId() {
		return widgetId;
	}

}
