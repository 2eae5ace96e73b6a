/*
 * Holds the app's single RequestManager and routes requests into it, giving each request a
 * back-reference to this manager. When a request completes, each result is turned into a task for
 * RequestResponseProcessor. Weather requests get unit, wind and language settings before they are
 * queued. A separate list of DataListeners can be pruned by exact class. Posting and every
 * listener-list change are serialized on one shared lock object.
 */
package com.aws.android.lib.application;

import android.os.Bundle;
import android.os.Handler;

import com.aws.android.lib.R;
import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestManager;
import com.aws.android.lib.request.cache.CacheRequest;
import com.aws.android.lib.request.data.DataListener;
import com.aws.android.lib.request.data.WeatherRequest;
import com.aws.android.lib.request.requests.CommandRequest;
import com.aws.android.lib.request.weather.HourlyForecastDataRequest;

import java.util.Locale;
import java.util.Vector;

public class DataManager {

    /**
     * Guards both postData and the dataListeners vector, so posting never interleaves with
     * listener changes. getCommand synchronizes on the instance instead, which is a separate
     * monitor.
     */
    private Object lock = new Object();

	///////////////////////////////////////////////////////////////////
	//  Singleton
	///////////////////////////////////////////////////////////////////
	private static DataManager dataManager;

	private DataManager(){}

	///////////////////////////////////////////////////////////////////
	//  Instance Variables
	///////////////////////////////////////////////////////////////////

	private RequestManager requestManager;
	Handler uiHandler;
    /**
     * Must be set through setApp before any WeatherRequest is added, because setUnits reads the
     * application context from it. RequestResponseProcessor.getInstance also builds its context
     * from this field.
     */
    WBApplication wbApp;

	public void setApp(WBApplication app) {
		wbApp = app;
	}

	public WBApplication getApp() {
		return wbApp;
	}

	/**
	 * Creates the instance on the first call without locking; later calls return the same object.
	 */
	public static DataManager getManager() {
		try {
			if(dataManager == null) {
				dataManager = new DataManager();
			}
		} catch (Exception e) {
		}
		return dataManager;
	}

	public final RequestManager getRequestManager() {
		return requestManager;
	}
	
	public void onDestroy() {
		requestManager.onDestroy();
	}

	{
		// Runs as part of each construction, so the singleton owns exactly one RequestManager from
		// the start.
		requestManager = new RequestManager();
	}

	///////////////////////////////////////////////////////////////////
	//  Control Methods;
	///////////////////////////////////////////////////////////////////

	public void clearCache(Object[] exclude){
		LogImpl.getLog().debug("DataManager - clearCache(exlude)");
		if (requestManager!=null) {
			requestManager.clearCache(exclude);
		}
	}

	/**
	 * Returns -1 only when no RequestManager exists.
	 */
	public long getCacheTime(Data d){
		if (requestManager!=null) {
			return requestManager.getCacheTime(d);
		} else return -1;
	}

	public void setBusyIdleListner(RequestManager.BusyIdleListener listener){
		requestManager.setBusyIdleListener(listener);
	}

    public boolean hasCommandRequest() {
        return requestManager.hasCommandRequest();
    }

	///////////////////////////////////////////////////////////////////
	//  Command Methods
	///////////////////////////////////////////////////////////////////

	public synchronized Command getCommand() {
		return requestManager.getUpdatedCommand();
	}

	public void setCommandRequest(CommandRequest commandRequest) {
		requestManager.setCommandRequest(commandRequest);
	}

	///////////////////////////////////////////////////////////////////
	//  Request Methods
	///////////////////////////////////////////////////////////////////

	public void addRequest(Request wr) {
		wr.setDataManager(this);

		requestManager.addRequest(wr);
	}

	public void addRequest(WeatherRequest wr) {
		setUnits(wr);

		wr.setDataManager(this);

		requestManager.addRequest(wr);
	}
	
	/**
	 * Does the same as addRequest(WeatherRequest), including appending through
	 * requestManager.addRequest.
	 */
	public void insertRequest(WeatherRequest wr) {
		setUnits(wr);

		wr.setDataManager(this);

		requestManager.addRequest(wr);
	}

