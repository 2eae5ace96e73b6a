/*
 * Builds a table that maps each weather fragment class to an ordered array of data request
 * classes, then hands it to RequestResponseProcessor. The four arrays hold the same seven entries,
 * six request classes and one null, in a different order each. The null is at index 3 in the now
 * order and at index 1 in the other three. SpriteApplication.onCreate calls initRequestProcessor
 * so the processor receives the table during startup.
 */
package com.aws.android;

import com.aws.android.fragment.DetailsFragment;
import com.aws.android.fragment.ForecastFragment;
import com.aws.android.fragment.HourlyFragment;
import com.aws.android.fragment.NowFragment;
import com.aws.android.lib.application.RequestResponseProcessor;

import java.util.HashMap;

public class SpriteInitializer
{

  /**
   * Keyed by fragment class and filled only by initRequestProcessor; calling it again just
   * replaces the same four entries.
   */
  HashMap<Class<?>, Class<?>[]> requestOrder = new HashMap<Class<?>, Class<?>[]>();  

  private final Class<?>[] nowOrder =
    {
      com.aws.android.lib.request.weather.LiveConditionsDataRequest.class,
      com.aws.android.lib.request.weather.HourlyForecastDataRequest.class,
      com.aws.android.lib.request.weather.AlertDetailsDataPulseRequest.class,
      null,
      com.aws.android.lib.request.weather.TenDayForecastDataRequest.class,
      com.aws.android.lib.request.weather.UVPulseRequest.class,
      com.aws.android.lib.request.weather.PollenDataRequest.class
    };

      private final Class<?>[] forecastOrder =
    {
      com.aws.android.lib.request.weather.TenDayForecastDataRequest.class,
      null,
      com.aws.android.lib.request.weather.LiveConditionsDataRequest.class,
      com.aws.android.lib.request.weather.AlertDetailsDataPulseRequest.class,
      com.aws.android.lib.request.weather.UVPulseRequest.class,
      com.aws.android.lib.request.weather.PollenDataRequest.class,
      com.aws.android.lib.request.weather.HourlyForecastDataRequest.class
    };
      
      private final Class<?>[] hourlyOrder =
    {
      com.aws.android.lib.request.weather.HourlyForecastDataRequest.class,
      null,
      com.aws.android.lib.request.weather.TenDayForecastDataRequest.class,
      com.aws.android.lib.request.weather.LiveConditionsDataRequest.class,
      com.aws.android.lib.request.weather.UVPulseRequest.class,
      com.aws.android.lib.request.weather.AlertDetailsDataPulseRequest.class,
      com.aws.android.lib.request.weather.PollenDataRequest.class
    };
      
      private final Class<?>[] detailsOrder =
    {
      com.aws.android.lib.request.weather.LiveConditionsDataRequest.class,
      null,
      com.aws.android.lib.request.weather.TenDayForecastDataRequest.class,
      com.aws.android.lib.request.weather.UVPulseRequest.class,
      com.aws.android.lib.request.weather.AlertDetailsDataPulseRequest.class,
      com.aws.android.lib.request.weather.PollenDataRequest.class,
      com.aws.android.lib.request.weather.HourlyForecastDataRequest.class
    };

  public void initRequestProcessor()
  {
    requestOrder.put(NowFragment.class, nowOrder);
    requestOrder.put(ForecastFragment.class, forecastOrder);
    requestOrder.put(HourlyFragment.class, hourlyOrder);
    requestOrder.put(DetailsFragment.class, detailsOrder);

    // The whole map is passed in a single init call, after all four orders have been put.
    RequestResponseProcessor.getInstance().init(requestOrder);
  }
}
