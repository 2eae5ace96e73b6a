package com.aws.android.lib.data.lightning;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;

public class Flashes extends Data
{
	/**
	 * Sentinel returned when no flash is nearer. It is public and not final, so assigning it
	 * changes the result for every caller.
	 */
	public static double MAX_DISTANCE = 99999.0;

	private Flash[] flashes; // The flashes for this location

	public Flashes(final Flash[] flashes_)
	{
		flashes = flashes_;
	}

	public Flashes()
	{
	}

	public Flash[] getFlashes()
	{
		return flashes;
	}

	@Override
    public Data copy()
	{
		return this;
	}

	@Override
    public int hashCode()
	{

		String className = "Flashes";

		return className.hashCode();
	}

	/**
	 * Finds the distance (in the given unit) from the provided location to the closest flash
	 * @param location the location to measure from
	 * @param unit the distance unit passed on to the distance calculation
	 * @return the closest distance, or MAX_DISTANCE if there is no closer flash
	 */
	public double getClosestFlashDistance(final Location location, final char unit) {

		// Starting at the sentinel means a null or empty array, or flashes all at or beyond it,
		// yields MAX_DISTANCE.
		double closestFlash = Flashes.MAX_DISTANCE;
		if (flashes != null) {
			for (final Flash f : this.flashes) {
				final double d = f.distanceFrom(location, unit);
				if (d < closestFlash) {
					closestFlash = d;
				}

			}
		}
		return closestFlash;
	}
}
