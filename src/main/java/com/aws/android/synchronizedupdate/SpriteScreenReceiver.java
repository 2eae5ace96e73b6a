package com.aws.android.synchronizedupdate;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.aws.android.lib.DeviceInfo;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.llb.R;

/**
 * On screen-on, starts a background update if the interval has elapsed since the last saved
 * update.
 */
public final class SpriteScreenReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		String action = intent.getAction();

		if( action.equals(Intent.ACTION_SCREEN_ON) ) {
			/* 
			 * start a background update once the update interval has passed
			 * since the last saved background data timestamp
			 */
			LogImpl.getLog().debug("Intent.ACTION_SCREEN_ON");

			final ConnectivityManager mgr = (ConnectivityManager)
					context.getSystemService(Context.CONNECTIVITY_SERVICE);

			boolean networkAvailable =  DeviceInfo.isNetworkAvailable(context);

			Intent i = null;
			
			i = new Intent(context, SpriteBackgroundUpdater.SpriteBackgroundUpdaterService.class);			
			i.setPackage(context.getPackageName());
						
			
			// The enabled connectivity receiver starts the update once the network returns.
			if( !networkAvailable ) {
				// there is no network connectivity
				// turn on network connectivity change receiver and exit.
				context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, ConnectivityChangeReceiver.class), 
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
			}
			else { // we have connectivity 

				// start update service and do location fix if it has passed the current preference
			
				int intervalPreferenceValue = SpriteBackgroundUpdater.SpriteBackgroundUpdaterService.getUpdateInterval(context);
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				// A missing timestamp reads as 0, so the first screen-on always finds the interval
				// passed.
				long timestamp = settings.getLong(context.getString(R.string.background_data_timestamp), 0);
				long now = System.currentTimeMillis();
				long delta  = now - timestamp;

				// For example, with a 3600000 ms interval, an update 40 minutes ago (2400000 ms)
				// starts nothing, while one 61 minutes ago starts an update. An interval of 0
				// always passes.
				if ( delta >= intervalPreferenceValue){
					// passed the last saved sync time
					i.setAction("com.aws.action.llb.PERIODIC_DATA_UPDATE");
					i.putExtra(context.getString(com.aws.android.lib.R.string.background_updater_extra_do_location_fix), true);
					
					Intent loadingIntent = new Intent("com.aws.action.llb.TNC_SHOW_LOADING");
					// The loading indicator is broadcast before the service starts.
					context.sendBroadcast(loadingIntent);
					
					context.startService(i);
							
				}
			}

		}
		
	}

}
