package com.aws.android.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.aws.android.llb.R;

/**
 * Contains utility methods for working with or converting string data.
 */
public class DataUtils
{
	/**
	 * Give the pollen level as a range of levels from low, medium or high. 
	 */
	public static String getPollenString(final Context context, final double level)
	{
		// Upper bounds are exclusive: below 2.5 is low, below 4.9 low-medium, below 7.2 medium,
		// below 9.6 medium-high, otherwise high. For example, 4.9 gives medium. Negative levels
		// read as low here, unlike the drawable and tile methods.
		String pollenString;
		if(level < 2.5){
			pollenString = context.getString(R.string.pollen_low);
		}
		else if(level < 4.9){
			pollenString = context.getString(R.string.pollen_low_medium);
		}
		else if(level < 7.2){
			pollenString = context.getString(R.string.pollen_medium);
		}
		else if(level < 9.6){
			pollenString = context.getString(R.string.pollen_medium_high);
		}
		else{
			pollenString = context.getString(R.string.pollen_high);
		}
		return pollenString;
	}

	/**
	 * Returns the resource icon for pollen.
	 */
	public static Drawable getPollenDrawable(final Context context, final double level)
	{
		Drawable rv;
		// A negative level gets the disabled icon. There are only three icon bands, so any level
		// from 2.5 up to but not including 9.6 uses the medium icon.
		if(level < 0){
			rv = context.getResources().getDrawable(R.drawable.pollen_disabled);
		}
		else if(level < 2.5){
			rv = context.getResources().getDrawable(R.drawable.pollen_low);
		}
		else if(level < 9.6){
			rv = context.getResources().getDrawable(R.drawable.pollen_medium);
		}
		else {
			rv = context.getResources().getDrawable(R.drawable.pollen_high);
		}
		return rv;
	}
	
	/**
	 * Returns the pollen description string for a tile, or "not available" for negative levels.
	 */
	public static String getPollenStrForTile(final Context context, final double level)
	{
		String rv;
		// A negative level means no reading and shows "not available".
		if(level < 0){
			rv = context.getResources().getString(R.string.not_available);
		}
		else {
			rv = context.getResources().getString(R.string.pollen_count);
		}
		return rv;
	}
	
	   /**
     * Give the string version of UV index scaler level.
     */

    public static String getUVString(final Context context, final int level)
    {
        String uvString = "";
        // Only levels 1 to 5 map to text. Any other value, including 0, returns an empty string.
        switch (level)
        {
            case 1:
                uvString = context.getString(com.aws.android.lib.R.string.uv_low);
                break;
            case 2:
                uvString = context.getString(com.aws.android.lib.R.string.uv_moderate);
                break;
            case 3:
                uvString = context.getString(com.aws.android.lib.R.string.uv_high);
                break;
            case 4:
                uvString = context.getString(com.aws.android.lib.R.string.uv_very_high);
                break;
            case 5:
                uvString = context.getString(com.aws.android.lib.R.string.uv_extreme);
                break;
            default:
                break;
        }

        return uvString;
    }
}
