/*
 * Invisible activity that flips the My Location setting once and then finishes: when
 * LocationManager reports it enabled, it is turned off, and otherwise it is turned on. Turning on
 * happens either directly or, when the launching intent asks for it, after a yes/no dialog; both
 * routes start LocatorService through locate(). Turning off sends LocatorService a tier-specific
 * stop action and zeroes the stored fix timestamp. The static helpers read the system's
 * allowed-providers setting, and GPSLocationManager uses them to decide which providers to
 * request.
 */
package com.aws.android.lib.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import com.aws.android.lib.AppType;
import com.aws.android.lib.DeviceInfo;
import com.aws.android.lib.R;
import com.aws.android.lib.analytics.GaTracker;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.location.service.LocatorService;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;

/**
 * Invisible activity that switches My Location: on when it was off or unset, off when it was on.
 * Then it finishes.
 */
public class EnableMyLocationActivity extends Activity {
	/**
	 * Analytics account read once when the instance is constructed, before onCreate runs; both the
	 * enable path and the disable path pass it to GaTracker.
	 */
	String gAccount = PreferencesManager.getManager().getObject("GaAccount");	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity shows no content of its own, so the user sees only the prompt dialog or a
        // toast.
        setVisible(false);
        
        LogImpl.getLog().info("EnableMyLocationActivity - onCreate");
              
		showEnableMyLocationDialog();
	}
	
	private void showEnableMyLocationDialog() {
		// Any state other than MY_LOCATION_ENABLED, including a value that was never set, leads to
		// the enable path.
		boolean isEnabled = LocationManager.getManager().isMyLocationEnabled() == LocationManager.MY_LOCATION_ENABLED;
		if (isEnabled) {
			disableMyLocation();
		} else {
			enableMyLocation();
		}
	}
	
	private void enableMyLocation() {
	    LogImpl.getLog().info("EnableMyLocationActivity - enableMyLocation");

	    // The prompt appears only when extras exist and this boolean extra is true; a missing key
	    // reads as false, so a plain launch enables silently.
	    if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean(getString(R.string.enable_my_location_extra_show_prompt))) {
	        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
	        dialogBuilder.setTitle(getString(R.string.my_location_enable_title));
	        dialogBuilder.setMessage(getString(R.string.my_location_enable_msg));

	        // Back consumes both the down and the up events but acts only on ACTION_UP, so one
	        // press sends a single search event and finishes once, leaving My Location unchanged.
	        dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
	            @Override
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                boolean keyCaptured = false;
	                switch (keyCode) {
	                    case KeyEvent.KEYCODE_BACK:
	                        if (event.getAction() == KeyEvent.ACTION_UP) {
	                            DataManager.getManager().getApp().sendEvent(EventType.INVOKE_SEARCH_EVENT);
	                            finish();
	                        }
	                        keyCaptured = true;
	                        break;
	                    default:
	                }
	                return keyCaptured;
	            }
	        });

	        dialogBuilder.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                // Yes enables the setting and starts locating; locate() itself also finishes
	                // the activity.
	                LocationManager.getManager().setMyLocationEnabled(true);
	                locate();
	                dialog.dismiss();
	                finish();
	            }
	        });

	        dialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener(){
	            @Override
                public void onClick(DialogInterface dialog, int whichButton) {
	                // No stores the disabled state and asks the app to open location search
	                // instead.
	                LocationManager.getManager().setMyLocationEnabled(false);
	                DataManager.getManager().getApp().sendEvent(EventType.INVOKE_SEARCH_EVENT);
	                dialog.dismiss();
	                finish();
	            }
	        });
	       
	        AlertDialog dialog = dialogBuilder.create();

	        // show() is called only if create() returned an object; the activity then stays open
	        // until a button or back is pressed.
	        if (dialog != null) {
	            dialog.show();
	        }
	    } else {
	        // Silent path: enable the setting, record the analytics event, start the locator
	        // service, then close.
	        LocationManager.getManager().setMyLocationEnabled(true);
	        GaTracker.getInstance(gAccount).trackEvent("location_management", "enable_my_loc", "");
	        locate();
	        finish();

	        Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.my_location_enabled_toast_message), Toast.LENGTH_LONG).show();
	    }
	}
	
	
	/**
	 * Sets the enabled flag again so it holds whichever path called this method. It then starts
	 * LocatorService with an explicit component limited to this package, shows the enabled toast
	 * and finishes.
	 */
	private void locate() {
	    LocationManager.getManager().setMyLocationEnabled(true);

	    Intent myIntent = new Intent(EnableMyLocationActivity.this, LocatorService.class);
	    myIntent.setPackage(getPackageName());
	    startService(myIntent);

        Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.my_location_enabled_toast_message), Toast.LENGTH_LONG).show();
	    finish();
	}
	
	private void disableMyLocation() {
	    LogImpl.getLog().info("EnableMyLocationActivity - disableMyLocation");

	    GaTracker.getInstance(gAccount).trackEvent("location_management", "disable_my_loc", "");

	    LocationManager.getManager().setMyLocationEnabled(false);

	    // The action depends on the app tier, for example com.aws.action.free.STOP_LOCATING when
	    // AppType.isElite is false; LocatorService is started with this action rather than stopped
	    // directly.
	    String stopActionString =  "com.aws.action." + (AppType.isElite(getBaseContext()) ? "elite" : "free") + ".STOP_LOCATING";

	    Intent myIntent = new Intent(EnableMyLocationActivity.this, LocatorService.class);
	    myIntent.setPackage(getPackageName());
	    myIntent.setAction(stopActionString);
	    startService(myIntent);

	    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
	    // Zeroing the fix timestamp discards the age of the last fix; commit writes synchronously,
	    // so the value is stored before the activity finishes.
	    editor.putLong(getString(R.string.location_fix_timestamp), 0);
	    editor.commit();

	    LogImpl.getLog().info("LocatorService - put 0 location_fix_timestamp");

	    Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.my_location_disabled_toast_message), Toast.LENGTH_LONG).show();
	    finish();
	}

    public static boolean isLocationProviderAvailable(Context context){
		// Returns false when the system's allowed-providers list is empty or when DeviceInfo
		// reports a first-generation Kindle; otherwise returns true.
		if (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED).equals("") || DeviceInfo.isKindle1stGen())
			return false;
		
		return true;
	}
    
    
    public static boolean isNetworkProviderAvailable(Context context){
    	return isGivenProviderAvailable(context, android.location.LocationManager.NETWORK_PROVIDER);
    }
    
    public static boolean isGPSProviderAvailable(Context context){
    	return isGivenProviderAvailable(context, android.location.LocationManager.GPS_PROVIDER);
    }
    
    /**
     * Substring check on the comma-separated setting: for "network,gps", both NETWORK_PROVIDER and
     * GPS_PROVIDER match.
     */
    public static boolean isGivenProviderAvailable(Context context, String providerName){
    	String enabledList = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
    	return enabledList.contains(providerName);
    	
    }

}
