/*
 * Holds the alerts for one location together with whether alerts are supported there and whether
 * that support flag is known. Values come from an NwsAlertsParser, and copy deep-copies through
 * copyTo.
 */
package com.aws.android.lib.data.alert.nws;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;

public class NwsAlerts
	extends WeatherData
{
	private NwsAlert[] alerts;
	private boolean supportsAlertsIsValid;
	private boolean supportsAlerts;

	public NwsAlerts(Location loc)
	{
		super(loc);
	}

	public NwsAlerts(NwsAlertsParser p, Location loc)
	{
		super(loc);
		alerts = p.getAlerts();
		supportsAlerts = p.supportsAlerts();
		supportsAlertsIsValid = p.supportsAlertsIsValid();
	}

	public NwsAlert[] getAlerts() { return alerts; }

	public boolean supportsAlertsIsValid() { return supportsAlertsIsValid; }

	public boolean supportsAlerts() { return supportsAlerts; }

	/**
	 * A null array, as the Location-only constructor leaves it, counts as zero alerts.
	 */
	public int getAlertCount() { return alerts == null ? 0 : alerts.length; }

	public int hashCode()
	{
		return "NwsAlerts".hashCode();
	}

	public void copyTo(NwsAlerts newNwsAlerts)
	{
		newNwsAlerts.supportsAlerts = supportsAlerts;
		newNwsAlerts.supportsAlertsIsValid = supportsAlertsIsValid;
		// With a null source array the target's alerts are left as they were; otherwise each alert
		// is copied on its own, so the two sets share no NwsAlert objects.
		if (alerts != null)
		{
			newNwsAlerts.alerts = new NwsAlert[alerts.length];
			for (int i = 0; i < newNwsAlerts.alerts.length; ++i)
			{
				newNwsAlerts.alerts[i] = (NwsAlert)alerts[i].copy();
			}
		}
	}

	public Data copy()
	{
		NwsAlerts ret = new NwsAlerts((Location)location.copy());
		copyTo(ret);
		return ret;
	}
}
