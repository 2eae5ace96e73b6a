/*
 * Turns a "refresh for this screen class" call into weather requests, then delivers cached results
 * to listeners registered per data class. updateData wakes a background thread that looks up the
 * ordered request classes for the screen and builds each request by reflection. It cancels the
 * previous request of the same class before queueing the new one through DataManager. Completed
 * requests come back through DataManager.postData into post, which rebuilds a cache key for the
 * current location and calls notifyListeners. init must supply the order map before the first
 * update.
 */
package com.aws.android.lib.application;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.alert.nws.NwsAlerts;
import com.aws.android.lib.data.forecast.Forecast;
import com.aws.android.lib.data.forecast.hourly.HourlyForecast;
import com.aws.android.lib.data.lightning.LxAlertsData;
import com.aws.android.lib.data.live.Live;
import com.aws.android.lib.data.pollen.Pollen;
import com.aws.android.lib.data.uv.UVData;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.RequestManager;
import com.aws.android.lib.request.cache.Cache;
import com.aws.android.lib.request.cache.DataCacheObject;
import com.aws.android.lib.request.data.DataListener;
import com.aws.android.lib.request.data.WeatherRequest;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RequestResponseProcessor {
	private static RequestResponseProcessor instance = null;
	/**
	 * Maps a screen class to the request classes to run, in order. A null entry means a 200 ms
	 * pause; every request after that pause is created with busy/idle notification turned off.
	 */
	private HashMap<Class<?>, Class<?>[]> requestOrder;
	Context context;
	HashMap<Class<?>, ArrayList<DataListener>> listeners;

	/**
	 * Creates the instance lazily from DataManager's application. This needs DataManager.setApp to
	 * have run first, and creating it starts the update thread.
	 */
	static public RequestResponseProcessor getInstance() {
		if(instance == null) {
		    instance = new RequestResponseProcessor(
		        DataManager.getManager().getApp().getApplicationContext());
		}
		return instance;
	}

	/**
	 * Only clears the reference; the update thread is not stopped here, so call stop first.
	 */
	static public void destroyInstance() {
		instance = null;
	}
	
	public void init(HashMap<Class<?>, Class<?>[]> _requestOrder) {
		requestOrder = _requestOrder;
	}
	
	private RequestResponseProcessor(Context context) {
		this.context = context;
		updater = new UpdateThread();
		updater.start();
		listeners = new HashMap<Class<?>, ArrayList<DataListener>>();
	}

	/**
	 * Duplicates are kept, so a listener added twice for a class is notified twice. Each
	 * removeListener call takes out one occurrence.
	 */
	public synchronized void addListener(Class<?>[] classes, DataListener l) {
		for (Class<?> cls:classes) {
			ArrayList<DataListener> ll = listeners.get(cls);
			if (ll == null) {
				ll = new ArrayList<DataListener>();
				listeners.put(cls, ll);
			}
			ll.add(l);
			Log.d("Sprite",String.format("addListener %s %s",cls.getName(),l));
		}
	}

	public synchronized void addListener(Class<?> cls, DataListener l) {
		ArrayList<DataListener> ll = listeners.get(cls);
		if (ll == null) {
			ll = new ArrayList<DataListener>();
			listeners.put(cls, ll);
		}
		ll.add(l);
		Log.d("Sprite",String.format("addListener %s %s",cls.getName(),l));
	}

	public synchronized void removeListener(Class<?>[] classes, DataListener l) {
		for (Class<?> cls:classes) {
			ArrayList<DataListener> ll = listeners.get(cls);
			if (ll != null) {
				ll.remove(l);
				Log.d("Sprite",String.format("removeListener %s %s",cls.getName(),l));
			}
		}
	}

	public synchronized void removeListener(Class<?> cls, DataListener l) {
		ArrayList<DataListener> ll = listeners.get(cls);
		if (ll != null) ll.remove(l);
		Log.d("Sprite",String.format("removeListener %s %s",cls.getName(),l));
	}

	/**
	 * Calls listeners in registration order while holding this object's monitor. With no cache
	 * object, each listener gets null data and time 0.
	 */
	public synchronized void notifyListeners(Class<?> cls, DataCacheObject o) {
		ArrayList<DataListener> ll = listeners.get(cls);
		if (ll != null) {
			Iterator<DataListener> itr = ll.iterator();
			while(itr.hasNext()) {
				DataListener l = itr.next();
				Log.d("Sprite",String.format("notifyListeners %s %s",cls.getName(),l));
				if (o != null) {
					l.dataReceived(o.getData(), o.getCacheTime());
				} else {
					l.dataReceived(null, 0L);
				}

			}
		}
	}

	private UpdateThread updater;
	
	public void stop() {
		EventGenerator.getGenerator();
		// Sets the exit flag and interrupts the thread so a blocked wait ends. Once updater is
		// null, updateData does nothing.
		if (updater != null && updater.isAlive()) {
			updater.stopUpdater();
			updater.interrupt();
			updater = null;
		}
	}

	class UpdateThread extends Thread {
		/**
		 * Set by update and cleared by run. Several update calls made during one pass merge into a
		 * single later pass that uses the most recent screen class.
		 */
		private volatile boolean update = false;
		private volatile boolean needToRun = true;
		private Class<?> fragment;

		/**
		 * Keeps the last request built for each class so the next pass can cancel it. Only the
		 * update thread touches this map.
		 */
		private HashMap<Class<?>, WeatherRequest> requests = new HashMap<Class<?>, WeatherRequest>();
		
		public UpdateThread() {
			
		}
		
		public void update(Class<?> fragment) {
			synchronized (this) {
				update = true;
				if (fragment != null) {
					this.fragment = fragment;
				} else {
					// With a null screen class, this uses whichever key the HashMap iterator
					// yields first.
					this.fragment = requestOrder.keySet().iterator().next();
				}
				this.notify();
			}
		}
		
		public synchronized void stopUpdater() {
			needToRun = false;
		}

		public void run() {
			while(needToRun) {
				Class<?> passFragment;
				synchronized(this) {
					// Waits only when no update is pending, so an update that arrived during the
					// previous pass is run at once. An interrupt while waiting ends the thread.
					if (!update) {
						try {						
							this.wait();
						} catch (InterruptedException e) {
							break;
						}
					}
					passFragment = fragment;
					update = false;
				}
					synchronized(m_UpdateThreadLock) {
						DataManager dataManager = DataManager.getManager();
						if(!dataManager.hasCommandRequest()) {
							// A command request is queued before the weather requests whenever
							// none is already pending.
							AndroidCommand.makeCommandRequest(context);
						}
						// make a weather request if location
						// exists.
						Location location = LocationManager.getManager().getCurrentLocation();
						if(location != null) {
	                        boolean notifyBusyIdle = true;
	                        Class<?>[] order = requestOrder.get(passFragment);
	                        if (order == null) {
	                        	// A screen class missing from the order map falls back to the
	                        	// first key's order.
	                        	order = requestOrder.get(requestOrder.keySet().iterator().next());
	                        }
	                        for (Class<?> cls:order) {
	                        	if (cls == null) {
	                        		try {
										Thread.sleep(200);
									} catch (InterruptedException e) {
									}
	                        		notifyBusyIdle = false;
	                        	} else {
		                        	WeatherRequest request = requests.get(cls);
		                        	if (request != null) request.cancel();
	                        		try {
	                        			// Each request class needs a (RequestListener, Location)
	                        			// constructor. It is given a null listener, because
	                        			// results come back through DataManager.postData.
	                        			// Reflection failures are logged and that class is
	                        			// skipped.
	                        			Constructor<?> cnst = cls.getDeclaredConstructor(new Class[] {RequestListener.class, com.aws.android.lib.data.Location.class});
	                        			request = (WeatherRequest) cnst.newInstance(new Object[] {null,location});
	                        	        request.setNotifyBusyIdle(notifyBusyIdle);
		        						// The variable is typed WeatherRequest, so the overload
		        						// that applies units and language is the one used.
		        						dataManager.addRequest(request);
										requests.put(cls, request);
									} catch (NoSuchMethodException e) {
										LogImpl.getLog().error(e.getMessage());
									} catch (IllegalArgumentException e) {
										LogImpl.getLog().error(e.getMessage());
									} catch (InstantiationException e) {
										LogImpl.getLog().error(e.getMessage());
									} catch (IllegalAccessException e) {
										LogImpl.getLog().error(e.getMessage());
									} catch (InvocationTargetException e) {
										LogImpl.getLog().error(e.getMessage());
									}
	                        	}
	                        }
						}
					}
			}
		}
	}
    
    /**
     * In this class it is taken only by the update thread around each pass.
     */
    private final Lock m_UpdateThreadLock = new ReentrantLock();

	public void updateData(Class<?> fragment) {
		if (updater != null) {
			updater.update(fragment);
		}
    }

	public final void post(TaskType taskType, Bundle bundle) {
		DataManager dataManager = DataManager.getManager();
		RequestManager requestManager = dataManager.getRequestManager();
		Cache cache = requestManager.obtainCache();
		Location location = LocationManager.getManager().getCurrentLocation();
		String className = null;
		
		// Sends null to six data classes; Pollen listeners are not told.
		if (taskType == TaskType.DATA_NOT_AVAILABLE_TASK) {
	        notifyListeners(Live.class,null);
	        notifyListeners(NwsAlerts.class,null);
	        notifyListeners(HourlyForecast.class,null);
	        notifyListeners(Forecast.class,null);
	        notifyListeners(UVData.class,null);
	        notifyListeners(LxAlertsData.class,null);
		} else {
	        Long hourlyDataOffset = null;
	        if(bundle != null) {
	            className = bundle.getString("CLASS");
	            // Bundle.getLong returns 0 when the key is absent, so non-hourly posts carry an
	            // offset of 0.
	            hourlyDataOffset = Long.valueOf(bundle.getLong("hourlyDataOffset"));
	        }
	        // Each class name builds an empty data object for the current location as the cache
	        // lookup key. Listeners are called only on a cache hit, and task types other than the
	        // two data tasks reach nothing unless their bundle names a class.
	        if (location != null) {
	            if (className != null && className.equals("Pollen")) {
	                Pollen d = new Pollen(location);
	                DataCacheObject o = cache.getDataCacheObject(d, location);
	                if (o != null) notifyListeners(Pollen.class,o);
	            }
	            if (className != null && className.equals("NwsAlerts")) {
	                NwsAlerts a = new NwsAlerts(location);
	                DataCacheObject o = cache.getDataCacheObject(a, location);
	                if (o != null) notifyListeners(NwsAlerts.class,o);
	            }
	            if (className != null && className.equals("Live")) {
	                Live a = new Live(location);
	                DataCacheObject o = cache.getDataCacheObject(a, location);
	                if (o != null) notifyListeners(Live.class,o);
	            }
	            if (className != null && className.equals("HourlyForecast")) {
	                HourlyForecast a = new HourlyForecast(location, hourlyDataOffset);
	                DataCacheObject o = cache.getDataCacheObject(a, location);
	                if (o != null) notifyListeners(HourlyForecast.class,o);
	            }
	            if (className != null && className.equals("Forecast")) {
	                Forecast a = new Forecast(location);
	                DataCacheObject o = cache.getDataCacheObject(a, location);
	                if (o != null) notifyListeners(Forecast.class,o);
	            }
	            if (className != null && className.equals("UVData")) {
	                UVData a = new UVData(location);
	                DataCacheObject o = cache.getDataCacheObject(a, location);
	                if (o != null) notifyListeners(UVData.class,o);
	            }
	            if (className != null && className.equals("LxAlertsData")) {
	                LxAlertsData a = new LxAlertsData(location);
	                DataCacheObject o = cache.getDataCacheObject(a, location);
	                if (o != null) notifyListeners(LxAlertsData.class,o);
	            }
	        }
			
		}

	}
}
