/*
 * Process-wide debug flag, created once and backed by the "prefs_debug" shared preference.
 */
package com.aws.android.lib.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Debug
{
    private static Debug instance = null;
    public boolean isDebug = false;
    Context context;

    /**
     * Without a context the flag stays false and nothing is read.
     */
    private Debug(final Context context) {
        this.context = context;
        if (this.context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            isDebug = preferences.getBoolean("prefs_debug", false);
        }
    }

    /**
     * Only the first call's context is kept. Contexts passed in later calls are ignored.
     */
    public static Debug getInstance(final Context context) {
        if (instance == null) {
            instance = new Debug(context);
        }
        return instance;
    }

    public void enableDebug(final boolean enabled) {
        isDebug = enabled;

        // With a null context the flag changes only in memory and is not saved.
        if (this.context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefEditor = preferences.edit();
            prefEditor.putBoolean("prefs_debug", enabled);
            prefEditor.commit();
        }
    }

    public boolean isDebug() {
        return isDebug;
    }
}
