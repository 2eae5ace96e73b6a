/*
 * Obtains device location fixes for one caller from the Android location service. startFix first
 * reports the newest last-known fix. registerForLocationUpdates then requests live updates from
 * the network provider, the GPS provider or both, according to the fixModes bit mask, the
 * providers listed in system settings and the preferred-locating preference. Two instances of the
 * inner listener forward fixes to the EventReceiver and update per-provider activated and failed
 * flags; checkForFailedEvent combines these flags to report when every requested provider has
 * failed. stopFix and resetFix remove both listeners, and onDestroy stops updates and drops the
 * references.
 */
package com.aws.android.lib.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.aws.android.lib.R;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.EventReceiver;
import com.aws.android.lib.event.location.LocationFixEvent;
import com.aws.android.lib.event.location.LocationFixFailedEvent;
import com.aws.android.lib.location.service.LocatorService;

public class GPSLocationManager{

	/**
	 * Bit flags combined into fixModes; for example FIX_LAST_KNOWN | FIX_GPS is 5, which requests
	 * the cached fix plus GPS updates but no network updates.
	 */
	final public static int FIX_LAST_KNOWN = 1;
	final public static int FIX_NETWORK = 1 << 1;
	final public static int FIX_GPS = 1 << 2;
		
	private static final int MIN_TIME = 0;
	private static final float MIN_DISTANCE = 0.0f;
	

	/**
	 * All four flags are reset on every registration. An activated flag means updates were
	 * requested from that provider; a failed flag means the request threw, or the provider later
	 * went out of service or was disabled.
	 */
	private boolean networkFixActivated, gpsFixActivated, networkFixFailed, gpsFixFailed;
	
	private Context context;
	private int fixModes;
	private LocationManager locationManager = null;
	/**
	 * When this is null, the last-known fix goes out as a broadcast through EventGenerator and
	 * failures go out as an app event, while live fixes from the listeners are not forwarded.
	 */
	private EventReceiver listener = null;
	private GPSLocationListener networkListener;
	private GPSLocationListener gpsListener;
	private SharedPreferences preferences;
	
	private Location currentLocation;
	
	public GPSLocationManager(Context curContext, int curFixModes){
		context = curContext;
		fixModes = curFixModes;
		networkListener = new GPSLocationListener();
		gpsListener = new GPSLocationListener();
		locationManager = (LocationManager)curContext.getSystemService(Context.LOCATION_SERVICE);
		preferences = PreferenceManager.getDefaultSharedPreferences(curContext);
	}
	/**
	 * Call this method if you no longer want to use the object.
	 */
	public void onDestroy(){
		// Runs before the manager reference is cleared, because stopFix skips removal when the
		// reference is null.
		this.stopFix();
		locationManager = null;
		listener = null;
		context = null;
	}
	
	public void startFix(){
		LogImpl.getLog().info("AWSLocationManager - startFix");
		
	    if ( (fixModes & FIX_LAST_KNOWN) > 0 )
		{
	    	final Location lastKnownLocation = getLastKnownLocation();

			if (lastKnownLocation != null) {
				// Set the listener before calling startFix if the cached fix should go straight to
				// it rather than to all EventGenerator subscribers.
				if (listener == null) {
					EventGenerator gen = EventGenerator.getGenerator();
	                if (gen != null) {
	                    LocationFixEvent event = new LocationFixEvent(this, lastKnownLocation);
	                    gen.invokeSubscribers(event);
	                }
				} else {
					listener.handleEvent(new LocationFixEvent(this, lastKnownLocation));
				}
			}
		}	
		
		// Live updates are requested even when the mask lacks FIX_LAST_KNOWN or no cached fix
		// exists.
		registerForLocationUpdates();
	}
	
	public void stopFix(){
		if(locationManager != null){
			locationManager.removeUpdates(networkListener);
			locationManager.removeUpdates(gpsListener);
		}
	}
	
