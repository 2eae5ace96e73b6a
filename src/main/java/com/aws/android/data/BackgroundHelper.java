/*
 * Resolves which Background entry is selected and caches its position in a static index that
 * starts at -1 and is filled from default shared preferences on first use. getBackgroundIndex maps
 * the stored description text back to a position. setBackgroundIndex does the reverse and persists
 * the text. The getters read the entry at the cached index.
 */
package com.aws.android.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aws.android.lib.analytics.GaTracker;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.llb.R;

public class BackgroundHelper
{
    private static final String backgroundResource = "app_background";

    private static final Background[] backgrounds = {};
    private static final int DEFAULT_BG_INDEX = 5;
    
    private static final int NONE = 0x00000000;
    private static final int LIGHT = 0x70000000;
    private static final int DARK = 0xB0000000;

    /**
     * -1 means not yet loaded; once set, the value is shared by all callers and preferences are
     * not read again.
     */
    private static int index = -1;

    public static Background[] getBackgrounds()
    {
        return backgrounds;
    }

    public static Background getCurrentPhotoBackground(Context context)
    {
        if (index == -1)
            index = getBackgroundIndex(context);

        // An entry marked as an image gives way to the first entry; any other entry is returned
        // itself.
        return backgrounds[index].isImage ? backgrounds[0] : backgrounds[index];
    }

    public static Background getCurrentBackground(Context context)
    {
        if (index == -1)
            index = getBackgroundIndex(context);

        return backgrounds[index];
    }

    /**
     * Compares the stored text with each entry's resolved description string and returns the first
     * match; when nothing matches, it returns 0.
     */
    public static int getBackgroundIndex(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String bg = preferences.getString(backgroundResource, context.getResources().getString(R.string.background_field));
        
        int bgIndex = 0;
        for (int i = 0; i < backgrounds.length; i++)
        {
            if (bg.equals(context.getResources().getString(backgrounds[i].description)))
            {
                bgIndex = i;
                break;
            }
        }

        return bgIndex;
    }

    /**
     * _index must lie within the array; it is cached first, then the chosen description text is
     * tracked and saved under app_background.
     */
    public static void setBackgroundIndex(Context context, int _index)
    {
    	index = _index;
        String background = context.getString(backgrounds[index].description);

        String gAccount = PreferencesManager.getManager().getObject("GaAccount");
        GaTracker.getInstance(gAccount).trackEvent("background", "select", background);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(backgroundResource, background).commit();
    }

    public static int getBackgroundLightAlpha(Context context)
    {
        Background background = getCurrentBackground(context);

        return background.lightAlphaResource;
    }

    public static int getBackgroundDarkAlpha(Context context)
    {
        Background background = getCurrentBackground(context);

        return background.darkAlphaResource;
    }
}
