/*
 * Routes broadcast actions to the two services. Start and loading actions go to the temperature
 * service. Refresh actions restart either service. Clear and refresh-location actions go to the
 * alert service with their extras.
 */
package com.aws.android.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aws.android.lib.device.LogImpl;

public class ServiceBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogImpl.getLog().info("ServiceBroadcastReceiver - received intent: " + intent.getAction());
		if("com.aws.action.llb.TNC_START_FROM_BOOTUP".equals(intent.getAction()) || "com.aws.action.llb.TNC_SHOW_LOADING".equals(intent.getAction())){
			// Forwards the received intent itself, keeping its action and extras.
			intent.setClass(context, TemperatureService.class);
			context.startService(intent);
		}else{
			if("com.aws.action.llb.TNC_REFRESH".equals(intent.getAction())){
				// Stopping before starting makes a fresh instance, so onCreate runs again; the new
				// intent has no action, so AlertService runs a full refresh.
				Intent intentService = new Intent(context, TemperatureService.class);
				context.stopService(intentService);
				context.startService(intentService);
			}else{
				if("com.aws.action.llb.ALERTS_REFRESH".equals(intent.getAction())){
					Intent intentService = new Intent(context, AlertService.class);
					context.stopService(intentService);
					context.startService(intentService);
					
				}else{
					if("com.aws.action.llb.ALERTS_CLEAR_NOTIFICATION".equals(intent.getAction()) ||
							"com.aws.action.llb.ALERTS_CLEAR_ALL_NOTIFICATIONS".equals(intent.getAction()) ||
							"com.aws.action.llb.ALERTS_REFRESH_LOCATION".equals(intent.getAction())){
						// The action is kept, so AlertService's onStart sends it to the matching
						// clear or refresh branch.
						intent.setClass(context, AlertService.class);
						context.startService(intent);
					}
				}
			}
		}
	}

}
