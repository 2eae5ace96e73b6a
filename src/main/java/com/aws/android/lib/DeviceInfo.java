/*
 * Reads the screen size class, orientation and metrics from the resources' Configuration. It asks
 * system services whether a network is connected and whether location can be had. It tells device
 * families apart by Build.MANUFACTURER and Build.MODEL.
 */
package com.aws.android.lib;

import android.content.Context;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * What kind of device and screen the app runs on. Google devices are all but the Amazon Kindle
 * and the Barnes &amp; Noble Nook.
 */
public class DeviceInfo {

	private static int getScreenSize(Context context) {
		// The mask keeps only the size bits of screenLayout; an undefined size matches none of the
		// four checks below.
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static boolean isSmall(Context context) {
		return getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	public static boolean isNormal(Context context) {
		return getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}

	public static boolean isLarge(Context context) {
		return getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isXLarge(Context context) {
		return getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public static boolean isTablet(Context context) {
		// Small, normal and undefined sizes all count as phones through isPhone.
		return isLarge(context) || isXLarge(context);
	}

	public static boolean isPhone(Context context) {
		return !isTablet(context);
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isPortrait(Context context) {
		// An undefined or square orientation makes both isLandscape and isPortrait false.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no service or no active network there is no info and the answer is false; a network
		// that is only connecting also gives false.
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when the device has a location provider other than the passive one.
	 */
	public static boolean supportsLocationServices(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return false;
		}
		// A device whose only provider is the passive one, or that lists no providers, gives
		// false.
		for (String provider : lm.getAllProviders()) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isKindle() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isKindle1stGen() {
		return isKindle() && "Kindle Fire".equals(Build.MODEL);
	}

	public static boolean isKindleHD7() {
		return isKindle() && "KFTT".equals(Build.MODEL);
	}

	public static boolean isNook() {
		// Either manufacturer string marks a Nook; the first is matched regardless of case.
		return "BarnesAndNoble".equalsIgnoreCase(Build.MANUFACTURER) || "B&N".equals(Build.MANUFACTURER);
	}

	public static boolean isGoogle() {
		// Any manufacturer not matched above counts as Google, including unknown ones.
		return !isKindle() && !isNook();
	}
}
