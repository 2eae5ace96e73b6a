/*
 * Static holder for one application Context, shared across the process. It stays null until
 * setApplicationContext is called.
 */
package com.aws.android.lib.device;

import android.content.Context;

public class AndroidContext
{
	private static Context applicationContext = null;
	
	public static void setApplicationContext(final Context applicationContext)
	{
		AndroidContext.applicationContext = applicationContext;
	}
	
	public static Context getApplicationContext()
	{
		return AndroidContext.applicationContext;
	}
}
