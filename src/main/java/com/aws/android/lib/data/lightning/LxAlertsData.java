/*
 * Carries a lightning alert's rank and message for a Location. Both are set only at construction
 * and read through getters that synchronize on the instance.
 */
package com.aws.android.lib.data.lightning;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;

public class LxAlertsData extends WeatherData {
	/**
	 * These defaults stay in place when the Location-only constructor is used: empty message, rank
	 * 0.
	 */
	private String alertMessage = "";
	private int alertRank = 0;

	public LxAlertsData(final Location l) {
		super(l);
	}

	public LxAlertsData(final Location l, final int alertRank_, final String alertMessage_) {
		super(l);
		alertRank = alertRank_;
		alertMessage = alertMessage_;
	}

	@Override
	public Data copy() {
		return this;
	}

	@Override
	public int hashCode() {
		String className = "LxAlertData";

		return className.hashCode();
	}

	public synchronized String getAlertMessage() {
		return alertMessage;
	}

	public synchronized int getAlertRank() {
		return alertRank;
	}

}
