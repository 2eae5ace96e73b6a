/*
 * Runs the app's background data refresh. The outer receiver maps update actions to a start of the
 * nested service, copying the incoming extras and action onto that start; boot, periodic,
 * background, post-locator, startup, preference and background-data-setting actions all lead to a
 * start. On each start the service takes a global wake lock, which onDestroy releases. It then
 * checks network, battery, preferences and the system background-data setting, and either
 * reschedules or cancels a one-shot alarm. When it goes ahead, it posts startServices, which asks
 * for a location fix, saves a timestamp, broadcasts refreshes and starts the widget update
 * services. Without network, ConnectivityChangeReceiver is enabled, and it is disabled again on a
 * start carrying the connectivity-changed extra.
 */
package com.aws.android.synchronizedupdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.AppType;
import com.aws.android.lib.DeviceInfo;
import com.aws.android.lib.R;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.location.service.LocatorService;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.synchronizedupdate.GlobalWakeLock;
import com.aws.android.lib.widget.WidgetManager;
import com.aws.android.widget.TyphoonForecastWidget;
import com.aws.android.widget.TyphoonSmallWidget;
import com.aws.android.widget.TyphoonWidget;
import com.aws.android.widget.radar.RadarWidget;

public class SpriteBackgroundUpdater extends BroadcastReceiver {

	public static class SpriteBackgroundUpdaterService extends Service {

		/**
		 * Created when the service is instantiated on the main thread, so posted work runs after
		 * onStart has returned.
		 */
		Handler handler = new Handler(); 
		/**
		 * Set in onStart and read later by the posted runnable in startServices.
		 */
		private boolean periodicUpdate;
		private boolean locate = false;
		/**
		 * Rebuilt on every start with the same action and request code 0. That makes it match the
		 * PendingIntent of an earlier start, so disableAlarm can cancel an alarm set by a previous
		 * run.
		 */
		private PendingIntent alarmSender;
		private int batteryLevel;
		/**
		 * The application that SpriteScreenReceiver is registered with: it hears the screen go on
		 * for as long as the app runs, since this service stops after each start.
		 */
		private static Context screenReceiverHost;

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			super.onCreate();

	        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	        filter.addAction(Intent.ACTION_SCREEN_OFF);	    
	        // The static host outlives each short-lived service instance. Registering only when
	        // the application context differs keeps repeated onCreate calls from adding duplicate
	        // screen receivers.
	        if (screenReceiverHost != getApplicationContext()) {
	        	screenReceiverHost = getApplicationContext();
	        	screenReceiverHost.registerReceiver(new SpriteScreenReceiver(), filter);
	        }
	  	    
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Pairs with the acquire in onStart, so the wake lock is held from each start until
			// the service is destroyed.
			GlobalWakeLock.release();
		}

