/*
 * Represents one lightning strike: its time, identifier and position. The position is stored as a
 * Point with longitude as x and latitude as y, and distanceFrom measures from a Location's center
 * to the strike through LocationUtils.
 */
package com.aws.android.lib.data.lightning;

import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.Point;
import com.aws.android.lib.location.LocationUtils;

public class Flash {

	/** Time of lightning strike */
	private long flashTime;

	/** Identifier for a particular lightning strike */
	private long flashId;

	/** Latitude and longitude of strike */
	private Point flashPoint;

	public Flash(final long flashTime, final long flashId, final Point flashPoint) {
		this.flashTime = flashTime;
		this.flashId = flashId;
		this.flashPoint = flashPoint;
	}

	public Flash(final FlashParser fp) {
		this.flashTime = fp.getFlashTime();
		this.flashId = fp.getFlashId();
		// Longitude goes first because getFlashLongitude reads x and getFlashLatitude reads y.
		this.flashPoint = new Point(fp.getFlashLon(), fp.getFlashLat());
	}

	public long getFlashTime() {
		return flashTime;
	}

	public long getFlashId() {
		return flashId;
	}

	public double getFlashLatitude() {
		return flashPoint.getY();
	}

	public double getFlashLongitude() {
		return flashPoint.getX();
	}

	/**
	 * The unit character is passed straight to LocationUtils.distance; loc supplies its center
	 * latitude and longitude as the first point.
	 */
	public double distanceFrom(final Location loc, final char unit) {
		return LocationUtils.distance(loc.getCenterLatitude(),
		                              loc.getCenterLongitude(),
		                              this.getFlashLatitude(),
		                              this.getFlashLongitude(),
		                              unit);
	}
}
