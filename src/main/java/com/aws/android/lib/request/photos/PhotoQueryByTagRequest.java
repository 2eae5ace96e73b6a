/*
 * Searches photos by tag. getData(Command) builds a URL with a culture code from language and
 * culture, the URL-encoded tags and a fixed first page of 48 results. It signs the URL with
 * credentials from the default shared preferences, reads the response into a string and turns the
 * "p" array into Photo objects backed by PhotoParserImpl. Nothing is cached: checkCache always
 * misses and cacheData is empty. getData() returns null, and results are read through getPhotos().
 */
package com.aws.android.lib.request.photos;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.photos.Photo;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.request.data.WeatherRequest;
import com.aws.android.lib.security.HmacUrl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoQueryByTagRequest extends WeatherRequest {

	public static final String COMMAND_KEY_PULSE_PHOTOS_META = "PulsePhotosQueryByTagMetaParser";

    String tags;
	private Photo[] photos;
    int size;

	/**
	 * @param requestListener
	 * 				requestListener
	 * @param location
	 *	 	        Location of interest
     * @param tags
     * 		        Albums tags queried for
	 */
	public PhotoQueryByTagRequest(RequestListener requestListener, Location location, String tags) {
		super(requestListener, location);
        this.tags=tags;
	}

	/**
	 * @return photos
	 */
	public Photo[] getPhotos() {
        // Returns the array itself, null until a response has been parsed.
        return this.photos;
   	}

	private String executeRequest(URL url) 
	{
		String str = null;

		try
		{
			Context context = DataManager.getManager().getApp().getApplicationContext();

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			String hashKey = sp.getString("hashKey_android", "HASH_KEY_PLACEHOLDER");
			String authId = sp.getString("authId_android", "AUTH_ID_PLACEHOLDER");
			URL urlSecure = HmacUrl.AddAuthenticationParameters(authId, hashKey, "GET", "", url);

			URLConnection connection = urlSecure.openConnection();
			connection.connect();

			InputStream is = (InputStream) connection.getContent();
			Reader r = new InputStreamReader(is);
			char[] buf = new char[2048];
			StringBuilder result = new StringBuilder();
			int len = 0;
			try
			{
				while( (len=r.read(buf)) > 0 ) 
				{
					result.append(buf, 0, len);
				}
			}
			finally
			{
				r.close();
			}
			str = result.toString();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * @param command
	 *            Command to use for retrieval
	 * @throws Exception
	 *             on error
	 */

	protected void getPhotos(Command command) throws Exception {
		String resourceUrl;
		StringBuffer photosUrl;
		String result;

		Log.d("PhotoQueryByTagRequest","getPhotos");

		resourceUrl = command.get(COMMAND_KEY_PULSE_PHOTOS_META);
		photosUrl = new StringBuffer(resourceUrl);

		// Language "en" and culture "US" give "cultureinfo=en-US"; a null field is appended as the
		// text "null".
		photosUrl.append("?").append("cultureinfo=")
				.append(language).append("-").append(culture);

        // Tags "storm clouds" encode as "storm+clouds"; null tags make URLEncoder throw, which
        // escapes getPhotos.
        String urlTags = URLEncoder.encode(tags, "utf-8");

        photosUrl.append("&").append("tags=")
				.append(urlTags);

        // Always asks for the first page, starting at 0 with 48 items.
        photosUrl.append("&").append("start=")
                                .append(0)
                                .append("&")
                                .append("size=")
                                .append("48");

        Log.i("PhotoQueryByTagRequest", "URL=" + photosUrl.toString());

		// Null when signing, connecting or reading failed; the exception is printed, not thrown.
		result = executeRequest(new URL(photosUrl.toString()));

        Log.i("PhotoQueryByTagRequest", "result=" + result);

		if (result != null) {
			boolean error = false;
			JSONObject json = null;

			try {
				json = new JSONObject(result);
			} catch (final JSONException e) {
				error = true;
			}

			if (!error) {
				parsePhotos(json);
			}
		}
	}

	private void parsePhotos(JSONObject data) {

		JSONArray photoList = null;
		Log.d("PhotoQueryByTagRequest","parsePhotos");
 		try
		{
            // A missing "p" throws and leaves photos unchanged. photos is replaced before the
            // loop, so a bad element leaves earlier entries filled and later slots null.
            photoList = data.getJSONArray("p");

			if (photoList != null)
			{
				Log.i("PhotoQueryByTagRequest", "parsePhotos photoList size=" + photoList.length() );
				photos = new Photo[photoList.length()];
				for (int i=0; i<photoList.length(); i++)
				{
					JSONObject jsonPhoto = photoList.getJSONObject(i);
					photos[i] = parsePhoto(jsonPhoto);
				}
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
 	}

	private Photo parsePhoto(JSONObject object)
	{
		return new Photo(new PhotoParserImpl(object));
	}

	/**
	 * Always a miss, so every execution queries the server.
	 */
	@Override
	public boolean checkCache(Cache cache) {
		return false;
	}

	@Override
	public void cacheData(Cache cache) {

	}

	@Override
	public Data[] getData() {
		Log.d("PhotoRequest","getData[]");

	    return null;
	}

	/**
	 * 
	 * @see com.aws.android.lib.request.Request#getData(com.aws.android.lib.data.Command)
	 */
	@Override
	protected void getData(Command command) throws Exception {
		getPhotos(command);
	}

}
