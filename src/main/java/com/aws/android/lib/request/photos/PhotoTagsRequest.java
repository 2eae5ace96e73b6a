/*
 * Fetches the list of photo tags from the address stored in the command, signed with credentials
 * from shared preferences, and turns each element of the response's "t" array into a PhotoTag
 * backed by a PhotoTagImpl. Caching is switched off here: checkCache returns false, cacheData does
 * nothing and getData() returns null. Results are therefore read through getTags, which stays null
 * until a parse succeeds.
 */
package com.aws.android.lib.request.photos;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.photos.PhotoTag;
import com.aws.android.lib.data.photos.PhotoTagParser;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.request.cache.CacheRequest;
import com.aws.android.lib.security.HmacUrl;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoTagsRequest extends CacheRequest {
	
	private PhotoTag[] tags;
	private static final String DISPLAY_NAME = "dn";	
	private static final String TAG = "i";
	
	public static final String COMMAND_KEY_PULSE_PHOTO_TAGS = "PulsePhotoTags";
	
	/**
	 * Reads "i" and "dn" from the wrapped object on each call rather than copying them, and
	 * returns an empty string when a field is missing.
	 */
	private class PhotoTagImpl implements PhotoTagParser{
		JSONObject tag;
		
		public PhotoTagImpl(JSONObject tag){
			this.tag = tag;
		}
		
		public String getTag() {
			String tag1 = "";
			try {
				tag1 = tag.getString(TAG).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return tag1;
		}
		
		public String getDisplayName() {
			String displayName = "";
			try {
				displayName = tag.getString(DISPLAY_NAME).toString();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return displayName;

		}
	}
	
	public PhotoTagsRequest(RequestListener rl) {
		super(rl);
	}
	
	public PhotoTag[] getTags(){
		return tags;
	}
	
	/**
	 * Signs a GET with an empty body using the id and key from default shared preferences, falling
	 * back to the literal defaults; any exception is printed and yields null.
	 */
	private String executeRequest(URL url){
		String response = null;
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DataManager.getManager().getApp().getApplicationContext());
			String hashKey_android = preferences.getString("hashKey_android", "YOUR_HASH_KEY");
			String authenticationId_android = preferences.getString("authId_android", "YOUR_AUTH_ID");
			response = Http.getAsString(HmacUrl.AddAuthenticationParameters(authenticationId_android, hashKey_android, "GET", "", url).toString());			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	protected void getPhotoTags(Command cmd) throws Exception{
		
		StringBuilder request = new StringBuilder(cmd.get(COMMAND_KEY_PULSE_PHOTO_TAGS));
		// Only "?" is appended, so the request is the base address with an empty query.
		request.append("?");
		
		JSONObject jsonData = null;
		
		String res = executeRequest(new URL(request.toString()));
		
		// A null response, produced by any failure in executeRequest, skips parsing and leaves
		// tags as it was.
		if (res != null) {
			
			boolean jsonParseError = false;
			try {
				jsonData = new JSONObject(res);
			} catch (JSONException e) {
				jsonParseError = true;
			}
			
			if (!jsonParseError) parsePhotoTags(jsonData);	

		}

	}
	
	private void parsePhotoTags(JSONObject data){
		try{
			// A missing or non-array "t" throws JSONException, which is caught below with tags
			// unchanged.
			JSONArray tagList = data.getJSONArray("t");
			
			if (tagList != null){
				// The array is sized before the loop, so a bad element stops the filling; e.g.
				// with three elements and a second that is not an object, tags ends as [tag, null,
				// null].
				tags = new PhotoTag[tagList.length()];

				JSONObject jsonPhoto;
				for (int i = 0; i < tagList.length(); i++) {
					jsonPhoto = tagList.getJSONObject(i);
					tags[i] = parseTag(jsonPhoto);
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private PhotoTag parseTag(JSONObject object){
		PhotoTagParser pp = new PhotoTagImpl(object);
		return new PhotoTag(pp);
	}

	@Override
	public boolean checkCache(Cache cache) {
		return false;
	}

	@Override
	protected void getData(Command cmd) throws Exception {
		getPhotoTags(cmd);
	}

	@Override
	public void cacheData(Cache cache) {
	}

	@Override
	public Data[] getData() {
		return null;
	}

}
