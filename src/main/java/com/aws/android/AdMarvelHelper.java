package com.aws.android;

import com.admarvel.android.ads.AdMarvelView;

import java.util.ArrayList;

/**
 * The app's listener of the ad SDK: keeps the banners it serves and tracks whether an ad is
 * awaited or expanded.
 */
public class AdMarvelHelper implements AdMarvelView.AdMarvelViewListener
{
  /**
   * True from the moment a banner asks for an ad until the ad arrives or fails.
   */
  public boolean isAdRequested = false;

  /**
   * True while an ad is expanded over the screen.
   */
  public boolean isExpanded = false;

  public static boolean medialetsInitialized = false;

  private final ArrayList<AdMarvelView> views = new ArrayList<AdMarvelView>();

  public void addAdMarvelView(AdMarvelView view)
  {
    if (view != null && !views.contains(view))
      views.add(view);
  }

  public void removeAdMarvelView(AdMarvelView view)
  {
    views.remove(view);
  }

  @Override
  public void onReceiveAd(AdMarvelView view)
  {
    isAdRequested = false;
  }

  @Override
  public void onFailedToReceiveAd(AdMarvelView view)
  {
    isAdRequested = false;
  }
}
