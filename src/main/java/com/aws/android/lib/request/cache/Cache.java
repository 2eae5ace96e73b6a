/*
 * Stores Data objects in a two-level map: the outer map goes from a table key, built from a
 * descriptor by convertDescriptor, to an inner map from the String form of each Data's hashCode to
 * a DataCacheObject holding the data and its insertion time. put creates tables on first use, the
 * get methods and getTime read entries back, and remove and the clear methods drop whole tables.
 * put, get, getTime, remove and both clear methods synchronize on one private lock; Java monitors
 * are reentrant, so get(Data, Object) can call getDataCacheObject while holding it.
 */
package com.aws.android.lib.request.cache;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;
import com.aws.android.lib.device.LogImpl;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

public class Cache {
	private static final String DEFAULT_KEY = "DEFAULT_KEY_FOR_CACHE";
	
	private final Object lock = new Object();
	
	private HashMap cache = new HashMap();
	
	/**
	 * An entry is returned only if it was stored within the last fullyValidFor milliseconds: with
	 * fullyValidFor 120000, an entry stored 100000 ms ago passes, while one stored 130000 ms ago
	 * gives null. A missing table or entry also gives null.
	 */
	public Data get(Data data, Object descriptor, long fullyValidFor) {
		synchronized(lock){
			//return from cache
			if (cache == null)
				return null;

			LogImpl.getLog().debug("Try to load cache table for descriptor: " + descriptor.hashCode());
			String tableDescriptor = convertDescriptor(descriptor);
			Object cacheObj = cache.get(tableDescriptor);
			if (cacheObj instanceof HashMap) {
				HashMap ht = ((HashMap)cacheObj);
				LogImpl.getLog().debug("Table Loaded - size="+ht.size());

				Object o = ht.get(String.valueOf(data.hashCode()));
				if (o instanceof DataCacheObject) {
					DataCacheObject dataCacheObject = ((DataCacheObject)o);
					long cacheTime = dataCacheObject.getCacheTime();
					if (cacheTime > System.currentTimeMillis() - fullyValidFor) {
						try {
							LogImpl.getLog().debug("Loaded object from cache - " + dataCacheObject.getData());
							return dataCacheObject.getData();
						} catch (Exception ex) {
							LogImpl.getLog().error("Failed to load object from cache - " + ex.getMessage());
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the stored entry whatever its age, or null when the table or the entry is absent.
	 */
	public DataCacheObject getDataCacheObject(Data data, Object descriptor) {
		DataCacheObject result = null;
		synchronized(lock){
			//return from cache
			if (cache != null) {
				LogImpl.getLog().debug("Try to load cache table for descriptor: " + descriptor.hashCode());
				String tableDescriptor = convertDescriptor(descriptor);
				Object cacheObj = cache.get(tableDescriptor);
				if (cacheObj instanceof HashMap) {
					HashMap ht = ((HashMap)cacheObj);
					LogImpl.getLog().debug("Table Loaded - size="+ht.size());

					Object o = ht.get(String.valueOf(data.hashCode()));
					if (o instanceof DataCacheObject) {
						DataCacheObject dataCacheObject = ((DataCacheObject)o);
						result = dataCacheObject;
					}
				}
			}
		}  
		return result;
	}

	public Data get(Data data, Object descriptor) {
		String tableDescriptor = convertDescriptor(descriptor);
		synchronized (lock) {
			DataCacheObject dco = getDataCacheObject(data,tableDescriptor);
			// When no entry exists, dco is null, so the dereference throws and the catch turns
			// that into a null result.
			try {
				LogImpl.getLog().debug("Loaded object from cache - " + dco.getData());
				return dco.getData();
			} catch (Exception ex) {
				LogImpl.getLog().error("Failed to load object from cache - " + ex.getMessage());
			}
			return null;
		}
	}

	/**
	 * Stamps the entry with the current time and replaces any earlier entry in the same table
	 * whose data has an equal hashCode.
	 */
	public void put (Data data, Object descriptor) {
		synchronized(lock) {
			String tableDescriptor = convertDescriptor(descriptor);
			Object cacheObj = cache.get(tableDescriptor);
			if (cacheObj == null) {
				//add new cache table
				HashMap ht = new HashMap(); 
				long ins = System.currentTimeMillis();
				ht.put(String.valueOf(data.hashCode()),new DataCacheObject(data, ins));
				cache.put(tableDescriptor, ht);
			} else {
				//add new data to existing cache table
				HashMap ht = ((HashMap)cacheObj); 
				ht.put(String.valueOf(data.hashCode()),new DataCacheObject(data, System.currentTimeMillis()));
			}
		}
	}

	/***
	 * Creates a string corresponding to a cache table
	 * Locations are keyed by user name and center coordinates instead of their hashcode
	 */
	private String convertDescriptor(Object descriptor) {
		String tableDescriptor;
		if (descriptor instanceof String) {
			tableDescriptor = (String)descriptor;
		} else if (descriptor instanceof Location) {
			tableDescriptor = new String(((Location)descriptor).getUsername() + ((Location)descriptor).getCenterLatitudeAsString() + ((Location)descriptor).getCenterLongitudeAsString());
		} else {
			// Any other descriptor type falls back to its hashCode, so distinct objects with equal
			// hashes share one table.
			tableDescriptor = String.valueOf(descriptor.hashCode());
		}
		return tableDescriptor;
	}

	/**
	 * Reads the entry for WeatherData from the table of its own Location and returns its insertion
	 * time in milliseconds. -1 means the data is not WeatherData, has no location, or has no
	 * entry.
	 */
	public long getTime(Data data) {
		synchronized (lock) {
			if (data instanceof WeatherData) {
				WeatherData wd = (WeatherData) data;
				if (wd.getLocation() != null) {
					Object cacheObj = cache.get(convertDescriptor(wd.getLocation()));
					if (cacheObj instanceof HashMap) {
						HashMap ht = ((HashMap)cacheObj);
						LogImpl.getLog().debug("Table Loaded - size="+ht.size());
						Object o = ht.get(String.valueOf(data.hashCode()));
						if (o instanceof DataCacheObject) {
							DataCacheObject dataCacheObject = ((DataCacheObject)o);
							return dataCacheObject.getCacheTime();
						}
					}
				}
			}
			return -1;
		}
	}

	/** 
	 * Clear the cache 
	 */
	public void clear(Object[] except) {
		LogImpl.getLog().debug("Cache - clear");
		synchronized (lock) {
			// Keys are gathered first and removed after the loop, because removing from the
			// HashMap while its key-set iterator runs would throw ConcurrentModificationException.
			Stack st = new Stack();
			//collect keys first
			Set keys = cache.keySet();
			Iterator it = keys.iterator();
			while(it.hasNext()) {
				
				Object key = it.next();
				
				boolean toBeDeleted = true;
				
				if (except != null && except.length > 0) {
					for(int i=0;i<except.length;i++) {
						// Entries in except must equal the converted table keys to survive; a null
						// or empty except removes every table.
						if (key.equals(except[i])) {
							toBeDeleted = false;
							break;
						}
					}
				}
				
				if (toBeDeleted) {
					st.push(key);
				}
			}
			LogImpl.getLog().debug("Cache - clear - size="+st.size());
			while(!st.isEmpty()) {
				cache.remove(st.pop());
			}
		}
	}

	public Enumeration getKeys() {
		return cache!=null ? Collections.enumeration(cache.keySet()) : null;
	}

	public Object remove(Object key) {
		synchronized (lock) {
			return this.cache!=null ? this.cache.remove(key) : null;
		}
	}

	public void clear() {
		synchronized (lock) {
			cache.clear();
		}
	}

}
