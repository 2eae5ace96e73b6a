/*
 * Stand-in for the AdMarvel ad SDK's banner view (an outside ad service that cannot be had here).
 * It carries only the members the app calls, shows no ad, keeps each requestNewAd call in memory
 * and tells its listener that no ad came.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdMarvelView extends View
{
  /**
   * What a banner hears about its requests.
   */
  public interface AdMarvelViewListener
  {
    void onReceiveAd(AdMarvelView view);

    void onFailedToReceiveAd(AdMarvelView view);
  }

  /**
   * One requestNewAd call.
   */
  public static class AdRequest
  {
    public final HashMap<String, Object> params;
    public final String siteId;

    AdRequest(HashMap<String, Object> params, String siteId)
    {
      this.params = params;
      this.siteId = siteId;
    }
  }

  /**
   * Every request made by any banner, oldest first.
   */
  public static final List<AdRequest> requests = new ArrayList<AdRequest>();

  private AdMarvelViewListener listener;

  public AdMarvelView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void setListener(AdMarvelViewListener listener)
  {
    this.listener = listener;
  }

  public void setEnableClickRedirect(boolean enable)
  {
  }

  public void setDisableAnimation(boolean disable)
  {
  }

  public void setEnableAutoScaling(boolean enable)
  {
  }

  public void requestNewAd(HashMap<String, Object> params, String partnerId, String siteId, Activity activity)
  {
    synchronized (requests)
    {
      requests.add(new AdRequest(params, siteId));
    }
    if (listener != null)
    {
      listener.onFailedToReceiveAd(this);
    }
  }

  public void destroy()
  {
    listener = null;
  }
}
