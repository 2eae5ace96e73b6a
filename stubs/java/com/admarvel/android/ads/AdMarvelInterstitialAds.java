/*
 * Stand-in for the AdMarvel ad SDK's full-screen ads (an outside ad service that cannot be had
 * here). It carries only the members the app calls and shows no ad.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public class AdMarvelInterstitialAds
{
  public AdMarvelInterstitialAds(Context context, int a, int b, int c, int d)
  {
  }

  public static void setEnableClickRedirect(boolean enable)
  {
  }

  public void setEnableAutoScaling(boolean enable)
  {
  }

  public void requestNewInterstitialAd(Context context, HashMap<String, Object> params, String partnerId, String siteId, Activity activity)
  {
  }
}