		@Override
		public void onStart(Intent intent, int startId) {
			super.onStart(intent, startId);
			// Taken before any branching, so every path below ends in a stopSelf that leads to
			// onDestroy and the release.
			GlobalWakeLock.acquire();
			LogImpl.getLog().debug("BackgroundUpdaterService - onStart");

			Intent intent1 = new Intent("com.aws.action.llb.PERIODIC_DATA_UPDATE");
			alarmSender = PendingIntent.getBroadcast(getBaseContext(),
					0, intent1, 0);

			final ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			boolean connected =  DeviceInfo.isNetworkAvailable( this );

			// The alarm is still rescheduled, so a retry happens even if connectivity never
			// triggers a broadcast.
			if( !connected ) {
				// there is no network connectivity
				// turn on network connectivity change receiver and exit.
				this.getPackageManager().setComponentEnabledSetting(new ComponentName(this, ConnectivityChangeReceiver.class), 
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);

				// re-enable the alarm
				this.scheduleAlarm();

				this.stopSelf();
			} else {

				// started after connectivity came back: the ConnectivityChangeReceiver is no longer needed
				if (null != intent.getExtras() && intent.getExtras().getBoolean(getString(com.aws.android.llb.R.string.background_updater_connectivity_changed))){
					// Only a start carrying the connectivity-changed extra turns the receiver back
					// off.
					this.getPackageManager().setComponentEnabledSetting(new ComponentName(this, ConnectivityChangeReceiver.class), 
							PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
							PackageManager.DONT_KILL_APP);
				}

				locate = false;
				// Boot, screen-on and connectivity starts set this extra.
				if (null != intent.getExtras() && intent.getExtras().getBoolean(getString(R.string.background_updater_extra_do_location_fix)))
					locate = true;

				periodicUpdate = false;
				// True only for the alarm action. Boot and screen-on starts rewrite their action
				// to this value, so they count as periodic too.
				if ( intent.getAction() != null && intent.getAction().equals("com.aws.action.llb.PERIODIC_DATA_UPDATE") )
					periodicUpdate = true;


				// read the current battery level from the sticky battery broadcast
				Intent batteryStatus = getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

				
				if (batteryStatus != null) {
				    // A missing level extra reads as 100, which never falls below the threshold.
				    batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
				    LogImpl.getLog().debug("BackgroundUpdaterService: Battery level - " + batteryLevel);
				}else{
				    LogImpl.getLog().error("BackgroundUpdaterService: Battery level - DEFAULT" + batteryLevel);
				    // With no battery broadcast, the level is treated as full, so the battery
				    // check cannot block the update.
				    batteryLevel = 100;
				}

				// background-controlled jobs are prohibited from running when the battery is below a certain threshold
				boolean updateAllowed = true;

				boolean automaticDisableMode = PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean(getString(com.aws.android.llb.R.string.prefs_background_updates_disable_key), DEFAULT_AUTOMATIC_BACKGROUND_DISABLE);
				
			 	int batteryThreshold = getBatteryLevelThreshold(this);
			 	
				// Example: the user enabled automatic disable, the threshold is the default 30 and
				// the level is 25, so updateAllowed becomes false. With the default false
				// preference, battery never blocks.
				if ( automaticDisableMode && (batteryLevel < batteryThreshold)) {

					LogImpl.getLog().debug("BackgroundUpdaterService: Below battery theshold - battery threshold: " + batteryThreshold +  " battery: "+ batteryLevel);
					
					updateAllowed = false;
				}

				boolean backgroundDataEnabled = mgr.getBackgroundDataSetting();

				boolean alertsBackgroundUpdate = PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean(getString(com.aws.android.llb.R.string.prefs_alert_notification), DEFAULT_ALERT_NOTIFICATION);
				boolean tncBackgroundUpdate = PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean(getString(com.aws.android.llb.R.string.prefs_show_tnc), DEFAULT_TNC_NOTIFICATION);
				
				// The checks are tried in order: notification preferences and widget, then
				// battery, then the system background-data setting.
				WidgetManager wm = WidgetManager.getManager();
				
				// alerts and TnC notifications are off and there is no widget of type 1
				if ( !alertsBackgroundUpdate && !tncBackgroundUpdate && (wm.getFirstWidget(1) == null) ) {
					LogImpl.getLog().debug("BackgroundUpdaterService: Background updates are turned off, disabling alarm");
					
					// Even when stopping, the TNC view is told to refresh before the alarm is
					// cancelled.
					Intent tncRefreshViewIntent = new Intent("com.aws.action.llb.TNC_REFRESH");
					this.sendBroadcast(tncRefreshViewIntent);
					disableAlarm();
					stopSelf();
				}
				// we cannot do updates because the battery is too low
				else if ( !updateAllowed ) {
					// The alarm is kept so that a later run can retry once the battery has
					// recovered.
					scheduleAlarm();
					
					// A preference-change start, flagged by the receiver, still runs startServices
					// despite low battery.
					if (null != intent.getExtras() && intent.getExtras().getBoolean(getString(com.aws.android.llb.R.string.intent_extra_preference_updated))){
						startServices();
					}

					stopSelf();
				}
				else if ( !backgroundDataEnabled ) {
					LogImpl.getLog().debug("BackgroundUpdaterService: System level background updates are turned off, disabling alarm");
					Intent tncRefreshViewIntent = new Intent("com.aws.action.llb.TNC_REFRESH");
					this.sendBroadcast(tncRefreshViewIntent);
					disableAlarm();
					stopSelf();
				}
				else {
					// Rescheduling on every successful run is what keeps the one-shot alarm
					// recurring.
					scheduleAlarm();
					startServices();
					stopSelf();
				}
			}
		}

