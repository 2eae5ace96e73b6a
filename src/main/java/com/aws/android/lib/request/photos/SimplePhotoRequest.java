/*
 * Fetches photo metadata from a URL held in the command, signed as a GET with credentials from
 * shared preferences, and turns each element of the response's "m" array into a Photo built from a
 * PhotoParserImpl. The response is read directly over a URLConnection. Caching is switched off:
 * checkCache returns false, cacheData does nothing and getData() returns null. Callers therefore
 * read results through getPhotos, which stays null until a parse succeeds.
 */
package com.aws.android.lib.request.photos;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.photos.Photo;
import com.aws.android.lib.data.photos.PhotoParser;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.request.cache.CacheRequest;
import com.aws.android.lib.security.HmacUrl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimplePhotoRequest extends	CacheRequest {
	
	private Photo[] photos;
		
	public static final String COMMAND_KEY_PULSE_PHOTOS_META = "PulseSimplePhotosMetaParser";
	
	public SimplePhotoRequest(RequestListener rl, Context mContext){
		super(rl);
	}
	
	public Photo[] getPhotos(){
		return photos;
	}
	
	/**
	 * Reads the connection's content stream in chunks of up to 2048 chars, decoding with the
	 * platform default charset. The stream is closed in finally even when reading fails, and any
	 * exception yields null.
	 */
	private String executeRequest(URL url){
		String response = null;
		InputStream is = null;
		
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DataManager.getManager().getApp().getApplicationContext());
			String hashKey_android = preferences.getString("hashKey_android", "YOUR_HASH_KEY");
			String authenticationId_android = preferences.getString("authId_android", "YOUR_AUTH_ID");
			URL authUrl = HmacUrl.AddAuthenticationParameters(authenticationId_android, hashKey_android, "GET", "", url);
			
			URLConnection con = authUrl.openConnection();
			con.connect();
			is = (InputStream) con.getContent();

			Reader r = new InputStreamReader(is);
			char[] buf = new char[2048];
			StringBuilder result = new StringBuilder();
			int n;        
			
			// read returns -1 at the end of the stream, which ends the loop; with a non-empty
			// buffer it never returns 0.
			while ((n=r.read(buf))>0) {
				result.append(buf,0,n);
			}
			response = result.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}	catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return response;
		
	}
	
	protected void getPhotos(Command cmd) throws Exception{
		
		Log.i("PhotoRequest", "getPhotos");
				
		// Used as the complete URL; no query string is appended.
		String request = cmd.get(COMMAND_KEY_PULSE_PHOTOS_META);
		
		JSONObject jsonData = null;
		
		String res = executeRequest(new URL(request));
		
		Log.i("PhotoRequest", "result=" + res);
		
		// A null response skips parsing and leaves photos as it was.
		if (res != null) {
			
			boolean jsonParseError = false;
			try {
				jsonData = new JSONObject(res);
			} catch (JSONException e) {
				jsonParseError = true;
			}
			
			if (!jsonParseError) parsePhotos(jsonData);	

		}

	}
	
	private void parsePhotos(JSONObject data){
		Log.i("PhotoRequest", "parsePhotos");
		try{
			JSONArray photoList = data.getJSONArray("m");
			
			if (photoList != null){
				Log.i("PhotoRequest", "parsePhotos photoList size=" + photoList.length());
				// The array is sized before the loop, so an element that fails partway leaves the
				// later slots null.
				photos = new Photo[photoList.length()];

				JSONObject jsonPhoto;
				for (int i = 0; i < photoList.length(); i++) {
					jsonPhoto = photoList.getJSONObject(i);
					photos[i] = parsePhoto(jsonPhoto);
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private Photo parsePhoto(JSONObject object){
		PhotoParser pp = new PhotoParserImpl(object);
		return new Photo(pp);
	}
	
	@Override
	public boolean checkCache(Cache cache) {
		return false;
	}

	@Override
	protected void getData(Command cmd) throws Exception {
		getPhotos(cmd);
	}

	@Override
	public void cacheData(Cache cache) {
	}

	@Override
	public Data[] getData() {
		
		Log.i("PhotoRequest", "getData[]");
		return null;
	}

}
