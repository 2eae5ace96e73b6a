package com.aws.android.view.hourly.data;

import android.content.Context;

import com.aws.android.llb.R;

import java.io.Serializable;
import java.security.InvalidParameterException;

public enum DayOfWeek implements Serializable {
	SUNDAY(R.string.dow_1),
	MONDAY(R.string.dow_2),
	TUESDAY(R.string.dow_3),
	WEDNESDAY(R.string.dow_4),
	THURSDAY(R.string.dow_5),
	FRIDAY(R.string.dow_6),
	SATURDAY(R.string.dow_7);

	private final int dayShortResId;

	DayOfWeek(int dowResId) {
	    this.dayShortResId = dowResId;
	}

	/**
	 * This returns the constant name, not a localized one. getShort gives the resource text.
	 */
	public String getName() {
		return name();
	}

	@Override
	public String toString() {
		return name();
	}

	/**
	 * @param calDay day of week as from calendar. i.e., Calendar.SUNDAY, etc
	 * @return DayOfWeek enum corresponding to that day.
	 */
	public static DayOfWeek fromCalDay(int calDay) {
		// The counter starts at 1, so declaration order maps Calendar.SUNDAY (1) to SATURDAY (7).
		// Reordering the constants changes the mapping.
		int i = 1;

		for ( DayOfWeek day : DayOfWeek.values() ) {
			if ( calDay == i++ )
				return day;
		}

		// Any value outside 1 to 7 ends here.
		throw new InvalidParameterException("Day of week by num not found: " + calDay + ". Must be a value from Calendar.SUNDAY to Calendar.SATURDAY");
	}

	/**
	 * Returns the short day of week name from the context's resources.
	 *
	 * @param ctx the app context
	 * @return the short day of week name
	 */
	public String getShort(Context ctx) {
	    return ctx.getResources().getString(this.dayShortResId);
	}
}