		/**
		 * Get the battery threshold from the user based preference store
		 */
		public static int getBatteryLevelThreshold(Context context) {
			// Example: with no stored value, the default string "30" parses to 30; an unparseable
			// value such as "abc" is logged and also yields 30.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			int result = DEFAULT_BATTERY_LEVEL_VAL;
			try {
				// An empty stored string keeps the default of 30 rather than parsing.
				String temp = sp.getString(context.getString(com.aws.android.llb.R.string.prefs_background_updates_disable_level_key), DEFAULT_BATTERY_LEVEL);
				if (temp != null && temp.length() > 0) {
					result = Integer.parseInt(temp);
				}
			} catch (NumberFormatException nfe) {
				LogImpl.getLog().error("BackgroundUpdaterService - NumberFormatException");

			}
			return result;
		}

		/**
		 * Get background update interval from user based preference store
		 */
		public static int getUpdateInterval(Context context) {
			// The result is in milliseconds. For example, "900000" gives fifteen minutes, and an
			// absent, empty or unparseable value gives 3600000, one hour.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			int result = DEFAULT_UPDATE_TIME_VAL;
			try {
				String temp = sp.getString(context.getString(com.aws.android.llb.R.string.prefs_background_update_key), DEFAULT_UPDATE_TIME);
				if (temp != null && temp.length() > 0) {
					result = Integer.parseInt(temp);
				}
			} catch (NumberFormatException nfe) {
				LogImpl.getLog().error("BackgroundUpdaterService - NumberFormatException");

			}
			return result;
		}

		private void disableAlarm() {

			AlarmManager alarmManager = (AlarmManager) getSystemService(
					Context.ALARM_SERVICE);

			if( alarmManager != null ) {
				LogImpl.getLog().debug("BackgroundUpdaterService - cancelling alarm");

				// Cancelling by the matching PendingIntent stops the periodic chain until a later
				// start schedules it again.
				alarmManager.cancel(alarmSender);
			}
		}

		private void scheduleAlarm() {

			AlarmManager alarmManager = (AlarmManager) getSystemService(
					Context.ALARM_SERVICE);

			if( alarmManager != null ) {

				int updateInterval = getUpdateInterval(this);
				// An interval of 0 schedules nothing, so periodic runs stop until another start
				// arrives.
				if( updateInterval != 0 ) { 
					long firstTime = System.currentTimeMillis();

					// Example: with the default 3600000, the alarm fires one hour after now.
					firstTime += updateInterval;

					try {
						// A one-shot wakeup alarm rather than a repeating one, so each run must
						// call scheduleAlarm to set the next.
						alarmManager.set(
								AlarmManager.RTC_WAKEUP, 
								firstTime, alarmSender);
					} catch (Exception e) {
						e.printStackTrace();
					}
					LogImpl.getLog().debug("BackgroundUpdaterService - setting repeating alarm to " + updateInterval + " ms");
				}
			}
		}

		/**
		 * The work is posted to the handler instead of running inside onStart, and the runnable
		 * stops the service when it finishes.
		 */
		protected void startServices() {
			
			LogImpl.getLog().debug("BackgroundUpdaterService.startServices()");
			
			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);