	public Location getLastKnownLocation(){
		// Slots are indexed network, GPS, passive; a provider unknown to the device throws
		// IllegalArgumentException, and its slot stays null.
		Location location[] = new Location[3];

		for(int i=0;i<location.length;i++ )
			location[i] = null;

		// unknown providers are skipped
		try {
			location[0] = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (IllegalArgumentException iae) {
		}

		try {
			location[1] = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (IllegalArgumentException iae) {
		}

		try {
			location[2] = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		} catch (IllegalArgumentException iae) {
		}

		int nearestFix = 0;
		Location nearestLocation = null;
		long diff, max = 0;

		// Picks the fix with the largest getTime(). The strict comparison keeps the earlier slot
		// on ties, so network at 2000 and GPS at 2000 yields network. Returns null when every slot
		// is null or has time 0.
		for(int i=0;i<location.length;i++ ){
			diff = 0;
			if(location[i] != null){
				diff = location[i].getTime();
				if(diff > max){
					max = diff;
					nearestFix = i;
					nearestLocation = location[nearestFix];
				}
			}
			LogImpl.getLog().debug("LAST KNOWN NEAREST FIX PROVIDER: " + nearestFix);
		}

		return nearestLocation;
	}
	
	public void resetFix(){
		if(locationManager != null){
			locationManager.removeUpdates(networkListener);
			locationManager.removeUpdates(gpsListener);
		}
		// Reregistering also resets all four flags, so a previous failure no longer counts.
		registerForLocationUpdates();
	}
	
	private void registerForLocationUpdates(){
		networkFixFailed = false;
		networkFixActivated = false;
		gpsFixFailed = false;
		gpsFixActivated = false;
		
		// Network updates need both the FIX_NETWORK bit and a network entry in the system's
		// allowed-providers setting; the zero time and distance ask for every update the provider
		// delivers.
		if ( (fixModes & FIX_NETWORK) > 0 && EnableMyLocationActivity.isNetworkProviderAvailable(context)){
			try{
				networkFixActivated = true;
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
			}catch(Exception exp){
				exp.printStackTrace();
				networkFixFailed = true;
			}
		}
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to the GPS preference value when the user has not chosen one.
		String preferredLocationService = preferences.getString( context.getString(R.string.prefs_preferred_locating_key), context.getString(R.string.prefs_preferred_locating_gps));
		
		// GPS is skipped only when network updates were requested and the user prefers network.
		// For example, with fixModes 6, network available and the preference set to network, only
		// network is requested. LocatorService.DEBUG lets GPS be requested even when settings do
		// not list it.
		if( (!networkFixActivated || !preferredLocationService.equals(context.getString(R.string.prefs_preferred_locating_network))) && (fixModes & FIX_GPS) > 0 && (EnableMyLocationActivity.isGPSProviderAvailable(context)||LocatorService.DEBUG)){
			try{
				gpsFixActivated = true;
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
			}catch(Exception exp){
				exp.printStackTrace();
				gpsFixFailed = true;
			}
		}
		
		checkForFailedEvent();
	}
	
	public void setEventListener(EventReceiver curListener){
		listener = curListener;
	}
	
	/**
	 * Reports failure only when every activated provider has failed: either both failed, or the
	 * single activated one failed. When neither provider was activated, nothing is reported.
	 */
	private void checkForFailedEvent() {
		if ((networkFixActivated && networkFixFailed && gpsFixActivated
				&& gpsFixFailed)
				|| (networkFixActivated && networkFixFailed && !gpsFixActivated)
				|| (gpsFixActivated && gpsFixFailed && !networkFixActivated)) {
			if (listener == null) {
				DataManager.getManager().getApp().sendEvent(EventType.LOCATION_FIX_FAILED_EVENT);
			} else {
				listener.handleEvent(new LocationFixFailedEvent(null));
			}
		}
	}
	
	class GPSLocationListener implements LocationListener {
	    
	    /**
	     * Both listeners share this class, so fixes from either provider reach the receiver in the
	     * same way.
	     */
	    public void onLocationChanged(final Location location) {
	    	LogImpl.getLog().info("AWSLocationListener - location changed by provider -> " + location.getProvider());
	    	LogImpl.getLog().info("AWSLocationListener - location accuracy = " + location.getAccuracy());
				
			if (listener != null) {
				listener.handleEvent(new LocationFixEvent(this, location));
			}
	    }

	    public void onProviderDisabled(final String provider) {
			LogImpl.getLog().info("AWSLocationListener - onProviderDisabled " + provider);

			// The provider name decides which flag is set, since the same class serves both
			// registrations.
			if (android.location.LocationManager.NETWORK_PROVIDER.equals(provider))
				networkFixFailed = true;
			else if (android.location.LocationManager.GPS_PROVIDER.equals(provider))
				gpsFixFailed = true;

			checkForFailedEvent();
	    }

	    public void onProviderEnabled(final String provider) {
			LogImpl.getLog().info("AWSLocationListener - onProviderEnabled");
	    }

	    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
	    	// OUT_OF_SERVICE counts as a failure and may trigger the failed report.
	    	// TEMPORARILY_UNAVAILABLE only logs. AVAILABLE clears that provider's failed flag
	    	// without notifying anyone.
	    	if (status == LocationProvider.OUT_OF_SERVICE) {
	    		LogImpl.getLog().info("LocationListener - LocationManager out of service");

	    		if(android.location.LocationManager.NETWORK_PROVIDER.equals(provider))
	    			networkFixFailed = true;
	    		else if (android.location.LocationManager.GPS_PROVIDER.equals(provider))
	    			gpsFixFailed = true;

	    		checkForFailedEvent();
			} else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
				LogImpl.getLog().info("AWSLocationListener - LocationManager temporarily unavailable");

			}else if(status == LocationProvider.AVAILABLE){
	    		LogImpl.getLog().info("AWSLocationListener - LocationManager available");

	    		if(android.location.LocationManager.NETWORK_PROVIDER.equals(provider))
	    			networkFixFailed = false;
	    		else if (android.location.LocationManager.GPS_PROVIDER.equals(provider))
	    			gpsFixFailed = false;
			}
	    }	
	}
}
