/*
 * Answers whether a location's center falls inside any of the lightning boxes stored under the
 * spark areas key. The single shared instance keeps no state and reads the stored JSON afresh on
 * each call, so a newly stored list applies on the next check. A missing location or no stored
 * list gives false.
 */
package com.aws.android;

import com.aws.android.lib.SpriteCommand;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.manager.prefs.PreferencesManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells whether lightning data is offered for a location outside the contiguous US: the command's
 * spark_areas, stored as SparkAreasJson, list the areas as boxes
 * ({"n":name,"north":lat,"south":lat,"west":lon,"east":lon}).
 */
public class SparkRegionChecker
{
  private static final SparkRegionChecker instance = new SparkRegionChecker();

  public static SparkRegionChecker getInstance()
  {
    return instance;
  }

  public boolean checkSparkRegion(Location location)
  {
    String areas = PreferencesManager.getManager().getObject(SpriteCommand.KEY_SPARK_AREAS);
    if (location == null || areas == null)
      return false;

    double lat = location.getCenterLatitude();
    double lon = location.getCenterLongitude();
    try
    {
      JSONArray array = new JSONArray(areas);
      for (int i = 0; i < array.length(); i++)
      {
        JSONObject area = array.getJSONObject(i);
        // Bounds are inclusive on all four sides. Example: lat 45, lon -120 matches a box with
        // north 50, south 40, west -125, east -115. A box whose west is greater than its east
        // matches no longitude.
        if (lat <= area.getDouble("north") && lat >= area.getDouble("south") && lon >= area.getDouble("west")
            && lon <= area.getDouble("east"))
          return true;
      }
    }
    catch (JSONException e)
    {
      // A malformed list, or a box missing a bound, stops the scan here with false, so boxes after
      // the bad one are never checked.
      LogImpl.getLog().error("SparkRegionChecker: bad spark areas - " + e.getMessage());
    }
    return false;
  }
}
