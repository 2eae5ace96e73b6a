package com.aws.android.lib.data.saved;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;

/**
 * Saved station information object.
 */
public class StationData extends Data {
	private Location location;
	private String temperature;
	private String icon;
	
	/**
     * Constructs saved station object.
     * 
     * @param sdp station data parser object
     */
	public StationData(StationDataParser sdp) {
		// All three values come from the parser as returned.
		location = sdp.getLocation();
		temperature = sdp.getTemperature();
		icon = sdp.getIcon();
	}
	
	/**
     * Constructs saved station object.
     * 
     * @param temperature current temperature
     * @param icon station icon
     */
	private StationData(String temperature, String icon) {
		// Private and called only by copy; this constructor does not set location.
		this.temperature = temperature;
		this.icon = icon;
	}

	/**
     * Returns the current temperature.
     * 
     * @return temperature
     */
	public String getTemperature() {
		return temperature;
	}

	/**
     * Returns the station icon.
     * 
     * @return icon
     */
	public String getIcon() {
		return icon;
	}
	
	/**
     * Returns the station location.
     * 
     * @return location
     */
	public Location getLocation() {
		return location;
	}

	public Data copy() {
		StationData copy = new StationData(temperature, icon);
		copy.location = location;
		return copy;
	}

	@Override
	public int hashCode() {
		// Every StationData returns the same hash code regardless of its contents.
		return "StationData".hashCode();
	}
}
