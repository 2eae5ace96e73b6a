/*
 * Wraps a GoogleAnalyticsTracker in one shared instance per account and reports page views plus a
 * sampled share of events. startSession reads the page sampling rate and the event sampling
 * modulus from PreferencesManager. It then starts a session, or stops any running one when the
 * rate is 0 or below. trackPage and trackEvent call startSession themselves when no tracker
 * exists. Each page view carries location custom variables, and each tracked page name is added to
 * a list that callers can read and reset.
 */
package com.aws.android.lib.analytics;

import android.content.Context;

import com.aws.android.lib.data.Location;
import com.aws.android.lib.device.AndroidContext;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.device.Util;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;

public class GaTracker {
	
	private static GaTracker myGaTracker=null;
	private String account;
	private static boolean useTestAccount = false;
	/**
	 * Replaces the caller's account in getInstance whenever useTestAccount is true.
	 */
	private static String testAccount = "UA-00000000-0";
    private	GoogleAnalyticsTracker tracker = null;
    int samplingRate =100;
    
    private ArrayList<String> lastPagesTracked;
    
    // events are sampled every gaEventSamplingModulus-th call, starting at a time-based offset
    private	int gaEventSamplingModulus = 10;
    /**
     * Counts events for sampling, starting at the creation time modulo 10. Example: with a start
     * of 7 and modulus 10, the first three events are dropped, the fourth (count 10) is sent, and
     * every tenth after it.
     */
    private int gaEventCount = (int)(System.currentTimeMillis() % gaEventSamplingModulus);
       
		
	private GaTracker()
	{
		
	}
	/**
	 * Returns the cached instance, replacing it with a new one (no tracker, no page list) when the
	 * effective account differs from the cached account. The old instance is dropped without
	 * stopSession being called on it.
	 */
	public static final GaTracker getInstance(String account) {
		String tempAccount;
		if (useTestAccount) tempAccount = testAccount;
		else tempAccount = account;
		
		if(myGaTracker==null || ! tempAccount.equals(myGaTracker.account)) {
	    	myGaTracker = new GaTracker();
	    	myGaTracker.setAccount(tempAccount);
	    }
	    return myGaTracker;
	}

	private void setAccount(String account) {
		if(account!=null) {
			LogImpl.getLog().debug("GaTracker - setAccount: " + account);
			this.account = account;
		} else {
			LogImpl.getLog().error("GaTracker - GA account is set as null!");
		}
	}
		
	// retrieve ga sampling rate from Manager
	private int getGaSampling(){
		// A missing GaSampling preference means 100, which is full page tracking.
		String sampling =PreferencesManager.getManager().getObject("GaSampling");
		if(sampling == null) {
			return 100;
		}
		return Integer.parseInt(sampling);
	}
	
	// retrieve ga event sampling modulus from Manager
	private int getGaEventSamplingModulus(){
			String sampling =PreferencesManager.getManager().getObject("GaEventSamplingModulus");
			// A missing modulus means 10; a modulus of 0 or below stops trackEvent from sending
			// anything.
			if(sampling == null) return 10;
			return Integer.parseInt(sampling);
	}
	
	public String getAccount() {
		return this.account;
	}

	/**
	 * Rereads both sampling settings on each call, so preference changes take effect at the next
	 * session start. Tracker exceptions are printed and swallowed, so the success line is logged
	 * even if the start failed.
	 */
	public void startSession(Context ctx)  {
		LogImpl.getLog().info("GaTracker - startSession");		
		samplingRate = getGaSampling();
		gaEventSamplingModulus = getGaEventSamplingModulus();
		if(samplingRate>0) {
			if(tracker ==null) {
				LogImpl.getLog().info("GaTracker - startSession: tracker is null");
				tracker = GoogleAnalyticsTracker.getInstance();
			}
			try {
				tracker.startNewSession(account,30,ctx);
				tracker.setCustomVar(1, "appVer", Util.getAppVersionString(ctx), 2);
				tracker.setProductVersion(Util.getAppVersionString(ctx), "");			
			} catch(Exception e){
				e.printStackTrace();
			}	
			
			LogImpl.getLog().info("GaTracker - startSession: new session started " + account);
		} else {
			//stop tracking if sampling is set to 0
			stopSession();
			LogImpl.getLog().error("GaTracker - tracking disabled! Sampling rate is 0." );
		}		
	}

	public void stopSession() {
		LogImpl.getLog().info("GaTracker - stopSession");
		if (tracker!=null) {
			try {
				// Dispatches queued hits before stopping. The tracker is then nulled so the next
				// trackPage or trackEvent starts a fresh session.
				tracker.dispatch();
				tracker.stopSession();			
			} catch (Exception e){
				e.printStackTrace();
			}
			tracker = null;
		}
	}
	
	public void trackPage(Context ctx, String item)
	{
		samplingRate = getGaSampling();
		if(tracker == null) {
			LogImpl.getLog().info("GaTracker - trackPage: tracker is null");
			this.startSession(ctx);
		}
		if(tracker != null) {
			// Only rates below 100 are pushed to the tracker. A rate of 0 has already made
			// startSession stop the tracker, so nothing is sent.
			if (samplingRate<100) tracker.setSampleRate(samplingRate);
			if(samplingRate!=0) {
				LogImpl.getLog().info("GaTracker - trackPage:" + item + ", sampling rate:" + samplingRate + "acct:" + account );
				setCustomVars();	
				try {
					tracker.trackPageView(item);
					setLastPageTracked(item);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}		
		}
	}

	public void trackEvent(String category, String action, String label) {
		if (tracker == null) {
			LogImpl.getLog().info("GaTracker - trackEvent: tracker is null");
			startSession(AndroidContext.getApplicationContext());
		}
        // Short-circuit order matters here: the counter advances only when a tracker exists and
        // the modulus is positive. An event that passes sampling but has a null field is counted
        // yet sent silently, without the DROPPED log line.
        if (tracker != null && gaEventSamplingModulus>0 && gaEventCount++ % gaEventSamplingModulus == 0) {
			if (category !=null && action != null && label != null) {
				try {
					LogImpl.getLog().info("GaTracker - trackEvent: category=" + category + ", action=" + action +  ", label=" + label );
					tracker.trackEvent(category, action, label, 0);
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		} else {
			LogImpl.getLog().info("GaTracker - trackEvent(DROPPED): category=" + category + ", action=" + action +  ", label=" + label );
		}
	}

	private void setCustomVars() {
		//set custom variables to track		
		Location curloc = LocationManager.getManager().getCurrentLocation();
		// Slots 2 to 5 are written only when a current location exists; otherwise the tracker
		// keeps the values set by the previous page view.
		if(curloc != null){
			try {
				tracker.setCustomVar(2,"viewCo", curloc.getCountry());
				tracker.setCustomVar(3,"viewCity",curloc.getCity());
				tracker.setCustomVar(4,"viewState",curloc.getState());
				tracker.setCustomVar(5,"viewDma",curloc.getDma());
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}

	/**
	 * Creates the list lazily on the first page. getLastPagesTracked returns null until a page is
	 * tracked or resetTrackedPages is called.
	 */
	public void setLastPageTracked(String lastPageTracked) {
		if(this.lastPagesTracked == null){
			resetTrackedPages();
		}
		this.lastPagesTracked.add(lastPageTracked);
	}
	
	public ArrayList<String> getLastPagesTracked(){
		return this.lastPagesTracked;
	}
	
	public void resetTrackedPages(){
		this.lastPagesTracked = new ArrayList<String>();
	}
	
}
