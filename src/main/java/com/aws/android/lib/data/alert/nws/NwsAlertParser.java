/*
 * Supplies the values NwsAlert's constructor copies one for one: alert strings plus the numeric
 * UTC timeout, received time and state bits.
 */
package com.aws.android.lib.data.alert.nws;

import com.aws.android.lib.data.Parser;

public interface NwsAlertParser
	extends Parser
{
	public String getAlertTimeout();

	 public long getAlertTimeoutUtc();
	 
	public String getAlertId();
	public long getReceivedTime();
	public int getState();

	public String getAlertType();
	public String getAlertTitle();
	public String getAlertMessage();
	public String getAlertPosted();
}
