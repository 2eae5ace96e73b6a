/*
 * Holds the English display strings and image paths that ResourceManager registers under the "en"
 * language when its singleton is built. Each add maps a ResourceManager id to text, and each
 * addImage maps an id to an image path that is loaded only when getImage is called.
 */
package com.aws.android.lib.manager.resource;

public class EnglishResourceFile extends ResourceFile
  {
  public EnglishResourceFile()
    {
    super();
    
    add( ResourceManager.STR_NEW_LOCATION, "New Location" );
    add( ResourceManager.STR_SAVE_GPS_LOCATION, "Save GPS location" );
    add( ResourceManager.STR_LOCATION_MANAGER_TITLE, "Location Manager" );
    add( ResourceManager.STR_NO_DATA, "--" );
    add( ResourceManager.STR_ALERTS, "Alerts" );
    add( ResourceManager.STR_FORECAST, "Forecast" );
    add( ResourceManager.STR_CONDITIONS, "Conditions" );
    add( ResourceManager.STR_CAMERA, "Camera" );
    add( ResourceManager.STR_GPS, "GPS" );
    add( ResourceManager.STR_FIXED, "Fixed" );
    // Image ids go into a separate table from string ids, so getString on IMG_FIXED or IMG_GPS
    // returns null.
    addImage( ResourceManager.IMG_FIXED, "/location-fixed.png");
    addImage( ResourceManager.IMG_GPS, "/location-gps.png");
    add( ResourceManager.STR_SAVED_LOCATIONS, "Saved Locations" );
    add( ResourceManager.STR_CURRENT, "Current" );
    add( ResourceManager.STR_OK, "OK" );
    add( ResourceManager.STR_LOCATION_SEARCH, "Location Search" );
    add( ResourceManager.STR_SEARCH, "Search" );
    add( ResourceManager.STR_INVALID_INPUT, "Invalid Input" );
    add( ResourceManager.STR_SEARCHING, "Searching" );
    add( ResourceManager.STR_LOADING_STATION_INFO, "Loading" );
    }
  }
