package com.aws.android.lib.request.cache;

import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;

public abstract class CacheRequest extends Request {
	/**
	 * Freshness window in ms: 2 * 60 * 1000 = 120000.
	 */
	protected long  cacheDuration = 2 * 60 * 1000;  /* 2 minutes */
       
	public CacheRequest(RequestListener rl) {
		super(rl);
	}

	/**
	 * Final, so every request consults the cache first. It fetches and stores only when the cache
	 * is null or checkCache finds nothing. cacheData may therefore receive a null cache.
	 */
	@Override
	public final void execute(Command command, Cache cache) throws Exception {
		//now check the cache if we need a request
		if (cache == null || !checkCache(cache)) {
			//Do the actual request
			getData(command);
			//put data in cache
		    cacheData(cache);
		}
	}  
	
	/**
	 * Default: no old or partial data is ever usable.
	 */
	protected boolean checkOldOrPartialCache(Cache cache) {
		return false; 
	} 
	
	protected void clearPostedCache() {
	} 
	
	/**
	 * Return data in the Request which can also be found in cache
	 */
	public abstract Data[] getData();
	
	/**
	 * retrieve data from cache
	 * @return true if there is no actual request for this data,
	 * only data from cache
	 */
	public abstract boolean checkCache(Cache cacheManager);
	
	public abstract void cacheData(Cache cacheManager);

	public long getCacheDuration() {
		return cacheDuration;
	}
	
	public void setCacheDuration(long to) {
		cacheDuration = to;
	}

}
