/*
 * Checks weather alerts for My Location and for saved locations with alert notification turned on.
 * It then posts one notification per location that has alerts. Intents start a full refresh, clear
 * notifications or refresh one location. Each alert request adds one to a pending count and each
 * completion takes one off. When none are pending the service stops, and a five-minute timer stops
 * it anyway. Notification ids are a fixed base plus the location id, so clearing or replacing one
 * location's notification uses the same arithmetic.
 */
package com.aws.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.alert.nws.NwsAlert;
import com.aws.android.lib.data.alert.nws.NwsAlerts;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.manager.alert.AlertManager;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.data.WeatherRequest;
import com.aws.android.lib.request.weather.AlertDetailsDataPulseRequest;
import com.aws.android.llb.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Requests weather alerts for the user's locations and shows new ones in the notification bar.
 * 
 */
public class AlertService extends Service implements RequestListener{


	public static final String ALERT_DEFAULT_UPDATE_TIME ="1800000";


	public static final int ALERT_DEFAULT_UPDATE_TIME_VAL = 1800000;

	/**
	 * Upper bound for the cancel loops: ids from My Location's id up to 49.
	 */
	private static final int MAX_NUMBER_OF_ALERTS = 50;


	/**
	 * Base notification id; each location's notification id is this plus the location id.
	 */
	private static final int NOTIFICATION_ALERT = 112240;

	/**
	 * 5*60*1000 = 300000 ms, so the timer in onCreate stops the service five minutes after
	 * creation, whatever is still pending.
	 */
	public static int TIMEOUT = 5*60*1000;



	/**
	 * Runs on the main thread; posts here run in order with the service's own callbacks.
	 */
	private final Handler handler = new Handler();
	private Timer timer;

	/**
	 * Pending alert requests; it reaches zero or below when all have completed, and then the
	 * service stops.
	 */
	private int alertRequestsCount = 0;

	/**
	 * While true, the last completion does not stop the service.
	 */
	private boolean doingFix = false;

	/**
	 * Set when a full refresh is posted, so repeated plain starts do not post another; clear
	 * actions check it so they do not stop a refresh in progress; reset in onDestroy.
	 */
	private boolean updating = false;
	
