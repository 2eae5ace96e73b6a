/*
 * Groups the per-storm HurricaneYearSummary entries of one year; the count and index accessors
 * treat a null array as empty.
 */
package com.aws.android.lib.data.hurricane;

import com.aws.android.lib.data.Data;

public class HurricaneYear extends Data {
	private int year;
	private HurricaneYearSummary[] hurricanes;

	public HurricaneYear(int year, HurricaneYearSummary[] hurricanes)
	{
		this.year = year;
		this.hurricanes = hurricanes;
	}
	
	public Data copy() {
		return(this);
	}

	/**
	 * Every HurricaneYear hashes to the same value, the hash of the class-name string.
	 */
	public int hashCode() {
		String className = "HurricaneYear";

		return(className.hashCode());
	}

	public int getYear() {
		return(year);
	}

	public int getHurricaneCount() {
		return(hurricanes == null ? 0 : hurricanes.length);
	}

	/**
	 * idx must lie within 0..count-1; any other index, or a null array, returns null.
	 */
	public HurricaneYearSummary getHurricaneYearSummary(int idx) {
		if (hurricanes == null || idx < 0 || idx >= hurricanes.length) return(null);

		return(hurricanes[idx]);
	}
}
