/*
 * Sets up the app-wide plumbing on startup: it records the application context, hands itself to
 * the data and location managers, and creates a main message queue with its own handler
 * subscribed. Events are packed into a Bundle under "EVENT" as their enum ordinal and posted as
 * EVENT_TASK messages to that handler, which copies each message and passes it to the abstract
 * processMessage that subclasses implement. It also keeps one static analytics tracker keyed by
 * account and a lazily created UI queue. A helper fans out location added, removed, edited and
 * changed notices to the listeners held by LocationManager.
 */
package com.aws.android.lib.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.analytics.GaTracker;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.device.AndroidContext;
import com.aws.android.lib.location.service.LocatorService;
import com.aws.android.lib.manager.loc.LocationChangedListener;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;

import java.security.InvalidParameterException;
import java.util.Vector;

abstract public class WBApplication extends Application
{
    public final static String TAG = "WbApp";
    private WBMessageQueue mMainEventQueue;
    /**
     * Static and assigned only in onCreate, so getGaTracker and notifyLocationsUpdated depend on
     * onCreate having run first.
     */
    private static Context context;
    
    @Override
    public void onCreate()
    {

        // The context is stored and published to AndroidContext before the managers below are
        // touched, so they can already use it when they receive the application.
        context = getApplicationContext();
        AndroidContext.setApplicationContext(context);
        getDataManager().setApp(this);
        // getMainMessageQueue returns null until this line has run; mHandler is subscribed to the
        // new queue.
        mMainEventQueue = new WBMessageQueue();
        mMainEventQueue.subscribe(mHandler);

        LocationManager.getManager().setApplication(this);
        super.onCreate();
    }

	protected Context getAppContext() {
		return context;
	}
 

    /**
     * The framework recycles a Message once handleMessage returns, so processMessage is given a
     * copy that it may keep beyond this call.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg)
        {
            Message cmd = new Message();
            cmd.copyFrom(msg);
            processMessage(cmd);
        }
    };

    /**
     * Subclasses receive every message the handler gets, including the EVENT_TASK messages built
     * by sendEvent, whose obj is a Bundle carrying the event ordinal under "EVENT".
     */
    protected abstract void processMessage(Message msg);

    public final Handler getHandler()
    {
        return mHandler;
    }
    
    public final WBMessageQueue getMainMessageQueue()
    {
        return mMainEventQueue;
    }
    
    /**
     * An ordinal is never negative, so in practice this rejects only null and any constant
     * declared after EVENT_UNKNOWN.
     */
    public void sendEvent(EventType event) {
    	if(event == null || event.ordinal()<0 || event.ordinal() > EventType.EVENT_UNKNOWN.ordinal()) {
    		throw new InvalidParameterException("WBApplication.sendEvent() EventType cannot be NULL or out of range");
    	}
    	
    	// The event travels as a number, e.g. an event with ordinal 3 arrives as a Bundle
    	// {EVENT=3}, and the receiver must map it back to an EventType itself.
    	Bundle args = new Bundle();
        args.putInt("EVENT", event.ordinal());
        Message msg = Message.obtain();
        msg.what = TaskType.EVENT_TASK.ordinal();
        msg.obj = args;
        if (mHandler != null) {
        	mHandler.sendMessage(msg);
        }
    }
    
    public void sendEvent(EventType event, Bundle data) {
    	if(event == null || event.ordinal()<0 || event.ordinal() > EventType.EVENT_UNKNOWN.ordinal()) {
    		throw new InvalidParameterException("WBApplication.sendEvent() EventType cannot be NULL or out of range");
    	}

    	// A null bundle is replaced; a non-null one is the caller's own object, and an existing
    	// "EVENT" entry in it is overwritten.
    	if (data == null) {
    		data = new Bundle();
    	}
    	data.putInt("EVENT", event.ordinal());
    	Message msg = Message.obtain();
    	msg.what = TaskType.EVENT_TASK.ordinal();
    	msg.obj = data;
        if (mHandler != null) {
        	mHandler.sendMessage(msg);
        }
    }
    protected GaTracker getGaTracker() {
    	return getGaTracker(null);
    }
    
