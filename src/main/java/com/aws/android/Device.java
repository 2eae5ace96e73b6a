package com.aws.android;

import android.content.Context;

import com.aws.android.lib.DeviceInfo;

/**
 * Screen facts the app's panes ask for.
 */
public class Device
{
  public static boolean isPortrait(Context context)
  {
    return DeviceInfo.isPortrait(context);
  }
}
