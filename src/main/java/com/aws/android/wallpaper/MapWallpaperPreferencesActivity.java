/*
 * Builds a map wallpaper settings screen in code and keeps each entry's summary line in step with
 * the values stored in the default SharedPreferences. onCreate calls createPreferenceHierarchy,
 * which runs the category builders in order and then fills every summary. Each builder keeps its
 * preference in a field. setPreferenceSummaries reads those fields, so it must run only after all
 * builders have run. Later changes reach setPreferenceSummaries through two paths: the
 * per-preference change callback, and the shared-preference listener, which is registered in
 * onResume and createPreferenceHierarchy and removed in onPause.
 */
package com.aws.android.wallpaper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.aws.android.lib.data.Layer;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.device.Debug;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.llb.R;

public class MapWallpaperPreferencesActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These fields are kept after the screen is built so setPreferenceSummaries can look up each
     * stored value's index and write the summary back onto the same preference object.
     */
    private ListPreference wallpaperMapUpdateTimePref;
    private CheckBoxPreference alertsPref;
    private ListPreference wallpaperMapLayerPref;
    private ListPreference legendLocationPref;
    private ListPreference wallpaperLocationPref;
    private ListPreference baseTilePref;
    private CheckBoxPreference showCountyLinesPref;
    private ListPreference mapTypePref;
	private ListPreference wallpaperBrightnessPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hierarchy is built in code rather than from XML, because the location and layer
        // lists depend on data that is only known at runtime.
        setPreferenceScreen(createPreferenceHierarchy());
    }

    
	@Override
    protected void onResume() {
        super.onResume();

        // Set up a listener whenever a key changes
        SharedPreferences androidPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Registration here pairs with the removal in onPause, so summaries refresh from storage
        // only while the screen is in the foreground.
        if (androidPrefs != null)
        	androidPrefs.registerOnSharedPreferenceChangeListener(this);
    }


    private PreferenceScreen createPreferenceHierarchy() {
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        // The call order sets the order of the categories on screen. All four calls must finish
        // before setPreferenceSummaries, which dereferences every preference field they assign.
        createUpdateTimePrefs(root);
        createLocationPrefs(root);
        createMapPrefs(root);
        createBrightnessPrefs(root);

        //trigger initial summary update the first time prefs are opened.
        setPreferenceSummaries();
        
        // Set up a listener whenever a key changes
        SharedPreferences androidPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        if (androidPrefs != null)
        	androidPrefs.registerOnSharedPreferenceChangeListener(this);

        return root;
    }

    private void createUpdateTimePrefs(PreferenceScreen root){
        PreferenceCategory mapUpdatesCategory = new PreferenceCategory(this);
        mapUpdatesCategory.setTitle(getString(R.string.prefs_wallpaper_update_title));
        root.addPreference(mapUpdatesCategory);

        wallpaperMapUpdateTimePref = new ListPreference(this);
    	// Debug builds get a different interval list. setPreferenceSummaries makes the same choice
    	// when it picks its label array, so a stored value's index points at the matching label.
    	if( Debug.getInstance(this).isDebug() ) {
    		//map update time
    	    wallpaperMapUpdateTimePref.setEntries(com.aws.android.lib.R.array.prefs_debug_update_time_list);
    	    wallpaperMapUpdateTimePref.setEntryValues(com.aws.android.lib.R.array.prefs_debug_update_time_list_values);
    	}
    	else {
            wallpaperMapUpdateTimePref.setEntries(R.array.prefs_wallpaper_update_time_list);
            wallpaperMapUpdateTimePref.setEntryValues(R.array.prefs_wallpaper_update_time_list_values);
    	}
        wallpaperMapUpdateTimePref.setKey(getString(R.string.prefs_wallpaper_update_key));
        wallpaperMapUpdateTimePref.setTitle(com.aws.android.lib.R.string.prefs_ongoing_update_title);
        // The same literal is the fallback in setPreferenceSummaries, so an unset value resolves
        // to the same entry in both places.
        wallpaperMapUpdateTimePref.setDefaultValue("3600000");
        wallpaperMapUpdateTimePref.setOnPreferenceChangeListener(this);
        mapUpdatesCategory.addPreference(wallpaperMapUpdateTimePref);
    }
    
    private void createLocationPrefs(PreferenceScreen root){
        PreferenceCategory locationCategory = new PreferenceCategory(this);
        locationCategory.setTitle(R.string.prefs_wallpaper_location_title);
        root.addPreference(locationCategory);

        // Two parallel arrays are filled: entries show each location's user name, and entry values
        // store its id as a string. The chosen index links the two, and setPreferenceSummaries
        // later parses the stored id back to a long. With no saved locations, both arrays are
        // empty.
        Location savedLocations[] = LocationManager.getManager().getSavedLocations();
        String savedLocationItems[] = new String[savedLocations.length];
        String itemValues[] = new String[savedLocations.length];
        for (int i = 0; i < savedLocations.length; i++) {
            savedLocationItems[i] = savedLocations[i].getUsername();
            itemValues[i] = savedLocations[i].getIdAsString();
        }
        
        wallpaperLocationPref = new ListPreference(this);
        wallpaperLocationPref.setEntries(savedLocationItems);
        wallpaperLocationPref.setEntryValues(itemValues);
        wallpaperLocationPref.setTitle(R.string.prefs_wallpaper_location);
        wallpaperLocationPref.setOnPreferenceChangeListener(MapWallpaperPreferencesActivity.this);
        wallpaperLocationPref.setKey(getString(R.string.prefs_wallpaper_location_key));
        // The default is the current location's id when one exists. The empty-string fallback
        // matches no entry value, so the summary pass leaves that entry's summary blank.
        if (LocationManager.getManager()!= null && LocationManager.getManager().getCurrentLocation() != null){
        	String locationId = LocationManager.getManager().getCurrentLocation().getIdAsString();
        	wallpaperLocationPref.setDefaultValue(locationId);
        }
        else
            wallpaperLocationPref.setDefaultValue("");
        
        locationCategory.addPreference(wallpaperLocationPref);
    }
    
    private void createMapPrefs(PreferenceScreen root){
        PreferenceCategory mapCategory = new PreferenceCategory(this);
        mapCategory.setTitle(R.string.prefs_wallpaper_map_title);
        root.addPreference(mapCategory);
        //map 
        wallpaperMapLayerPref = new ListPreference(this);
        // The layer entry is only configured and added when at least one layer exists. The object
        // is still created either way, so the summary pass always has a non-null preference to
        // query.
        Layer layers[] = PreferencesManager.getManager().getPossibleLayers();
        if( layers != null && layers.length > 0 ) {
            String savedLayerItems[] = new String[layers.length];
            String layerValues[] = new String[layers.length];
            for (int i = 0; i < layers.length; i++) {
                savedLayerItems[i] = layers[i].getUserName();
                // Values are layer ids and entries are user-facing names, kept at the same index
                // so the selected position maps back to one layer.
                layerValues[i] = layers[i].getId();
            }
            wallpaperMapLayerPref.setEntries(savedLayerItems);
            wallpaperMapLayerPref.setEntryValues(layerValues);
        	wallpaperMapLayerPref.setKey(getString(R.string.prefs_wallpaper_map_layer_key));
        	wallpaperMapLayerPref.setTitle(getString(R.string.prefs_wallpaper_map_layer_title));
        	// The same layer id is the fallback in setPreferenceSummaries.
        	wallpaperMapLayerPref.setDefaultValue("52");
        	wallpaperMapLayerPref.setOnPreferenceChangeListener(this);
        	mapCategory.addPreference(wallpaperMapLayerPref);
        }
        //legend
        legendLocationPref = new ListPreference(this);
        // Entries and entry values come from one array, so the stored string is also the displayed
        // label, and setPreferenceSummaries can print it directly without an index lookup.
        legendLocationPref.setEntries(R.array.prefs_wallpaper_legend_position);
        legendLocationPref.setEntryValues(R.array.prefs_wallpaper_legend_position);
        legendLocationPref.setKey(getString(R.string.prefs_wallpaper_legend_key));
        legendLocationPref.setTitle(R.string.prefs_wallpaper_legend_position_title);
        legendLocationPref.setDefaultValue(getString(R.string.top));
        legendLocationPref.setOnPreferenceChangeListener(this);
        mapCategory.addPreference(legendLocationPref);
        //base
        baseTilePref = new ListPreference(this);
        // Same single-array pattern as the legend: the stored value doubles as the label shown in
        // the summary.
        baseTilePref.setEntries(R.array.prefs_wallpaper_base_tile);
        baseTilePref.setEntryValues(R.array.prefs_wallpaper_base_tile);
        baseTilePref.setKey(getString(R.string.prefs_wallpaper_base_tile_key));
        baseTilePref.setTitle(R.string.prefs_wallpaper_base_tile_title);
        baseTilePref.setDefaultValue(getString(com.aws.android.lib.R.string.weatherbug));
        baseTilePref.setOnPreferenceChangeListener(this);
        mapCategory.addPreference(baseTilePref);
        //map type
        mapTypePref = new ListPreference(this);
        // Again entries and values share one array, so the saved map type is its own display text.
        mapTypePref.setEntries(R.array.prefs_wallpaper_map_type);
        mapTypePref.setEntryValues(R.array.prefs_wallpaper_map_type);
        mapTypePref.setKey(getString(R.string.prefs_wallpaper_map_type_key));
        mapTypePref.setTitle(R.string.prefs_wallpaper_map_type_title);
        mapTypePref.setDefaultValue(getString(R.string.road));
        mapTypePref.setOnPreferenceChangeListener(this);
        mapCategory.addPreference(mapTypePref);
        //show county lines
        showCountyLinesPref = new CheckBoxPreference(this);
        showCountyLinesPref.setKey(getString(R.string.prefs_wallpaper_map_county_lines_key));
        showCountyLinesPref.setTitle(R.string.prefs_wallpaper_county_lines_title);
        // The checkbox gets no summary in setPreferenceSummaries; only its checked state shows its
        // value.
        showCountyLinesPref.setDefaultValue(true);
        showCountyLinesPref.setOnPreferenceChangeListener(this);
        mapCategory.addPreference(showCountyLinesPref);
    }
    
    private void createAlertPrefs(PreferenceScreen root){
    }

    private void createBrightnessPrefs(PreferenceScreen root){
        PreferenceCategory mapBrightnessCategory = new PreferenceCategory(this);
        mapBrightnessCategory.setTitle(getString(R.string.prefs_wallpaper_brightness_title));
        root.addPreference(mapBrightnessCategory);
        //map brightness
        wallpaperBrightnessPref = new ListPreference(this);
        // Stored values and display labels come from two separate arrays. The summary pass maps
        // the stored value to its index and reads the label at that index from the display array.
        wallpaperBrightnessPref.setEntries(R.array.prefs_automatic_background_disable_list);
        wallpaperBrightnessPref.setEntryValues(R.array.prefs_automatic_background_disable_list_values);
        wallpaperBrightnessPref.setKey(getString(R.string.prefs_wallpaper_brightness_key));
        wallpaperBrightnessPref.setTitle(R.string.prefs_ongoing_brightness_title);
        wallpaperBrightnessPref.setDefaultValue("70");
        wallpaperBrightnessPref.setOnPreferenceChangeListener(this);
        mapBrightnessCategory.addPreference(wallpaperBrightnessPref);
    }
    //Set summaries from settings
    private void setPreferenceSummaries(){
        // Set preference summaries
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        //location
        String wallpaperLocationName = " ";
        String id = prefs.getString(getString(R.string.prefs_wallpaper_location_key), "3600000" );
        // The index is checked against both the list bounds and the saved-location count.
        // Long.parseLong only runs after the id matched an entry value built from getIdAsString,
        // so it only ever sees ids produced that way. If nothing matches, the summary stays a
        // single space.
        int index2 = wallpaperLocationPref.findIndexOfValue(id);
        int numSavedLocations = LocationManager.getManager().getNumOfSavedLocations();
        if( index2 >= 0 && index2 < numSavedLocations ) {
        	wallpaperLocationName = getString(com.aws.android.lib.R.string.prefs_ongoing_location_summary) + " "+ LocationManager.getManager().getLocation(Long.parseLong(id));
        }
        wallpaperLocationPref.setSummary(wallpaperLocationName);
        //update time
        String wallpaperUpdateTimeSummary = "";
        String wallpaperUpdateTime = prefs.getString(getString(R.string.prefs_wallpaper_update_key), "3600000" );
        // Example: if the stored value is the third entry value, the index is 2 and the summary
        // shows updateTimeList[2]. A value not in the list gives -1 and an empty summary.
        int index = wallpaperMapUpdateTimePref.findIndexOfValue(wallpaperUpdateTime);
        String updateTimeList[] = getResources().getStringArray( R.array.prefs_wallpaper_update_time_list );
        if( Debug.getInstance(this).isDebug() ) { //update this array to point to correct list for debug 
	        updateTimeList = getResources().getStringArray( com.aws.android.lib.R.array.prefs_debug_update_time_list );
        }
        if( index >= 0 && index < updateTimeList.length ) {
        	wallpaperUpdateTimeSummary = getString(com.aws.android.lib.R.string.prefs_ongoing_update_summary)+ " "+ updateTimeList[index];
        }
        wallpaperMapUpdateTimePref.setSummary(wallpaperUpdateTimeSummary);
 
        //layer
    	String layerPrefSummary = "";
    	// The index is bounded by the current possible-layer count. The displayed name comes from
    	// getLayerName on the stored id, not from the entry array. When getPossibleLayers returns
    	// null, the layer summary is left unchanged.
    	String layerValue =  prefs.getString( getString( R.string.prefs_wallpaper_map_layer_key ), "52" );
    	index = wallpaperMapLayerPref.findIndexOfValue(layerValue);
    	if( PreferencesManager.getManager().getPossibleLayers() != null ) {
        	
            if( index >= 0 && index < PreferencesManager.getManager().getPossibleLayers().length  ) {
                layerPrefSummary = getString(R.string.prefs_wallpaper_map_layer_summary)+ " " + PreferencesManager.getManager().getLayerName(layerValue);
            }
            wallpaperMapLayerPref.setSummary(layerPrefSummary);
        	
        } 
        //legend
        String legendPosition = prefs.getString(getString(R.string.prefs_wallpaper_legend_key), getString(R.string.top));
        // Legend, base tile and map type store their labels as values, so each summary is just the
        // shared prefix plus the raw stored string.
        if(legendPosition!=null)
        	legendLocationPref.setSummary(getString(com.aws.android.lib.R.string.prefs_ongoing_update_summary) + " " + legendPosition);
        //base
        String base = prefs.getString(getString(R.string.prefs_wallpaper_base_tile_key), getString(com.aws.android.lib.R.string.weatherbug));
        if(base!=null)
        	baseTilePref.setSummary(getString(com.aws.android.lib.R.string.prefs_ongoing_update_summary) + " " + base);
        //type
        String type = prefs.getString(getString(R.string.prefs_wallpaper_map_type_key), getString(R.string.road));
        if(type!=null)
        	mapTypePref.setSummary(getString(com.aws.android.lib.R.string.prefs_ongoing_update_summary) + " " + type);
        
        
        String mapBrightness = "";
        String mapBrightnessValue = prefs.getString(getString(R.string.prefs_wallpaper_brightness_key), "70" );
        // The brightness value is turned into an index and then read from the display array.
        // Example: a stored value at position 0 shows mapBrightnessList[0]; an unknown value gives
        // an empty summary.
        index = wallpaperBrightnessPref.findIndexOfValue(mapBrightnessValue);
        String mapBrightnessList[] = getResources().getStringArray( R.array.prefs_automatic_background_disable_list );
        if( index >= 0 && index < mapBrightnessList.length ) {
        	mapBrightness = getString(com.aws.android.lib.R.string.prefs_ongoing_update_summary)+ " "+ mapBrightnessList[index];
            }
        wallpaperBrightnessPref.setSummary(mapBrightness);
    }
    
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // This runs before the new value is written, so this pass reads the previous values. The
        // pass in onSharedPreferenceChanged after the write shows the new one. Returning true lets
        // the change be stored.
        setPreferenceSummaries();
        return true;
    }

	@Override
    protected void onPause() {
        super.onPause();

        // Unregister the listener whenever a key changes
        SharedPreferences androidPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Unregistering stops summary refreshes while the screen is not visible. onResume
        // registers the listener again.
        androidPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The key is ignored. Every summary is rebuilt from storage after any write, which picks
		// up the value just saved.
		setPreferenceSummaries();		    
	}

}
