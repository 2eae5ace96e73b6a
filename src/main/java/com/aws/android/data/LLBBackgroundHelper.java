/*
 * Picks the background for this app from a fixed table of six image backgrounds. The selected
 * position is cached in a static index that starts at -1 and is loaded from default shared
 * preferences on first use. The stored value is the description text, not the position.
 * getBackgroundIndex turns the text back into a position, and setBackgroundIndex caches a new
 * position and writes its text.
 */
package com.aws.android.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aws.android.lib.analytics.GaTracker;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.llb.R;

public class LLBBackgroundHelper
{
    private static final String backgroundResource = "app_background";

    /**
     * All six entries are images using transparent for light alpha and bg_dark_alpha for dark;
     * only the first three are scalable. The position in this array is what index and
     * setBackgroundIndex refer to.
     */
    private static final Background[] backgroundsLLB =
            {
                    new Background(R.string.background_baseball, R.drawable.baseball_lg, R.drawable.baseball_sm, R.drawable.transparent, R.drawable.bg_dark_alpha, true, true),
                    new Background(R.string.background_softball, R.drawable.softball_lg, R.drawable.softball_sm, R.drawable.transparent, R.drawable.bg_dark_alpha, true, true),
                    new Background(R.string.background_challenger, R.drawable.challenger_lg, R.drawable.challenger_sm, R.drawable.transparent, R.drawable.bg_dark_alpha, true, true),
                    new Background(R.string.background_homeplate, R.drawable.homeplate_lg, R.drawable.homeplate_sm, R.drawable.transparent, R.drawable.bg_dark_alpha, true, false),
                    new Background(R.string.background_thepitch, R.drawable.pitch_lg, R.drawable.pitch, R.drawable.transparent, R.drawable.bg_dark_alpha, true, false),
                    new Background(R.string.background_stadium, R.drawable.field_lg, R.drawable.field_sm, R.drawable.transparent, R.drawable.bg_dark_alpha, true, false)
            };

    /**
     * -1 means not yet loaded; after the first lookup or a setBackgroundIndex call, the cached
     * value wins over preferences for every caller.
     */
    private static int index = -1;

    public static Background[] getBackgrounds()
    {
        return backgroundsLLB;
    }

    public static Background getCurrentPhotoBackground(Context context)
    {
        if (index == -1)
            index = getBackgroundIndex(context);

        // Every entry here has isImage true, so this always returns the baseball entry at position
        // 0.
        return backgroundsLLB[index].isImage ? backgroundsLLB[0] : backgroundsLLB[index];
    }

    public static Background getCurrentBackground(Context context)
    {
        if (index == -1)
            index = getBackgroundIndex(context);

        return backgroundsLLB[index];
    }

    public static int getBackgroundIndex(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is the baseball text, which matches entry 0. Example: stored text equal to
        // the background_stadium string gives 5, and text matching no entry gives 0.
        String bg = preferences.getString(backgroundResource, context.getResources().getString(R.string.background_baseball));

        int bgIndex = 0;
        for (int i = 0; i < backgroundsLLB.length; i++)
        {
            if (bg.equals(context.getResources().getString(backgroundsLLB[i].description)))
            {
                bgIndex = i;
                break;
            }
        }

        return bgIndex;
    }

    public static void setBackgroundIndex(Context context, int _index)
    {
        // _index must be 0..5; it is cached before the description lookup, then the text is
        // tracked as a select event.
        index = _index;
        String background = context.getString(backgroundsLLB[index].description);

        String gAccount = PreferencesManager.getManager().getObject("GaAccount");
        GaTracker.getInstance(gAccount).trackEvent("background", "select", background);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Uses the same key and default preferences as BackgroundHelper, so a choice saved here is
        // also what that class reads.
        preferences.edit().putString(backgroundResource, background).commit();
    }

    public static int getBackgroundLightAlpha(Context context)
    {
        Background background = getCurrentBackground(context);

        // Returns a drawable resource id rather than a colour, and it is transparent for every
        // entry in this table.
        return background.lightAlphaResource;
    }

    public static int getBackgroundDarkAlpha(Context context)
    {
        Background background = getCurrentBackground(context);

        return background.darkAlphaResource;
    }
}
