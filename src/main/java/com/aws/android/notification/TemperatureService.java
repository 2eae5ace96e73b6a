/*
 * Fetches live conditions and a forecast for one location in a short background run and shows them
 * as a persistent status-bar notification. onCreate takes a global wake lock, posts init to the
 * main-thread handler and arms a timeout timer. init makes sure a command request exists, then
 * start checks the preferences, resolves the location and queues two requests with DataManager.
 * Each result comes back through onRequestComplete, which fills the text and icon fields. Once
 * both succeed, the update time is saved and the notification is rebuilt. Success, failure and the
 * timeout each lead to stopSelf, and onDestroy then invalidates the listener, cancels the timer
 * and releases the wake lock.
 */
package com.aws.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.aws.android.SpriteApplication;
import com.aws.android.Typhoon;
import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.forecast.Forecast;
import com.aws.android.lib.data.forecast.ForecastPeriod;
import com.aws.android.lib.data.live.Live;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.weather.LiveConditionsDataRequest;
import com.aws.android.lib.request.weather.TenDayForecastDataRequest;
import com.aws.android.lib.synchronizedupdate.GlobalWakeLock;
import com.aws.android.llb.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Temperature notification service.
 * The service requests live conditions and forecast data and displays
 * the temperature and forecast in ongoing notification.
 */
public class TemperatureService extends Service implements RequestListener {
    // ID for ongoing notification
    private static final int ONGOING_NOTIFICATION_ID = 112233;
    /**
     * Rounded temperatures below MIN_TEMP or above MAX_TEMP use fixed min/max drawables instead of
     * a per-degree lookup. For example, -45 gives a min icon and 121 gives a max icon, while -40
     * and 120 still use per-degree names.
     */
    private static final int MIN_TEMP = -40;
    private static final int MAX_TEMP = 120;
    
    // Maximum time service should run
    public static int TIMEOUT = 1000 * 60 * 5;
    // Max amount of time data is considered valid
    public static int DATA_CACHE_TIME = 1000 * 60 * 60 * 2;
    
    // data
    Location homescreenLocation;
    
    /**
     * Handler() binds to the looper of the constructing thread, which for a service is the main
     * thread. Both init and the timeout work posted from the Timer thread therefore run on the
     * main thread.
     */
    private final Handler handler = new Handler();
    
    /**
     * These display fields are filled by setForecastData and setLiveData, and read by
     * updateOngoingNotification when it builds the expanded view.
     */
    private String hiLoString;
    private String temperature;
    private String forecastString;
    private String currentConditionsString;
    /**
     * An icon id of 0 means not set; getIdentifier also returns 0 for a missing drawable.
     * updateOngoingNotification shows nothing while tempIcon is 0.
     */
    private int tempIcon = 0;
    private int forecastIcon = 0;
    private int liveIcon = 0;
    
    /**
     * Created lazily in startKillTimer, then cancelled and nulled in onDestroy.
     */
    Timer timer;
    
    /**
     * Kept so onRequestComplete can tell the two results apart by reference identity.
     */
    private TenDayForecastDataRequest forecastDataRequest;
    private LiveConditionsDataRequest liveDataRequest;
    
    /**
     * The same 30-minute interval in string and int form: 30 × 60 × 1000 = 1,800,000 ms.
     */
    public static final String TNC_DEFAULT_UPDATE_TIME = "1800000"; // 30 min.
    public static final int TNC_DEFAULT_UPDATE_TIME_VAL = 1800000;
    
    /**
     * Returned by isValid, the RequestListener hook; onDestroy sets it to false.
     */
    private boolean listenerValid = true;
    /**
     * Set when each request returns, even with an error, so the final check in onRequestComplete
     * only needs both flags plus requestFailed.
     */
    private boolean liveReceived = false;
    private boolean forecastReceived = false;
    /**
     * Set by any error or by unusable data; it blocks saving the update time and rebuilding the
     * notification.
     */
    private boolean requestFailed = false;
    /**
     * Static, so it outlives a single service instance. onStart sets it when a loading message is
     * shown, and updateOngoingNotification clears it only when real data is displayed. While it is
     * true, a failure or timeout replaces the loading message with the failure text, whatever the
     * age of the cached data.
     */
    private static boolean loadingShowing = false;
    
