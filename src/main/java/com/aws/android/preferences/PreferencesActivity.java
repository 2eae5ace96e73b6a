/*
 * Builds and runs a settings screen for units, location use, alert and ongoing-notification
 * options, the background update interval and, in debug mode, logging. onCreate caches whether
 * my-location is on; createPreferenceHierarchy then writes that value into shared preferences,
 * builds each category in code, and fills summaries and enabled states through
 * setPreferenceSummaries. Changes pass through onPreferenceChange, which vetoes one location case
 * and flags which background services need a refresh. They also pass through
 * onSharedPreferenceChanged, which recomputes summaries and reacts to the location and debug-log
 * keys. onPause copies unit choices into PreferencesManager, clears cached data when units
 * changed, unregisters the listener and sends the refresh broadcasts chosen by the flags.
 */
package com.aws.android.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.aws.android.SpriteApplication;
import com.aws.android.lib.DeviceInfo;
import com.aws.android.lib.addons.AddOnManager;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.device.Debug;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.location.EnableMyLocationActivity;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.llb.R;
import com.aws.android.synchronizedupdate.SpriteBackgroundUpdater;

/**
 * Widget Preference screen.
 */
public class PreferencesActivity extends SherlockPreferenceActivity
		implements Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener
{
	// ***** public static members

    public static final boolean useLxPulse=false;

	/**
	 * Defaults taken from SpriteBackgroundUpdater when the class loads; they are public and
	 * non-final, so other code can read or reassign them.
	 */
	public static boolean DEFAULT_MY_LOCATION           = SpriteBackgroundUpdater.DEFAULT_MY_LOCATION;
	public static boolean DEFAULT_TNC_NOTIFICATION      = SpriteBackgroundUpdater.DEFAULT_TNC_NOTIFICATION;
	public static boolean DEFAULT_ALERT_NOTIFICATION    = SpriteBackgroundUpdater.DEFAULT_ALERT_NOTIFICATION;
	public static boolean DEFAULT_AUTOMATIC_BACKGROUND_DISABLE = SpriteBackgroundUpdater.DEFAULT_AUTOMATIC_BACKGROUND_DISABLE;
	
	/**
	 * Set in onPreferenceChange and read in onPause to choose which broadcasts to send; once set
	 * they stay true for this activity instance.
	 */
	boolean     updateTemperatureService = false;
	boolean     updateAlertService       = false;
	boolean     updateLxPulseService     = false;
	/**
	 * When set, onPause sends only the background-preference broadcast and skips the TNC and alert
	 * broadcasts, even if those flags are also set.
	 */
	boolean     updateGlobalService      = false;


    /** Units screen */
	private ListPreference  unitsPref;
	/**
	 * Has no change listener, so a wind change sets no update flag; onPause still compares the
	 * stored value against PreferencesManager.
	 */
	private ListPreference  windUnitsPref;
	private CheckBoxPreference useMyLocation;
	private CheckBoxPreference debugToSystemLogCheckbox;
	/**
	 * Uses the inner list class, whose dialog-close handler swaps the choice when the chosen
	 * location provider is unavailable.
	 */
	private MyListPreference preferredLocationServicePref;

    /** Alert screen */
	private CheckBoxPreference alertsPref;
    /** Alert sound */
    private AlertSoundPreference alertSoundPref;

    /** App background updates */
    private CheckBoxPreference backgroundUpdatesDisable;
	private ListPreference backgroundDisablePercentage;

	/** TNC prefs */
	private CheckBoxPreference tncPref;
	/** TNC location */
	private TNCLocationPreference tncLocationPref;
	/** TNC color */
	private ListPreference tncColorPref;
	/** TNC dropdown color */
	private ListPreference tncDropdownColorPref;

	/** Sets the tnc update time */
	private ListPreference backgroundUpdateTimePref;

	/** Sets the map add-on */
	private ListPreference mapAddOnPref;

	/**
	 * Computed in onCreate before the hierarchy is built; createMyLocationPrefs writes it to
	 * shared preferences and uses it as the checkbox default, so the checkbox reflects the live
	 * location state rather than the last stored value.
	 */
	private boolean useMyLocationValue;

	boolean followMeIsChecked = false;


	// ***** Methods

	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	// The theme must be set before super.onCreate so that views created during creation use
    	// it.
    	setTheme(R.style.DarkAppTheme);
		super.onCreate(savedInstanceState);

        // Set up custom action bar
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_action_bar));

        // The up arrow's tap arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		// Cache the user my location preference before showing the prefs
		useMyLocationValue = LocationManager.getManager().isMyLocationEnabled() == 0 && 
								(EnableMyLocationActivity.isLocationProviderAvailable(PreferencesActivity.this)); 
		
		// Load the preferences
		setPreferenceScreen(createPreferenceHierarchy());

        // On Nook devices an extra preference resource is appended after the code-built
        // categories.
        if(DeviceInfo.isNook()){
            addPreferencesFromResource(R.xml.empty_pref_for_nook);
        }

	}

	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Home is treated like back, and the item is still passed to the superclass
	        // afterwards.
	        int itemId = item.getItemId();
	        if (itemId == android.R.id.home) {
	            onBackPressed();
	        }
	        return super.onOptionsItemSelected(item);
	    }


	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers on every resume because onPause unregisters the listener.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		if (prefs != null) {
			// Set up a listener whenever a key changes
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
	}
	
	/**
	 * Creates the main preferences screen.
	 * @return The Preference Screen
	 */
	private PreferenceScreen createPreferenceHierarchy()
	{
		
		// Categories are added to this screen in call order, so the order of the create calls
		// below is the on-screen order.
		final PreferenceScreen ps =
			getPreferenceManager().createPreferenceScreen(this);
		
		createUnitsPrefs(ps);
		// Must run before the location checkbox binds, because it writes the cached my-location
		// value into the checkbox key first.
		createMyLocationPrefs(ps);
		createNotificationsPrefs(ps);
		createUpdateTimePrefs(ps);
		createDebugPrefs(ps);
		
		// Must follow every create call, since it dereferences each preference field built there,
		// including ones that were never added to the screen.
		setPreferenceSummaries();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		if (prefs != null)
		{
			// Set up a listener whenever a key changes
			prefs.registerOnSharedPreferenceChangeListener(this);
		}

		// The listener above is registered only after createMyLocationPrefs has committed its
		// write, so that write does not reach onSharedPreferenceChanged.
		return ps;
	}
	
	/**
	 * Create and add prefs
	 * 
	 * @param ps
	 */
	private void createUnitsPrefs(PreferenceScreen ps)
	{
		PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle(getString(com.aws.android.lib.R.string.prefs_units));
		ps.addPreference(category);
		
		unitsPref = new ListPreference(this);
		// Entries and values share one array, so the stored value is the displayed label; onPause
		// compares that label with the English units string.
		unitsPref.setEntries(com.aws.android.lib.R.array.prefs_units_list);
		unitsPref.setEntryValues(com.aws.android.lib.R.array.prefs_units_list);
		unitsPref.setDialogTitle(com.aws.android.lib.R.string.prefs_units_title);
		unitsPref.setKey(getString(com.aws.android.llb.R.string.prefs_units_key));
		unitsPref.setTitle(com.aws.android.lib.R.string.prefs_temp_units);
		// When nothing is stored, the English units string is persisted; getUnits and onPause use
		// the same fallback.
		unitsPref.setDefaultValue(getString(com.aws.android.lib.R.string.prefs_units_english));
		unitsPref.setOnPreferenceChangeListener(this);
		category.addPreference(unitsPref);
		/** Wind units */
		windUnitsPref = new ListPreference(this);
		windUnitsPref.setEntries(com.aws.android.lib.R.array.prefs_wind_units_list);
		windUnitsPref.setEntryValues(com.aws.android.lib.R.array.prefs_wind_units_list);
		windUnitsPref.setDialogTitle(com.aws.android.lib.R.string.prefs_units_title);
		windUnitsPref.setKey(getString(com.aws.android.llb.R.string.prefs_units_wind_key));
		windUnitsPref.setTitle(com.aws.android.lib.R.string.prefs_units_wind_units);
		// Defaults to the mph string, matching the fallback in getWindUnits and onPause.
		windUnitsPref.setDefaultValue(getString(R.string.prefs_units_mph));
		category.addPreference(windUnitsPref);
	}
	
	/**
	 * Create and add prefs
	 * 
	 * @param ps
	 */
	private void createUpdateTimePrefs(PreferenceScreen ps)
	{
		
		// Background update category
		PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle(getString(com.aws.android.lib.R.string.prefs_bgupdate_title));
		ps.addPreference(category);

		backgroundUpdateTimePref = new ListPreference(this);
		
		// Debug builds offer a different interval list; setPreferenceSummaries chooses the list
		// with the same test so that its index lines up with these values.
		if (Debug.getInstance(this).isDebug())
		{
			backgroundUpdateTimePref.setEntries(com.aws.android.lib.R.array.prefs_debug_update_time_list);
			backgroundUpdateTimePref.setEntryValues(com.aws.android.lib.R.array.prefs_debug_update_time_list_values);
		}
		else
		{
			backgroundUpdateTimePref.setEntries(com.aws.android.lib.R.array.prefs_update_time_list);
			backgroundUpdateTimePref.setEntryValues(com.aws.android.lib.R.array.prefs_update_time_list_values);
		}
		
		backgroundUpdateTimePref.setKey(getString(com.aws.android.llb.R.string.prefs_background_update_key));
		backgroundUpdateTimePref.setTitle(com.aws.android.lib.R.string.prefs_ongoing_update_title);
		// Must equal DEFAULT_VALUE in setPreferenceSummaries, or the summary lookup would miss
		// when nothing is stored.
		backgroundUpdateTimePref.setDefaultValue("3600000");
		backgroundUpdateTimePref.setOnPreferenceChangeListener(this);
		category.addPreference(backgroundUpdateTimePref);
	}
	
	
	/**
	 * Location category
	 * 
	 * @param ps
	 */
	private void createMyLocationPrefs(PreferenceScreen ps)
	{
		// Set the preference value to current value of myLocation
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Overwrites the stored checkbox value with the cached live state before the checkbox
		// exists, so the default set below only matters if this write failed.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(getString(com.aws.android.llb.R.string.prefs_use_my_location_key), useMyLocationValue);
		// commit writes synchronously, so the value is in place before the checkbox binds to the
		// key.
		editor.commit();
		
		
		PreferenceCategory myLocationCategory = new PreferenceCategory(this);
		myLocationCategory.setTitle(R.string.location_user);
		// The category and its children are added only on devices with location support, but all
		// are still created because setPreferenceSummaries uses them.
		if(DeviceInfo.supportsLocationServices(this))
		{
			ps.addPreference(myLocationCategory);
		}
		
		useMyLocation = new CheckBoxPreference(this);
		useMyLocation.setKey(getString(com.aws.android.llb.R.string.prefs_use_my_location_key));
		useMyLocation.setTitle(R.string.prefs_use_my_location);
		useMyLocation.setOnPreferenceChangeListener(this);
		useMyLocation.setSummary(R.string.prefs_use_my_location_summary);
		
		// Applies only when the key has no stored value.
		useMyLocation.setDefaultValue(useMyLocationValue);
		
		if(DeviceInfo.supportsLocationServices(this))
		{
			myLocationCategory.addPreference(useMyLocation);
		}
		
		preferredLocationServicePref = new MyListPreference(this);
		preferredLocationServicePref.setEntries(com.aws.android.lib.R.array.prefs_preferred_locating);
		preferredLocationServicePref.setEntryValues(com.aws.android.lib.R.array.prefs_preferred_locating);
		preferredLocationServicePref.setKey(getString(com.aws.android.llb.R.string.prefs_preferred_locating_key));
		preferredLocationServicePref.setDialogTitle(com.aws.android.lib.R.string.prefs_preferred_locating_dialog_title);
		preferredLocationServicePref.setTitle(com.aws.android.lib.R.string.prefs_preferred_locating_title);
		// Set default value
		if (EnableMyLocationActivity.isNetworkProviderAvailable(getBaseContext()))
		{
			// Network is the default when a network provider is available; otherwise GPS is the
			// default.
			preferredLocationServicePref.setDefaultValue(getString(R.string.prefs_preferred_locating_network));
		}
		else
		{
			preferredLocationServicePref.setDefaultValue(getString(R.string.prefs_preferred_locating_gps));
		}
		preferredLocationServicePref.setOnPreferenceChangeListener(this);
		if(DeviceInfo.supportsLocationServices(this))
		{
			// Added only with location support; it is created either way because the summary and
			// enabled logic reference it.
			myLocationCategory.addPreference(preferredLocationServicePref);
		}
	}

	/**
	 * Create the notifications category
	 * @param ps
	 */
	private void createNotificationsPrefs(PreferenceScreen ps)
	{
		PreferenceCategory pc = new PreferenceCategory(this);
		pc.setTitle(R.string.prefs_alert_category);
		ps.addPreference(pc);
		
		//Alerts main notification
		alertsPref = new CheckBoxPreference(this);
		// Alerts default to on, and a change sets updateAlertService in onPreferenceChange.
		alertsPref.setKey(getString(com.aws.android.llb.R.string.prefs_alert_notification));
		alertsPref.setTitle(R.string.prefs_alert_notification_title);
		alertsPref.setSummary(R.string.prefs_alert_notification_summary);
		alertsPref.setDefaultValue(true);
		alertsPref.setOnPreferenceChangeListener(this);
		pc.addPreference(alertsPref);
		
		//Alerts sound
		alertSoundPref = new AlertSoundPreference(this, null);
		// Has no key or change listener; its summary is read from the alert-sound-name preference
		// in setPreferenceSummaries.
		alertSoundPref.setTitle(R.string.prefs_alert_sound_title);
		pc.addPreference(alertSoundPref);
		
		//TNC main notification
		tncPref = new CheckBoxPreference(this);
		tncPref.setOnPreferenceChangeListener(this);
		tncPref.setKey(getString(com.aws.android.llb.R.string.prefs_show_tnc));
		tncPref.setTitle(R.string.prefs_tnc_title);
		tncPref.setSummary(R.string.prefs_tnc_summary);
		tncPref.setDefaultValue(true);
		tncPref.setOnPreferenceChangeListener(this);
		pc.addPreference(tncPref);
		
		//TNC location
		tncLocationPref = new TNCLocationPreference(this, null);
		tncLocationPref.setTitle(com.aws.android.lib.R.string.prefs_ongoing_location_title);
		tncLocationPref.setOnPreferenceChangeListener(this);
		// Uses a literal key rather than a string resource.
		tncLocationPref.setKey("prefs_ongoing_location_key");
		pc.addPreference(tncLocationPref);
		
		//TNC color
		tncColorPref = new ListPreference(this);
		tncColorPref.setEntries(R.array.prefs_tnc_color);
		tncColorPref.setEntryValues(R.array.prefs_tnc_color);
		tncColorPref.setDialogTitle(R.string.prefs_ongoing_color);
		tncColorPref.setKey(getString(com.aws.android.llb.R.string.prefs_tnc_color));
		tncColorPref.setTitle(R.string.prefs_ongoing_color);
		tncColorPref.setDefaultValue(getString(R.string.blue));
		tncColorPref.setOnPreferenceChangeListener(this);
		// Omitted from the screen on Kindle, though its summary and enabled state are still
		// updated.
		if (!DeviceInfo.isKindle())
		{
			pc.addPreference(tncColorPref);
		}

		//TNC dropdown color
		tncDropdownColorPref = new ListPreference(this);
		tncDropdownColorPref.setEntries(R.array.prefs_tnc_color);
		tncDropdownColorPref.setEntryValues(R.array.prefs_tnc_color);
        // When notification text color is not shown, this preference gets no key and no listener;
        // setPreferenceSummaries then reads its key straight from shared preferences, giving an
        // empty summary if it was never stored.
        if(SpriteApplication.showNotificationTextColor()) {
            tncDropdownColorPref.setDialogTitle(R.string.prefs_dropdown_color);
            tncDropdownColorPref.setKey(getString(com.aws.android.llb.R.string.prefs_tnc_dropdown_color));
            tncDropdownColorPref.setTitle(R.string.prefs_dropdown_color);
            tncDropdownColorPref.setOnPreferenceChangeListener(this);
            pc.addPreference(tncDropdownColorPref);
        }
	}
	
	/**
	 * Builds a map choice only when a maps add-on is installed, offering the app's own name string
	 * and the add-on's name, with the add-on as the default.
	 */
	private void createAddOnPrefs(PreferenceScreen ps)
	{
		/** Add on prefs */
		if (AddOnManager.hasMapsAddOn(this)) 
		{
			PreferenceCategory pc = new PreferenceCategory(this);
			pc.setTitle(getString(R.string.prefs_maps_addon_title));
			ps.addPreference(pc);
			String[] values = new String[] {getString(com.aws.android.lib.R.string.weatherbug), 
                                            AddOnManager.getAddOnName(this)};
			
			mapAddOnPref = new ListPreference(this);
			mapAddOnPref.setEntries(values);
			mapAddOnPref.setEntryValues(values);
			mapAddOnPref.setDialogTitle(R.string.prefs_maps_addon_title);
			mapAddOnPref.setKey(getString(com.aws.android.llb.R.string.prefs_map_addon_key));
			mapAddOnPref.setTitle(R.string.prefs_maps_addon_title);
			// Default value is add on.
			mapAddOnPref.setDefaultValue(AddOnManager.getAddOnName(this));
			mapAddOnPref.setOnPreferenceChangeListener(this);
			pc.addPreference(mapAddOnPref);
		}
	}
	
	/**
	 * Debug category. Only shown if the app is in debug mode.
	 * 
	 * @param ps
	 */
	private void createDebugPrefs(PreferenceScreen ps)
	{
		// The debug category appears only when the Debug instance reports debug mode.
		if (Debug.getInstance(this).isDebug())
		{
			
		    //
            // Debug category
            //
			PreferenceCategory category = new PreferenceCategory(this);
			category.setTitle(getString(R.string.prefs_debug_title));
			ps.addPreference(category);

			debugToSystemLogCheckbox = new CheckBoxPreference(this);
			debugToSystemLogCheckbox.setKey(getString(com.aws.android.llb.R.string.prefs_debug_to_log_key));
			debugToSystemLogCheckbox.setTitle(R.string.prefs_debug_to_log);
			
			debugToSystemLogCheckbox.setOnPreferenceChangeListener(this);
			
			debugToSystemLogCheckbox.setSummary(R.string.prefs_debug_to_system_log_summary);
			
			// The default comes from LogImpl, which onSharedPreferenceChanged also uses as the
			// fallback when reading this key.
			debugToSystemLogCheckbox.setDefaultValue(LogImpl.DEFAULT_DEBUG_TO_LOG);
			category.addPreference(debugToSystemLogCheckbox);
		}
	}
	
	/**
	 * Dynamically update the preference summaries.
	 */
	private void setPreferenceSummaries()
	{
		// Recomputes every summary and enabled state from stored values on each call. When it is
		// called from onPreferenceChange, the new value is not saved yet, so the later call from
		// onSharedPreferenceChanged is the one that shows it.
		String entries;
		// Units
		entries = getString(com.aws.android.lib.R.string.prefs_units_summary) + " "
		                        +  getUnits();
		// The formatted result is not kept; this block only logs when String.format throws, and
		// the summary is the bare units value.
		try
		{
			String.format(entries, getUnits());
		}
		catch (Exception e)
		{
			LogImpl.getLog().error("Error formatting units summary. Units: " +
			                       	getUnits());
		}
		// The summary is just the stored label, for example the English units string when nothing
		// is stored.
		unitsPref.setSummary(getUnits());
		// Wind units
		entries = getString(com.aws.android.lib.R.string.prefs_units_wind_summary) + " " + getWindUnits();
		try
		{
			String.format(entries, getWindUnits());
		}
		catch (Exception e)
		{
			LogImpl.getLog().error("Error formatting wind units summary. Units: " +
			                       	getWindUnits());
		}
		// Shows the stored wind label, or the mph string when nothing is stored.
		windUnitsPref.setSummary(getWindUnits());

		// Preferred Locating - Network or GPS
		entries = getString(com.aws.android.lib.R.string.prefs_ongoing_update_summary) + " "
				+ preferredLocationServicePref.getValue();
		// The summary is the list's current value, which is the same text as its entry label.
		preferredLocationServicePref.setSummary(preferredLocationServicePref.getValue());
		
		// Alert Sound Summary
		SharedPreferences mgr = getPreferenceManager().getSharedPreferences();
		// Shows the stored sound name, or the "off" string when none has been saved.
		String nameSummary = mgr.getString(getString(com.aws.android.llb.R.string.prefs_alert_sound_name), getString(com.aws.android.lib.R.string.off));
		alertSoundPref.setSummary(nameSummary);
		
		// Location
		String locationSummary = "";
		// With no homescreen location the summary stays empty; otherwise it is the user-location
		// label when the location is the user's own, else the location's username.
		Location homescreenLoc = LocationManager.getManager().getHomescreenLocation();
		if(homescreenLoc != null)
		{
			if (LocationManager.getManager().isMyLocation(homescreenLoc)) 
			{
				locationSummary += getString(R.string.location_user);
			}
			else 
			{
				locationSummary += homescreenLoc.getUsername();
			}
		}
		tncLocationPref.setSummary(locationSummary);
		
		String updateTimeSummary = "";
		// Matches the default given to backgroundUpdateTimePref.
		final String DEFAULT_VALUE = "3600000";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String preferredTime = prefs.getString(getString(com.aws.android.llb.R.string.prefs_background_update_key), 
												DEFAULT_VALUE);
		
		// findIndexOfValue returns -1 when the stored value is not among the entry values; for
		// example, a value equal to the third entry value gives 2, which selects the third display
		// label.
		int listPreferenceIndex = backgroundUpdateTimePref.findIndexOfValue(preferredTime);

		final String[] updateEntries;
		// Same debug test as createUpdateTimePrefs, so the labels match the value array used for
		// the index.
		if (Debug.getInstance(this).isDebug())
		{
			updateEntries = getResources().getStringArray(com.aws.android.lib.R.array.prefs_debug_update_time_list);
		}
		else
		{
			updateEntries = getResources().getStringArray(com.aws.android.lib.R.array.prefs_update_time_list);
		}
		
		// Both bounds are checked; an index of -1 or past the end leaves the summary empty.
		if (listPreferenceIndex >= 0 && 
			listPreferenceIndex < updateEntries.length)
		{
			updateTimeSummary = updateEntries[listPreferenceIndex];
		}

		// Only a thrown format exception changes the outcome here, resetting the summary to empty.
		try
		{
			
			if (listPreferenceIndex >= 0 && 
				listPreferenceIndex < updateEntries.length)
			{
				String.format(updateTimeSummary, updateEntries[listPreferenceIndex]);
			}
			else
			{
				String.format(updateTimeSummary, updateEntries[0]);
			}
		}
		catch (Exception e)
		{
			LogImpl.getLog().error("Error formatting background update summary. Entries index: " +
			                       	listPreferenceIndex + " Entries value: " + updateEntries[listPreferenceIndex]);
			updateTimeSummary = "";
		}

		// Applied every time, so an unknown stored interval clears any earlier summary.
		backgroundUpdateTimePref.setSummary(updateTimeSummary);
		String tncSummary="";
		// Falls back to the blue string when no color is stored.
		String tncColor = prefs.getString(getString(com.aws.android.llb.R.string.prefs_tnc_color), getString(R.string.blue));
		
		if(tncColor!=null) 
		{
			tncSummary=tncColor;
			try
			{
				String.format(tncColor, updateEntries[0]);
			}
			catch (Exception e)
			{
				LogImpl.getLog().error("Error formatting tnc summary. Tnc Color: " +
				                       	tncColor + " Entries value: " + 
				                       	updateEntries[listPreferenceIndex]);
				tncSummary = "";
			}
			// On a format exception the summary becomes empty; otherwise it is the stored color
			// text.
			tncColorPref.setSummary(tncSummary);
		}
		else 
		{
			tncColorPref.setSummary("");
		}
		
		String tncDropdownSummary="";
		// The default is null, so a never-stored dropdown color takes the else branch and an empty
		// summary.
		String tncDropdownColor = 
				prefs.getString(getString(com.aws.android.llb.R.string.prefs_tnc_dropdown_color), null);
		
		if (tncDropdownColor != null) 
		{
			tncDropdownSummary = tncDropdownColor;
			try
			{
				String.format(tncDropdownColor, updateEntries[0]);
			}
			catch (Exception e)
			{
				LogImpl.getLog().error("Error formatting tnc summary. Tnc Color: " +
				                       	tncDropdownColor + " Entries value: " + 
				                       	updateEntries[listPreferenceIndex]);
			}
			// Unlike the color above, the stored text is kept even when formatting throws.
			tncDropdownColorPref.setSummary(tncDropdownSummary);
		}
		else 
		{
			tncDropdownColorPref.setSummary("");
		}
		
		
		// If is not possible to enable location services,
		//  it can't be enabled to use my Location feature, therefore disable it.
		boolean myLocationFeatureEnabled = 
			EnableMyLocationActivity.isLocationProviderAvailable(getBaseContext());
		// Without any location provider the checkbox is greyed out, though its checked state is
		// unchanged.
		useMyLocation.setEnabled(myLocationFeatureEnabled);
		
		// If the use My Location is checked and able to enable myLocation,
		// then enable the setup.
		boolean preferredLocationServicePrefEnabled = useMyLocation.isChecked() && useMyLocation.isEnabled();
		
		// Provider choice is editable only while the location checkbox is both checked and
		// enabled.
		preferredLocationServicePref.setEnabled(preferredLocationServicePrefEnabled);
		// Dependent items follow their parent checkbox's persisted state; a value still being
		// changed is picked up on the next call.
		alertSoundPref.setEnabled(alertsPref.isChecked());
		tncLocationPref.setEnabled(tncPref.isChecked());
		tncColorPref.setEnabled(tncPref.isChecked());
		tncDropdownColorPref.setEnabled(tncPref.isChecked());
	}
	
	/**
	 * Listens for changes to preferences and handles them accordingly.
	 * Only can be use when the activity was created. See onResume an onPause.
	 */
	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
	                                      final String key)
	{
		// The work runs through runOnUiThread because it touches preference views; on the UI
		// thread it runs at once.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Update preference summaries
				setPreferenceSummaries();
				
				// Any stored change to the location key, including the write from the checkbox,
				// opens EnableMyLocationActivity, which handles turning location on or off.
				if(key.equals(getString(com.aws.android.llb.R.string.prefs_use_my_location_key)))
				{
					Intent enableMyLocationActivity = new Intent(PreferencesActivity.this, 
										EnableMyLocationActivity.class);	
					// Limits the intent to this app's package.
					enableMyLocationActivity.setPackage(getPackageName());
					// Passes false under the called-from-startup key so the started activity knows
					// it was opened from settings.
					enableMyLocationActivity.putExtra(getString(R.string.called_from_startup), false);
					startActivity(enableMyLocationActivity);
				}
				else if(key.equals(getString(com.aws.android.llb.R.string.prefs_debug_to_log_key)))
				{
					// Sets level 0 when logging to the system log is enabled and level 2
					// otherwise, using the LogImpl default when the key is absent.
					if(sharedPreferences.getBoolean(getString(com.aws.android.llb.R.string.prefs_debug_to_log_key), LogImpl.DEFAULT_DEBUG_TO_LOG))
					{
						LogImpl.getLog().setLogLevel(0);
					}
					else
					{
						LogImpl.getLog().setLogLevel(2);
					}
				}
				
			}
		});
	}
	
	/**
	 * OnPreferenceChange
	 */
	@Override
	public boolean onPreferenceChange(Preference preference,
	                                  Object newValue)
	{
		// Returning true lets the framework save the new value, which then triggers
		// onSharedPreferenceChanged.
		boolean bRet = true;
		
		// Any ongoing-notification setting marks the temperature service for a TNC refresh in
		// onPause.
		if (preference.equals(tncLocationPref)
		        || preference.equals(tncColorPref)
		        || preference.equals(tncPref)
		        || preference.equals(tncDropdownColorPref))
		{
			updateTemperatureService = true;
		}
		else if (preference.equals(unitsPref)) {
			// A units change sets the global flag, which makes onPause send the
			// background-preference broadcast instead of the narrower ones.
			updateGlobalService = true;
			
		}
		else if (preference.equals(alertsPref)) {
			updateAlertService = true;
			
		}
		else if (preference.equals(backgroundUpdateTimePref)) {
			// An interval change also sets the global flag.
			updateGlobalService = true;
			
		}
		else if (preference.equals(useMyLocation)
		         && LocationManager.getManager().isMyLocationEnabled() == 0
		         && LocationManager.getManager().getMyLocation() != null
		         && LocationManager.getManager().getNumOfSavedLocations() == 1) 
		{
			// Vetoes the change when location is enabled (the same 0 result that onCreate treats
			// as on), a my-location exists, and only one saved location remains; while enabled,
			// the only possible change is unchecking.
			Toast.makeText(getBaseContext(), getBaseContext().getString(com.aws.android.lib.R.string.location_error_disable_mylocation_last_location), Toast.LENGTH_LONG).show();
			// Returning false keeps the old value, so nothing is saved, no listener fires and
			// EnableMyLocationActivity is not started.
			return false;
		}
		
		// Runs before the framework saves newValue, so it reflects the previous values.
		setPreferenceSummaries();
		
		return bRet;
	}
	
	@Override
	protected void onPause()
	{
		// Unit preferences are applied here rather than on each change, so several edits cause at
		// most one cache clear.
		super.onPause();
		
		SharedPreferences prefMgr = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		PreferencesManager prefs = PreferencesManager.getManager();
		boolean needsDataRefresh = false;
		
		// Update preferences
		String units = prefMgr.getString(getString(com.aws.android.llb.R.string.prefs_units_key), getString(com.aws.android.lib.R.string.prefs_units_english));
		// Guards against a null stored string; with the non-null fallback, a missing key reads as
		// English.
		if(units != null)
		{
			// English selects standard units; a refresh is needed only if the manager was metric,
			// for example English stored while isMetric is true.
			if(units.equalsIgnoreCase(getString(com.aws.android.lib.R.string.prefs_units_english)))
			{
				needsDataRefresh |= prefs.isMetric();
				prefs.setUnits(true);
			}
			else
			{
				// Any other stored label is treated as metric, and a refresh is needed if the
				// manager was standard.
				needsDataRefresh |= prefs.isStandard();
				prefs.setUnits(false);
			}
		}
		String windUnits = prefMgr.getString(getString(com.aws.android.llb.R.string.prefs_units_wind_key), 
						getString(R.string.prefs_units_mph));

		if(windUnits != null)
		{
			// 0 = mph, 1 = kph, 2 = knots
			if(windUnits.equalsIgnoreCase(getString(R.string.prefs_units_mph)))
			{
				// A refresh is needed only when the manager's current wind unit differs from mph.
				needsDataRefresh |= prefs.isWindMetric() || prefs.isWindKnots();
				prefs.setWindUnits(0);
			}
			else if(windUnits.equalsIgnoreCase(getString(R.string.prefs_units_kph)))
			{
				needsDataRefresh |= prefs.isWindStandard() || prefs.isWindKnots();
				prefs.setWindUnits(1);
			}
			else 
			{
				// Any label other than mph or kph falls through to knots.
				needsDataRefresh |= prefs.isWindStandard() || prefs.isWindMetric();
				prefs.setWindUnits(2);
			}
		}
		
		// The cache is cleared before the update event is sent, so handlers of the event do not
		// find data in the old units.
		if(needsDataRefresh)
		{
			// Clear cache
			DataManager.getManager().clearCache();
			DataManager.getManager().getApp().sendEvent(EventType.UPDATE_EVENT);
		}
		
		// Pairs with the registration in onResume.
		prefMgr.unregisterOnSharedPreferenceChangeListener(this);

		if(updateGlobalService) 
		{
			// This broadcast replaces the TNC and alert broadcasts whenever the global flag is
			// set.
			sendBroadcast(new Intent("com.aws.action.llb.BACKGROUND_PREFERENCE_UPDATE"));
		} 
		else 
		{
			// Update Widgets / Weather service
			if(updateTemperatureService) 
			{
				// The loading broadcast is sent before the refresh broadcast.
				sendBroadcast(new Intent("com.aws.action.llb.TNC_SHOW_LOADING"));
			    sendBroadcast(new Intent("com.aws.action.llb.TNC_REFRESH"));
			} 
			if(updateAlertService) 
			{
				sendBroadcast(new Intent("com.aws.action.llb.ALERTS_REFRESH"));
			}
		}
	}
	
	/**
	 * Get the units
	 * 
	 * @return units as String or English as default
	 */
	private String getUnits()
	{
		// Reads the same key and English fallback that onPause uses.
		String units = getString(com.aws.android.lib.R.string.prefs_units_english);
		
		// Try standard
		final SharedPreferences appPrefs =
			PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		if (appPrefs != null) {
			units = appPrefs.getString(getString(com.aws.android.llb.R.string.prefs_units_key), getString(com.aws.android.lib.R.string.prefs_units_english));
		}
		
		return units;
	}

	/**
	 * Get the locating service
	 * 
	 * @return locating service as String
	 */
	private String getLocatingService()
	{
		// Falls back to the network string when no locating choice is stored.
		String locatingService =  getString(R.string.prefs_preferred_locating_network);
		
		// Try standard
		final SharedPreferences appPrefs =
			PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		if (appPrefs != null) {
			locatingService =
				appPrefs.getString(getString(com.aws.android.llb.R.string.prefs_preferred_locating_key),
							getString(R.string.prefs_preferred_locating_network));
		}
		
		return locatingService;
	}
	
	/**
	 * Get the wind units
	 * 
	 * @return Wind Units as String or MPH as default
	 */
	private String getWindUnits()
	{
		// Falls back to the mph string when no wind unit is stored.
		String windUnits =  getString(R.string.prefs_units_mph);
		
		// Try standard
		final SharedPreferences appPrefs =
			PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		if (appPrefs != null) {
			windUnits =
				appPrefs.getString(getString(com.aws.android.llb.R.string.prefs_units_wind_key),
							getString(R.string.prefs_units_mph));
		}
		
		return windUnits;
	}

	
	/**
	 * Listens for hard key actions, intercepting back hard key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity; other keys return false without calling the superclass
		// handler.
		boolean result = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Custom ListPreference class
	 */
	private class MyListPreference extends ListPreference
	{
		/**
		 * Inner class, so it can reach preferredLocationServicePref and the activity's strings.
		 */
		public MyListPreference(Context context)
		{
			super(context);
		}
		
		@Override
		protected void onDialogClosed(boolean positiveResult)
		{
			// The superclass runs first, so a positive result has already saved the new value that
			// getEntry reads below.
			super.onDialogClosed(positiveResult);
			
			// Compares the entry label with the network string; this works because entries and
			// values share one array. Choosing network without a network provider shows a toast
			// and switches to GPS.
			if (positiveResult && 
			    preferredLocationServicePref.getEntry().equals(getString(R.string.prefs_preferred_locating_network)) &&
			    !EnableMyLocationActivity.isNetworkProviderAvailable(getBaseContext()))
			{
				Toast.makeText(getBaseContext(),
				               getBaseContext().getString(com.aws.android.lib.R.string.my_location_no_network_fix_method_error),
				               Toast.LENGTH_LONG).show();
				
				preferredLocationServicePref.setValue(getString(R.string.prefs_preferred_locating_gps));
			}
			
			// Runs after the first check, so when neither provider is available, choosing network
			// flips to GPS and then back to network, with two toasts.
			if (positiveResult && 
			    preferredLocationServicePref.getEntry().equals(getString(R.string.prefs_preferred_locating_gps)) &&
			    !EnableMyLocationActivity.isGPSProviderAvailable(getBaseContext()))
			{
				Toast.makeText(getBaseContext(),
				               getBaseContext().getString(com.aws.android.lib.R.string.my_location_no_gps_fix_method_error),
				               Toast.LENGTH_LONG).show();
				
				// setValue persists the choice, which triggers onSharedPreferenceChanged and
				// refreshes the summary.
				preferredLocationServicePref.setValue(getString(com.aws.android.llb.R.string.prefs_preferred_locating_network));
			}
		}
	}

}
