package com.aws.android;

import com.aws.android.lib.data.Location;

/**
 * Tells whether lightning data is offered for a location outside the contiguous US. The regions
 * are not read yet, so none is offered.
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
    return false;
  }
}