    @Override
    public void onCreate() {
        LogImpl.getLog().debug("TemperatureService - onCreate");
        
        // The matching release is in onDestroy, so the device stays awake for the whole fetch, up
        // to TIMEOUT.
        GlobalWakeLock.acquire();
        // init runs in a later main-thread message rather than inside onCreate itself.
        handler.post(new Runnable() {
            
            public void run() {
                init();
            }
        });
        
        // Caps the run at TIMEOUT: 1000 × 60 × 5 = 300,000 ms, or 5 minutes.
        startKillTimer();
    }

    private void startKillTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        
        // A one-shot task. TimerTask runs on the Timer's own thread, so the work is posted back to
        // the handler before it touches preferences or notifications.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        LogImpl.getLog().debug(
                                "TemperatureService - reached timeout, quitting...");
                        
                        SharedPreferences prefs = PreferenceManager
                                .getDefaultSharedPreferences(TemperatureService.this);
                        
                        // Time in ms of the last successful update, or 0 if none was ever saved.
                        // With 0, 0 + 7,200,000 is always before now, so the failure message is
                        // shown.
                        double last_update = prefs.getLong(
                                getString(R.string.tnc_update_time), 0);
                        
                        // Stale means older than DATA_CACHE_TIME, which is 2 hours or 7,200,000
                        // ms. With a last update at 10:00, a timeout at 11:30 leaves the old
                        // weather on screen, but one at 12:30 shows the failure text.
                        if (loadingShowing
                                || last_update + DATA_CACHE_TIME < System
                                        .currentTimeMillis())
                            showMessageNotification(getString(R.string.tnc_failed_to_load));
                        
                        // The service stops on timeout whether or not a message was shown, even if
                        // one request is still pending.
                        stopSelf();
                    }
                });
            }
        }, TIMEOUT);
    }
    
    /**
     * Legacy start callback. A start from boot or an explicit show-loading action puts a loading
     * message up at once, before any data arrives.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        
        LogImpl.getLog().debug("TemperatureService - onStart");
        
        // The null checks cover a start that carries no intent or no action; those starts show
        // nothing here.
        if (intent != null && intent.getAction() != null
                && (intent.getAction().equals("com.aws.action.llb.TNC_START_FROM_BOOTUP") || intent
                        .getAction().equals("com.aws.action.llb.TNC_SHOW_LOADING"))) {
            // Set before the message so a later failure or timeout knows to overwrite it.
            loadingShowing = true;
            showMessageNotification(getString(com.aws.android.lib.R.string.loading));
        }
    }

    /**
     * Init.
     */
    private void init() {
        LogImpl.getLog().debug("TemperatureService - init");
    
        DataManager dm = DataManager.getManager();
    
        // A command request must exist in DataManager before the data requests are queued;
        // makeCommandRequest supplies one when it is missing.
        if (!dm.hasCommandRequest())
            AndroidCommand.makeCommandRequest(getBaseContext());
    
        start();
    }

    @Override
    public void onDestroy() {
        LogImpl.getLog().debug("TemperatureService - onDestroy");
        
        // From here on, isValid reports false to anything still holding this listener.
        listenerValid = false;
        
        // Cancel the timer (if running)
        if (timer != null) {
            // Cancelling stops a pending timeout task from posting work after the service is gone.
            timer.cancel();
            timer = null;
        }
        
        // Balances the acquire in onCreate; every destroy releases once.
        GlobalWakeLock.release();
        
        super.onDestroy();
    }
    
    /**
     * Not used.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Do nothing
        return null;
    }
    
    /**
     * Start the service and launch data retrieval requests.
     */
    private void start() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The system-wide background data switch.
        boolean systemAllowBackgroundData = cm.getBackgroundDataSetting();
        
        // Check if background data is allowed
        // but ignore disabled data if user doesn't want notification
        if (!prefs.getBoolean(
                getString(R.string.prefs_show_tnc), true)) {
            // When the notification preference is off, any existing notification is removed. Data
            // may still be fetched below if isSpriteShowing is true.
            hideOngoingNotification();
        } else if (!systemAllowBackgroundData
                && !Typhoon.isSpriteShowing) {
            // This message replaces the notification, but the fetch below still goes ahead.
            // showMessageNotification shows it only when saved locations exist.
            showMessageNotification(getString(com.aws.android.lib.R.string.background_data_disabled));
        }
        
        // if the app isn't showing and the user doesn't want notifications
        // don't retrieve any data
        if (Typhoon.isSpriteShowing || prefs.getBoolean(
                getString(R.string.prefs_show_tnc), true)) {
            
            // Data is fetched if isSpriteShowing is true or the preference is on (it defaults to
            // true). Otherwise the service stops with no requests.
            homescreenLocation = getHomescreenLocation();
            
            // With no location, or one without valid coordinates, the service stops silently and
            // leaves any existing notification as it is.
            if (homescreenLocation != null
                    && homescreenLocation.isLatLonValid()) {
                updateData(homescreenLocation);
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }

    /**
     * Get location for which the temperature should be displayed.
     *
     * @return location
     */
    private Location getHomescreenLocation() {
        // Fallback chain: saved homescreen location, then my location when isMyLocationEnabled()
        // returns 0, then the current location. A location found this way is saved by id, so the
        // next run takes the first branch.
        Location tmpHomescreenLocation = LocationManager.getManager()
                .getHomescreenLocation();
        
        // If the user didn't specify location for TNC,
        // current location is used
        if (tmpHomescreenLocation == null) {
            // If there is no homescreen location
            // use my current location if enabled
            if (LocationManager.getManager().isMyLocationEnabled() == 0) {
                tmpHomescreenLocation = LocationManager.getManager()
                        .getMyLocation();
            }
            
            // If my current location is not enabled
            // or not found, use my current location
            if (tmpHomescreenLocation == null) {
                tmpHomescreenLocation = LocationManager.getManager()
                        .getCurrentLocation();
            }
            
            // Save the found homescreen location
            if (tmpHomescreenLocation != null)
                LocationManager.getManager().saveHomescreenLocation(
                        tmpHomescreenLocation.getId());
        }
        
        // May still be null; start treats that as a reason to stop.
        return tmpHomescreenLocation;
    }
    
    /**
     * Create weather data requests for specified location.
     *
     * @param locationDetails location
     */
    private void updateData(Location locationDetails) {
        LogImpl.getLog().debug("TemperatureService - updateData");
        
        // Guards direct calls; start already filters out null.
        if (locationDetails == null) {
            LogImpl.getLog().error(
                    "TemperatureService - null homescreenLocation!");
            stopSelf();
        } else if (locationDetails.getCenterLatitude() == 0
                && locationDetails.getCenterLongitude() == 0) {
            // Latitude and longitude both exactly 0 are treated as no position fix. The no-GPS
            // message appears only for the user's own location; the service stops in both cases.
            if (LocationManager.getManager().isMyLocation(
                    homescreenLocation)) {
                showMessageNotification(getString(com.aws.android.lib.R.string.tnc_message_no_gps_location));
            }
            stopSelf();
        } else {
            liveDataRequest = new LiveConditionsDataRequest(this,
                    locationDetails);
            liveDataRequest.hide();
            // The two requests are independent, and their results may reach onRequestComplete in
            // either order.
            DataManager.getManager().addRequest(liveDataRequest);
            
            forecastDataRequest = new TenDayForecastDataRequest(this,
                    locationDetails);
            forecastDataRequest.hide();
            DataManager.getManager().addRequest(forecastDataRequest);
        }
    }
    
    @Override
    public void onRequestComplete(Request request) {
        // Results are matched by reference against the stored requests; any other request only
        // reaches the final check.
        if (request != null) {
            if (request == liveDataRequest) {
                // Marked received even on error; requestFailed then stops the final update from
                // running.
                liveReceived = true;
                
                if (request.hasError()) {
                    final SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(TemperatureService.this);
                    
                    // Same staleness rule as the timeout: the failure text is shown only over a
                    // loading message or data older than 2 hours.
                    double last_update = prefs.getLong(
                            getString(R.string.tnc_update_time), 0);
                    
                    LogImpl.getLog()
                            .error("TemperatureService - WeatherData request failed, stopping...");
                    requestFailed = true;
                    
                    if (loadingShowing
                            || last_update + DATA_CACHE_TIME < System
                                    .currentTimeMillis())
                        showMessageNotification(getString(R.string.tnc_failed_to_load));
                    
                    stopSelf();
                } else {
                    // A live result with a NaN temperature or no conditions image name counts as a
                    // failure.
                    if (!setLiveData(liveDataRequest.getLive())) {
                        requestFailed = true;
                        stopSelf();
                    }
                }
            } else if (request == forecastDataRequest) {
                // Marked received even on error; requestFailed then stops the final update from
                // running.
                forecastReceived = true;
                
                if (request.hasError()) {
                    final SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(TemperatureService.this);
                    
                    // Same staleness rule as the timeout: the failure text is shown only over a
                    // loading message or data older than 2 hours.
                    double last_update = prefs.getLong(
                            getString(R.string.tnc_update_time), 0);
                    
                    LogImpl.getLog()
                            .error("TemperatureService - Forecast request failed, stopping...");
                    requestFailed = true;
                    
                    if (loadingShowing
                            || last_update + DATA_CACHE_TIME < System
                                    .currentTimeMillis())
                        showMessageNotification(getString(R.string.tnc_failed_to_load));
                        
                    stopSelf();
                } else {
                    // A null forecast, or a null or empty period array, counts as a failure.
                    if (!setForecastData(forecastDataRequest.getForecast())) {
                        requestFailed = true;
                        stopSelf();
                    }
                }
            }

            // if both requests have returned update the notification with the new data and stop
            if(liveReceived && forecastReceived && !requestFailed){
                // Runs only after both callbacks have arrived and neither failed. The saved time
                // is what the 2-hour staleness checks compare against.
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TemperatureService.this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(getString(R.string.tnc_update_time), System.currentTimeMillis());
                // commit writes synchronously, so the time is stored before the service stops.
                editor.commit();

                // Built from the fields set by both parsers; this is why it waits for both
                // results.
                updateOngoingNotification();

                stopSelf();
            }
        }
    }
    
    /**
     * Process retrieved forecast data.
     *
     * @param forecast forecast data
     * @return true on success, false otherwise
     */
    private boolean setForecastData(Forecast forecast) {
        boolean forecastDataLoaded = false;
        if (forecast != null) {
            ForecastPeriod[] forecastPeriods = forecast.getForecastPeriods();
            
            if (forecastPeriods != null) {
                // Reset on every forecast, so text from an earlier period is not appended to.
                hiLoString = "";
                if (forecastPeriods.length > 0) {
                    LogImpl.getLog().debug(
                            "TemperatureService - Forecast data loaded");
                    
                    // Use the first forecast
                    ForecastPeriod firstPeriod = forecastPeriods[0];
                    
                    // Only the first period is used. For a day period the text is the high, plus
                    // "/low" if it has a night; with formatted values 75 and 58 that gives
                    // "75/58". A night period gives the low label, a space, then the low.
                    if (firstPeriod.isDay()) {
                        forecastString = firstPeriod.getDayForecast();
                        // notification text
                        // - use High
                        hiLoString += firstPeriod.getHiAsFormattedString();
                        
                        // if forecast has night
                        // - use Low
                        if (firstPeriod.isHasNight()) {
                            hiLoString += "/"
                                    + firstPeriod.getLowAsFormattedString();
                        }
                        
                        // icon
                        String imageID = firstPeriod.getDayImageName();
                        // getIdentifier returns 0 for an unknown name, leaving no forecast image.
                        forecastIcon = getResources().getIdentifier(imageID,
                                "drawable", getPackageName());
                    } else {
                        forecastString = firstPeriod.getNightForecast();
                        
                        hiLoString += getString(com.aws.android.lib.R.string.cc_low)
                                + " "
                                + firstPeriod.getLowAsFormattedString();
                        
                        // icon
                        String imageID = firstPeriod.getNightImageName();
                        forecastIcon = getResources().getIdentifier(imageID,
                                "drawable", getPackageName());
                    }
                    
                    forecastDataLoaded = true;
                }
            }
        }
        
        return forecastDataLoaded;
    }
    
    /**
     * Process retrieved live data.
     *
     * @param live live data
     * @return true on success, false otherwise
     */
    private boolean setLiveData(Live live) {
        boolean liveDataLoaded = false;
        
        // A NaN temperature is rejected before rounding, since casting NaN would give 0.
        if (live != null && !Double.isNaN(live.getTemp())) {
            LogImpl.getLog().debug("TemperatureService - Live data loaded");
            // Math.round rounds halves up, so 72.5 gives 73 and -0.5 gives 0. This integer only
            // selects the icon.
            int tempVal = (int) Math.round(live.getTemp());
            
            // The displayed text comes from the formatted string, not from the rounded number.
            temperature = live.getTempAsFormattedString();
            
            // set temperature icon
            tempIcon = getTemperatureIcon(tempVal);
            
            // current conditions text
            currentConditionsString = live.getDescription();
            
            // current conditions icon
            String imageID = live.getConditionsImageString();
            // A missing conditions image name makes the whole live result a failure, even when the
            // temperature is valid.
            if (imageID != null) {
                liveIcon = getResources().getIdentifier(imageID, "drawable",
                        getPackageName());
                liveDataLoaded = true;
            }
        }
        return liveDataLoaded;
    }

    /**
     * Returns the proper temperature icon based on the user's notification preferences.
     * @param temperature current temperature
     * @return temperature icon resource id for R.drawable
     */
    private int getTemperatureIcon(int temperature){


        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TemperatureService.this);

        // The default is the blue string, which matches neither white nor black, so by default the
        // gray branch is used.
        String TNC_Color = prefs.getString(getString((R.string.prefs_tnc_color)), getString(R.string.blue));

        int iconID;
        if(TNC_Color!=null && TNC_Color.equals(getString(R.string.white))){
            // In-range names replace '-' with '_': -5 becomes "_5", giving
            // notification_icon__5_white, and 72 gives notification_icon_72_white.
            if (temperature < MIN_TEMP)
                iconID = R.drawable.notification_icon_min_white;
            else if (temperature > MAX_TEMP)
                iconID = R.drawable.notification_icon_max_white;
            else{
                // The icon name has '-' switched to '_'
                String tmpVal = Integer.toString(temperature).replace('-', '_');
                // icon
                iconID = getResources().getIdentifier(
                        "notification_icon_" + tmpVal + "_white",
                        "drawable", getPackageName());
            }
        }
        else if(TNC_Color!=null && TNC_Color.equals(getString(R.string.black))){
            // Black uses the names with no suffix, for example notification_icon_72.
            if (temperature < MIN_TEMP)
                iconID = R.drawable.notification_icon_min;
            else if (temperature > MAX_TEMP)
                iconID = R.drawable.notification_icon_max;
            else{
                // The icon name has '-' switched to '_'
                String tmpVal = Integer.toString(temperature).replace('-', '_');
                // icon
                iconID = getResources().getIdentifier(
                        "notification_icon_" + tmpVal,
                        "drawable", getPackageName());
            }
        }
        //same as we did above just for gray
        else{
            // Any other stored value, including the blue default and null, selects the _gray
            // names.
            if (temperature < MIN_TEMP)
                iconID = R.drawable.notification_icon_min_gray;
                //more than max temp
            else if (temperature > MAX_TEMP)
                iconID = R.drawable.notification_icon_max_gray;
                //temp at which we have an image
            else{
                // The icon name has '-' switched to '_'
                String tmpVal = Integer.toString(temperature).replace('-', '_');
                // icon
                iconID = getResources().getIdentifier(
                        "notification_icon_" + tmpVal + "_gray",
                        "drawable", getPackageName());
            }
        }

        // May be 0 when no drawable has the built name; updateOngoingNotification then shows
        // nothing.
        return iconID;
    }

    
    /**
     * Show/update ongoing notification with retrieved weather data.
     */
    private void updateOngoingNotification() {
        // Nothing is shown when the preference is off, even if isSpriteShowing is true and data
        // was fetched.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(TemperatureService.this);
        // if the temperature icon hasn't been set and hasn't returned data, do nothing.
        if (prefs.getBoolean(getString(R.string.prefs_show_tnc),
                true)
                && (tempIcon != 0)) {
            // The only place the loading state is cleared, once real weather replaces it.
            loadingShowing = false;
            
            LogImpl.getLog().debug(
                    "TemperatureService - updateOngoingNotification");
            
            // Start Typhoon when notification is clicked
            Intent intent = new Intent("com.aws.action.llb.START_SPRITE");
            intent.addCategory("com.aws.intent.SPRITE");
            // Stays empty when homescreenLocation is null, which leaves the title, ticker and
            // location text blank.
            String nameForCurrentLocation = "";
            
            if (homescreenLocation != null) {
                
                // The user's own location is labelled with toString, and a saved one with
                // getUsername.
                if (LocationManager.getManager().isMyLocation(
                        homescreenLocation)) {
                    nameForCurrentLocation = homescreenLocation
                            .toString();
                } else {
                    nameForCurrentLocation = homescreenLocation
                            .getUsername();
                }
                
                // Pane 0, the caller's class name and the location id travel with the tap intent.
                intent.putExtra(getString(R.string.requested_pane_key),
                        0);
                intent.putExtra(
                        getString(com.aws.android.lib.R.string.request_caller_key),
                        getClass().getSimpleName());
                intent.putExtra(
                        getString(R.string.requested_location_key),
                        homescreenLocation.getId());
            }
            
            // Create intent for the pending intent
            // that will be launched when notification is clicked
            intent.setData(Uri.parse("abc://" + ONGOING_NOTIFICATION_ID));
            
            // The data URI set just above becomes part of the intent's identity when
            // PendingIntents are matched. FLAG_UPDATE_CURRENT then updates an existing match with
            // these extras, and the tap sends a broadcast.
            NotificationManager ongoingNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            
            // Pending intent
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            // Update timestamp
            DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(this);

            // Time of this update in the user's 12- or 24-hour format, shown as the timestamp
            // line.
            String currentTime = dateFormat.format(new Date());
            
            // Notification
            Notification notification = new Notification(tempIcon,
                    nameForCurrentLocation, System.currentTimeMillis());
            // FLAG_NO_CLEAR keeps the notification in place when the user clears all
            // notifications.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            
            // Detailed notification expanded
            notification.setLatestEventInfo(TemperatureService.this,
                    nameForCurrentLocation, forecastString, pendingIntent);
            notification.tickerText = nameForCurrentLocation;
            // Assigned to contentView below, this custom layout replaces the default view that
            // setLatestEventInfo set up.
            RemoteViews notificationViews = new RemoteViews(getPackageName(),
                    R.layout.notification_expanded_layout);
            
            // Update notification
            
            notificationViews.setTextViewText(R.id.NotificationLocationName,
                    nameForCurrentLocation);
            notificationViews.setImageViewResource(
                    R.id.NotificationForecastImageView, liveIcon);
            notificationViews.setTextViewText(
                    R.id.NotificationForecastTextView, currentConditionsString);
            notificationViews.setTextViewText(
                    R.id.NotificationTemperature, temperature);
            notificationViews.setTextViewText(R.id.NotificationTimeStamp,
                    currentTime);
            notificationViews.setTextViewText(R.id.NotificationHiLo, hiLoString);
            
            // The text colour is overridden only when this is enabled and the dropdown preference
            // is white, blue or black. Null or any other value keeps the layout's colours. For
            // blue, 120 + 10 evaluates to 130.
            if (SpriteApplication.showNotificationTextColor()) {
                String color = prefs.getString(
                        getString(R.string.prefs_tnc_dropdown_color),
                        null);
                int defaultColor = Color.BLACK;
                boolean updateTextColor = true;
                
                if (color != null && color.equals(getString(R.string.white)))
                    defaultColor = Color.WHITE;
                else if (color != null
                        && color.equals(getString(R.string.blue)))
                    defaultColor = Color.rgb(70, 120 + 10, 180);
                else if (color != null
                        && color.equals(getString(R.string.black)))
                    defaultColor = Color.BLACK;
                else
                    updateTextColor = false;
                
                if (updateTextColor) {
                    notificationViews.setTextColor(
                            R.id.NotificationLocationName, defaultColor);
                    notificationViews.setTextColor(
                            R.id.NotificationForecastTextView, defaultColor);
                    notificationViews
                            .setTextColor(R.id.NotificationTemperature,
                                    defaultColor);
                    notificationViews.setTextColor(
                            R.id.NotificationTimeStamp, defaultColor);
                    notificationViews.setTextColor(R.id.NotificationHiLo,
                            defaultColor);
                }
            }
            
            // The custom layout must be assigned before notify, or the default view would be
            // shown.
            notification.contentView = notificationViews;
            
            // Show notification
            ongoingNotificationManager.notify(ONGOING_NOTIFICATION_ID,
                    notification);
        }
    }
    
    /**
     * Show message (failed to load weather data or background data disabled).
     *
     * @param message message
     */
    private void showMessageNotification(String message) {
        // With no saved locations nothing is shown at all, so the loading, failure and
        // background-data messages are all skipped.
        if (LocationManager.getManager() != null && LocationManager.getManager().getNumOfSavedLocations()>0){
            LogImpl.getLog().debug(
                    "TemperatureService - showMessageNotification");
            
            NotificationManager ongoingNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            
            // A tap broadcasts the background data update action. FLAG_CANCEL_CURRENT drops any
            // earlier PendingIntent that matches before creating this one.
            Intent intent = new Intent();
            intent.setAction("com.aws.action.llb.BACKGROUND_DATA_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    TemperatureService.this, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            
            // Notification
            Notification notification = new Notification(
                    R.drawable.tnc_loading, null, System.currentTimeMillis());
            // Uses the same ONGOING_NOTIFICATION_ID as the weather notification, so a message and
            // the weather replace each other.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            
            // Detailed notification expanded
            notification.setLatestEventInfo(TemperatureService.this, "WeatherBug",
                    message, pendingIntent);
            
            // Show message
            ongoingNotificationManager.notify(ONGOING_NOTIFICATION_ID,
                    notification);
        }
    }
    
    /**
     * Hide ongoing notification.
     */
    private void hideOngoingNotification() {
        LogImpl.getLog().debug(
                "TemperatureService - hideOngoingNotification");
        
        NotificationManager ongoingNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes either the weather or a message notification, since both share this id.
        ongoingNotificationManager.cancel(ONGOING_NOTIFICATION_ID);
    }
    
    @Override
    public boolean isValid() {
        // False once onDestroy has run.
        return listenerValid;
    }
}
