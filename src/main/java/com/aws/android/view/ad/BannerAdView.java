/*
 * Shows an AdMarvel banner inside this RelativeLayout, requests banner and interstitial ads, and
 * turns weather data for the current location into ad-targeting values on an
 * AdMarvelRequestBuilder. The intended order is: construct, call onCreate to subscribe to data and
 * location events and build the ad view, call setAdEnabled(true), then call reloadBanner or
 * reloadBannerRefresh, which post a load to the handler. onDestroy undoes the subscriptions and
 * tears the ad view down. The helper's isAdRequested flag is shared state: it is set before a load
 * is posted, and every load path that does not reach requestNewAd clears it. While it is set, the
 * transparent interceptor swallows touch-downs. The site id of the last request is kept as a
 * fallback for later requests.
 */
package com.aws.android.view.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelView;
import com.aws.android.AdMarvelHelper;
import com.aws.android.ad.AdMarvelRequestBuilder;
import com.aws.android.data.DataUtils;
import com.aws.android.lib.ActivePane;
import com.aws.android.lib.AppType;
import com.aws.android.lib.DeviceInfo;
import com.aws.android.lib.application.RequestResponseProcessor;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;
import com.aws.android.lib.data.alert.nws.NwsAlerts;
import com.aws.android.lib.data.forecast.Forecast;
import com.aws.android.lib.data.forecast.ForecastPeriod;
import com.aws.android.lib.data.live.Live;
import com.aws.android.lib.data.pollen.Pollen;
import com.aws.android.lib.data.uv.UV;
import com.aws.android.lib.data.uv.UVData;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.manager.loc.LocationChangedListener;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.request.data.DataListener;
import com.aws.android.llb.R;

/**
 * <p>
 * Class to handle the creation, destruction and displaying of the AdMarvel
 * Ad View
 * </p>
 *
 */
public class BannerAdView extends RelativeLayout implements DataListener, LocationChangedListener {

	/**
	 * Loads are posted here, so they run later on the looper of the thread that built the view,
	 * not inside the reload caller.
	 */
	private Handler handler = new Handler();
	/**
	 * Read from resources when the view is constructed and sent with every banner and interstitial
	 * request.
	 */
	private final String AM_PARTNER_ID = getContext().getString(R.string.admarvel_partner_id);

	/**
	 * The same array is passed to addListener in onCreate and removeListener in onDestroy, so the
	 * unsubscribe matches the subscribe. dataReceived has a branch for each type listed here.
	 */
	private Class<?>[] dataTypes = {Live.class, Pollen.class, NwsAlerts.class, Forecast.class, UVData.class};
	public final static String BUNDLE_SITE_ID = "SITE_ID";
	public static final int VIEW_HEIGHT = 50;
	private boolean adEnabled;
	AdMarvelHelper adHelper = null;
	private int slotBase = 0;
	public AdMarvelView adMarvelView;
	boolean pollenFirstTime = true;
	String postponedSiteId = null;
	/**
	 * String forms of the last targeting values passed to the builder. forecastIcon becomes null
	 * when the first forecast period has neither a day nor a night image.
	 */
	private String temperature = "";
	private String forecastIcon = "";
	private String alertType = "";
	private String humidity = "";
	private String pollenLevel = "";
	private String windSpeed = "";
	/**
	 * Site id of the last requestNewAd call that returned without throwing. It is used when
	 * neither the caller nor the builder supplies an id.
	 */
	private String previousSiteId;

	/**
	 * Added after adMarvelView, so it is drawn above the ad and sees every touch first.
	 */
	View interceptor;

	public BannerAdView(Context context) {
		super(context);
	}

	public BannerAdView(Context context, int slotBase) throws Exception {
		super(context);
		

		this.slotBase = slotBase;
	
		// The ad view itself is created in onCreate
		adMarvelView = null;
	}

