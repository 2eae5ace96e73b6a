/*
 * Fetches featured photo albums for a location. getData(Command) builds a URL asking for a number
 * of photos per album in thumbnail format, signs it with stored credentials and reads the whole
 * response into a string. The "r" array is parsed into PhotoAlbum objects gathered in an Albums
 * tied to the location. Results are read from and written to the cache per location, with a
 * five-minute duration set in the constructor. Parsing of each album's fields is left to
 * AlbumParserImpl and AlbumPhotoParserImpl, which read the JSON when PhotoAlbum and Photo ask for
 * values.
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
import com.aws.android.lib.data.photos.AlbumParser;
import com.aws.android.lib.data.photos.Albums;
import com.aws.android.lib.data.photos.Photo;
import com.aws.android.lib.data.photos.PhotoAlbum;
import com.aws.android.lib.device.LogImpl;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for Albums query. Currently called Featured Albums
 */
public class PhotoFeaturedAlbumsRequest extends WeatherRequest {

	public static final String COMMAND_KEY_PULSE_ALBUMS_META = "PulseAlbumsQuery";
	/**
	 * Used both as the requested image format in the query and as the key read from each photo's
	 * "f" object.
	 */
	private static final String IMAGE_TYPE = "Thumbnail";
    
	private Albums photoAlbums;
    /**
     * Number of photos requested per album, sent as numberOfPhotos.
     */
    int size;
    
	/**
	 * @param requestListener
	 *            requestListener
	 * @param uwLocation
	 *            Location to data
	 */
	public PhotoFeaturedAlbumsRequest(RequestListener requestListener,
    								int imagesPerAlbum, Location uwLocation) {
		super(requestListener, uwLocation);
        size   = imagesPerAlbum;
		// set expire time of 5 minutes
		setCacheDuration(300000L);
	}

