package com.aws.android.lib.addons;

import android.content.Context;

/**
 * Add-ons installed beside the app. This build knows of none.
 */
public class AddOnManager {

    public static boolean hasMapsAddOn(Context context) {
        return false;
    }

    public static String getAddOnName(Context context) {
        return "";
    }
}
