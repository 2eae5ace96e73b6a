/*
 * Static helpers that turn millisecond timestamps into display strings: clock times, full
 * date-times, weekday names and relative "ago" labels.
 */
package com.aws.android.lib.device;

import android.content.Context;

import com.aws.android.lib.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeHelper
{
    public static String getHourMinTime(long time, Context context) {
        // Uses the device's time format from the context, such as 12- or 24-hour, but always
        // formats the time in GMT.
        DateFormat df = android.text.format.DateFormat.getTimeFormat(context);
        df.setTimeZone(TimeZone.getTimeZone ( "GMT" ));
        String timeString = df.format(new Date(time));
        return timeString;
    }

    public static String getLongDateTime(long time) {
        // Uses the default locale and default time zone, and ends with the zone abbreviation.
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy h:mm aa z");
        String timeString = df.format(new Date(time));
        return timeString;
    }

    public static String getShortDayOfWeek(Context ctx, long time, String gmt) {
        return getDayOfWeek(ctx, time, "EEE", gmt);
    }

    public static String getDayOfWeek(Context ctx, long time, String format, String gmt) {
        Date dateTime = new Date(time);
        // The weekday name follows the locale in the context's resource configuration.
        Locale currentLocale = ctx.getResources().getConfiguration().locale;
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, currentLocale);
        // A null zone ID keeps the default time zone. An ID that TimeZone does not recognise
        // resolves to GMT.
        if (gmt != null) {
            TimeZone gmtTime = TimeZone.getTimeZone(gmt);
            dateFormat.setTimeZone(gmtTime);
        }
        return dateFormat.format(dateTime);
    }

    /** Returns the formatted time within the last five minutes, otherwise the elapsed minutes, hours or days. */
	public static String calculateTimestamp(Context context, long timeStamp) {
		String stamp = null;
		
		// A negative timestamp is treated as now, so it shows the formatted time. A timestamp of
		// exactly 0 falls through and returns null.
		if (timeStamp < 0)
			timeStamp = System.currentTimeMillis();
 
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.SHORT);
		if (timeStamp > 0) {
			long elapsedMillis = System.currentTimeMillis() - timeStamp;
			// Under 5 minutes, and also any future timestamp (negative elapsed), shows the
			// lowercased date and time.
			if (elapsedMillis < 5 * 60 * 1000) {// if within the last 5 minutes
												// display time
				stamp = format.format(new Date(timeStamp)).toLowerCase();
			}
			else if (elapsedMillis < 1 * 60 * 60 * 1000) {
				stamp = (elapsedMillis / (60 * 1000)) + " "+context.getString(R.string.minutes_ago);
			}
			else if (elapsedMillis < 24 * 60 * 60 * 1000) {
				// Example: 7,500,000 ms elapsed passes the one-hour check and becomes 7,500,000 /
				// 3,600,000 = 2, followed by the hours_ago string.
				stamp = (elapsedMillis / (60 * 60 * 1000)) + " "+context.getString(R.string.hours_ago);
			}
			else {
				stamp = (elapsedMillis / (24 * 60 * 60 * 1000)) + " "+context.getString(R.string.days_ago);
			}
		}
		
		return stamp;
	}
}
