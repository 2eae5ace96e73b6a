package com.aws.android.lib;

/**
 * Remembers the name of the pane on screen; "" until one is set.
 */
public class ActivePane {

	private static String activePane = "";

	public static void setActivePane(String pane) {
		activePane = (pane == null) ? "" : pane;
	}

	public static String getActivePane() {
		return activePane;
	}
}
