package com.aws.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.aws.android.llb.R;

/**
 * OnboardingActivity
 * <br />
 * Shows a panel of onboarding/tutorial information when a user updates or 
 * runs a new version with a substaintial set of new features
 * <br />
 *
 */
public class OnboardingActivity extends WebViewActivity {
	
	
	/**
	 * Holds the versionName for which the panel was last shown.
	 */
	private static final String VERSION_KEY = "onboardingVersionShown";
	
	private static String getVersionName(Context context) {
		// Used when the package lookup fails, so the shown check still compares against a fixed
		// value.
		String versionName = "1.0";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (pi != null) {
				versionName = pi.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		return versionName;
	}
	
	/**
	 * Check if we have already shown onboarding panel for this version.
	 * @param context Needed to access SharedPreferences
	 * @return True if we  have already shown this version's onboarding panel.
	 */
	
	public static boolean onboardingShown(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String version = sp.getString(VERSION_KEY, "");
		return version.equals(getVersionName(context));	
	}
	
	/**
	 * Sets the onboarding shown pref, so we dont show this if not needed until
	 * app is updated.
	 * @param context ..
	 */
	private static void setOnboardingShown(Context context) {
		// Stores the current versionName; commit() writes it synchronously before returning.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(VERSION_KEY, getVersionName(context)).commit();
	}

    /**
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		Intent intentIn = getIntent();
		// Points the web view at the onboarding page bundled in the app's assets.
		intentIn.putExtra("url", "file:///android_asset/onboarding.html");
		
    	super.setContentView(false);
    	// The OK button is the only exit provided here; its click finishes the activity.
    	button1.setVisibility(View.VISIBLE);
    	button1.setText(R.string.ok);
        getSupportActionBar().setTitle(com.aws.android.lib.R.string.weatherbug);
    	
    	// Set pref that this onboarding panel has been shown.
        setOnboardingShown(this);
        
    } // onCreate

	
    /**
     * When click on the button.
     */
    @Override
    protected void onButtonOneClicked() {
    	finish();
    }

}
