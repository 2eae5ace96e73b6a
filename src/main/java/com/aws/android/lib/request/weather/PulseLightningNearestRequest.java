/*
 * Requests the nearest-lightning alert for a location and keeps one alert rank and message as
 * LxAlertsData with a 45-second cache lifetime. getData(Command) builds the query from the
 * coordinates captured at construction plus the LocationManager's isCurrentLocationIsMyLocation
 * result, signs it with HmacUrl using credentials from default shared preferences, and downloads
 * the body. A body that parses as JSON is read by parseLightningAlerts from its "r" object
 * (message "shm", rank "acd"). checkCache and cacheData move alertData to and from the Cache keyed
 * by location, and the synchronized accessors fall back to an empty message, rank 0 or null when
 * no alert has been loaded.
 */
package com.aws.android.lib.request.weather;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.lightning.LxAlertsData;
import com.aws.android.lib.device.AndroidContext;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.request.data.WeatherRequest;
import com.aws.android.lib.security.HmacUrl;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This request object is used to retrieve lightning data from the Pulse API
 */
public class PulseLightningNearestRequest extends WeatherRequest {

	private LxAlertsData alertData;
    /**
     * Copied from the location once in the constructor; with a null location both stay 0 and the
     * query asks for position 0,0.
     */
    private double lon = 0, lat = 0;
    /**
     * Set on each successful parse only; the getters read alertData instead, so these fields are
     * not updated on a cache hit.
     */
    private String alertMessage = "";
    private int alertRank = 0;
	
    private final String 
      QUERY_LOC_TYPE= "?locationtype=latitudelongitude&",
      QUERY_PARA="&shortMessage=true&safetyMessage=true&pulseListGlobal=false",
      QUERY_LOC_ISGPS= "&IsGpsLocation=",
      ALERT_CODE="acd",
      ALERT_MESSAGE="shm",
      RESULT="r";
	  
	public PulseLightningNearestRequest(RequestListener listener, Location location) {
		
		super(listener, location);
		
		// 45 seconds in milliseconds.
		cacheDuration = 45000L;
		if (location != null) {
            this.lat = location.getCenterLatitude();
            this.lon = location.getCenterLongitude();
        }
	}

	@Override
	public void getData(Command command) throws Exception {

        String url = null;
		if (command!=null) {
            url = command.get("LightningNearestURL");
        }
		// Unlike the pollen request, an empty string from the command is used as is; only a
		// missing entry falls back to the built-in endpoint.
		if (url == null) {
            url = "https://datamart.earthnetworks.com/DataMart/Lightning/1.0/NClosestPulses";
        }
        // Yields base +
        // "?locationtype=latitudelongitude&location=lat,lon&IsGpsLocation=true|false" + the fixed
        // message flags; for example lat 47.6 and lon -122.3 give "location=47.6,-122.3".
        String pmaURL = url ;
        pmaURL += QUERY_LOC_TYPE;
        pmaURL += "location="+lat;
        pmaURL += ","+lon;
        pmaURL += QUERY_LOC_ISGPS;
        String myLocation = "false";
        if (LocationManager.getManager().isCurrentLocationIsMyLocation())
            myLocation = "true";
        pmaURL += myLocation;
        pmaURL += QUERY_PARA;
		
		
		 /* Read the (hashKey, authId) pair used for the authentication from the shared preferences */
	      SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(AndroidContext.getApplicationContext());
	      String hashKey_android = appPrefs.getString("hashKey_android", "YOUR_HASH_KEY"); 
          String authid_android = appPrefs.getString("authId_android", "YOUR_AUTH_ID");
	      /* get authenticated url. */
	      URL authenticatedUrl = HmacUrl.AddAuthenticationParameters(authid_android, hashKey_android, "GET", "", new URL(pmaURL.toString() ));
		
		String data = Http.getAsString(authenticatedUrl.toString());
        // A body that fails to parse leaves alertData unchanged and is not reported to the caller.
        boolean isError = false;
		JSONObject responseJSonObj = null;
		try {
			responseJSonObj = new JSONObject(data);
		} catch (JSONException e) {
			isError = true;
		}

		if (!isError) {
			parseLightningAlerts(responseJSonObj);
		}
		}
    
	/**
	 * The alert is replaced only when "r" exists as an object; a missing "shm" gives a null
	 * message, and a missing or non-integer "acd" gives rank 0.
	 */
	private void parseLightningAlerts(JSONObject data) {
        
		if (data != null){
			if(isValid(data)) {
                try {
                    JSONObject jdata = data.getJSONObject(RESULT);
                    if (isValid(jdata)) {
                        alertMessage = getString(jdata, ALERT_MESSAGE);
                        alertRank = getInteger(jdata, ALERT_CODE, 0);
                        this.alertData = new LxAlertsData(location, this.alertRank, this.alertMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
}
    /**
     * Returns "" instead of null, so callers can use the message directly.
     */
    public synchronized String getAlertMessage(){
    	if(this.alertData!=null && this.alertData.getAlertMessage()!= null) {
            return this.alertData.getAlertMessage();
        } else {
            return "";
        }
    }
	public synchronized int getAlertRank() {
		if(this.alertData!= null) {
            return this.alertData.getAlertRank();
        } else {
            return 0;
        }
	}

    /**
     * Hands out the stored instance itself, or null when nothing has been loaded.
     */
    public synchronized LxAlertsData getLxData() {
        LxAlertsData lxData = null;

        if(this.alertData!= null) {
            lxData =this.alertData;
        }
        return lxData;
    }

    private  boolean isValid(JSONObject jsonObject) {
        return jsonObject != null;
    }
    /**
     * Returns null for a missing or JSON-null key, and also when getString throws.
     */
    private  String getString(JSONObject jsonObject, String key) {
        String jsonString = null;
        if (isValid(jsonObject) && !jsonObject.isNull(key)) {
            try {
                jsonString = jsonObject.getString(key);
            } catch (JSONException e) {
            }
        }
        return jsonString;
    }
    private  int getInteger(JSONObject jsonObject, String key, int defaultValue) {
        int jsonInt = defaultValue;
        if (isValid(jsonObject) && !jsonObject.isNull(key)) {
            try {
                jsonInt = jsonObject.getInt(key);
            } catch (JSONException e) {
            }
        }
        return jsonInt;
    }

    /**
     * An LxAlertsData carrying only the location is passed as the lookup probe; on a hit, the
     * cached entry replaces alertData and serves all accessors.
     */
    @Override
	public boolean checkCache(Cache cache) {
		boolean ret = false;
		
		LxAlertsData lxAlertData = new LxAlertsData(location);
		Data d = cache.get(lxAlertData,location, getCacheDuration());
        if (d != null) {
            this.alertData = (LxAlertsData)d;
            ret = true;
        }
		
		return ret;
	}
	
	@Override
	protected void postData(){
	}
	
	@Override
	public void cacheData(Cache cache){
		if (this.alertData != null){
            cache.put(this.alertData,location);
        }
	}
	
	@Override 
	public Data[] getData() {

		// Always a one-element array, whose element is null when no alert has been loaded.
		return new Data[] { this.alertData };
	}
}
