/*
 * Pairs a cached Data value with the millisecond time it was stored, both fixed at construction.
 */
package com.aws.android.lib.request.cache;

import com.aws.android.lib.data.Data;

public class DataCacheObject {
	
	private Data data;
	
	private long cacheTime;
	
	public DataCacheObject(Data data, long time) {
		this.data = data;
		this.cacheTime = time;
	}

	public Data getData() {
		return data;
	}

	public long getCacheTime() {
		return cacheTime;
	}
	
}
