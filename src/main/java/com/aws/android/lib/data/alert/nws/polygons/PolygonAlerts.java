/*
 * Wraps an array of polygon alerts with the local clock time at which the wrapper was built.
 */
package com.aws.android.lib.data.alert.nws.polygons;

import com.aws.android.lib.data.Data;

public class PolygonAlerts
	extends Data
{
	private long localTimeCreated;
	private PolygonAlert[] alerts;

	public PolygonAlerts(PolygonAlert[] a)
	{
		localTimeCreated = System.currentTimeMillis();
		alerts = a;
	}

	public long getLocalTimeCreated() { return localTimeCreated; }

	public int getAlertCount()
	{
		return alerts != null ? alerts.length : 0;
	}

	/**
	 * An out-of-range index or a null array gives null instead of throwing.
	 */
	public PolygonAlert getAlert(int index)
	{
		return
			alerts != null && index >= 0 && index < alerts.length ?
			alerts[index] : null;
	}

	public Data copy()
	{
		return this;
	}

	public int hashCode()
	{
		return "PolygonAlerts".hashCode();
	}
}
