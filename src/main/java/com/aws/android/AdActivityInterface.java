package com.aws.android;

import com.aws.android.view.ad.BannerAdView;
import com.aws.android.view.views.LocationSpinner;

/**
 * What the application asks of the activity in front: its banner, its busy circle and its
 * location picker.
 */
public interface AdActivityInterface
{
  BannerAdView getBannerAdView();

  void hideAdView();

  void restoreAdView();

  LocationSpinner getLocationSpinner();

  void setProgressBar(boolean on);
}
