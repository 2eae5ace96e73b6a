/*
 * Broadcast receiver that launches the Typhoon activity and, once Typhoon reports that it has
 * started, forwards the requested pane and location to it. START_SPRITE stores the pane and
 * location extras in static fields and starts Typhoon with the same extras. SPRITE_STARTED
 * broadcasts them as REQUEST_PANE and REQUEST_LOCATION. SPRITE_ENDED resets them. Because separate
 * onReceive calls share only these static fields, STARTED forwards whatever the last START stored.
 */
package com.aws.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aws.android.lib.device.LogImpl;
import com.aws.android.llb.R;

public class SpriteStarter extends BroadcastReceiver
{
  /**
   * -1 and -999 mean that no pane or location is pending; -999 matches NO_LOCATION.
   */
  private static int STARTING_PANE = -1;
  private static long STARTING_LOCATION = -999;
  public static final int NO_LOCATION = -999;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    LogImpl.setLogLabel("Sprite");

    // START SPRITE
    if (intent.getAction().equals("com.aws.action.llb.START_SPRITE"))
    {
      LogImpl.getLog().info("Typhoon Starter: START - " + Typhoon.isSpriteShowing);
      String keyPane = context.getString(R.string.requested_pane_key);
      String keyLoc = context.getString(R.string.requested_location_key);
      String keyCaller = context.getString(com.aws.android.lib.R.string.request_caller_key);

      String callerName = intent.getStringExtra(keyCaller);
      // Missing extras default to -1 for the pane and NO_LOCATION for the location.
      int pane = intent.getIntExtra(keyPane, -1);
      long location = intent.getLongExtra(keyLoc, NO_LOCATION);
      // Kept for the requests sent once the activity reports SPRITE_STARTED.
      STARTING_PANE = pane;
      STARTING_LOCATION = location;
      Intent startIntent = new Intent(context, Typhoon.class);
      // setPackage limits the start intent to this app's own package.
      startIntent.setPackage(context.getPackageName());

      startIntent.putExtra(keyPane, pane);
      startIntent.putExtra(keyCaller, callerName);
      startIntent.putExtra(keyLoc, location);

      // FLAG_ACTIVITY_NEW_TASK
      // FLAG_ACTIVITY_SINGLE_TOP
      // FLAG_ACTIVITY_CLEAR_TOP
      int flags = 872415232;

      startIntent.setFlags(flags);
      context.startActivity(startIntent);
    }
    // SPRITE_STARTED
    else if (intent.getAction().equals("com.aws.action.llb.SPRITE_STARTED"))
    {
      LogImpl.getLog().info("Sprite Starter: STARTED - Pane: " + STARTING_PANE + " LocationID: " + STARTING_LOCATION);
      sendRequests(context);
    }
    // SPRITE_ENDED
    else if (intent.getAction().equals("com.aws.action.llb.SPRITE_ENDED"))
    {
      LogImpl.getLog().info("Typhoon Starter: SPRITE_ENDED");
      STARTING_PANE = -1;
      STARTING_LOCATION = -999;
    }
  }

  private void sendRequests(Context context)
  {
    String keyPane = context.getString(R.string.requested_pane_key);
    String keyLoc = context.getString(R.string.requested_location_key);

    Intent paneRequest = new Intent("com.aws.action.llb.REQUEST_PANE");
    paneRequest.addCategory("com.aws.intent.TYPHOON");
    paneRequest.putExtra(keyPane, STARTING_PANE);
    context.sendBroadcast(paneRequest);
    // The pane request is always sent, even when STARTING_PANE is -1, and then cleared. The
    // location request is sent only when a location is pending, and is cleared the same way.
    STARTING_PANE = -1;

    if (STARTING_LOCATION != -999)
    {
      Intent locationRequest = new Intent("com.aws.action.llb.REQUEST_LOCATION");
      locationRequest.addCategory("com.aws.intent.TYPHOON");
      locationRequest.putExtra(keyLoc, STARTING_LOCATION);
      context.sendBroadcast(locationRequest);
      STARTING_LOCATION = -999;
    }
  }
}