	private void setUnits(WeatherRequest wr) {

		PreferencesManager pm= PreferencesManager.getManager();
		// With no preferences manager the request keeps its own unit defaults and no language is
		// set.
		if (pm == null) return;

		wr.setUnits(pm.isStandard());
		wr.setUnitsWind(pm.getWindType());
		Locale locale = getApp().getApplicationContext().getResources().getConfiguration().locale;
		String l = locale.getLanguage();
		String c = locale.getCountry();
		// Language and culture are set only when the device language matches the locale_language
		// string resource. Example: device locale fr_CA sets language "fr" and culture "CA" only
		// when that resource is also "fr".
		if(l.equals(getApp().getApplicationContext().getResources().getString(R.string.locale_language))){
			wr.setLanguage(l);
			wr.setCulture(c);
		}
	}

	public void requestComplete(Request r) {
		postData(r);
	}

	///////////////////////////////////////////////////////////////////
	//  Response Methods
	///////////////////////////////////////////////////////////////////
	public void postData(Request r) {
		// Non-cache requests, failed requests and hidden cache requests produce no task.
		if (!(r instanceof CacheRequest)) return;
		if (r.hasError()) return;
		CacheRequest cr = (CacheRequest)r;
		if (cr.isHidden()) {
			LogImpl.getLog().debug("Request hidden - "+cr);
			return;
		}
		try {
			synchronized(lock){
				Data[] data = cr.getData();
				int i;
				RequestResponseProcessor rp = RequestResponseProcessor.getInstance();
				if(data != null) {
					// Posts one task per array slot. A present item posts DATA_RECEIVED_TASK with
					// its simple class name; a null slot posts DATA_NOT_AVAILABLE_TASK.
					for(i=0; i< data.length; i++) {
						if(data[i]!=null) {
							LogImpl.getLog().debug("Posting: " + data[i]);
							Bundle bundle = new Bundle();
							bundle.putString("CLASS", data[i].getClass().getSimpleName());
                            if( r instanceof  com.aws.android.lib.request.weather.HourlyForecastDataRequest){
                                HourlyForecastDataRequest hfdr = (HourlyForecastDataRequest) r;
                                // The processor needs this period offset to rebuild the matching
                                // HourlyForecast cache key.
                                bundle.putLong("hourlyDataOffset", hfdr.getPeriodOffset());
                            }
							rp.post(TaskType.DATA_RECEIVED_TASK, bundle);
						} else {
							rp.post(TaskType.DATA_NOT_AVAILABLE_TASK, null);
						}
					}
				}
			}
		} catch (Exception e) {
			LogImpl.getLog().error("Exception posting data - "+e.getMessage());
		}
	}

	public void clearCache(){
		requestManager.clearCache();
	}


	public void clearMyLocationsCache() {
		requestManager.clearMyLocationsCache();
	}

	///////////////////////////////////////////////////////////////////
	//  DataListener Methods
	///////////////////////////////////////////////////////////////////
	private Vector dataListeners = new Vector();

	public void addListener(DataListener dl) {
		synchronized(lock){
			dataListeners.addElement(dl);
		}
	}

	/**
	 * Remove the specified DataListener.
	 * 
	 */
	public void remove(DataListener listener) {
		synchronized(lock){
			dataListeners.removeElement(listener);
		}
	}

	/**
	 * Removes every listener whose exact class is not listed; subclasses do not match. An empty
	 * array removes all listeners. The i-- revisits the index that the next element shifted into.
	 * Runs under the same lock as listener add and remove.
	 */
	public void removeAll(Class[] exceptions) {
		synchronized(lock){
		for(int i=0; i<dataListeners.size(); i++) {
			boolean isException = false;
			for (int j=0;j<exceptions.length;j++) {
				Class c = exceptions[j];
				if(c.equals(dataListeners.elementAt(i).getClass())) {
					isException = true;
					break;
				}
			}
			if(!isException) {
			    dataListeners.removeElementAt(i);
			    i--;
			}
		}
		}
	}
	
	/**
	 * Mirror of removeAll: it removes only listeners whose exact class is listed, and i-- keeps
	 * the loop on the element that shifted down. An empty array removes nothing.
	 */
	public void removeAllForClass(Class[] classTypesToRemove) {
		synchronized(lock){
		for(int i=0; i<dataListeners.size(); i++) {
			boolean found = false;
			for (int j=0;j<classTypesToRemove.length;j++) {
				Class c = classTypesToRemove[j];
				if(c.equals(dataListeners.elementAt(i).getClass())) {
					found = true;
					break;
				}
			}
			if(found) {
			    dataListeners.removeElementAt(i);
			    i--;
			}
		}
		}
	}

}