    /**
     * One tracker is shared across the process and is replaced only when the requested account
     * differs from its account.
     */
    private static GaTracker gaTracker = null;
    public final GaTracker getGaTracker (String gaAccount) {
    	
    	// The account comes from the argument, then the "GaAccount" preference, then
    	// AndroidCommand.getGaAccount(context), in that order.
    	if (gaAccount == null) {
			final Object gaAccountObj = PreferencesManager.getManager().getObject("GaAccount");
		    if (gaAccountObj != null) {
		        gaAccount = (String)gaAccountObj;
		    }
		    else {
		        gaAccount = AndroidCommand.getGaAccount(context);
		    }
    	}
    	// Example: with a tracker cached for account A, a call for B creates a new instance, and a
    	// later call for A replaces it again.
    	if ((gaTracker == null) || (!gaTracker.getAccount().equals(gaAccount))) {
    		gaTracker = GaTracker.getInstance(gaAccount);
    	}
        return gaTracker;
    }
    
    public static PreferencesManager getPreferencesManager()
    {
    	return PreferencesManager.getManager();
    }
    
    public static DataManager getDataManager()
    {
        return DataManager.getManager();
    }
    
    private WBMessageQueue mUiQueue;
    /**
     * Synchronized so that two threads making the first call at the same time cannot create two
     * separate queues.
     */
    public final synchronized WBMessageQueue getUiQueue()
    {
        if (mUiQueue == null) {
            mUiQueue = new WBMessageQueue();
        }
        return mUiQueue;
    }
    
    @SuppressWarnings("rawtypes")
	protected void notifyLocationsUpdated(TaskType taskId,Bundle bundle) {
    	
    	Location loc;
    	LocationManager locationManager = LocationManager.getManager();
    	Vector locationChangedListeners;
    	locationChangedListeners = locationManager.getChangedListeners();
    	
    	switch (taskId) {
            case LOCATION_CHANGED_TASK:
                if (locationChangedListeners != null) {
                    Location currentLocation = LocationManager.getManager().getCurrentLocation();
                    if (currentLocation != null) {
                        // Listeners are notified whether or not the service is started; it is
                        // started only when isMyLocationEnabled returns 0 and the id is -1.
                        if( LocationManager.getManager().isMyLocationEnabled() == 0 && currentLocation.getId() == -1) {
                            // current location has no id yet, start the locator service
                        	Intent loactorServiceIntent = new Intent(this, LocatorService.class);
                        	// setPackage limits the intent to this app's own package.
                        	loactorServiceIntent.setPackage(context.getPackageName());
                        	startService(loactorServiceIntent);
                        }
                        for (int i = 0; i < locationChangedListeners.size(); i++) {
                            LocationChangedListener locationChangeLister = (LocationChangedListener)locationChangedListeners.elementAt(i);
                            locationChangeLister.onLocationChanged(currentLocation);
                        }
                    }
                }
                break;
            case LOCATION_REMOVED_TASK:
                // The whole id array is passed as it is to every listener.
                long[] locIds = bundle.getLongArray("LOC_ID_ARRAY");
                if (locationChangedListeners != null) {
                	for (int i = 0; i < locationChangedListeners.size(); i++) {
                		LocationChangedListener locationChangeLister = (LocationChangedListener)locationChangedListeners.elementAt(i);
                        locationChangeLister.onLocationRemoved(locIds);
                    }
                }
                break;
            case LOCATION_ADDED_TASK:
                long locId = bundle.getLong("LOC_ID");
                loc = locationManager.getLocation(locId);
                if (locationChangedListeners != null) {
                    for (int i = 0; i < locationChangedListeners.size(); i++) {
                        LocationChangedListener locationChangeLister = (LocationChangedListener)locationChangedListeners.elementAt(i);
                        // Each listener receives its own copy() of the location rather than the
                        // instance the manager holds.
                        locationChangeLister.onLocationAdded((Location) (loc.copy()));
                    }
                }
                break;
            case LOCATION_EDITED_TASK:
                locId = bundle.getLong("LOC_ID");
                loc = locationManager.getLocation(locId);
                
                // Edits are announced only for a location that exists and has a valid lat/lon, and
                // listeners get the manager's instance itself, not a copy.
                if (locationChangedListeners != null && loc != null && loc.isLatLonValid() ) {
                    for (int i = 0; i < locationChangedListeners.size(); i++) {
                        LocationChangedListener locationChangeLister = (LocationChangedListener)locationChangedListeners.elementAt(i);
                        locationChangeLister.onLocationEdited(loc);
                    }
                }
                break;
			default:
				break;
    	}
    }

	

}
