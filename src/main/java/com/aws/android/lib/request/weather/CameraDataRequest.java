/*
 * Loads the images for one Camera over several runs of the same request. When the camera has no
 * image URLs yet, getData(Command) asks the endpoint named by DirectCameraParser in the Command
 * for the camera's details, stores the weather.Camera.imgs URLs and downloads the static image.
 * When URLs exist, each run downloads the first image still missing and, unless that is the last
 * index, adds this same request back to the DataManager queue so the next run fetches the next
 * image. A width above zero routes downloads through the ImageResize endpoint, and failures are
 * recorded with setError rather than thrown.
 */
package com.aws.android.lib.request.weather;

import com.aws.android.lib.application.DataManager;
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

public class CameraDataRequest extends WeatherRequest {

	private Camera camera;
	/**
	 * Integer.MIN_VALUE means no limit; only values above zero are sent to the resize endpoint.
	 */
	private int maxWidth = Integer.MIN_VALUE;
	private int maxHeight = Integer.MIN_VALUE;

	public CameraDataRequest(RequestListener rl, Location loc, Camera cam) throws RequestException {
		this(rl, loc, cam, Integer.MIN_VALUE );
	}

	public CameraDataRequest(RequestListener rl, Location loc, Camera cam,
			int maxWidth) throws RequestException {
		this(rl, loc, cam, maxWidth, Integer.MIN_VALUE);
	}

	public CameraDataRequest(RequestListener rl, Location loc, Camera cam,
			int maxWidth, int maxHeight) throws RequestException {
		super(rl, loc);
		if( loc==null ) {
			throw new RequestException("CameraDataRequest - location can't be null");
		}
		this.camera = cam;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	/**
	 * <p>Returns the camera requested.</p>
	 * 
	 * @return Camera
	 */
	public Camera getCamera() {
		return camera;
	}

	/**
	 * <p>Returns the {@link Data} returned as the result of the request.</p>
	 * 
	 * @return Data
	 */
	@Override
	public Data[] getData() {
		// Returns a copy of the camera, or null when no camera was given.
		return (camera!=null) ? new Data[]{camera.copy()} : null;
	}

	@Override
	public void cacheData(Cache cache) {
	}

	/**
	 * No caching takes place: checkCache always reports a miss and cacheData stores nothing.
	 */
	@Override
	public boolean checkCache(Cache cache) {
		return false;
	}

	@Override
	protected void getData(Command command) throws Exception {

		try {
			// Clears the error left by an earlier run, since the same request object may run
			// several times.
			clearError();
			String[] imageUrls = camera.getImageUrls();
			if( imageUrls!=null )  {
				for(int i=0; i<imageUrls.length; i++ ) {
					String imageUrl = imageUrls[i];
					LogImpl.getLog().debug("Camera Data Request - image url = " + imageUrl );
					// Images already set are skipped, so each run resumes at the first missing
					// index.
					if( camera.getImage(i)==null ) {
						if( maxWidth>0 ) {
							String imageToGet = imageUrl.startsWith("https://") ? imageUrl.substring(8) : imageUrl.substring(7);
							String imageResizeUrl = command.get("ImageResize");
							imageResizeUrl += "?u=" + imageToGet;
							imageResizeUrl += "&t=png";
							imageResizeUrl += "&w=" + maxWidth;
							if( maxHeight>0 )
								imageResizeUrl += "&h=" + maxHeight;
							LogImpl.getLog().debug("Camer Image - " + imageResizeUrl );
							camera.setImage(Http.getAsImage(imageResizeUrl), i);
						} else {
							camera.setImage(Http.getAsImage(imageUrl), i);
						}

						// With three URLs, fetching index 0 or 1 requeues this request and
						// fetching index 2 does not; the break limits each run to one download.
						if( i!=imageUrls.length-1 ) {
							// request next image
							DataManager dm = DataManager.getManager();
							dm.addRequest(this);
						}
						break;
					} 
				}
			} else {
				// Details are looked up by camera id, for example <DirectCameraParser
				// endpoint>?dt=ci&ci=42.
				String url = command.get(DirectCameraParser.KEY) +"?";
				url += "dt=ci&ci=" + camera.getId();

				LogImpl.getLog().debug("Camera Data: url="+url);
				boolean jsonError = false;
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(Http.getAsString(url));
				} catch (JSONException jsone) {
					jsonError = true;
				}

				if( !jsonError ) {
					LogImpl.getLog().debug(jsonObject.toString());
					DirectCameraParser parser = new DirectCameraParser(jsonObject);
					
					//allow to add more than one camera image here, request will loop here to get them
					camera.setImageUrls(parser.getImageUrls());
					imageUrls = camera.getImageUrls();
					
					// This run loads only the static image; the stored imgs URLs are downloaded on
					// later executions of this request.
					String imageUrl = camera.getStaticUrl();
					if(imageUrl!=null) {
						LogImpl.getLog().debug("Camera Data Request - default image url = " + imageUrl );
						if( maxWidth>0 ) {
							String imageToGet = imageUrl.startsWith("https://") ? imageUrl.substring(8) : imageUrl.substring(7);
							String imageResizeUrl = command.get("ImageResize");
							imageResizeUrl += "?u=" + imageToGet;
							imageResizeUrl += "&t=png";
							imageResizeUrl += "&w=" + maxWidth;
							if( maxHeight>0 )
								imageResizeUrl += "&h=" + maxHeight;
							LogImpl.getLog().debug("Camer Image - " + imageResizeUrl );
							camera.setStaticImage(Http.getAsImage(imageResizeUrl));
						} else {
							camera.setStaticImage(Http.getAsImage(imageUrl));
						}
					} else {
						LogImpl.getLog().error("Camera Data Request - Invalid static image url");
					}
					
				} else
					setError("Camera request failed");
			}

		} catch (Exception e) {
			// Any exception ends the run with its message recorded through setError instead of
			// being thrown to the caller.
			LogImpl.getLog().error("Camera Data Request - "+e.getMessage());
			setError("Failed to load camera - " + e.getMessage());
		}
	}

	public class DirectCameraParser {

		private static final String KEY = "DirectCameraParser";
		private static final String KEY_IMAGES = "imgs";
		private static final String KEY_IMAGE = "img";
		
		private JSONObject jsonData;

		public DirectCameraParser( JSONObject data ) {
			jsonData = data;
		}

		/**
		 * Walks weather.Camera.imgs: a missing path or an empty array gives null, and an entry
		 * that cannot be read as a string leaves its slot null.
		 */
		public String[] getImageUrls() {
			JSONArray imgsJsonArray = null;
			try {
				JSONObject weatherObject = jsonData.getJSONObject("weather");
				if (weatherObject != null) {
					JSONObject cameraObject = weatherObject.getJSONObject("Camera");
					if (cameraObject != null) {
						if (!cameraObject.isNull(KEY_IMAGES))
							imgsJsonArray = cameraObject.getJSONArray(KEY_IMAGES);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String[] imgsArray = null;
			if (imgsJsonArray != null && imgsJsonArray.length() > 0) {
				imgsArray = new String[imgsJsonArray.length()];
				for (int i = 0; i < imgsArray.length; i++) {
					try {
						imgsArray[i] = imgsJsonArray.getString(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return imgsArray;
		}
	}
}