	@Override
	public void onCreate() {
		LogImpl.getLog().debug("AlertService - onCreate");
		init();
		timer = new Timer();
		// The TimerTask runs on the timer's own thread, so stopping is posted back to the handler.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						LogImpl.getLog().debug("AlertService - reached timeout, quitting...");
						stop();
					}
				});
			}
		},
		TIMEOUT);            
	}


	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		LogImpl.getLog().debug("AlertService - onStart");
		if (intent != null)
		{
			// An intent with no action, such as a plain start, means a full refresh of all
			// locations.
			if(intent.getAction() == null){
				if(!updating){
					updating = true;
					handler.post(new Runnable() {
						@Override
						public void run() {
							start();
						}
					});
				}
			}
			else{
				LogImpl.getLog().debug("AlertService - processing intent: " + intent.getAction());

				if("com.aws.action.llb.ALERTS_CLEAR_ALL_NOTIFICATIONS".equals(intent.getAction())){
					cancelAllAlerts();
					if (!updating){
						stop();
					}
				}

				else if("com.aws.action.llb.ALERTS_CLEAR_NOTIFICATION".equals(intent.getAction())){
					// -2 is the value when the extra is missing; cancelAlertForLocation then does
					// nothing.
					long locationId = intent.getLongExtra("location", -2L);
					cancelAlertForLocation(locationId);
					if (!updating){
						stop();
					}
				}
				else if("com.aws.action.llb.ALERTS_REFRESH_LOCATION".equals(intent.getAction()))
				{
					// This branch never calls stop; the service ends after the request completes,
					// or at the timeout if no request was sent.
					long locationId = intent.getLongExtra("location", -2L);
					Location locationToUpdate = LocationManager.getManager().getLocation(locationId);
					requestAlertData(locationToUpdate);
				}
			}
		}
	}



	private void init(){
		LogImpl.getLog().debug("AlertService - init");
		// Posted from onCreate, which runs before onStart, so on the handler's FIFO queue it runs
		// before start().
		handler.post(new Runnable(){
			@Override
			public void run() {
				DataManager dm = DataManager.getManager();
				if (!dm.hasCommandRequest())
				{
					AndroidCommand.makeCommandRequest(AlertService.this.getBaseContext());
				}
			}
		});
	}
	
	private void start(){
		LogImpl.getLog().debug("AlertService - start");
		SharedPreferences preferences = 
			PreferenceManager.getDefaultSharedPreferences(this);
		// Notifications default to on when the preference has never been set.
		if (!preferences.getBoolean(getString(R.string.prefs_alert_notification), true)){
			//always hide notifications when there is no prefs alert
			hideNotifications();
			
			stop();
		}
		else{
			requestAllAlertData();
		}

	}

	private void stop(){
		stopSelf();
	}




	private void cancelAllAlerts(){
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Ids for My Location (-1) and the locations 0 to 49 are cleared. Locations with other ids
		// keep their notifications.
		for (int i = LocationManager.MY_LOCATION_ID;i<MAX_NUMBER_OF_ALERTS;i++)
		{
			nm.cancel(NOTIFICATION_ALERT + i);
		}

	}

	private void cancelAlertForLocation(long locationId){
		if(locationId != -2L){
			LogImpl.getLog().debug("AlertService - cancelling alert for loc id " + locationId);
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(getNotificationIdForLocation(locationId));
		}
		
	}
	
	private int getNotificationIdForLocation(long locationId){
		// Location 3 gives 112243; the My Location id of -1 gives 112239. The sum is cast to int.
		return (int) (NOTIFICATION_ALERT + locationId);
	}


	private void hideNotifications(){
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = LocationManager.MY_LOCATION_ID;i<MAX_NUMBER_OF_ALERTS;i++)
		{
			nm.cancel(NOTIFICATION_ALERT + i);
		}

	}


	@Override
	public void onDestroy() {
		LogImpl.getLog().debug("AlertService - onDestroy");
		// After this, isValid reports false to the request system.
		listenerValid = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		SharedPreferences preferences = 
			PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefsEditor = preferences.edit();
		// Records when this alert run ended; commit writes it synchronously.
		prefsEditor.putLong(getString(R.string.alert_timestamp), System.currentTimeMillis());
		prefsEditor.commit();
		
		updating = false;

		super.onDestroy();
	}

	private void requestAlertData(Location location){
		
		
		SharedPreferences preferences = 
			PreferenceManager.getDefaultSharedPreferences(this);
		if (!preferences.getBoolean(getString(R.string.prefs_alert_notification), true)){
			hideNotifications();
			stop();
		}
		else{
			
			// The count goes up only when a request is actually added, so a null or inactive
			// location adds nothing.
			if (location != null
					&& location.isAlertNotificationActive()){
				LogImpl.getLog().debug("AlertService - updating alert data for " + location.toString());
				// get alerts
				DataManager.getManager().addRequest(new AlertDetailsDataPulseRequest(this, location, ""));
				alertRequestsCount++;
			}
		}
	}

	private void requestAllAlertData(){
		Vector<WeatherRequest> requests = new Vector<WeatherRequest>();

		// first, we need to get the home location
		Location myLocation = LocationManager.getManager().getMyLocation();


		// My Location is checked only if it has a valid latitude and longitude.
		if (myLocation != null
				 && myLocation.isLatLonValid()){
			// get alerts
			requests.add(new AlertDetailsDataPulseRequest(this, myLocation, ""));
			alertRequestsCount++;
		}

		// second, we need to see if there is anything new for any of the saved locations
		final Location[] savedLocations = LocationManager.getManager().getSavedLocations();

		for(int i = 0;i<savedLocations.length;i++){
			Location loc = savedLocations[i];
			// My Location is skipped here because it was handled above.
			if (!LocationManager.getManager().isMyLocation(loc)
					&& loc.isAlertNotificationActive()){
				// get alerts
				requests.add(new AlertDetailsDataPulseRequest(this, loc, ""));
				alertRequestsCount++;
			}
		}
		// The count is added to, not reset, so requests still pending from earlier also keep it
		// above zero.
		if(alertRequestsCount == 0){
			// this means we don't have anything to request, so we just stop right there
			stopSelf();
		}else{
			// Requests are queued only after counting, so an empty run stops without queuing
			// anything.
			for(int i=0;i<requests.size();i++){
				DataManager.getManager().addRequest(requests.elementAt(i));
			}
		}
	}

	@Override
	public void onRequestComplete(Request request) {
		if(request instanceof AlertDetailsDataPulseRequest ){
			Location location = null;
			if(request.hasError()){
				LogImpl.getLog().debug("AlertService - Error in AlertDetailsDataPulseRequest");
			}else{
				location = ((AlertDetailsDataPulseRequest)request).getLocation();
				if(location != null){
					LogImpl.getLog().debug("Got alert data for: " + location.toString());
				}
				NwsAlerts alertsData = ((AlertDetailsDataPulseRequest)request).getNwsAlerts();
				if(alertsData != null && alertsData.getAlertCount() >0 ){
					showAlertNotification(alertsData);
				}
			}
			// Counts down whether or not the request failed, so a failed request still lets the
			// service stop.
			alertRequestsCount--;
			if(alertRequestsCount <= 0 && !doingFix){
				LogImpl.getLog().debug("AlertService - all requests are finished, stopping...");
				stop();
				return;
			}
		}
	}

	private void showAlertNotification(NwsAlerts alerts){
		if(alerts != null){
			NwsAlert[] alertsArray = alerts.getAlerts();
			if(alertsArray == null || alertsArray.length == 0){
				return;
			}
			// taking the first alert to get the location
			Location location = alertsArray[0].getLocation();
			if(location == null){
				LogImpl.getLog().error("AlertService - bad location in NwsAlert!");
				return;
			}
			
			int id = getNotificationIdForLocation(location.getId());

			AlertManager alertManager = AlertManager.getManager();
			alertManager.addAlerts(alerts.getAlerts());

			// The location's alerts are read back from AlertManager after the new ones are added,
			// and they alone decide the count and the title.
			NwsAlert[] alertsToShow = alertManager.getAlerts(location.getId(), false);

			int alertCount = 0;
			if(alertsToShow != null){
				alertCount = alertsToShow.length;
			}
			
			
			if(alertCount > 0){
				LogImpl.getLog().debug("AlertService - fould new alert for " + location.toString());
				// Marks this location's alerts as viewed before the notification is built.
				AlertManager.getManager().markAlertsAsViewedByUser(location);
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent("com.aws.action.llb.START_SPRITE");
				intent.addCategory("com.aws.intent.SPRITE");
				intent.putExtra(getString(R.string.requested_pane_key), 7);
				intent.putExtra(getString(com.aws.android.lib.R.string.request_caller_key), this.getClass().getSimpleName());
				intent.putExtra(getString(R.string.requested_location_key), location.getId());
				// A distinct data URI per notification id keeps the broadcast intents of different
				// locations from being treated as equal, so FLAG_CANCEL_CURRENT replaces only this
				// location's pending intent.
				intent.setData(Uri.parse("abc://"+id));

				PendingIntent contentIntent = PendingIntent.getBroadcast(this,  0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

				Notification notification = new Notification(R.drawable.alert, null, System.currentTimeMillis());
				notification.flags |= Notification.FLAG_AUTO_CANCEL;



				String alertTitle = null;
				// The single-alert title comes from alertsToShow, the alert being counted.
				if(alertCount == 1){
					alertTitle = alertsToShow[0].getTitle();
				}else{
					// With 2 alerts the title is "2 " followed by the alerts string.
					alertTitle = alertCount + " " + getString(com.aws.android.lib.R.string.alerts);
				}


				String title = location.getUsername();
				notification.setLatestEventInfo(this, title, alertTitle, contentIntent);

				SharedPreferences preferences = 
					PreferenceManager.getDefaultSharedPreferences(this);

				AudioManager myAudioManager = 
					(AudioManager)getSystemService(Context.AUDIO_SERVICE);

				int ringerMode = myAudioManager.getRingerMode();
				// Sound is set only in normal ringer mode and only when the chosen sound name is
				// not "off".
				if (ringerMode == AudioManager.RINGER_MODE_NORMAL){
					String alertSoundName = 
						preferences.getString(getString(R.string.prefs_alert_sound_name), 
								getString(com.aws.android.lib.R.string.off));
					if (!alertSoundName.equals(getString(com.aws.android.lib.R.string.off))){
						// ok to chime 

						String uriString =  
							preferences.getString(getString(R.string.prefs_alert_sound_uri), null);          
						String soundName =  
							preferences.getString(getString(R.string.prefs_alert_sound_name), null);

						Uri soundUri;

						// No stored URI means the default notification sound; an empty stored URI
						// means no sound.
						if (uriString == null){
							soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						}
						else if ("".equals(uriString)){
							soundUri = null;
						}
						else{
							soundUri = Uri.parse(uriString);
						}

						notification.sound = soundUri;

						notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;
					}
				}

				notification.tickerText = alertTitle + " - " + location.toString();

				// Reusing the per-location id replaces any earlier notification for the same
				// location.
				nm.notify(id, notification);
			}

		}

	}


	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Thread that plays the chosen sound after play() is called, then waits PLAY_DELAY (10 s)
	 * before another play can happen.
	 */
	private class NotificationSoundEngine extends Thread
	{
		public boolean valid = true;
		private static final int PLAY_DELAY = 10000;
		public boolean readyToPlay = false;

		public void invalidate()
		{
			valid = false;
		}

		public void play()
		{	readyToPlay = true;
		synchronized (this) {
			this.notify();
		}
		}

		public void run()
		{
			while (valid)
			{
				// Waits while play() has not been called or while the sound preference is "off";
				// an interrupt ends the thread.
				while (!readyToPlay || PreferenceManager.getDefaultSharedPreferences
						(AlertService.this).getString(getString
								(R.string.prefs_alert_sound_name), getString(com.aws.android.lib.R.string.off)).equals(getString(com.aws.android.lib.R.string.off)))
				{
					try {
						synchronized (this) {
							this.wait();
						}
					} catch (InterruptedException e) {
						valid = false;
					}
				}
				if (valid)
					playNotificationSound();
				try {
					synchronized (this) {
						this.sleep(PLAY_DELAY);
					}
				} catch (InterruptedException e) {
					valid = false;
				}
				// Clears the request after the delay, so calls to play() during the sleep are
				// dropped.
				readyToPlay = false;
			}
		} 
	}

	private void playNotificationSound()
	{

		LogImpl.getLog().debug("AlertService - playNotificationSound");

		SharedPreferences preferences = 
			PreferenceManager.getDefaultSharedPreferences(this);

		String uriString =  
			preferences.getString(getString(R.string.prefs_alert_sound_uri), null);          

		Uri soundUri;

		// Same URI rules as in showAlertNotification: none stored means the default notification
		// sound, empty means silent.
		if (uriString == null){
			soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		else if ("".equals(uriString)){
			soundUri = null;
		}
		else{
			soundUri = Uri.parse(uriString);
		}


		if(soundUri != null)
		{
			// Any failure to load or play the ringtone is ignored.
			try
			{
				Ringtone r = 
					RingtoneManager.getRingtone(this, soundUri);
				r.play();
			}
			catch (Exception e) {
			}
		}

	}

	boolean listenerValid = true;


	@Override
	public boolean isValid() {
		return listenerValid;
	}


}
