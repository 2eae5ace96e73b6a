/*
 * Fetches the list of cameras near a Location and keeps it for getCameras. getData(Command) builds
 * a query from the zip code or, failing that, the center coordinates. It sends that query to the
 * endpoint named by DirectCameraListParser in the Command and converts the cameraList array with
 * DirectCameraListParser. Results are not cached and getData() returns null, so the list can be
 * read only through getCameras.
 */
package com.aws.android.lib.request.weather;

import android.util.Log;

import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.camera.Camera;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.request.RequestException;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.request.data.WeatherRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraListRequest extends WeatherRequest {

	private Camera[] cameras;

	/**
	 * Inner class, so each Camera it builds takes the enclosing request's location.
	 */
	public class DirectCameraListParser {

		private static final String KEY = "DirectCameraListParser";

		private static final String KEY_CAMERA_LIST = "cameraList";
		private static final String KEY_IMAGE = "img";
		private static final String KEY_NAME = "name";
		private static final String KEY_CITY = "city";
		private static final String KEY_DISTANCE = "distance";
		private static final String KEY_ID = "id";
		private static final String KEY_STATE = "state";
		private static final String KEY_THUMBNAIL = "thumbnail";
		
		private JSONObject jsonData;

		public DirectCameraListParser( JSONObject data ) {
			jsonData = data;
		}

		/**
		 * Returns null when cameraList is missing or empty; an entry lacking any of the seven
		 * fields leaves its slot null while the other entries are still filled.
		 */
		public Camera[] getCameras() {

			JSONArray camerasJsonArray = null;
			try {
				camerasJsonArray = jsonData.getJSONArray(KEY_CAMERA_LIST);
			} catch (JSONException jsone) {
				jsone.printStackTrace();
			}

			Camera[] camerasAry;
			if (camerasJsonArray != null && camerasJsonArray.length() > 0) {

				camerasAry = new Camera[camerasJsonArray.length()];
				for (int i = 0; i < camerasJsonArray.length(); i++) {
				
					try {
						JSONObject cam = camerasJsonArray.getJSONObject(i);
						Camera camera = new Camera(location);
						camera.setStaticUrl(cam.getString(KEY_IMAGE));
						camera.setName(cam.getString(KEY_NAME));
						camera.setCity(cam.getString(KEY_CITY));
						camera.setDistance(cam.getString(KEY_DISTANCE));
						camera.setId(cam.getString(KEY_ID));
						camera.setState(cam.getString(KEY_STATE));
						camera.setThumbnailUrl(cam.getString(KEY_THUMBNAIL));
						camerasAry[i] = camera;
					} catch (JSONException jsone) {
						jsone.printStackTrace();
					}
				}
			} else {
				camerasAry = null;
			}

			return camerasAry;
		}

	}
	
	public CameraListRequest( RequestListener rl, Location loc ) throws RequestException {
		super(rl, loc);
	}

	@Override
	public boolean checkCache(Cache cache) {
		return false;
	}

	@Override
	public void cacheData(Cache cache) {
	}

	/**
	 * <p>Returns the camera list requested.</p>
	 * 
	 * @return Camera list
	 */
	public Camera[] getCameras() {
		return cameras;
	}

	/**
	 * <p>Returns the {@link Data} returned as the result of the request.</p>
	 * 
	 * @return Data
	 */
	@Override
	public Data[] getData() {
		return null;
	}

	@Override
	protected void getData( Command command ) throws Exception {

		String zipCode = location.getZipCode();

		try {
			clearError();
			// The fetch is skipped once a non-null list is held; a null parse result lets the next
			// run try again.
			if( cameras==null ) {
				String url = command.get(DirectCameraListParser.KEY)+"?";
				// A missing zip or the text "null" gives dt=cl&ii=1&la=<lat>&lo=<lon>; zip 98101
				// gives zip=98101&ii=1.
				if( zipCode==null || zipCode.equalsIgnoreCase("null") ) {
					url += "dt=cl&ii=1&la=" + location.getCenterLatitudeAsString() + "&lo=" + location.getCenterLongitudeAsString();
				} else
					url += "zip="+ zipCode+"&ii=1";
				
				Log.i("FFFF", "Camera List: url=" + url);

				boolean jsonError = false;
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(Http.getAsString(url));
				} catch (JSONException jsone) {
					jsonError = true;
				}

				if( !jsonError ) {
					LogImpl.getLog().debug(jsonObject.toString());
					DirectCameraListParser parser = new DirectCameraListParser(jsonObject);
					this.cameras = parser.getCameras();		
				} else
					setError("Camera request failed");			
			}
		} catch (Exception e) {
			// Any exception is recorded through setError with its message and is not rethrown.
			e.printStackTrace();
			setError("Failed to load cameras list - " + e.getMessage());
		}
	}

}
