/*
 * Fetches a pollen forecast for one location from a web service and wraps it as Pollen data that
 * is cached for an hour. checkCache looks for a stored Pollen for the location and, on a hit,
 * fills the data field. getData(Command) builds a query from the location's center coordinates,
 * signs it with HmacUrl using credentials from default shared preferences, downloads the body and
 * parses it as JSON. A parseable body becomes a Pollen built over the inner PulsePollenParser,
 * which reads fields from the response object on each call. cacheData stores that Pollen under the
 * location, and both public accessors hand out copies rather than the stored instance.
 */
package com.aws.android.lib.request.weather;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.pollen.Pollen;
import com.aws.android.lib.data.pollen.PollenParser;
import com.aws.android.lib.device.AndroidContext;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.request.RequestException;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.request.data.WeatherRequest;
import com.aws.android.lib.security.HmacUrl;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PollenDataRequest extends WeatherRequest
{
	/**
	 * Command key whose value, when present and non-empty, replaces the built-in service URL
	 * prefix.
	 */
	private static final String	KEY_POLLEN_DATA_REQUEST	= "PollenPulseRequest";
	private static final String TAG = "PollenDataRequest";
	/**
	 * Required: the constructor rejects null, and this value is both the cache key and the source
	 * of the query coordinates.
	 */
	protected final Location location;
	/**
	 * Null until a cache hit or a parsed response; it stays null when the body is not valid JSON,
	 * so cacheData then stores nothing and both accessors return null.
	 */
	private Pollen data;

	public PollenDataRequest(RequestListener listener, Location location) throws RequestException
	{
		super(listener, location);
		if (location == null)
			throw new RequestException(getClass().getName() + " - Location can't be null", this);
		this.location = location;
		// One hour in milliseconds (60 * 60 * 1000 = 3600000), passed as the maximum age in
		// checkCache through getCacheDuration().
		this.cacheDuration = 3600000L;
	}
	
	@Override
	public void cacheData(Cache cache)
	{

        if (data != null){
	        // put the data into cache
	        cache.put((Data)data,location);
        }

    }
	
	@Override
	public boolean checkCache(Cache cache){
		// An empty Pollen for this location is passed as the lookup probe; only the entry the
		// cache returns is kept.
		Pollen pollenData = new Pollen(location);
		
		Data d = cache.get(pollenData,location, getCacheDuration());
		// if not null then we have a cached version stored for our current location, so lets return it
		if (d != null) {
				data =  (Pollen)d;
				return true;
			
		}
		return false;
	}
	
	@Override
	public Data[] getData(){
		// Wraps data.copy() rather than data itself, and returns null rather than an empty array
		// when nothing has been loaded.
		return data != null ? new Data[] { (Data)data.copy() } : null;
	}	
	
	
	public Pollen getPollenData(){
		return  data != null  ? (Pollen)data.copy() :null;
	}
	
	@Override
	protected void getData(Command command) throws Exception
	{

		String PulsePollenURL = command.get(KEY_POLLEN_DATA_REQUEST);
		if(PulsePollenURL == null || PulsePollenURL.length() == 0)
			PulsePollenURL = "http://pulse.earthnetworks.com/data/lifestyle/pollen/v1/forecast?";
			
		StringBuilder urlBuilder = new StringBuilder(PulsePollenURL);
		// Coordinates come from the location's center as strings, appended as latitude and then
		// longitude query parameters.
		urlBuilder.append("&latitude=").append( location.getCenterLatitudeAsString() )
					.append("&longitude=").append(location.getCenterLongitudeAsString());
		
		 /* Read the (hashKey, authId) pair used for the authentication from the shared preferences */
	      SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(AndroidContext.getApplicationContext());
	      // Credentials are read on every fetch, so a change to these preferences takes effect on
	      // the next request without building a new request object.
	      String hashKey_android = appPrefs.getString("hashKey_android", "YOUR_HASH_KEY"); 
          String authid_android = appPrefs.getString("authId_android", "YOUR_AUTH_ID");
	      /* get authenticated url. */
	      URL authenticatedUrl = HmacUrl.AddAuthenticationParameters(authid_android, hashKey_android, "GET", "", new URL(urlBuilder.toString() ));
	      
	      /* access the pollen web-service */
	      LogImpl.getLog().debug(getClass().getName() + " - url=" + authenticatedUrl);
    	  // Any exception from the download is not caught here and leaves getData through its
    	  // throws clause; only a malformed body is handled below.
    	  String stringData = Http.getAsString(authenticatedUrl.toString());
    	  Log.d (TAG, "stringData for Pollen is "+stringData);
    	  
     	 // A JSON parse failure is swallowed: data keeps its previous value and no exception
     	 // reaches the caller.
     	 boolean isError = false;
    	  JSONObject responseJSonObj = null;
    	  try
    	  {
    		  responseJSonObj = new JSONObject(stringData);
    	  }
    	  catch (JSONException e)
    	  {
    		  isError = true;
    	  }
    	  
    	  if(!isError){
    		  // Only that the body parses is checked here; an error response that is valid JSON
    		  // still produces a Pollen, whose parser then reports -1 or null for missing values.
    		  data = new Pollen(new PulsePollenParser(responseJSonObj), location);
    	  }
			
	
	}
	
	/**
	 * Adapts the response JSONObject to PollenParser; each getter re-reads the object and turns a
	 * JSONException into a printed stack trace plus a sentinel result.
	 */
	public class PulsePollenParser implements PollenParser{
		  private JSONObject object;
		  private static final String KEY_RESULT 					 ="Result";
		  private static final String KEY_POLLEN_INDEX               ="PollenIndex";
		  private static final String KEY_PREDOMINATE_TYPE           ="PredominantPollen";
		  private static final String KEY_TECH_DESC                  ="TechDiscussionToday";
		  private static final String KEY_POLLEN_RESPONSE_CODE       ="Code";
		  private static final String KEY_POLLEN_RESPONSE_ID         ="id";
		  private static final String KEY_POLLEN_ERROR_MESSAGE       ="ErrorMessage";  
		  
		  //Compact response key value.
		  private static final String KEY_RESULT_COMPACT 					 ="r";
		  private static final String KEY_POLLEN_INDEX_COMPACT               ="pi";
		  private static final String KEY_PREDOMINATE_TYPE_COMPACT           ="pp";
		  private static final String KEY_TECH_DESC_COMPACT                  ="tdt";
		  private static final String KEY_POLLEN_RESPONSE_CODE_COMPACT       ="c";
		  private static final String KEY_POLLEN_RESPONSE_ID_COMPACT         ="i";
		  private static final String KEY_POLLEN_ERROR_MESSAGE_COMPACT       ="e";
		  
		  
		  public PulsePollenParser(JSONObject object){
			  this.object = object;
		  }

	
		public int getPollenResponseCode() {

			// -1 means neither code key was present or its value was not an integer; for example
			// {"c":200} yields 200, while {"c":"x"} yields -1 after a stack trace.
			int responseCode = -1;
			/*
			 * Both the full and the compact key are checked.
			 */
			if (object.has(KEY_POLLEN_RESPONSE_CODE)){
				// This is full response.
				try
				{
					responseCode  =  object.getInt(KEY_POLLEN_RESPONSE_CODE);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
			}
			else if (object.has(KEY_POLLEN_RESPONSE_CODE_COMPACT)){
				//This is compact json response.
		
				try
				{
					responseCode =  object.getInt(KEY_POLLEN_RESPONSE_CODE_COMPACT);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			
			}

			return responseCode;
		
		}


		public String getPollenErrorMessage() {

			// When both the long and the compact key are present, the long key's value is
			// returned.
			String errorMessage = null;
			
			if (object.has(KEY_POLLEN_ERROR_MESSAGE)){
				try
				{
					errorMessage  =  object.getString(KEY_POLLEN_ERROR_MESSAGE);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
			}
			else if (object.has(KEY_POLLEN_ERROR_MESSAGE_COMPACT)){
		
				try
				{
					errorMessage =  object.getString(KEY_POLLEN_ERROR_MESSAGE_COMPACT);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			
			}

			return errorMessage;
		}


		public String getPollenResponseId() {

			String response_id = null;
			
			// Unlike the code and error-message getters, the compact key is tried first here, so
			// with both "i" and "id" present the "i" value is returned.
			if (object.has(KEY_POLLEN_RESPONSE_ID_COMPACT)){
				try
				{
					response_id  =  object.getString(KEY_POLLEN_RESPONSE_ID_COMPACT);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
			} 
			else if (object.has(KEY_POLLEN_RESPONSE_ID)){ // This is full response.
				
				try
				{
					response_id  =  object.getString(KEY_POLLEN_RESPONSE_ID);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
			}

			return response_id;

		}

		public boolean isValidPollenDate() {
		
			// Returns true for every response; no date is read from the JSON.
			return true;
		}		
		
		public String getPollenDateAsString() {
		
			return null;
		}
	
		public long getPollenDateAsLong() {

			return -1;
		}
	
		

		/*
		 *	The values are read from the result object under the compact "r" key.
		 */
		@Override
		public double getPollenLevelAsIndex() {
			// Reads r.pi: {"r":{"pi":7.2}} gives 7.2, while a missing r, a non-object r, or a
			// missing or non-numeric pi gives -1.
			JSONObject result = null;
			if(object.has(KEY_RESULT_COMPACT)){
				try
				{
					result = object.getJSONObject(KEY_RESULT_COMPACT);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				if(result != null && result.has(KEY_POLLEN_INDEX_COMPACT)){
					try
					{
						double pollen_level = result.getDouble(KEY_POLLEN_INDEX_COMPACT);
						return pollen_level;
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
					
			}
			
			return -1;

		}
		
		public String getPollenLevelAsString() {
			return null;
		}

		@Override
		public String getPredominantPollen() {

			// Same r-then-field lookup as the index getter, returning null instead of -1 when pp
			// cannot be read.
			JSONObject result = null;
			if(object.has(KEY_RESULT_COMPACT)){
				try
				{
					result = object.getJSONObject(KEY_RESULT_COMPACT);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				if(result != null && result.has(KEY_PREDOMINATE_TYPE_COMPACT)){
					try
					{
						String predominant_pollen = result.getString(KEY_PREDOMINATE_TYPE_COMPACT);
						return predominant_pollen;
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
					
			}
			
			return null;
		
		}

		@Override
		public String getTechDiscussion() {
		
			// Reads r.tdt the same way; null when either level is missing or has the wrong type.
			JSONObject result = null;
			if(object.has(KEY_RESULT_COMPACT)){
				try
				{
					result = object.getJSONObject(KEY_RESULT_COMPACT);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				if(result != null && result.has(KEY_TECH_DESC_COMPACT)){
					try
					{
						String tech_discussion = result.getString(KEY_TECH_DESC_COMPACT);
						return tech_discussion;
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
					
			}
			
			return null;
		}
		
	}
}
