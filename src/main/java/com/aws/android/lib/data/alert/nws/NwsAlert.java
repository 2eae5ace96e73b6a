/*
 * Models one weather alert for a location, filled from an NwsAlertParser or field by field through
 * copyTo. Its int state is a bit set: Read 1, Active 2, Expired 4, Cancelled 8, New 16 and Removed
 * 32, combined with OR, so Any (0) carries no bits and Update is Active|Expired = 6. Time checks
 * parse the string timeout, which gives -1 when it is missing or non-numeric.
 */
package com.aws.android.lib.data.alert.nws;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;
import com.aws.android.lib.device.LogImpl;

public class NwsAlert
	extends WeatherData
{
	/**
	 * One hour in milliseconds, 3,600,000; because it is a long, checkDelete's hours * HOUR is
	 * computed in long arithmetic.
	 */
	private static final long HOUR = 60 * 60 * 1000;

	private long receivedTime;
	private static final int STATE_ALL       = 0;
	private static final int STATE_READ      = 1;
	private static final int STATE_ACTIVE    = 2;
	private static final int STATE_EXPIRED   = 4;
	private static final int STATE_CANCELLED = 8;

	public static final int Read      = STATE_READ;
	public static final int Any       = STATE_ALL;
	public static final int Active    = STATE_ACTIVE;

	public static final int Expired   = STATE_EXPIRED;
	public static final int Cancelled = STATE_CANCELLED;
	public static final int Update    = Active | Expired;

	public static final int New       = 1 << 4;
	public static final int Removed   = 1 << 5;

	protected String alertId;
	protected String alertTimeout;
	protected String alertType;
	protected String title;
	protected String message;
	protected String alertPosted;
	protected int    state;
	protected long   alertTimeoutUtc;

	public NwsAlert(Location loc)
	{
		super(loc);
	}

	public NwsAlert(NwsAlertParser p, Location loc)
	{
		super(loc);
		alertId       = p.getAlertId();
		alertType	  = p.getAlertType();
		alertTimeout  = p.getAlertTimeout();
		title		  = p.getAlertTitle();
		message		  = p.getAlertMessage();
		alertPosted	  = p.getAlertPosted();
		state		  = p.getState();
		receivedTime  = p.getReceivedTime();
		alertTimeoutUtc = p.getAlertTimeoutUtc();
	}
	
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	
	public void setMessage(String message) { this.message = message; }

	public String getId() { return alertId; }

	/**
	 * @return the numeric timeout value of the alert as string, in
	 * milliseconds since the epoch.
	 */
	public String getAlertTimeout()
	{
		return alertTimeout;
	}
	
	public long getAlertTimeoutUtc() { 
	  // A zero alertTimeoutUtc counts as unset, so the string timeout is parsed instead, giving -1
	  // if that is also missing or not a number.
	  return alertTimeoutUtc != 0 ? alertTimeoutUtc : getAlertTimeoutAsLong(); 
	}

	public long getAlertTimeoutAsLong()
	{
		// -1 is the result for a null, empty or non-numeric timeout; a parse error is logged, not
		// thrown.
		long ret = -1;
		if (alertTimeout != null && !alertTimeout.equals(""))
		{
			try
			{
				ret = Long.parseLong(alertTimeout);
			}
			catch (NumberFormatException nfe)
			{
				LogImpl.getLog().error("NwsAlert - getAlertTimeoutAsLong - NumberFormatException: " + nfe.getMessage());
			}
		}
		return ret;
	}

	public int getAlertType()
	{
		int ret = 0;
		try
		{
			ret = Integer.parseInt(alertType);
		}
		catch (Exception e)
		{
			//  Missing or non-numeric alert type yields 0.
		}
		return ret;
	}

	public int hashCode()
	{
		return "NwsAlert".hashCode();
	}

	public void copyTo(NwsAlert newAlert)
	{
		newAlert.alertId = alertId;
		newAlert.alertTimeout = alertTimeout;
		newAlert.alertType = alertType;
		newAlert.title = title;
		newAlert.message = message;
		newAlert.alertPosted = alertPosted;
		newAlert.state = state;
		newAlert.receivedTime = receivedTime;
		newAlert.alertTimeoutUtc = alertTimeoutUtc;
	}

	public Data copy()
	{
		NwsAlert na = new NwsAlert((Location)location.copy());
		copyTo(na);
		return na;
	}

	public String getTitle() { return title; }

	public String getMessage() { return message; }

	public String getAlertPosted() { return alertPosted; }

	public long getAlertPostedAsLong()
	{
		long ret = -1;
		if (alertPosted != null && !alertPosted.equals(""))
		{
			try
			{
				ret = Long.parseLong(alertPosted);
			}
			catch (NumberFormatException nfe)
			{
				LogImpl.getLog().error("NwsAlert - getAlertPostedAsLong - NumberFormatException: " + nfe.getMessage());
			}
		}
		return ret;
	}

	
	public boolean isRead() { return (state & STATE_READ) != 0; }

	/**
	 * True once at least the given number of hours has passed since the parsed timeout; e.g. hours
	 * 2 with a timeout three hours ago compares 10,800,000 >= 7,200,000. A -1 timeout makes the
	 * left side now + 1, so the result is true unless hours spans more than the time since the
	 * epoch.
	 */
	public boolean checkDelete(int hours)
	{
	    long now = System.currentTimeMillis();
	    return (now - getAlertTimeoutAsLong()) >= (hours * HOUR);
	}

	/**
	 * Uses the parsed string timeout, not getAlertTimeoutUtc, so a missing timeout (-1) counts as
	 * expired.
	 */
	public boolean checkExpired()
	{
		long now = System.currentTimeMillis();
		return getAlertTimeoutAsLong() <= now;
	}

	/**
	 * Judged by the Active bit being clear, not by the Expired bit, so a state of 0 also reads as
	 * expired.
	 */
	public boolean isExpired() { return (state & STATE_ACTIVE) == 0; }
	public boolean isCancelled() { return (state & STATE_CANCELLED) != 0; }

	public boolean isNew() { return (state & New) != 0; }
	public boolean isRemoved() { return (state & Removed) != 0; }
	public boolean isUpdate() { return (state & Update) != 0; }

	public void markAsRead()
	{
		state |= STATE_READ;
	}

	public void markAsExpired()
	{
		// The guard is needed because XOR would turn Active on if it were off. Example: state 3
		// (Read and Active) becomes 1, then 5 once Expired is ORed in.
		if ((state & STATE_ACTIVE) != 0)
		{
			state ^= STATE_ACTIVE;
		}
		state |= STATE_EXPIRED;
	}

	public void markAsCancelled()
	{
		state |= STATE_CANCELLED;
	}
	
	public long getReceivedTime() { return receivedTime; }
	
	public void setReceivedTime(long recTime) { this.receivedTime = recTime; }
}
