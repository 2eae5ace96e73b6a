/*
 * Requests a share action for one photo. It builds a query from the base address stored in the
 * command plus target, type, photo id and application, fetches it as an authenticated GET, and
 * keeps the "c" array of the response's "r" object. Callers then read entries by key through
 * getValue, which returns null until a response has been parsed. execute and getData both run the
 * same fetch.
 */
package com.aws.android.lib.request.photos;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Command;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.security.HmacUrl;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoShareRequest extends	Request {
	
	public static final String COMMAND_KEY_PULSE_PHOTO_SHARE = "PulsePhotoShare";
	public static final String TARGET_FACEBOOK = "facebook";
	public static final String TARGET_EMAIL = "email";
	private String target;
	private String photoId;
	private JSONArray cArray; 
	private String appid;
	
	public PhotoShareRequest(RequestListener rl, String target, String photoId, String appid){
		super(rl);
		this.target = target;
		this.photoId = photoId;
		this.appid = appid;
	}
	
	/**
	 * Credentials come from the default shared preferences, with the literal defaults used when
	 * either key is absent. The GET is signed with an empty body, and any exception is printed and
	 * becomes a null result.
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
	
	protected void getPhotoShare(Command cmd) throws Exception{
		
		// Values are appended as given, so they must already be URL-safe; e.g. target "email", id
		// "42" and application "app" give base?target=email&type=photo&id=42&application=app.
		StringBuilder request = new StringBuilder(cmd.get(COMMAND_KEY_PULSE_PHOTO_SHARE));
		request.append("?");
		request.append("target=").append(target);
		request.append("&type=").append("photo");
		request.append("&id=").append(photoId);
		request.append("&application=").append(appid);

		
		String res = executeRequest(new URL(request.toString()));
		parsePhotoShare(res);

	}
	
	/**
	 * Expects {"r":{"c":[...]}}; a JSONException leaves cArray at its previous value.
	 */
	private void parsePhotoShare(String data){
		try {
			JSONObject obj = new JSONObject(data).getJSONObject("r");
			cArray = obj.getJSONArray("c");
			

		} catch (JSONException e) {
		}
	}
	
	/**
	 * Scans the entries in order and returns the value of the first whose "key" equals keyw; an
	 * entry lacking a key or value throws, which ends the scan with null.
	 */
	public String getValue(String keyw){
		
		if (cArray != null){
			try{
				for (int i = 0; i < cArray.length(); i++) {
					 JSONObject obj = cArray.getJSONObject(i);
					 String key = obj.getString("key");
					 String value = obj.getString("value");
					 if (key.equals(keyw))
						 return value;
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	@Override
	protected void getData(Command cmd) throws Exception{
		getPhotoShare(cmd);
	}
	
	@Override
	public void execute(Command cmd, Cache cache) throws Exception{
		getPhotoShare(cmd);
	}
}
