/*
 * Runs a one-shot device location fix for the app and reports the outcome through app events and a
 * broadcast. A start request goes through handleCommand, which stops, fails, throttles or calls
 * locate. locate seeds the fix from the last known position and arms a kill timer. Fix events
 * reach handleEvent, which keeps the most accurate one and opens a short min-fix window. Both
 * timers post to the main-thread handler and call processCurrentBestFix before stopLocating, which
 * clears the shared state flags and timers so a later request can begin.
 */
package com.aws.android.lib.location.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.AppType;
import com.aws.android.lib.R;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.event.Event;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.EventReceiver;
import com.aws.android.lib.event.location.LocationFixEvent;
import com.aws.android.lib.location.EnableMyLocationActivity;
import com.aws.android.lib.location.GPSLocationManager;
import com.aws.android.lib.location.LocationInfo;
import com.aws.android.lib.manager.loc.LocationChangedListener;
import com.aws.android.lib.manager.loc.LocationManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LocatorService extends Service implements EventReceiver,LocationChangedListener  {

    public static boolean DEBUG = false; //only set this to true for debugging
    /**
     * Evaluated once when the class loads: with DEBUG false this is 15000 ms, and changing DEBUG
     * at run time afterwards does not change it.
     */
    public static int FIX_TIMEOUT = DEBUG?5*1000:15*1000; //main kill-switch timer - after this the locate is stopped no matter what
    public static int MINFIX_TIMEOUT = 3*1000; //when we get our first fix, wait this long for a better fix. after this we stop and process what fixes we've had (must be less than main kill timeout!)
    /**
     * Also fixed at class load, 60000 ms when DEBUG is false; handleCommand compares it against
     * the stored fix timestamp.
     */
    public static int FIX_INTERVAL = DEBUG?10*1000:60*1000; //don't do more than one fix in this many milliseconds
    /**
     * Built in onCreate from appType, e.g. "com.aws.action.elite.POST_LOCATOR_DATA_UPDATE" for an
     * elite app.
     */
    String postLocatorIntent;
    private Timer minFixTimer,killTimer;
    private boolean fixInProgress,receivedFixes,locationChanged; //keep track of states of our locate
    private long lastFixTimestamp; //timestamp of last successful fix
    private com.aws.android.lib.data.Location  workingLocationAws,improvedLocationAws,savedMyLocationAws; //the working and improved location we use as the current location for processing, savedMyLocation is the old location we had saved which we'll compare to
    private GPSLocationManager locationManager; //the android location provider
    private Location currentBestAndroidLocation; //current best we've found for fixes
    private float currentReadAccuracy, currentSavedAccuracy; //keep track of the current fix accuracy
    private boolean launchedFromBg; //did we launch from a background locate request?
    private String appType;
    private TimerTask minFixTimerTask,mainKillTimeTask;
    /**
     * Used only as a monitor in synchronized blocks, never through lock()/unlock(), to keep
     * handleEvent and the min-fix task from interleaving.
     */
    private final Lock m_ThreadLock = new ReentrantLock();
    /**
     * Bound to the thread that creates the service, so timer tasks post their work here and it
     * runs there rather than on the Timer threads.
     */
    Handler handler = new Handler();




    @Override
    public void onCreate(){
        super.onCreate();
        if(locationManager == null){
            locationManager = new GPSLocationManager(this, 6);
            // The service listens for fix events itself, so new fixes arrive in handleEvent.
            locationManager.setEventListener(this);
        }
        LocationManager.getManager().addLocationChangedListener(this);
        minFixTimer = null;
        killTimer = null;
        fixInProgress = false;
        receivedFixes = false;
        locationChanged = false;
        workingLocationAws = new com.aws.android.lib.data.Location();
        appType = AppType.isElite(this)?"elite":"free";
        // The clock-widget check overrides the elite/free choice, so an elite clock-widget build
        // yields "tsunami".
        appType = AppType.isClockWidget(this)?"tsunami":appType;
        postLocatorIntent = "com.aws.action."+appType+".POST_LOCATOR_DATA_UPDATE";
    }

    @Override
    public void onStart(Intent intent, int startId) {
        handleCommand(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        // The system will not restart the service with a null intent after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy(){
        // Unregistered first so no location callbacks arrive while the fix manager is being torn
        // down.
        LocationManager.getManager().removeLocationChangedListener(this);
        if(locationManager != null) {
            locationManager.onDestroy();
            locationManager = null;
        }
        super.onDestroy();
    }

    private void broadcastDoneLocating(){
        DataManager.getManager().getApp().sendEvent(EventType.LOCATION_FIX_DONE_EVENT);
        sendBroadcast(new Intent(postLocatorIntent));
    }

    private void handleCommand(Intent intent){
        // Rebuilt on each call from appType, so it matches the app-specific prefix used for the
        // other actions.
        String stopAction = "com.aws.action."+appType+".STOP_LOCATING";
        if(intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase(stopAction)){
            //stop action, immediate jump out
            receivedFixes = false;
            stopLocating();
            this.stopSelf();
        }else if(!DEBUG && !EnableMyLocationActivity.isLocationProviderAvailable(this)){
            DataManager.getManager().getApp().sendEvent(EventType.LOCATION_FIX_FAILED_EVENT);
            broadcastDoneLocating();
        }else {
            SharedPreferences prefs  = PreferenceManager.getDefaultSharedPreferences(this);
            lastFixTimestamp = prefs.getLong(this.getString(R.string.location_fix_timestamp),0);
            // Throttles fixes: with a last fix 40 s ago, 40000 < 60000, so only the done
            // notification is sent. The stored default of 0 lets the first ever request through.
            if(System.currentTimeMillis()-lastFixTimestamp < FIX_INTERVAL){
                broadcastDoneLocating();
            }else{
                launchedFromBg = false;
                if(intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.aws.action."+appType+".START_BG_LOCATING"))launchedFromBg = true;

                //locate!
                if(!fixInProgress && LocationManager.getManager().isMyLocationEnabled()==0){
                    //do fix
                    savedMyLocationAws = LocationManager.getManager().getMyLocation();
                    // Runs only when no fix is under way and isMyLocationEnabled returns 0; the
                    // location saved just above is the baseline that processCurrentBestFix
                    // compares against.
                    locate();
                }else if(!fixInProgress){
                    // A request made while a fix is already under way is ignored here, so that fix
                    // runs to its own end.
                    stopLocating();
                    this.stopSelf();
                }
            }
        }
    }


    private void locate(){

        com.aws.android.lib.data.Location savedMyLocation = LocationManager.getManager().getMyLocation();

        //make sure a command request exists
        DataManager dm = DataManager.getManager();
        if (!dm.hasCommandRequest()) {
            // A command request has to exist before locating starts.
            AndroidCommand.makeCommandRequest(this);
        }

        currentBestAndroidLocation = null;

        fixInProgress = true;
        improvedLocationAws = savedMyLocation;
        locationChanged = false;

        currentReadAccuracy = 0;
        // Float.MAX_VALUE means no position has been taken yet; the kill task checks for it to
        // decide whether to fall back to the cached location.
        currentSavedAccuracy = Float.MAX_VALUE;

        Bundle bundle = new Bundle();
        bundle.putBoolean("FLAG", true);
        // FLAG true starts the progress indicator; stopLocating sends FLAG false to end it.
        DataManager.getManager().getApp().sendEvent(EventType.PROGRESS_BAR_EVENT, bundle);

        //use the last known fix as our starting point
        Location fixLocation = locationManager.getLastKnownLocation();
        // A cached position is processed at once, so details can be requested even if no new fix
        // ever arrives. Later fixes replace it only when at least as accurate.
        if(fixLocation != null) {
            workingLocationAws.setCenter(fixLocation.getLatitude(), fixLocation.getLongitude());
            currentBestAndroidLocation = fixLocation;
            improvedLocationAws = workingLocationAws;
            currentSavedAccuracy = fixLocation.getAccuracy();
            processCurrentBestFix();
        }

        //do a new fix
        locationManager.resetFix();
        // Armed after resetFix, so every fix attempt ends within FIX_TIMEOUT.
        startKillTimer();
    }

    private void saveFixTime(){
        //record the timestamp for the successful fix
        if(receivedFixes) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LocatorService.this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(LocatorService.this.getString(R.string.location_fix_timestamp), System.currentTimeMillis());
            editor.commit();
        }
    }

    private void stopLocating(){
        // locationManager is null after onDestroy.
        if (locationManager != null) locationManager.stopFix();

        Bundle bundle = new Bundle();
        bundle.putBoolean("FLAG", false);
        DataManager.getManager().getApp().sendEvent(EventType.PROGRESS_BAR_EVENT, bundle);


        // When the location changed, the done broadcast is left to onLocationEdited instead.
        if(!locationChanged)broadcastDoneLocating();
        if(killTimer != null) {
            killTimer.cancel();
            killTimer = null;
            mainKillTimeTask.cancel();
        }
        // processCurrentBestFix may already have cancelled and nulled this timer, in which case
        // this block is skipped.
        if(minFixTimer != null) {
            minFixTimer.cancel();
            minFixTimer = null;
            minFixTimerTask.cancel();
        }
        minFixTimer = null;
        killTimer = null;
        launchedFromBg = false;
        fixInProgress = false;
        receivedFixes = false;
        locationChanged = false;
    }

    private void startKillTimer(){
        // An existing Timer is reused, and a new task is scheduled on it.
        if(killTimer == null)killTimer = new Timer();
        mainKillTimeTask = new TimerTask(){
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                            boolean savedToAws = false;
                            EventGenerator.getGenerator();

                            // Falls back to the cached position if no fix event came, the working
                            // location has no valid coordinates, or no position was ever taken.
                            // Failure is reported only when there is neither a cached position nor
                            // a saved location.
                            if (!receivedFixes || workingLocationAws == null || !workingLocationAws.isLatLonValid() || currentSavedAccuracy==Float.MAX_VALUE) {
                                if (locationManager != null && locationManager.getLastKnownLocation() != null) {
                                    Location fixLocation = locationManager.getLastKnownLocation();
                                    workingLocationAws.setCenter(fixLocation.getLatitude(), fixLocation.getLongitude());
                                    currentBestAndroidLocation = fixLocation;
                                    improvedLocationAws = workingLocationAws;
                                    currentSavedAccuracy = fixLocation.getAccuracy();
                                    processCurrentBestFix();

                                    savedToAws = true;
                                } else if (savedMyLocationAws == null) {
                                    DataManager.getManager().getApp().sendEvent(EventType.LOCATION_FIX_FAILED_EVENT);
                                }
                            }

                        // A live minFixTimer means the last accepted fix was never processed, so
                        // it is handled here unless the fallback above just did so.
                        if(minFixTimer != null && !savedToAws){
                            processCurrentBestFix();
                        }

                        // The timeout always ends the fix, whatever was found.
                        stopLocating();

                    }
                });
            }
        };
        killTimer.schedule(mainKillTimeTask, FIX_TIMEOUT);
    }

    private void startMinFixTimer(){
        if(minFixTimer == null)minFixTimer = new Timer();
        minFixTimerTask = new TimerTask(){
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // Shares the monitor with handleEvent, so the best fix cannot change
                        // during processing.
                        synchronized(m_ThreadLock){
                        processCurrentBestFix();
                        saveFixTime();
                        //stop once the best fix comes from gps, else we keep going
                        if(currentBestAndroidLocation != null && currentBestAndroidLocation.getProvider().contains("gps")) {
                            stopLocating();
                        }
                        }
                    }
                });
            }
        };
        // Fires 3000 ms after the first accepted fix of a window, well inside the 15000 ms kill
        // timeout.
        minFixTimer.schedule(minFixTimerTask, MINFIX_TIMEOUT );
    }

    private void processCurrentBestFix(){


        //compare new location with old location
        boolean needsDetailsUpdate = LocationInfo.needsDetailsUpdate(savedMyLocationAws,improvedLocationAws.getCenterLatitude(),improvedLocationAws.getCenterLongitude());
        // needsDetailsUpdate gets the baseline and the candidate coordinates; when it is false, no
        // details are requested and locationChanged stays as it was.
        if(needsDetailsUpdate){
            //request location details for the new location
            locationChanged = true;
            improvedLocationAws.setId(-1);  //mark as a new location

            // Details are requested on a fresh copy, so the shared working location is not handed
            // out.
            com.aws.android.lib.data.Location detailsLocation = new com.aws.android.lib.data.Location();
            detailsLocation.setCenter(improvedLocationAws.getCenterLatitude(),improvedLocationAws.getCenterLongitude());
            detailsLocation.setId(-1);
            LocationInfo.getLocationDetails(detailsLocation);
            
            // Later calls compare against this position rather than the one saved when the fix
            // began.
            savedMyLocationAws = detailsLocation; //update comparison value

        }

        // Clearing the timer lets the next accepted fix in handleEvent open a new min-fix window.
        if(minFixTimer != null) minFixTimer.cancel();
        minFixTimer = null;
    }

    public void handleEvent(Event event) {
        if(event instanceof LocationFixEvent){
            synchronized(m_ThreadLock){
            // Set for every fix event, even one rejected below, so saveFixTime and the kill task
            // see that the provider responded.
            receivedFixes = true;
            LocationFixEvent lfe = (LocationFixEvent)event;
            double newLat = lfe.getLocation().getLatitude();
            double newLon = lfe.getLocation().getLongitude();

            Location fixLocation = lfe.getLocation();
            currentReadAccuracy = fixLocation.getAccuracy();

            //see if we have a better location (at least as accurate as what we've had so far)
            if(  currentBestAndroidLocation == null || (currentBestAndroidLocation != null && currentReadAccuracy <= currentBestAndroidLocation.getAccuracy())){
                // workingLocationAws is one reused object; improvedLocationAws points at it, so
                // both show the new centre.
                workingLocationAws.setCenter(newLat,newLon);

                currentBestAndroidLocation = fixLocation;
                improvedLocationAws = workingLocationAws;
                currentSavedAccuracy = currentReadAccuracy;


                //start a min fix period for us to wait for better fixes
                if(minFixTimer == null)startMinFixTimer();
            }
            }
        }

    }

	/**
	 * Interface callbacks this service takes no action on.
	 */
	public void onLocationAdded(com.aws.android.lib.data.Location location) {
	}
	
	public void onLocationChanged(com.aws.android.lib.data.Location location) {
	}
	
	public void onLocationEdited(com.aws.android.lib.data.Location location) {
        // Acts only when the location's string form is not empty; the done broadcast goes out
        // first, then the best fix's provider, coordinates and time are sent when one exists.
        if (!"".equals(location.toString())) {
            broadcastDoneLocating();
            if(currentBestAndroidLocation != null){
                Bundle bundle = new Bundle();
                bundle.putString("LOC_PROVIDER", currentBestAndroidLocation.getProvider());
                bundle.putDouble("LOC_LAT", currentBestAndroidLocation.getLatitude());
                bundle.putDouble("LOC_LON", currentBestAndroidLocation.getLongitude());
                bundle.putLong("LOC_TIMESTAMP", currentBestAndroidLocation.getTime());
                DataManager.getManager().getApp().sendEvent(EventType.LOCATION_FIX_EVENT, bundle);
            }
        }
	}
	
	public void onLocationRemoved(long[] longs) {
	}

    @Override
    public IBinder onBind(Intent arg0) {
        // The service only runs when started; it offers no binding.
        return null;
    }



}