	public BannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Listeners are registered for every app type, but the ad view and interceptor are built only
	 * for free or Llb apps. The context must be an Activity, because it is cast for the inflater
	 * and in log lines. Until this runs, the load methods find adMarvelView null and only clear
	 * isAdRequested.
	 */
	public void onCreate() {

		RequestResponseProcessor.getInstance().addListener(dataTypes, this);
		LocationManager.getManager().addLocationChangedListener(this);

		if (AppType.isFree(getContext()) || AppType.isLlb(getContext())) {
			
			LayoutInflater inflater = (LayoutInflater) ((Activity)getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so addView below gives it default layout params, not
			// those of the XML root.
			adMarvelView = (AdMarvelView) inflater.inflate(R.layout.adbanner_layout, null);
			LogImpl.getLog().info("(post) created adMarvelView:" + ((Activity)getContext()).getClass().getSimpleName());

			this.addView(adMarvelView);
			
			// Covers a helper that was set before the view existed: the new view is registered
			// with it and the helper becomes its listener.
			if (adHelper != null){
				adHelper.addAdMarvelView(adMarvelView);
				adMarvelView.setListener(adHelper);
			}
			
			// A failure in these setters is only logged, so the view stays added and the
			// interceptor is still installed.
			try {
				adMarvelView.setEnableClickRedirect(true);
				adMarvelView.setDisableAnimation(true);
				adMarvelView.setEnableAutoScaling(true);
				
			} catch (Exception e) {
				LogImpl.getLog().error("adMarvelView.setEnableClickRedirect() has thrown an Exception");
				e.printStackTrace();
			}

			// Transparent view on top of the ad that filters touches before they reach it
			interceptor = new View(getContext());
			interceptor.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			// Being clickable makes the interceptor consume the gesture when the listener returns
			// false, so the rest of the gesture keeps arriving here and is forwarded.
			interceptor.setClickable(true);
			this.addView(interceptor);

			interceptor.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean eventHandled = false;

					// We need to hold back on sending msgs to the AdView while we are waiting for an Ad (if we have one)
					if (event.getAction() == MotionEvent.ACTION_DOWN && adHelper != null && adHelper.isAdRequested) {
						LogImpl.getLog().info("AdView::onTouch - isAdRequested == TRUE");
						eventHandled = true;
					} else {
						if (adMarvelView != null) {
							// The ad view's own result is returned. If it is false, the clickable
							// interceptor still takes the gesture.
							eventHandled = adMarvelView.dispatchTouchEvent(event);
						}
					}

					return eventHandled;
				}
			});
		}
	}

	/**
	 * Teardown runs in this order: unregister the view from the helper, drop the helper, clear the
	 * view's listener, then destroy it. adMarvelView is left null, so later loads only reset
	 * isAdRequested. removeAllViews also removes the interceptor.
	 */
	public void onDestroy() {
		
		if (RequestResponseProcessor.getInstance() != null) {
			RequestResponseProcessor.getInstance().removeListener(dataTypes, this);
		}
		LocationManager.getManager().removeLocationChangedListener(this);

		if (AppType.isFree(getContext()) || AppType.isLlb(getContext())) {
			
			if (adHelper != null && adMarvelView != null) {
				adHelper.removeAdMarvelView(adMarvelView);
			}
			setAdListener(null);
			if (adMarvelView != null){
				adMarvelView.setListener(null);
				LogImpl.getLog().info("(post)destroyed adMarvelView:" + ((Activity)getContext()).getClass().getSimpleName());
				adMarvelView.destroy();
				adMarvelView = null;
			}
		}
		removeAllViews();
	}

	/**
	 * Passing null only clears the field. Detaching the helper from the view is done separately,
	 * as onDestroy shows.
	 */
	public void setAdListener(AdMarvelHelper adHelper) {
		this.adHelper = adHelper;
		if (adHelper != null){
			adHelper.addAdMarvelView(adMarvelView);
			adMarvelView.setListener(adHelper);
		}
	}

	/**
	 * Defaults to false, so no banner is requested until this is called with true.
	 */
	public void setAdEnabled(boolean enabled) {
		adEnabled = enabled;
	}
	
	/**
	 * The flag is set before posting, so touches are held from this moment and not only once the
	 * load runs. When ads are disabled, neither the flag nor the post happens.
	 */
	public void reloadBanner(final String siteId) {
		if (adEnabled) {
			if (adHelper != null){
				adHelper.isAdRequested = true;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					loadAdMarvelAd(siteId);
				}
			});

		}
	}
	
	/**
	 * Same as reloadBanner, but carries a query string in place of a site id.
	 */
	public void reloadBannerRefresh(final String query) {
		if (adEnabled) {
			if (adHelper != null){
				adHelper.isAdRequested = true;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					loadAdMarvelAdRefresh(query);
					
				}
			});

		}
	}
	
	/**
	 * Sets the query on the builder and takes the site id from the builder (slot 0, active pane),
	 * then previousSiteId, then a fixed default. Every branch that does not call requestNewAd
	 * resets isAdRequested, since otherwise only the ad library's event would clear it.
	 */
	public void loadAdMarvelAdRefresh(final String query){
		if (adHelper == null || !adHelper.isExpanded){
			String newSiteId = null;
			boolean useGivenSiteId = false;
			if (adMarvelView != null) {
				
				AdMarvelRequestBuilder amBuilder = AdMarvelRequestBuilder.getAdMarvelRequestBuilder(getContext());
				// The query is set before buildTargetParams runs. getParameters later supplies the
				// request parameters.
				amBuilder.setQuery(query);
				amBuilder.buildTargetParams();

			  try {

				if (DeviceInfo.isNetworkAvailable(getContext())) {

					if (useGivenSiteId) {
						newSiteId = newSiteId;
					}
					
					if (newSiteId == null) {
						// Slot 0 is used for banners here, while the interstitial request uses
						// slot 1.
						newSiteId = amBuilder.getSiteId(getContext(), 0, ActivePane.getActivePane());  
					}

					// Fall back to the previous or a default site ID
					if (newSiteId == null){
						if (previousSiteId != null){
							// Example: the builder returns null, and the previous request used id
							// A, so this request reuses A. On a first request with no id, the
							// default below is used.
							newSiteId = previousSiteId;
						} else {
							newSiteId = "16602";
						}
					}

					LogImpl.getLog().info("(post) AdMarvelHelper requestNewAd siteId="+ newSiteId + ", activity:" + ((Activity)getContext()).getClass().getSimpleName());
					amBuilder.setLastSiteIdRequested(newSiteId);
								
					adMarvelView.requestNewAd(amBuilder.getParameters(),
							AM_PARTNER_ID, newSiteId,
							(Activity) getContext());		
					
					// Updated only once requestNewAd has returned. If it throws, the catch leaves
					// the old fallback in place.
					previousSiteId = newSiteId;
				} else {
					// if we get here, the adMarvelView.requestNewAd() was not called, so no event will be fired to set this to false.
					if (adHelper != null) {
						adHelper.isAdRequested = false;
					}
				} 
				
			  } catch (Exception e) {
					LogImpl.getLog().error("adMarvelView.requestNewAd() has thrown an Exception");
					e.printStackTrace();

					// if we get here, the adMarvelView.requestNewAd() was not called successfully, so no event will be fired to set this to false.
					if (adHelper != null) {
						adHelper.isAdRequested = false;
					}
			  }
			} else {
				
				// If the adMarvelView has not been created, then set adHelper.isAdRequested to false here
				if (adHelper != null) {
					adHelper.isAdRequested = false;
				}
			}
		} else {
			// Nothing is requested while the ad is expanded, so no event will set this to false.
			adHelper.isAdRequested = false;
		}
	}
	
	/**
	 * A non-null siteId from the caller wins. A null siteId falls through to the builder for slot
	 * 0, then previousSiteId, then the default. Example: reloadBanner(null) after a request for A
	 * with no builder id requests A again.
	 */
	public void loadAdMarvelAd(String siteId){
		if (adHelper == null || !adHelper.isExpanded){
			String newSiteId = null;
			if (adMarvelView != null) {
				
				AdMarvelRequestBuilder amBuilder = AdMarvelRequestBuilder.getAdMarvelRequestBuilder(getContext());

				amBuilder.buildTargetParams();

			  try {

				if (DeviceInfo.isNetworkAvailable(getContext())) {

					if (siteId != null) {
						newSiteId = siteId;
					}
					
					if (newSiteId == null) {
						newSiteId = amBuilder.getSiteId(getContext(), 0, ActivePane.getActivePane());  
					}

					// Fall back to the previous or a default site ID
					if (newSiteId == null){
						if (previousSiteId != null){
							newSiteId = previousSiteId;
						} else {
							newSiteId = "16602";
						}
					}

					LogImpl.getLog().info("(post) AdMarvelHelper requestNewAd siteId="+ newSiteId + ", activity:" + ((Activity)getContext()).getClass().getSimpleName());
					amBuilder.setLastSiteIdRequested(newSiteId);
			      
					adMarvelView.requestNewAd(amBuilder.getParameters(),
							AM_PARTNER_ID, newSiteId,
							(Activity) getContext());
						
					previousSiteId = newSiteId;
										
				} else {
					// if we get here, the adMarvelView.requestNewAd() was not called, so no event will be fired to set this to false.
					if (adHelper != null) {
						adHelper.isAdRequested = false;
					}
				} 
				
			  } catch (Exception e) {
					LogImpl.getLog().error("adMarvelView.requestNewAd() has thrown an Exception");
					e.printStackTrace();

					// if we get here, the adMarvelView.requestNewAd() was not called successfully, so no event will be fired to set this to false.
					if (adHelper != null) {
						adHelper.isAdRequested = false;
					}
			  }
			} else if (adHelper != null){
				// If the adMarvelView has not been created, then set adHelper.isAdRequested to false here
				adHelper.isAdRequested = false;
			}
		} else {
			// Nothing is requested while the ad is expanded, so no event will set this to false.
			adHelper.isAdRequested = false;
		}
	}

	/**
	 * Reads adHelper.isExpanded without a null check, so a helper must already be set. A missing
	 * instance is created here. This path never touches isAdRequested, and with no network it does
	 * nothing and reports nothing.
	 */
	public void loadAdMarvelInterstitalAd(AdMarvelInterstitialAds adMarvelInterstitialAds) {
		if (!adHelper.isExpanded){
			AdMarvelRequestBuilder amBuilder = AdMarvelRequestBuilder.getAdMarvelRequestBuilder(getContext());
			amBuilder.buildTargetParams();
		
			if (null == adMarvelInterstitialAds) {
				adMarvelInterstitialAds = new AdMarvelInterstitialAds(getContext(), 0, 0x726D6D, 0xFF00, 0);
			}
			try {
				if (DeviceInfo.isNetworkAvailable(getContext())) {
					// Called on the class, not the instance, unlike the banner's per-view
					// setEnableClickRedirect(true).
					AdMarvelInterstitialAds.setEnableClickRedirect(false);
					adMarvelInterstitialAds.setEnableAutoScaling(false);
					adMarvelInterstitialAds.requestNewInterstitialAd(getContext(),
							amBuilder.getParameters(), AM_PARTNER_ID, amBuilder.getSiteId(getContext(), 1, ActivePane.getActivePane()),
							(Activity) getContext());
				}
			} catch (Exception e) {
				LogImpl.getLog().error("adMarvelInterstitialAds.requestNewInterstitialAd() has thrown an Exception");
				e.printStackTrace();
			}
			
		}
	}

    /**
     *  Passes weather values of the current location (alerts, live conditions,
     *  forecast, pollen and UV) to the AdBuilder as ad targeting parameters.
     */
    @Override
    public void dataReceived(Data data, long timestamp) {
		
		// Data is ignored unless it is WeatherData for a location that has non-zero coordinates
		// and the same id as the current location. The current location must be non-null for the
		// id check.
		AdMarvelRequestBuilder amBuilder = AdMarvelRequestBuilder.getAdMarvelRequestBuilder(getContext());
        if(data != null) {
            if(data instanceof WeatherData) {
                WeatherData weather = (WeatherData)data;
				if (	
						(weather.getLocation() != null) && 
						((weather.getLocation().getCenterLatitude() != 0) || (weather.getLocation().getCenterLongitude() != 0)) 
					) {
					if(weather.getLocation().getId() == LocationManager.getManager().getCurrentLocation().getId()) {
		            	
		            	if (data instanceof NwsAlerts &&
		            		((NwsAlerts)data).getAlerts() != null &&
		            		((NwsAlerts)data).getAlerts().length > 0 ) {
		
		            		// Only the first alert's type is sent.
		            		alertType = String.valueOf(((NwsAlerts)data).getAlerts()[0].getAlertType());
		            		amBuilder.addAlertType(alertType);
		
		            	}
		            	
		            	if (data instanceof Live) {
		            		
		                    if (!Double.isNaN(((Live)data).getTemp())) {
		                        // The int cast truncates toward zero: 72.8 becomes "72" and -3.7
		                        // becomes "-3". The same applies to humidity and wind speed below.
		                        temperature = String.valueOf((int)((Live)data).getTemp());
		                        amBuilder.addTemperature(temperature);
		                    }
		                    
		                    if (!Double.isNaN(((Live)data).getHumidity())) {
		                    	humidity = String.valueOf((int)((Live)data).getHumidity());
		                    	amBuilder.addHumidity(humidity);
		                    }
		                    
		                    if (!Double.isNaN(((Live)data).getWindSpeed())) {
		                    	windSpeed = String.valueOf((int)((Live)data).getWindSpeed());
		                    	amBuilder.addWindSpeed(windSpeed);
		                    }
		                    
		                    
		            	}
		            	
		        		if(data instanceof Forecast) {
		        			
		                    if(((Forecast)data).getForecastPeriods() != null
		                    		&& ((Forecast)data).getForecastPeriods().length > 0) {		
		
		        				// Only the first period is used. Its day image is preferred over
		        				// its night image. With neither, no icon is added, and the builder
		        				// keeps whatever it held before.
		        				ForecastPeriod forecastPeriodData = ((Forecast)data).getForecastPeriods()[0];
		        				if(forecastPeriodData != null) {
		        					if(forecastPeriodData.isHasDay()) {
		        						forecastIcon = String.valueOf(forecastPeriodData.getDayImageId());
		        					} else if(forecastPeriodData.isHasNight()) {
		        						forecastIcon = String.valueOf(forecastPeriodData.getNightImageId());
		        					} else {
		        						forecastIcon = null;
		        					}
		        				} else {
		        					forecastIcon = null;
		        				}
		        				
		        				if (forecastIcon != null) {
		        					amBuilder.addForecastIcon(forecastIcon);
		        				}
		        					
		        			}
		        		}
		
		        		if (data instanceof Pollen) {
		        		   	if (!Double.isNaN(((Pollen)data).getPollenLevelAsIndex())) {
		                		// Round down to one decimal place
		                		int scaledLevel = (int)(((Pollen)data).getPollenLevelAsIndex() * 10.0);
			            		// Example: index 4.37 becomes 43, then 4.3f, and is sent as "4.3".
			            		float roundedLevel = scaledLevel / 10.0f;
		
			            		pollenLevel = Float.toString(roundedLevel);
		        		        amBuilder.addPollen(pollenLevel);
		        		    }
		        		    
		        		}
		        		
		        		if (data instanceof UVData){
		        		    UV[] uv =  ((UVData)data).getUvReadings();
		        		    // Only the first reading is used, and it is turned into text through
		        		    // DataUtils.getUVString before being added.
		        		    if (uv != null && uv.length > 0 && !Double.isNaN(uv[0].getLevel())) {
		        		        amBuilder.addUv(DataUtils.getUVString(getContext(), uv[0].getLevel()));
		        		    }
		        		}
		        		
		        	}
        		
        		
        		}
            }
        }
    


    }

	/**
	 * Clears all seven targeting values, so the old location's weather is not sent for the new
	 * one. dataReceived refills them as data for the new current location arrives.
	 */
	@Override
	public void onLocationChanged(Location loc) {
		
		AdMarvelRequestBuilder amBuilder = AdMarvelRequestBuilder.getAdMarvelRequestBuilder(getContext());

		amBuilder.addPollen(null);
		amBuilder.addAlertType(null);
		amBuilder.addTemperature(null);
		amBuilder.addHumidity(null);
		amBuilder.addUv(null);
		amBuilder.addWindSpeed(null);
		amBuilder.addForecastIcon(null);

	}

	/**
	 * Edits, removals and additions leave targeting unchanged; only a change of the current
	 * location resets it.
	 */
	@Override
	public void onLocationEdited(Location loc) {
	
	}

	@Override
	public void onLocationRemoved(long[] locId) {
		
	}



	@Override
	public void onLocationAdded(Location loc) {
		
	}

}
