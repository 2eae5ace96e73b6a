package com.aws.android.lib;

import android.content.Context;

/**
 * Tells which edition of the app is running, from the last part of its package name:
 * com.aws.android.llb is the llb edition, com.aws.android.elite the elite one,
 * com.aws.android.tsunami the clock widget, and anything else the free edition.
 */
public class AppType {

	private static String getEdition(Context context) {
		String pkg = context.getPackageName();
		return pkg.substring(pkg.lastIndexOf('.') + 1);
	}

	public static boolean isLlb(Context context) {
		return "llb".equals(getEdition(context));
	}

	public static boolean isElite(Context context) {
		return "elite".equals(getEdition(context));
	}

	public static boolean isClockWidget(Context context) {
		return "tsunami".equals(getEdition(context));
	}

	public static boolean isFree(Context context) {
		return !isLlb(context) && !isElite(context) && !isClockWidget(context);
	}
}
