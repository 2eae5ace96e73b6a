package com.aws.android.synchronizedupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.aws.android.lib.DeviceInfo;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.llb.R;

/**
 * This class is called when a network change happens.  It will trigger off the background update
 * service to perform data refreshes.
 *
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogImpl.getLog().info("ConnectivityChangeReceiver - onReceive");
		String action = intent.getAction();
		
		// Only connectivity broadcasts are handled; any other action returns without work.
		if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) return;
		
		boolean nowConnected = DeviceInfo.isNetworkAvailable(context);
		
		if (nowConnected){
			
			LogImpl.getLog().info("Data connection connected");
		  
			// reset the location fetch time out so that we will fetch
			// location as soon as we get connectivity back
	        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor e = sharedPreferences.edit();
			e.putLong(context.getString(R.string.location_fix_timestamp), 0);
			e.commit();

			Intent i = new Intent(context, SpriteBackgroundUpdater.SpriteBackgroundUpdaterService.class) ;
			// The connectivity-changed extra tells the service to disable this receiver again, and
			// the location-fix extra asks it to locate.
			i.putExtra(context.getString(R.string.background_updater_connectivity_changed), true);
			i.putExtra(context.getString(com.aws.android.lib.R.string.background_updater_extra_do_location_fix), true);

			context.startService(i);
			
			// Wallpaper is refreshed alongside the data update once the connection is back.
			context.sendBroadcast(new Intent("com.aws.action.WALLPAPER_REFRESH"));
	
		}

	}
}
