package com.aws.android.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.live.Live;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.weather.LiveConditionsDataRequest;
import com.aws.android.llb.R;

import java.util.List;

/**
 * Allows for requests of weather data updates. Returns weather data and condition icon in a cursor. 
 * 
 * Request URL:
 * content://com.aws.android.weatherbug.llb.weatherprovider/
 *  <LATTITUDE>/<LONGITUDE>/<F (Farenheit) or C (Celcius)>/
 */
public class WeatherContentProvider extends ContentProvider implements RequestListener {
	public static final String AUTHORITY = "com.aws.android.weatherbug.llb.weatherprovider";
	public static final int INDEX_LAT = 0;
	public static final int INDEX_LON = 1;
	public static final int INDEX_UNITS = 2;
	private static final String[] COLUMNS = {"_id", "temp", "condition_url"};
	/** How long a query waits for the answer, in ms. */
	private static final long ANSWER_WAIT = 30000;
	
	private boolean isValid;
	private LiveConditionsDataRequest request; 	// async weatherbug data request
	private MatrixCursor resultCursor = null;	// WeatherBug results
	
	@Override
	public boolean onCreate(){
		isValid = true;
		return true;
	}
	
	/**
	 * Path segments must be latitude, longitude and unit, in that order. A non-numeric coordinate
	 * throws NumberFormatException. Fewer than three segments throws an index error. Clearing the
	 * cursor first means one left from an earlier query is never returned. The answer comes on a
	 * request thread; the query waits for it (null after ANSWER_WAIT).
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder){
		resultCursor = null;
		
		final List<String> uriParts = uri.getPathSegments();
		if(uriParts != null && uriParts.size() > 0){
			final double locationLat = Double.parseDouble(uriParts.get(INDEX_LAT));
			final double locationLon = Double.parseDouble(uriParts.get(INDEX_LON));
			// Any unit other than "f" (case-insensitive) is treated as Celsius.
			boolean usesFarenheit = uriParts.get(INDEX_UNITS).equalsIgnoreCase("f");
			makeWeatherRequest(locationLat, locationLon, usesFarenheit);
			long end = System.currentTimeMillis() + ANSWER_WAIT;
			try {
				for (long left = ANSWER_WAIT; resultCursor == null && left > 0; left = end - System.currentTimeMillis()) {
					wait(left);
				}
			} catch (InterruptedException e) {
			}
		}		
		return resultCursor;		
	}
	
	/**
	 * Begins async request for weatherbug data. 
	 * @param lat
	 * @param lon
	 * @param isFarenheit true if data should be in farenheit.
	 */
	public void makeWeatherRequest(final double lat, final double lon, boolean isFarenheit){
	    DataManager dm = DataManager.getManager();
	    // Issues the command request only when the DataManager does not have one yet.
	    if(!dm.hasCommandRequest()){
	        AndroidCommand.makeCommandRequest(getContext());
	    }
		
		Location dataLocation = new Location();
		dataLocation.setCenter(lat, lon);
		request = new LiveConditionsDataRequest(this, dataLocation);
		request.hide();
		// The cache keys on the location alone while each query picks its units, so every query
		// asks afresh.
		request.setCacheDuration(0);
		request.setUnits(isFarenheit);
		try{
            DataManager.getManager().getRequestManager().addRequest(request);
        } catch (Exception e){
            // Queueing failures are only logged. Nothing is rethrown to the caller.
            LogImpl.getLog().error("Exception making data request." + e.toString());
        } 		
	}

	@Override
	public synchronized void onRequestComplete(Request inRequest) {
		// A request other than the current one is ignored.
		if (inRequest != null && !inRequest.equals(request)) {
			return;
		}
		// A fresh cursor is built on every other callback. A null request leaves it with no rows; the
		// current request adds exactly one row.
		resultCursor = new MatrixCursor(COLUMNS);
		String temperature = "";
    	String icon = "";
    	
		if(inRequest != null){
			// A request with an error gets the no-data text and a fixed fallback icon name.
			if (inRequest.equals(request) && !request.hasError()){
	            // If several Live entries are returned, the last one's values win.
	            for (Data datum : request.getData()) {
	            	if (datum instanceof Live) {
	            		temperature = ((Live)datum).getTempAsFormattedString();
	            		// An empty formatted temperature is shown as the no-data text.
	            		if("".equals(temperature)) temperature = (getContext().getString(R.string.no_data));
	            		icon = ((Live)datum).getConditionsImageString();
	            	}
	            }
	        }
			else {
				temperature = getContext().getString(R.string.no_data);
				icon = "cond010";
			}
	        String imageUrl = "http://img.weather.weatherbug.com/forecast/icons/localized/50x42/en/trans/";
			// For example, icon "abc" gives ".../50x42/en/trans/abc.png".
			imageUrl += icon + ".png";
		      resultCursor.addRow(new Object[] { Long.valueOf(resultCursor.getCount()), temperature, imageUrl});
		}
		notifyAll();
	}


	/**
	 * Read-only provider: no MIME type, inserts return null, and update and delete report 0 rows.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}
	@Override
	public Uri insert(Uri arg0, ContentValues arg1) {
		return null;
	}
	@Override
	public int update(Uri arg0, ContentValues arg1, String arg2,
			String[] arg3) {
		return 0;
	}
	@Override
	public int delete(Uri arg0, String arg1, String[] arg2) {
		return 0;
	}
	@Override
	public boolean isValid() {
		return isValid;
	}

}