			handler.post(new Runnable() {

				@Override
				public void run() {

					// Queues a command request only if the DataManager has none pending, which
					// avoids duplicates.
					if (!DataManager.getManager().hasCommandRequest()){
						AndroidCommand.makeCommandRequest(getBaseContext());
					}
					
					boolean myLocationEnabled = false;
					// A return value of 0 is taken to mean that my-location is enabled.
					if ( LocationManager.getManager().isMyLocationEnabled() == 0)
						myLocationEnabled = true;
					
					LogImpl.getLog().debug("BackgroundUpdaterService - myLocationEnabled =" + myLocationEnabled );
					
					// Narrows the location-fix extra so it takes effect only when my-location is
					// enabled.
					locate =  locate && myLocationEnabled;

					LogImpl.getLog().debug("BackgroundUpdaterService - locate =" + locate + " periodicUpdate = "+ periodicUpdate);


					// Update my location - if enabled
					if( (locate && !periodicUpdate) || (myLocationEnabled && periodicUpdate)) {
						LogImpl.getLog().debug("BackgroundUpdaterService - calling for a background location fix.");
						
						Intent locatorServiceIntent = new Intent(
								SpriteBackgroundUpdaterService.this,
								LocatorService.class);
                        
						locatorServiceIntent.setAction("com.aws.action.llb.START_BG_LOCATING");
						startService(locatorServiceIntent);
					}

					// no matter what, save the timestamp locally
					SharedPreferences.Editor e = settings.edit(); 
					// SpriteScreenReceiver compares this timestamp with the update interval to
					// decide whether a screen-on should trigger another update.
					e.putLong(getString(com.aws.android.llb.R.string.background_data_timestamp), System.currentTimeMillis());
					e.commit();

					LogImpl.getLog().debug("BackgroundUpdaterService - broadcasting TNC and ALERTS REFRESH.");
					Intent tncRefreshViewIntent = new Intent("com.aws.action.llb.TNC_REFRESH");
					SpriteBackgroundUpdaterService.this.sendBroadcast(tncRefreshViewIntent);
					Intent alertsRefreshViewIntent = new Intent("com.aws.action.llb.ALERTS_REFRESH");
					SpriteBackgroundUpdaterService.this.sendBroadcast(alertsRefreshViewIntent);

					// update the home screen widgets (if this device supports them)
					try {
						// Where the app widget API is absent, forName throws, and the empty catch
						// skips all widget starts.
						Class<?> c = Class.forName("android.appwidget.AppWidgetProvider");
						if(c != null){
							Intent intent;

							// Elite builds also refresh the forecast and radar widgets; both types
							// refresh the standard and small widgets.
							if (AppType.isElite(getApplicationContext()))
							{
								intent = new Intent(SpriteBackgroundUpdaterService.this, TyphoonForecastWidget.TyphoonForecastWidgetUpdateService.class);
								intent.setPackage(getPackageName());
								startService(intent);								

								intent = new Intent(SpriteBackgroundUpdaterService.this, RadarWidget.RadarWidgetService.class);
								startService(intent);
							}
							
							intent = new Intent(SpriteBackgroundUpdaterService.this, TyphoonWidget.TyphoonWidgetUpdateService.class);

							startService(intent);																	


							intent = new Intent(SpriteBackgroundUpdaterService.this, TyphoonSmallWidget.TyphoonSmallWidgetUpdateService.class);
							startService(intent);								
						}
					}
					catch (Exception ex) {
					}
					finally{
						// In finally, so the service stops even when a widget service start
						// throws.
						SpriteBackgroundUpdaterService.this.stopSelf();
					}
					
				}

			});
		}
	}

	/**
	 * Fallback battery threshold, used when the stored preference is absent, empty or unparseable.
	 */
	public static final int DEFAULT_BATTERY_LEVEL_VAL = 30;
	/**
	 * One hour in milliseconds, the fallback update interval.
	 */
	public static final int DEFAULT_UPDATE_TIME_VAL = 3600000;
	
	
	/**
	 * String forms are needed because both preferences are read with getString and then parsed.
	 */
	public static final String DEFAULT_BATTERY_LEVEL = "30";
	public static final String DEFAULT_UPDATE_TIME = "3600000";
	public static boolean DEFAULT_MY_LOCATION = true;
	/**
	 * Defaults for the notification preferences read in onStart; leaving both on keeps the service
	 * from cancelling its alarm.
	 */
	public static boolean DEFAULT_TNC_NOTIFICATION = true;
	public static boolean DEFAULT_ALERT_NOTIFICATION = true;
	/**
	 * Off by default, so low battery does not block updates unless the user enables it.
	 */
	public static boolean DEFAULT_AUTOMATIC_BACKGROUND_DISABLE = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Without an action there is nothing to match, so the broadcast is ignored.
		if (intent == null || intent.getAction() == null) return;
		
		LogImpl.getLog().debug("BackgroundUpdater - received broadcast intent " + intent.getAction());

		String productType;
		if (AppType.isElite(context)){
			productType = "elite";
		} else {
			productType = "free";
		}
		// Example: an elite build expects "com.aws.action.elite.POST_LOCATOR_DATA_UPDATE", and a
		// free build expects the ".free." form.
		String postLocatorAction = "com.aws.action." + productType + ".POST_LOCATOR_DATA_UPDATE";
		boolean periodicUpdate                 = intent.getAction().equals("com.aws.action.llb.PERIODIC_DATA_UPDATE");
		boolean backgroundUpdate               = intent.getAction().equals("com.aws.action.llb.BACKGROUND_DATA_UPDATE");
		boolean updateAfterLocator             = intent.getAction().equals(postLocatorAction);
		boolean spriteStartupUpdate            = intent.getAction().equals("com.aws.action.llb.SPRITE_STARTUP_DATA_UPDATE");
		boolean tmv3StartupUpdate              = intent.getAction().equals("com.aws.action.llb.TSUNAMI_STARTUP_DATA_UPDATE");
		boolean bootUp                         = intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED);
		boolean preferenceUpdate         	   = intent.getAction().equals("com.aws.action.llb.BACKGROUND_PREFERENCE_UPDATE");
		boolean systemBackoridgroundDataSettingChanged = intent.getAction().equals(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED);
		boolean widgetUpdate                   = intent.getAction().equals("com.aws.action.llb.WIDGET_UPDATE");
		
		Intent i = new Intent(context, SpriteBackgroundUpdaterService.class);

		if ( intent.getExtras() != null ) {
			// Copying the extras carries flags such as the location-fix request through to the
			// service.
			i.putExtras(intent.getExtras());
		}
		
		if (intent.getAction() != null) {
			// The service branches on this action, for example to set periodicUpdate.
			i.setAction(intent.getAction());
		}
		
		boolean doWork = false;
		
		// At boot without network, the service is not started; enabling ConnectivityChangeReceiver
		// defers the update until connectivity returns.
		if ( bootUp ) {
			doWork = false;
			boolean connected =  DeviceInfo.isNetworkAvailable( context );
			if( !connected ) {
				// there is no network connectivity
				// turn on network connectivity change receiver and exit.
				context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, ConnectivityChangeReceiver.class), 
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);

			}
			else { 
				// start update service and do location fix
				i.setAction("com.aws.action.llb.PERIODIC_DATA_UPDATE");
				// The boot path forces both a periodic run and a location fix.
				i.putExtra(context.getString(com.aws.android.lib.R.string.background_updater_extra_do_location_fix), true);
				// fire this before issuing the update to the background service
				context.sendBroadcast(new Intent("com.aws.action.llb.TNC_SHOW_LOADING"));
				doWork = true;
			}

			LogImpl.getLog().debug("BackgroundUpdaterService: android.intent.action.BOOT_COMPLETED processed");
		}
		
		if (backgroundUpdate || updateAfterLocator ) {
			doWork = true;
		}
		
		if (periodicUpdate){
			doWork = true;
		}
		
		if ( spriteStartupUpdate || tmv3StartupUpdate ) {
			doWork = true;
		}

		if ( preferenceUpdate ) {
			// Lets the service run startServices even when the battery check blocks the update.
			i.putExtra(context.getString(com.aws.android.llb.R.string.intent_extra_preference_updated), preferenceUpdate);
			doWork = true;
		}

		if ( systemBackoridgroundDataSettingChanged) {
			doWork = true;
		} 

		// Widget updates start the widget services directly, and on their own they leave doWork
		// false.
		if ( widgetUpdate ) {
			LogImpl.getLog().debug("BackgroundUpdaterService - caught widget update Intent");
			try {
				Class<?> c = Class.forName("android.appwidget.AppWidgetProvider");
				if(c != null){
					Intent widgetIntent;
					if( AppType.isElite(context) ) {
					
						widgetIntent = new Intent(context, TyphoonForecastWidget.TyphoonForecastWidgetUpdateService.class);
						context.startService(widgetIntent);
								
						widgetIntent = new Intent(context, RadarWidget.RadarWidgetService.class);
						context.startService(widgetIntent);	
			
					}


					widgetIntent = new Intent(context, TyphoonWidget.TyphoonWidgetUpdateService.class);
					context.startService(widgetIntent);
					
					widgetIntent = new Intent(context, TyphoonSmallWidget.TyphoonSmallWidgetUpdateService.class);
					context.startService(widgetIntent);
				
				}
			}
			catch (Exception e) {
			}
		}					
			
			// Only the recognized update actions reach the service; any other action ends here
			// without a start.
			if(doWork){
				context.startService(i);
				
			}
			
	}
	
}