	/**
	 * @return copy of Albums
	 */
	public Albums getAlbums() {
		// Null until a parse or a cache hit has set photoAlbums; otherwise returns the result of
		// photoAlbums.copy().
		return photoAlbums != null ? (Albums) photoAlbums.copy() : null;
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
			LogImpl.getLog().info("PhotoFeaturedAlbumsRequest::executeRequest - before call" );
			// The body is read in 2048-character chunks until read returns 0 or less, and the
			// reader is closed in finally. Any exception, including failure to open or sign, makes
			// the method return null.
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
			LogImpl.getLog().info("PhotoFeaturedAlbumsRequest::executeRequest - result received" );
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
	protected void getAlbums(Command command) throws Exception {
		Log.d("PhotoAlbumsQuery","getAlbums");

		String objectUrl = command.get(COMMAND_KEY_PULSE_ALBUMS_META);
		StringBuffer urlCharSoup = new StringBuffer(objectUrl);
		
		// For example, 4 images per album gives "?numberOfPhotos=4&imageFormats=Thumbnail" after
		// the base URL.
		urlCharSoup.append("?"
						  +"numberOfPhotos="+size
						  + "&"
						  + "imageFormats="
						  + IMAGE_TYPE
			   );

		String result = executeRequest(new URL(urlCharSoup.toString()));
		Log.v("PhotoAlbumsQuery","result=" + result);

		// A null result or malformed JSON leaves photoAlbums as it was, whether from an earlier
		// parse or a cache hit.
		if (result != null) {
			boolean error = false;
			JSONObject json = null;

			try {
				json = new JSONObject(result);
			} catch (final JSONException e) {
				error = true;
			}

			if (!error) {
				parseAlbums(json);
			}
		}
		
	}

	private void parseAlbums(JSONObject data) {
		Log.d("PhotoFeaturedAlbumsRequest","parseAlbums");

		JSONArray albumList = null;
 		try
		{
			// A missing or non-array "r", or any bad element, throws and is printed; Albums is
			// only built after the loop, so one failing album discards the whole batch.
			albumList = data.getJSONArray("r");
			if (albumList != null)
			{
				Log.i("PhotoFeaturedAlbumsRequest", "parsePhotos photoList size=" + albumList.length() );
				PhotoAlbum[] paArray = new PhotoAlbum[albumList.length()];
				for (int i=0; i<albumList.length(); i++)
				{
					JSONObject jsonAlbum = albumList.getJSONObject(i);
					paArray[i] = parseAlbum(jsonAlbum);
				}
				photoAlbums = new Albums(paArray, getLocation());
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
 	}

	private PhotoAlbum parseAlbum(JSONObject object)
	{
		return new PhotoAlbum(new AlbumParserImpl(object));
	}

    
	@Override
	public boolean checkCache(Cache cache) {
		boolean inCache = false;

		// An Albums holding only the location is used as the lookup key together with the location
		// and the 300000 ms duration.
		Albums hashCodeObject = new Albums(location);

		Data cached = cache.get(hashCodeObject, location, getCacheDuration());

		if (null != cached) {
			photoAlbums = (Albums) cached;
			inCache = true;
		}

		return inCache;
	}

	@Override
	public void cacheData(Cache cache) {
		if (null != photoAlbums) {
			// Stores only when a parse or a cache hit has set photoAlbums.
			cache.put(photoAlbums, location);
		}

	}

	/**
	 * Returns null; callers read the result through getAlbums().
	 */
	@Override
	public Data[] getData() {
		Log.d("ALbumRequest","getData[]");
		return null;
	}

	/**
	 * 
	 * @see com.aws.android.lib.request.Request#getData(com.aws.android.lib.data.Command)
	 */
	@Override
	protected void getData(Command command) throws Exception {
		getAlbums(command);
	}
	
	/**
	 * Overrides only how URLs are read; photoJson comes from PhotoParserImpl.
	 */
	public class AlbumPhotoParserImpl extends PhotoParserImpl
	{

		public AlbumPhotoParserImpl(JSONObject photo) {
			super(photo);
		}
		
		@Override
		public String getPhotoUrl()
		{
			String url;
			try {
				// A missing "f" object yields "" through the exception path, while an "f" without
				// a Thumbnail entry yields null.
				JSONObject jsonF = photoJson.getJSONObject("f");
				if (jsonF.has(IMAGE_TYPE))
				{
					url = jsonF.getString(IMAGE_TYPE);
				}
				else
				{
					url = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				url = "";
			}
			return url;
		}
		
		@Override
		public String getThumbnailUrl()
		{
			return getPhotoUrl();
		}

	}

	private class AlbumParserImpl implements AlbumParser
	{
		private JSONObject albumJson;
		
		public AlbumParserImpl(JSONObject album)
		{
			albumJson = album;
		}

		@Override
		public Photo[] getPhotos()
		{
			JSONArray jsonPhotos;
			Photo[] photos;
			try
			{
				// Photos sit in a "p" array nested in a "p" object; any failure makes the whole
				// album's photo array null.
				JSONObject jsonP = albumJson.getJSONObject("p");
				jsonPhotos = jsonP.getJSONArray("p");
				photos = new Photo[jsonPhotos.length()];
				for (int i=0; i<jsonPhotos.length(); i++)
				{
					JSONObject jsonPhoto = jsonPhotos.getJSONObject(i);
					photos[i] = new Photo(new AlbumPhotoParserImpl(jsonPhoto));
				}
			}
			catch (JSONException e)
			{
				photos = null;
				e.printStackTrace();
			}
			
			return photos;
 		}

		@Override
		public String getName()
		{
			String name;
			try
			{
				// A missing or unreadable name becomes "", and tags below behave the same way.
				name = albumJson.getString("n");
			}
			catch (JSONException e)
			{
				name = "";
				e.printStackTrace();
			}
			return name;
 		}
	
		@Override
		public String getTags()
		{
			String tags;
			try
			{
				tags = albumJson.getString("t");
			}
			catch (JSONException e)
			{
				tags = "";
				e.printStackTrace();
			}
			return tags;
 		}
	}
}
