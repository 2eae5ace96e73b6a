/*
 * Pairs one storm's HurricaneYearSummary with its array of HurricanePoint track points, which are
 * read by count and by index.
 */
package com.aws.android.lib.data.hurricane;

import com.aws.android.lib.data.Data;

public class HurricaneSummary extends Data {
	private HurricanePoint[] points = null;
	private HurricaneYearSummary hurricaneYearSummary;

	public HurricaneSummary(HurricaneYearSummary hurricaneYearSummary, HurricanePoint[] points) {
		this.hurricaneYearSummary = hurricaneYearSummary;
		this.points = points;
	}

	/**
	 * Returns this same instance, so a copy shares the points array with the original.
	 */
	public Data copy() {
		return(this);
	}

	public int hashCode() {
		String className = "HurricaneSummary";

		return(className.hashCode());
	}

	public HurricaneYearSummary getHurricaneSummary() {
		return(hurricaneYearSummary);
	}

	public int getHurricanePointCount() {
		return(points == null ? 0 : points.length);
	}

	/**
	 * A null array or an index outside 0..count-1 yields null instead of throwing; with 3 points,
	 * idx 3 returns null.
	 */
	public HurricanePoint getHurricanePoint(int idx) {
		if (points == null || idx < 0 || idx >= points.length) return(null);

		return(points[idx]);
	}
}
