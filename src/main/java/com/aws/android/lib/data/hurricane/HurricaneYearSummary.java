/*
 * Captures one storm's season summary from a HurricaneYearSummaryParser: type, name, start and end
 * strings, and peak wind, pressure and category, each with the date string at which it was
 * reached. The constructor reads every value once, there are no setters, and copy returns this
 * same instance.
 */
package com.aws.android.lib.data.hurricane;

import com.aws.android.lib.data.Data;

public class HurricaneYearSummary extends Data {
	private String type = null;
	private String name = null;
	private String start = null;
	private String end = null;
	private double maxWind;
	private String maxWindDate = null;
	private double maxPressure;
	private String maxPressureDate = null;
	private int maxCategory;
	private String maxCategoryDate = null;

	public HurricaneYearSummary(HurricaneYearSummaryParser parser)
	{
		type = parser.getType();
		name = parser.getName();
		start = parser.getStart();
		end = parser.getEnd();
		maxWind = parser.getMaxWind();
		maxWindDate = parser.getMaxWindDate();
		maxPressure = parser.getMaxPressure();
		maxPressureDate = parser.getMaxPressureDate();
		maxCategory = parser.getMaxCategory();
		maxCategoryDate = parser.getMaxCategoryDate();
	}

	public Data copy() {
		return(this);
	}

	/**
	 * All instances share one hash code derived from the class-name string, so hashing cannot tell
	 * two storms apart.
	 */
	public int hashCode() {
		String className = "HurricaneYearSummary";

		return(className.hashCode());
	}

	public String getType() {
		return(type);
	}

	public String getName() {
		return(name);
	}

	public String getStart() {
		return(start);
	}

	public String getEnd() {
		return(end);
	}

	public double getMaxWind() {
		return(maxWind);
	}

	public String getMaxWindDate() {
		return(maxWindDate);
	}

	public double getMaxPressure() {
		return(maxPressure);
	}

	public String getMaxPressureDate() {
		return(maxPressureDate);
	}

	public int getMaxCategory() {
		return(maxCategory);
	}

	public String getMaxCategoryDate() {
		return(maxCategoryDate);
	}
}
