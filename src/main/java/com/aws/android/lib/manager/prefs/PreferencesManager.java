package com.aws.android.lib.manager.prefs;

import android.content.Context;
import android.content.res.Configuration;

import com.aws.android.lib.R;
import com.aws.android.lib.data.Layer;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.device.Storage;
import com.aws.android.lib.manager.loc.LocationManager;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is responsible for the managing the application settings. 
 */
public class PreferencesManager {

   //alert filter level
   public static final int ALERT_LEVEL_LOW = 0;
   public static final int ALERT_LEVEL_MED = 1;
   public static final int ALERT_LEVEL_HIGH = 2;

   public static final String ALERT_STRING_HIGH = "High";
   public static final String ALERT_STRING_MED = "Medium";
   public static final String ALERT_STRING_LOW = "Low";

   //alert settings levels
   public static final int ALERT_SETTING_NONE = 0;
   public static final int ALERT_SETTING_AUDIO = 1;
   public static final int ALERT_SETTING_VISUAL = 2;
   /**
    * Numerically this is AUDIO | VISUAL, that is 1 | 2 = 3.
    */
   public static final int ALERT_SETTING_AUDIO_AND_VISUAL = 3;

   public static final String KEY_SPARKURL = "SparkUrl";   

 //dash board constants
   public static final int DASHBOARD_CURRENT_CONDITIONS = 0; 
   public static final int DASHBOARD_FORECAST = 1; 
   public static final int DASHBOARD_MAPS = 2; 
   public static final int DASHBOARD_CMS = 3; 
   public static final int DASHBOARD_CAMERA = 4; 
   public static final int DASHBOARD_MORE_OBS = 5; 
   public static final int DASHBOARD_VIDEO = 6; 
   public static final int DASHBOARD_ALERTS = 7; 
   public static final int DASHBOARD_HELP = 8;
   public static final int DASHBOARD_STORIES = 9; 

   //speed controls
   public static final int PARAM_WIND_UNITS_VAL_ENGLISH = 0;
   public static final int PARAM_WIND_UNITS_VAL_METRIC = 1;
   public static final int PARAM_WIND_UNITS_VAL_KNOTS = 2;

   /**
    * getCurrentUpdateTimeIndex returns this when the index is unset or cannot be parsed. It
    * differs from -1, which getAdditionalDisplayIndex, getMapZoomLevel and getLogLevel use for not
    * set.
    */
   public static final int VALUE_NOT_SET = -2;

   public static final String KEY_TCURL = "TCURL";
   public static final String KEY_HURRICANE_CENTER = "HurricaneCenter";

   /**
    * These key texts are the names under which values persist. Renaming one leaves values already
    * saved under the old name unread.
    */
   private static final String KEY_UPGRADE_LINK = "KEY_UPGRADE_LINK";
   private static final String KEY_BASE_TILE_LINK = "KEY_BASE_TILE_LINK";
   private static final String KEY_CREATIVE_LINK = "KEY_CREATIVE_LINK";   
   private static final String KEY_BASE_TILE_TOKEN = "KEY_BASE_TILE_TOKEN";

   private static final String KEY_COMPOSED_IMAGE_LINK = "KEY_COMPOSED_IMAGE_LINK";

   private static final String KEY_OMNITURE_SUITE = "KEY_OMNITURE_SUITE";
   private static final String KEY_DARK_THEME = "KEY_DARK_THEME";

   private static final String KEY_COMMAND_UPDATE_TIME = "commandUpdateTime";
   private static final String KEY_LOCATOR_DOWNLOAD_LINK = "KEY_LOCATOR_DOWNLOAD_LINK";

   /**
    * setActiveLayer stores this as the active layer id when given a null layer. It matches the id
    * of no possible layer.
    */
   private static final String VALUE_NO_OVERLAY = "VALUE_NO_OVERLAY";

   /**
    * No layer in the possible layers array has this id, so lookups by it return null. It differs
    * from VALUE_NO_OVERLAY, which setActiveLayer(Layer) stores when there is no layer.
    */
   public static final String NO_LAYER = "-1";
   
   /**
    * Built once in the constructor and shared by every lookup. setPossibleLayers writes to storage
    * only and leaves this array unchanged.
    */
   private Layer[] layers;
   /** A lock for the command preferences storage. */
   private Object commandStorageLock = new Object();   
   /** A lock for the preferences storage. */
   private Object prefsStorageLock = new Object();
   /** A lock for the alert preferences storage. */
   private Object alertStorageLock = new Object();
   /** A lock for the layer preferences storage. */
   private Object layerStorageLock = new Object();
   /** A lock for the layer user preferences storage. */
   private Object layerUserStorageLock = new Object();
   /** The command preferences storage. */
   private Storage commandStorage;   
   /** The preferences storage. */
   private Storage prefsStorage;
   /** The alert preferences storage. */
   private Storage alertStorage;
   /** The layer preferences storage. */
   private Storage layerStorage;
   /** The layer user preferences storage. */
   private Storage layerUserStorage;
   /** Name of the command preferences store. */
   private static final String COMMAND_NAME = "CommandSettings";
   /** Name of the preferences store. */
   private static final String PREFS_STORAGE_NAME = "Preferences";
   /** Name of the alert store. */
   private static final String ALERT_SETTINGS_NAME = "AlertSettings";
   /** Name of the layer store. */
   private static final String LAYER_NAME = "LayerSettings";
   /** Name of the user layer settings store. */
   private static final String LAYER_USER_SETTINGS = "LayerUserSettings";   
   /** The additional information screen selected. */
   private static final String KEY_ADDITIONAL_DISPLAY_INDEX = "KEY_ADDITIONAL_DISPLAY_INDEX";   
   /** The current time index */
   private static final String KEY_UPDATE_TIME_INDEX = "KEY_UPDATE_TIME_INDEX";
   /** Ask before exit. */   
   private static final String KEY_ASK_BEFORE_EXIT = "ask_before_exit";   
   /** Units parameter. */
   private static final String KEY_UNITS = "units";

   private static final String KEY_LATEST_VERSION = "LatestVersion";
   private static final String KEY_CONFIGURATION_URL = "ConfigurationURL";
   private static final String KEY_CURRENT_DASHBOARD_SELECTED = "dashboardSelected";
   private static final String KEY_SPLASH = "SplashURL";
   /** The url to download the app update.*/
   private static final String KEY_APP_UPDATE_FILE_URL = "AppUpdateFileURL";   

   /** The key for the exodus client id. */
   private static final String KEY_LAYER_ID = "layerId";

   /** The key for the units parameter. */
   private static final String KEY_UNITS_WIND = "units_wind";
   /** The default wind units. */
   private static final String DEFAULT_WIND_UNITS = "0";
   /** The default units. */
   private static final String DEFAULT_UNITS = "0";
   /** The value for the metric units. */
   private static final String UNITS_VALUE_METRIC = "1";
   /** The value for the standard units. */
   private static final String UNITS_VALUE_STANDARD = "0";
   /** The key for the partnerId. */
   private static final String KEY_PARTNER_ID = "partnerId";
   /** The key for the pushed updates (lxpulse updates). */
   private static final String KEY_GLOBAL_LXPULSE_ENABLED = "global_lxpulse_enabled";
   /** The key for the enabled alerts. */
   private static final String KEY_GLOBAL_ALERTS_ENABLED = "global_alerts_enabled";
   /** The key for PermissionsChecked. */
   private static final String KEY_PERMISSIONS_CHECKED = "KEY_PERMISSIONS_CHECKED";
   /**
    * This flag is kept in the prefs store, so a displayed-alert state survives until
    * setAlertState(false) clears it.
    */
   private static final String KEY_APPLICATION_ALERT_STATE = "application_alert_state";
   /** The key for the AlertService active. */
   private static final String KEY_ALERT_SERVICE_ACTIVE = "KEY_ALERT_SERVICE_ACTIVE";
   /** The key for the global alert level to use when POS */
   private static final String KEY_GLOBAL_ALERTS_LEVEL = "global_alerts_level";
   /** The key for the active layer id. */
   private static final String KEY_ACTIVE_LAYER_ID = "ActiveLayerID";
   /** The active layer name. */
   private static final String KEY_ACTIVE_LAYER_NAME = "ActiveLayerName";
   /** The key for the alert vector layer state. */
   private static final String KEY_MAP_VECTOR_LAYER_ALERTS = "AlertsVectorLayerState";
   /** The key for the lightning vector layer state. */
   private static final String KEY_MAP_VECTOR_LAYER_LIGHTNING = "LightningVectorLayerState";   
   /** The key for the alert vector layer lightning timespan. */
   private static final String KEY_MAP_VECTOR_LAYER_LIGHTNING_TIMESPAN = "LightningTimeSpan";   
   /** The key for the radar layer state. */
   private static final String KEY_MAP_RADAR_LAYER = "RadarLayerState";
   /** The key for the station layer state. */
   private static final String KEY_MAP_STATION_LAYER = "StationLayerState";
   /** The key for the satellite layer state. */
   private static final String KEY_MAP_SATELLITE_LAYER = "SatelliteLayerState";
   /** The key for the map zoom level. */
   private static final String KEY_MAP_ZOOM_LEVEL = "MapZoomLevel";   
   /** The key for the map type of showing. */
   private static final String KEY_MAP_TYPE = "KEY_MAP_TYPE";
   /** The key for the map showing satellite layer. */
   private static final String KEY_MAP_SHOW_SATELLITE = "KEY_MAP_SHOW_SATELLITE";   
   /** The number of saved stations. */
   private static final String KEY_NUMBER_OF_SAVED_STATIONS = "numberOfSavedStations";
   /** The log level. */
   private static final String KEY_LOG_LEVEL = "logLevel";
   /** The feedback email. */
   private static final String KEY_EMAIL_FEEDBACK = "emailFeedback";
   /** The forum link. */
   private static final String KEY_FORUM_LINK = "forumLink";
   /** The faq link. */
   private static final String KEY_FAQ_LINK = "faqLink";
   /** The ads link. */
   private static final String KEY_ADS_LINK = "adsLink";
   /** The video link. */
   private static final String KEY_VIDEO_LINK = "videoLink";
   /** The forecast view id. */
   private static final String KEY_FORECAST_VIEW = "KEY_FORECAST_VIEW";   
   /** The TileLink return link, that combines a url of a tile */
   private static final String KEY_TILE_LINK = "tileLink";
   /** The TileLink Animation return link, that combines a list of url of a tiles into animationframes */
   private static final String KEY_TILE_ANIMATION = "TileLinkAnimation";
   /** The DEFAULT map layer opacity. */
   private final static int DEFAULT_MAP_LAYER_OPACITY = 150;
   /** The DEFAULT number of saved stations. */
   private final static int DEFAULT_NUMBER_OF_SAVED_STATIONS = 10;
   /** The key for map layer opacity. */
   private final static String KEY_MAP_LAYER_OPACITY = "map_layer_opacity";
   /** The key for show alerts in message inbox. */
   private static final String KEY_SHOW_ALERTS_IN_MESSAGE_INBOX = "KEY_SHOW_ALERTS_IN_MESSAGE_INBOX";
   
   /** The key for show alerts in calendar. */
   private static final String KEY_SHOW_ALERTS_IN_CALENDAR = "KEY_SHOW_ALERTS_IN_CALENDAR";
   
   /** The number of update time indices. */
   private final int maxAnimationIndex;
   /** Determines if we are worldwide or not. */
   private boolean worldWide;
     
    public final static String KEY_FAQURL = "FAQURL";
    
    public final static String KEY_SPOTLIGHT_WEB_URL = "SpotlightWebURL";
    

    private final static String KEY_DEFAULT_DASHBOARD_ITEM = "KEY_DEFAULT_DASHBOARD_ITEM";
    
    private final static int DEFAULT_DASHBOARD_ITEM = DASHBOARD_CURRENT_CONDITIONS;
	
   /** The screen factor. */
   private static  float screenFactor = 0;
   
   /** The size of the screen. */
   private static int screenSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;
   
   /**
	 * This class is used to provide (lazily) a thread safe singleton instance.
	 */
	private static class PreferencesManagerHolder {
		/** The instance of the PreferencesManager. */
		private static final PreferencesManager instance = new PreferencesManager();
	}
   
   /**
    * Constructor
    */
   private PreferencesManager() {       
       // Final and fixed at 0 for the life of the singleton.
       this.maxAnimationIndex = 0;
       this.worldWide = false;
       // worldWide is read while each Layer is built, so it must be assigned before this array;
       // every layer built here gets false. The array order is also the search order for getLayer,
       // getLayerName, getMapLayer and getRadarLayer, which all stop at the first matching id.
       this.layers = new Layer[]  {   new Layer("52","Radar",R.string.map_radar, R.string.map_radar_desc,0,true,true,true,0,worldWide,12,2), 
                                       new Layer("54","Canadian Radar",R.string.map_canadian_radar, R.string.map_canadian_radar_desc,1,true,true,true,0,worldWide,12,2),
                                       new Layer("45","U.S. Satellite",R.string.map_us_satellite, R.string.map_us_satellite_desc,2,true,false,true,0,worldWide,4,11), 
                                      new Layer("47","Worldwide Satellite", R.string.map_worldwide_satellite, R.string.map_worldwide_satellite_desc,3,false,false,true,0,worldWide,0,0),
                                      new Layer("1","Temperature",R.string.map_temperature, R.string.map_temperature_desc,5,true,true,true,0,worldWide,12,2),   
                                      new Layer("11","Wind Speed",R.string.map_wind_speed, R.string.map_wind_speed_desc,6,true,true,true,0,worldWide,12,2),
                                      new Layer("14","Humidity",R.string.map_humidity, R.string.map_humidity_desc,7,true,true,true,0,worldWide,12,2),
                                      new Layer("17","Pressure",R.string.map_pressure, R.string.map_pressure_desc,8,true,true,true,0,worldWide,12,2), 
                                      new Layer("19","High Temperature Forecast",R.string.map_high_temp, R.string.map_high_temp_desc,9,false,true,true,0,worldWide,0,0),
                                      new Layer("26","Low Temperature Forecast",R.string.map_low_temp, R.string.map_low_temp_desc,10,false,true,true,0,worldWide,0,0), 
                                      new Layer("7","Heat Index", R.string.map_heat_index, R.string.map_heat_index_desc,11,false,true,true,0,worldWide,0,0), 
                                      new Layer("9","Wind Chill", R.string.map_wind_chill, R.string.map_wind_chill_desc,12,false,true,true,0,worldWide,0,0),
                                      new Layer("12","Dew Point", R.string.map_dew_point, R.string.map_dew_point_desc,13,false,true,true,0,worldWide,0,0),                                      
                                      new Layer("0", "No Layer", R.string.map_no_layer, R.string.map_no_layer_desc, 14,false,true,true,0,worldWide,0,0)  };                                             
   }

   /**
    * @return The instance of the PreferencesManager
    */
   public static PreferencesManager getManager() {
       // The holder class is initialised on the first call. JVM class initialisation runs once and
       // is visible to all threads, so exactly one instance exists without an explicit lock.
       return PreferencesManagerHolder.instance;
   }

   /**
    * @return The command preferences storage.
    */
   private Storage getCommandStorage() {
       // Each store is created lazily under its own lock, so two threads cannot both create it.
       // Using one store does not block callers of another. Accessors that already hold this lock
       // enter it again; this works because Java monitors are reentrant.
       synchronized(commandStorageLock) {
           if (commandStorage == null) {
               commandStorage = new Storage(COMMAND_NAME);
           }

           return commandStorage;
       }
   }

   /**
    * Get the preferences storage
    * 
    * @return The preferences storage
    */
   private Storage getPrefsStorage() {
       synchronized(prefsStorageLock) {
           if (prefsStorage == null) {
               prefsStorage = new Storage(PREFS_STORAGE_NAME);
           }
           return prefsStorage;
       }
   }
   /**
    * Get the alert storage
    * 
    * @return The alert preferences storage
    */
   private Storage getAlertStorage() {
       synchronized(alertStorageLock) {
           if (alertStorage == null) {
               alertStorage = new Storage(ALERT_SETTINGS_NAME);
           }
           return alertStorage;
       }
   }
   
   /**
    * Get the layer storage
    * 
    * @return The layer preferences storage
    */
   private Storage getLayerStorage() {
       synchronized(layerStorageLock) {
           if (layerStorage == null) {
               layerStorage = new Storage(LAYER_NAME);
           }
           return layerStorage;
       }
   }
   
   /**
    * Get the layer user storage
    * 
    * @return The layer user preferences storage
    */
   private Storage getLayerUserStorage() {
       synchronized(layerUserStorageLock) {
           if (layerUserStorage == null) {
               layerUserStorage = new Storage(LAYER_USER_SETTINGS);
           }
           return layerUserStorage;
       }
   }   

   /**
    * Refresh the command, preferences, alert and layer user stores from the
    * persistent storage.
    */
   public void refresh() {
       Storage storage = getCommandStorage();
       if (storage != null) {
           // Each refresh runs outside its store's lock, one store after another. A reader between
           // two refreshes can see one store reloaded and another not yet reloaded.
           storage.refresh();
       }
       storage = getPrefsStorage();
       if (storage != null) {
           storage.refresh();
       }
       storage = getAlertStorage();
       if (storage != null) {
           storage.refresh();
       }
       storage = getLayerUserStorage();
       if (storage != null) {
           storage.refresh();
       }
   }
   
   /**
    * Get the forecast view id.
    * 
    * @return index of the forecast view id, 0 if not set.
    */
   public int getForecastViewId() {
       int result = 0;
       synchronized(prefsStorageLock) {
           Storage storage = getPrefsStorage();
           if (storage == null) {
               LogImpl.getLog().error("Failed to load prefs storage");
           } else {
               String temp = storage.getString(KEY_FORECAST_VIEW);
               if (temp != null) {
                   try {                       
                       // An unset or non-numeric value leaves 0.
                       result = Integer.parseInt(temp);
                   } catch (Exception e) {
                   }
               }
           }
           return result;
       }
   }   
        
   /**
    * Set the forecast view id.
    * 
    * @param id - the index of the forecast view id.
    */
   public void setForecastViewId(final int id) {
       synchronized(prefsStorageLock) {
           Storage storage = getPrefsStorage();
           if (storage == null) {
               LogImpl.getLog().error("Failed to load prefs storage");
           } else {
               storage.putKeyValue(KEY_FORECAST_VIEW, String.valueOf(id));
           }
       }
   }
   
   /**
    * Get the display index of the additional information screen.
    * 
    * @return index of the screen, >= 0, or -1 if unknown.
    */
   public int getAdditionalDisplayIndex() {
       int result = -1;
       synchronized(prefsStorageLock) {
           Storage storage = getPrefsStorage();
           if (storage == null) {
               LogImpl.getLog().error("Failed to load prefs storage");
           } else {
               String temp = storage.getString(KEY_ADDITIONAL_DISPLAY_INDEX);
               if (temp != null) {
                   try {                       
                       // An unset or non-numeric value leaves -1.
                       result = Integer.parseInt(temp);
                   } catch (Exception e) {
                   }
               }
           }
           return result;
       }
   }  
   
   /**
    * Set the display index of the additional information screen.
    * 
    * @param index - index of the screen, >= 0, or -1 if unknown.
    */
   public void setAdditionalDisplayIndex(final int index) {
       synchronized(prefsStorageLock) {
           Storage storage = getPrefsStorage();
           if (storage == null) {
               LogImpl.getLog().error("Failed to load prefs storage");
           } else {
               storage.putKeyValue(KEY_ADDITIONAL_DISPLAY_INDEX, String.valueOf(index));
           }
       }
   }   

    /**
     * Retrieve the index of the slider currently displayed
     * 
     * @return the index of time frame the user has selected
     */
    public int getCurrentUpdateTimeIndex() {
        int result = VALUE_NOT_SET;        
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");
            } else {            
                String temp = storage.getString(KEY_UPDATE_TIME_INDEX);
                if (temp != null) {
                    try {                       
                        // An unset or non-numeric value leaves VALUE_NOT_SET.
                        result = Integer.parseInt(temp);
                    } catch (Exception e) {
                    }
                }                
            }            
            return result;
        }
    }
    
    /**
     * Set the index of the slider currently displayed
     * 
     * @param index - the index of time frame the user has selected
     */
    public void setCurrentUpdateTimeIndex(final int index) {
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");
            } else {            
                storage.putKeyValue(KEY_UPDATE_TIME_INDEX, String.valueOf(index));
            }
        }
    }    
    
    /**
     * Set If the users should be asked before exit
     * 
     * @param askBeforeExit - set weather or not they want to be asked 
     */
    public void setAskBeforeExit(final boolean askBeforeExit) {
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");
            } else {            
                // The flag is stored as "1" or "0" text, not as a boolean entry, and
                // getAskBeforeExit reads it back as a string.
                storage.putKeyValue(KEY_ASK_BEFORE_EXIT, askBeforeExit ? "1" : "0");
            }
        }
    }
    
    /**
     * Retrieve if the users should be asked before exit
     * 
     * @return if the user should be asked before exiting the application
     */
    public boolean getAskBeforeExit() {
        boolean result = true;
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");
            } else {            
                String askBeforeExit = storage.getString(KEY_ASK_BEFORE_EXIT);
                if (askBeforeExit != null) {
                    // Only the exact text "0" turns the prompt off. When the key is unset, when
                    // the store cannot be loaded, and for any other text, the user is asked.
                    if ("0".equals(askBeforeExit)) {                    
                        result = false;
                    }
                }
            }
            return result;
        }
    }
    /**
     * Save the default dashboard item.
     * 
     * @param selectedDashBoardItem id of the dashboard
     */
    public void saveDefaultDashboardItem(int selectedDashBoardItem)
    {
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");
            } else {            
                storage.putKeyValue(KEY_DEFAULT_DASHBOARD_ITEM, Integer.toString(selectedDashBoardItem));
            }            
        }
    }
    
    /**
     * Get the default dashboard item.
     * 
     * @return id of the dashboard, or -1 if not set
     */
    public int getDefaultDashboardItem()
    {
        int result = -1;
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");
            } else {
                String selectedDashboard = storage.getString(KEY_DEFAULT_DASHBOARD_ITEM);
                if (selectedDashboard != null) {                
                    // Unset gives -1. Stored text that is not an integer makes parseInt throw
                    // NumberFormatException to the caller, unlike the index getters above, which
                    // catch it. saveDefaultDashboardItem writes only Integer.toString values.
                    result = Integer.parseInt(selectedDashboard);
                }                
            }        
            return result;
        }
    }       
    
    /**
     * Save the currently selected dashboard item.
     * 
     * @param selectedDashBoardItem id of the dashboard
     */
    public void saveSelectedDashboardItem(int selectedDashBoardItem)
    {
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");
            } else {            
                storage.putKeyValue(KEY_CURRENT_DASHBOARD_SELECTED, Integer.toString(selectedDashBoardItem));
            }            
        }
    }
    
    /**
     * Get the currently selected dashboard item.
     * 
     * @return id of the dashboard
     */
    public int getSelectedDashboardItem()
    {
        int result = 0;
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");
            } else {
                String selectedDashboard = storage.getString(KEY_CURRENT_DASHBOARD_SELECTED);
                if (selectedDashboard != null) {                
                    // Unset gives 0, the value of DASHBOARD_CURRENT_CONDITIONS. Non-integer text
                    // throws NumberFormatException out of this method.
                    result = Integer.parseInt(selectedDashboard);
                }                
            }        
            return result;
        }
    }
    
    /**
     * Retrieve if the units is set to metric
     * 
     * @return if units is set to metric
     */
    public boolean isMetric() {
        // This is the exact negation of isStandard, so the two always disagree. That includes
        // storage failure and unknown stored text.
        return !isStandard();
    }
    
    /**
     * Retrieve if the units is set to standard/english
     * 
     * @return if units is set to standard/english
     */
    public boolean isStandard() {
        boolean result;
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");
                // When the store cannot be loaded, the units are standard, and isMetric then
                // reports false.
                result = true;
            } else {                
                String units = storage.getString(KEY_UNITS);
                if (units != null) {
                    // Only the exact text "0" counts as standard. Any other stored text, including
                    // "1", counts as metric. When unset, the result follows DEFAULT_UNITS, which
                    // is "0", so a store without this key reports standard.
                    result =  UNITS_VALUE_STANDARD.equals(units);
                } else {
                    result = UNITS_VALUE_STANDARD.equals(DEFAULT_UNITS);
                }
            }
            return result;
        }
    }
    
    /**
     * Retrieves if the wind is set to knots
     * @return if the wind unit is set to knots
     */
    public boolean isWindKnots() {
        boolean result = false;
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");                
            } else {                
                String windUnits = storage.getString(KEY_UNITS_WIND);
                if (windUnits != null) {
                    // The stored text is parsed without a catch, so non-numeric text throws
                    // NumberFormatException. The setters store the decimal digits of the unit
                    // value, for example "2" for knots.
                    result = (Integer.parseInt(windUnits) == PARAM_WIND_UNITS_VAL_KNOTS);
                }
            }
            
            return result;
        }
    }

    /**
     * Retrieve if the wind unit is set to metric
     * 
     * @return if the wind unit is set to metric
     */
    public boolean isWindMetric() {
        boolean result = false;
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");                
            } else {
                String windUnits = storage.getString(KEY_UNITS_WIND);
                if (windUnits != null) {
                    result = (Integer.parseInt(windUnits) == PARAM_WIND_UNITS_VAL_METRIC);
                }
            }
            
            return result;
        }
    }
    
    /**
     * Retrieve if the wind unit is set to standard/english
     * 
     * @return if the wind unit is set to standard/emglish
     */
    public boolean isWindStandard() {
        boolean result = true;
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");                
            } else {
                String windUnits = storage.getString(KEY_UNITS_WIND);
                if (windUnits != null) {
                    result = (Integer.parseInt(windUnits) == PARAM_WIND_UNITS_VAL_ENGLISH);
                } else {
                    // The unset default compares the two string constants, not a parsed integer.
                    // Both are "0", so unset wind units count as standard. This matches the
                    // PARAM_WIND_UNITS_VAL_ENGLISH default of getWindType.
                    result = UNITS_VALUE_STANDARD.equals(DEFAULT_WIND_UNITS);
                }
            }
            
            return result;
        }
    }    
    
    /**
     * Retrieve the wind unit 
     * 
     * 0 is english
     * 1 is metric
     * 2 is knots
     * 
     * @return 0 if english, 1 if metric, 2 if knots
     */
    public int getWindType() {
        int result = PARAM_WIND_UNITS_VAL_ENGLISH;
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");                
            } else {
                String windUnits = storage.getString(KEY_UNITS_WIND);
                if (windUnits != null) {
                    // The stored integer is returned without a range check. A value outside 0..2
                    // written through setWindUnits(int) comes back unchanged. For such a value,
                    // isWindKnots, isWindMetric and isWindStandard are all false.
                    result = Integer.parseInt(windUnits);
                }
            }
            
            return result;
        }
    }

    /**
     * Retrieve if the user wants to see alerts in their virtual message inbox. Default to true
     * 
     * @return If the user wants to see alerts in their virtual message inbox
     */
    public boolean getShowAlertsInMessageInbox()
    {
        boolean result = true;
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");                
            } else {
                result = storage.getBoolean(KEY_SHOW_ALERTS_IN_MESSAGE_INBOX, true);
            }
            
            return result;
        }
    }

    /**
     * Set if the user wants to see alerts in their virtual message inbox
     * 
     * @param showAlerts the user wants to see in their virtual message inbox
     */
    public void setShowAlertsInMessageInbox(boolean showAlerts)
    {
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");                
            } else {
                storage.putKeyValue(KEY_SHOW_ALERTS_IN_MESSAGE_INBOX, showAlerts);                
            }
        }
    }

    /**
     * Retrieve if the user wants to see alerts in their calendar.  Default to false
     * 
     * @return If the user wants to see alerts in their calendar.
     */
    public boolean getShowAlertsInCalendar()
    {
        boolean result = false;
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");                
            } else {
                result = storage.getBoolean(KEY_SHOW_ALERTS_IN_CALENDAR, false);
            }
            
            return result;
        }
    }

    /**
     * Set if the user wants to see alerts in their calendar.
     * 
     * @param showAlerts the user wants to see in their their calendar.
     */
    public void setShowAlertsInCalendar(boolean showAlerts)
    {
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");                
            } else {
                storage.putKeyValue(KEY_SHOW_ALERTS_IN_CALENDAR, showAlerts);                
            }
        }
    }

    /**
     * Retrieve if the user wants to see lxpulse updates
     * 
     * @return If the user wants to see lxpulse updates.
     */
    public boolean getGlobalLxPulseSetting()
    {
        boolean result = true;
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");                
            } else {
                // Unset reads as enabled, and so does a store that cannot be loaded.
                result = storage.getBoolean(KEY_GLOBAL_LXPULSE_ENABLED, true);
            }

            return result;
        }
    }
    
    /**
     * Set if the user wants lxpulse updates 
     * 
     * @param lxPulseEnabled if the user wants lxpulse updates
     */
    public void setGlobalLxPulseSetting(boolean lxPulseEnabled)
    {
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");                
            } else {
                storage.putKeyValue(KEY_GLOBAL_LXPULSE_ENABLED, lxPulseEnabled);                
            }
        }        
    }

    /**
     * Retrieve if the user wants to see Alerts
     * 
     * @return If the user wants to see Alerts.
     */
    public boolean getGlobalAlertSetting()
    {
        boolean result = true;
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");                
            } else {
                // Unset reads as enabled, and so does a store that cannot be loaded.
                result = storage.getBoolean(KEY_GLOBAL_ALERTS_ENABLED, true);
            }

            return result;
        }
    }
    
    /**
     * Set if the user wants alerts  
     * 
     * @param alertsEnabled if the user wants alerts updates
     */
    public void setGlobalAlertSetting(boolean alertsEnabled)
    {
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");                
            } else {
                storage.putKeyValue(KEY_GLOBAL_ALERTS_ENABLED, alertsEnabled);                
            }
        }        
    }

    /**
     * Retrieves if the permissions have been checked.
     *
     * @return If the permissions have been checked; true if the storage could not be loaded.
     */
    public boolean havePermissionsBeenChecked()
    {
        boolean result = true;
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");
            } else {
                // Unset reads as false. Only a store that cannot be loaded yields true.
                result = storage.getBoolean(KEY_PERMISSIONS_CHECKED, false);
            }

            return result;
        }
    }

    /**
     * Sets if the permissions have been checked.
     *
     */
    public void setPermissionsChecked(boolean channelsAreSet)
    {
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");
            } else {
                storage.putKeyValue(KEY_PERMISSIONS_CHECKED, channelsAreSet);
            }
        }
    }

	/**
	 * Description Tracks if an application alert is currently 
	 *              displayed returns TRUE|FALSE
	 */
	public boolean getAlertState()
	{
		boolean result = false;
		synchronized(prefsStorageLock) {
			Storage storage = getPrefsStorage();
			if (storage == null) {
				LogImpl.getLog().error("Failed to load prefs storage");
			} else {
				// Unset reads as no alert displayed.
				result = storage.getBoolean(KEY_APPLICATION_ALERT_STATE, false);
			}
			return result;
		}
	}

   /**
    * Sets if the alert service is active.
    */
   public void setAlertServiceActive(boolean active)
   {
      synchronized(prefsStorageLock) {
         Storage storage = getPrefsStorage();
         if (storage == null) {
            LogImpl.getLog().error("Failed to load prefs storage");
         } else {
            storage.putKeyValue(KEY_ALERT_SERVICE_ACTIVE, active);
         }
      }
   }

   /**
    * Returns if the alert service is active.
    */
   public boolean isAlertServiceActive()
   {
      boolean result = false;
      synchronized(prefsStorageLock) {
         Storage storage = getPrefsStorage();
         if (storage == null) {
            LogImpl.getLog().error("Failed to load prefs storage");
         } else {
            // Unset reads as active. A store that cannot be loaded reports false instead.
            result = storage.getBoolean(KEY_ALERT_SERVICE_ACTIVE, true);
         }

         return result;
      }
   }

	/**
	 * Description Tracks if an application alert is currently 
	 *              displayed
	 * @param alertAvail - Is an alert currently being displayed
	 */
	public void setAlertState(boolean alertAvail)
	{
		synchronized(prefsStorageLock) {
			Storage storage = getPrefsStorage();
			if (storage == null) {
				LogImpl.getLog().error("Failed to load prefs storage");
			} else {
				storage.putKeyValue(KEY_APPLICATION_ALERT_STATE, alertAvail);
			}
		}
	}
	
   /**
    * Set the global alert level. Values outside ALERT_LEVEL_LOW..ALERT_LEVEL_HIGH are ignored.
    * 
    * @param alertLevel - the global alert level
    */
   public void setGlobalAlertLevel(final int alertLevel) {
       synchronized(prefsStorageLock) {
           Storage storage = getPrefsStorage();
           if (storage == null) {
               LogImpl.getLog().error("Failed to load prefs storage");
           } else {
        	   // Levels outside the range are dropped silently, and the level stored before stays.
        	   // The check relies on LOW, MED and HIGH being the consecutive values 0, 1 and 2.
        	   if(alertLevel >= ALERT_LEVEL_LOW &&
        			   alertLevel <= ALERT_LEVEL_HIGH)
	           {
                   storage.putKeyValue(KEY_GLOBAL_ALERTS_LEVEL, Integer.toString(alertLevel));
	           }
           }
       }
   }
   
   /**
    * Retrieve the global alert level
    * 
    * @return the global alert level, ALERT_LEVEL_HIGH if not set
    */
   public int getGlobalAlertLevel() {
       int result = ALERT_LEVEL_HIGH;
       synchronized(prefsStorageLock) {
           Storage storage = getPrefsStorage();
           if (storage == null) {
               LogImpl.getLog().error("Failed to load prefs storage");
           } else {            
        	   String alertLevel = storage.getString(KEY_GLOBAL_ALERTS_LEVEL);
               if (alertLevel != null) {                           
                   // The stored text gets no range check here; only writes through
                   // setGlobalAlertLevel are range checked. Non-numeric text throws
                   // NumberFormatException out of this method.
                   result = Integer.parseInt(alertLevel);
               }
           }
           return result;
       }
   }
   
	/**
	 * Returns the current global alert level as a string, or an empty
	 * string if the level is unknown.
	 */
	public String getGlobalAlertLevelAsString() 
	{
		String alertLevel = "";
		// Reads the level through getGlobalAlertLevel, so an unset level yields "High".
		int count = getGlobalAlertLevel();
		
		// A level other than 0, 1 or 2 matches no case, and the empty string is returned.
		switch(count)
		{
			case ALERT_LEVEL_LOW:
				alertLevel = ALERT_STRING_LOW;
				break;
			case ALERT_LEVEL_MED:
				alertLevel = ALERT_STRING_MED;
				break;
			case ALERT_LEVEL_HIGH:
				alertLevel = ALERT_STRING_HIGH;
				break;
		}
		
		return alertLevel;
	}
	
    /**
     * Set if the units are standard
     * @param standard if units are standard
     */
    public void setUnits(final boolean standard) {
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");                
            } else {
                if (standard) {
                    storage.putKeyValue(KEY_UNITS, UNITS_VALUE_STANDARD);
                } else {
                    storage.putKeyValue(KEY_UNITS, UNITS_VALUE_METRIC);
                }
            }
        }
    }
    
    /**
     * Set if the wind units are standard
     * @param standard if wind units are standard
     */
    public void setWindUnits(final boolean standard) {
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");                
            } else {
                // This overload writes only "0" or "1", so it can never select knots; that needs
                // setWindUnits(int). As text, "0" and "1" equal PARAM_WIND_UNITS_VAL_ENGLISH and
                // PARAM_WIND_UNITS_VAL_METRIC.
                if (standard) {
                    storage.putKeyValue(KEY_UNITS_WIND, UNITS_VALUE_STANDARD);
                } else {
                    storage.putKeyValue(KEY_UNITS_WIND, UNITS_VALUE_METRIC);
                }
            }
        }
    }
    
    /**
     * Set the wind unit 
     * 
     * 0 is english
     * 1 is metric
     * 2 is knots
     * 
     * @param unitType 0 is english, 1 is metric, 2 is knots
     */
    public void setWindUnits(int unitType) {
        synchronized(prefsStorageLock) {
            Storage storage = getPrefsStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load prefs storage");
            } else {
                // Any integer is stored as its decimal text, with no range check.
                storage.putKeyValue(KEY_UNITS_WIND, String.valueOf(unitType));                
            }
        }
    }

    /**
     * Save the alert settings on the system for the user's alerts.
     * 
     * @param alertSettings The key is an <code>Integer</code> alert type id
     * and the value is an <code>Integer</code> which represents which levels 
     * (<code>ALERT_SETTING_NONE, ALERT_SETTING_AUDIO, ALERT_SETTING_VISUAL or 
     * ALERT_SETTING_AUDIO_AND_VISUAL</code>) the user wishes to be notified.
     */
    public void saveAlertSettings(final Hashtable alertSettings) {
        // Saves and loads of alert settings share alertStorageLock, so one cannot run in the
        // middle of the other.
        synchronized(alertStorageLock) {
            Storage storage = getAlertStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load alert setting storage");
            } else {
                Integer key;
                Integer value;
                // Keys and values must be Integer. Anything else throws ClassCastException part
                // way through, and the entries already written stay in place. Entries are only
                // added or overwritten, so an id stored earlier but absent from alertSettings
                // stays in the store. Example: {5=3} stores key "5" with value "3".
                Enumeration keys = alertSettings.keys();
                while (keys.hasMoreElements()) {
                    key = (Integer)keys.nextElement();
                    value = (Integer)alertSettings.get(key);
                    storage.putKeyValue(String.valueOf(key.intValue()), String.valueOf(value.intValue()));
                }
            }
        }
    }

    /**
     * Load the alert settings from the system for the user's alerts.
     * 
     * @return The key is an <code>Integer</code> alert type id and the value
     * is an <code>Integer</code> which represents which levels
     * (<code>ALERT_SETTING_NONE, ALERT_SETTING_AUDIO, ALERT_SETTING_VISUAL or
     * ALERT_SETTING_AUDIO_AND_VISUAL</code>) the user wishes to be notified.
     * It is <code>null</code> if loading alerts settings failed.
     */
    public Hashtable loadAlertSettings() {
        synchronized(alertStorageLock) {
            // A store that exists but holds no entries gives an empty table. null is returned only
            // when the store cannot be loaded.
            Hashtable result = null;
            Storage storage = getAlertStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load alert setting storage");
            } else {
                result = new Hashtable();
                Integer key;
                Integer value;
                Enumeration keys = storage.keys();
                String temp;
                while (keys.hasMoreElements()) {
                    temp = (String)keys.nextElement();
                    // Every key in the alert store is parsed as an integer, and so is every value.
                    // Only numeric alert type ids with numeric levels may be written to this
                    // store. Any other key or value makes parseInt throw NumberFormatException out
                    // of this method.
                    key = Integer.parseInt(temp);
                    value = Integer.parseInt(storage.getString(temp));
                    result.put(key, value);
                }
            }
            return result;
        }
    }

    /**
     * Retrieve the value for the <code>key</code> from the command
     * preferences storage.
     * 
     * @param key The name of the command preference to load
     * 
     * @return The value of the specified name or <code>null</code>
     * if loading the value failed.
     */
    public String getObject(final String key) {
        // The command lock is held across the lazy creation and the read, so a concurrent setter
        // on this store cannot run in between.
        synchronized(commandStorageLock) {
            String result = null;
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {
                result = storage.getString(key);
            }            
            return result;
        }
    }

    /**
     * Set the value for the <code>key</code> in the command preferences 
     * storage.
     * 
     * @param key The name of the command preference for the <code>value</code>.
     * @param value The value for the specified <code>key</code>. If the value is 
     * null, then the key is removed.
     */
    public void setObject(final String key, final String value) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            }

            if (value == null) {
                storage.remove(key);
            } else {
                storage.putKeyValue(key, value);
            }
        }
    }

    /**
     * Get the PartnerId.
     * 
     * @return The PartnerId or <code>null</code> if loading the PartnerId failed.
     */
    public String getPartnerId() {
        synchronized(commandStorageLock) {
            String result = null;
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {
                result = storage.getString(KEY_PARTNER_ID);
            }            
            return result;
        }        
    }    
    
    /**
     * Set the PartnerId.
     * 
     * @param newId The PartnerId or null to remove it
     */
    public void setPartnerId(final String newId) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            }

            if (newId == null) {
                storage.remove(KEY_PARTNER_ID);
            } else {
                storage.putKeyValue(KEY_PARTNER_ID, newId);
            }
        }
    }    
    
    /**
     * Store the given layers in the layer storage, each keyed by its id as a
     * "|" separated record.
     * 
     * @param layers - The Layers you wish to preset 
     * 
     * @see com.aws.android.lib.data.Layer
     */
    public void setPossibleLayers(Layer[] layers) {
        // Only the layer store is written. The in-memory array that getPossibleLayers returns is
        // not replaced or changed. No store lock is held while the records are written. A null
        // array, or null entries in it, are skipped without logging.
        Storage storage =  getLayerStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to load layer storage");
        } else {
            if (layers != null) {
                Layer l;
                for (int i = 0; i < layers.length; i++) {
                    l = layers[i];
                    if (l != null) {
                        // Each layer is saved under its id as ten "|" separated fields, in this
                        // order: id, user name, order, animate flag, legend flag, active flag, max
                        // animation index, worldwide flag, frame count, skip count. Flags are
                        // written as "1" or "0". For example, take a layer with id "7", name
                        // "Rain" and order 3 that animates, has no legend, is active, has index
                        // 12, is not worldwide, has 4 frames and skip 2. It gives
                        // "7|Rain|3|1|0|1|12|0|4|2". A user name containing "|" shifts every later
                        // field for anyone splitting the record on "|".
                        storage.putKeyValue(l.getId(), l.getId() + "|" + l.getUserName() + "|" + l.getOrder() + "|" + (l.canAnimate() ? "1" : "0") + "|" + (l.supportsLegend() ? "1" : "0") +  "|" + (l.isActive() ? "1" : "0") + "|" + l.getMaxAnimationIndex() + "|" + (l.isWorldWide() ? "1" : "0")+"|" + l.getNumAnimationFrames()+"|" + l.getAnimationSkipCount());
                    }
                }
            }
        }
    }

    /**
     * Get the available Layers
     * 
     * @return a list of the possible layers in an array of Layer 
     */
    public Layer[] getPossibleLayers() {
       // The field itself is returned, not a copy. A caller that writes into this array changes
       // the layers that every other lookup in this class sees.
       return this.layers;
    }
    
    /**
     * Retrieve the Layer from possible layers from its id
     *  
     * @param id the id of the layer
     * 
     * @return Layer with given id
     */
    public Layer getLayer(String id) {
        Layer result = null;
        Layer[] overlays = getPossibleLayers();
        Layer l;
        for (int i = 0; i < overlays.length; i++) {
            l = overlays[i];
            // Each layer's id is compared with equals, so a null argument matches nothing and null
            // is returned. The first match wins.
            if (l.getId().equals(id)) {
            	result = l;
                break;
            }
        }
        return result;
    }
    
    /**
     * Retrieve the name of the possible Layer matching the given <code>Id</code>
     * 
     * @param id of the layer to retrieve
     * 
     * @return name of the layers possible layer
     */
    public String getLayerName(String id) {
        String result = null;
        Layer[] overlays = getPossibleLayers();
        Layer overlay;
        for (int i = 0; i < overlays.length; i++) {
            overlay = overlays[i];
            // The result is the user name of the first layer whose id matches, or null when none
            // matches.
            if (overlay.getId().equals(id)) {
                result = overlay.getUserName();
                break;
            }
        }
        return result;
    }

    /**
     * Get the preferred radar type.
     * 
     * @return The preferred radar type.
     */
    public Layer getRadarLayer() {
        Layer layer = null;
        Storage storage =  getLayerUserStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to load layer storage");
        } else {            
            Layer[] layers = getPossibleLayers();
            if (layers != null) {
                for(int i=0;i<layers.length;i++) {
                    // The two radar ids are fixed here. The first layer in array order with either
                    // id is returned. null is returned when neither id is present or the layer
                    // user store cannot be loaded.
                    if ("52".equals(layers[i].getId()) || "Streamer_1_20000".equals(layers[i].getId())){
                        //the radar layer ids are hard coded
                        layer = layers[i];
                        break;
                    }
                }
            }
        }
        return layer;
    }            
    
    /**
     * Retrieve the Layer from possible layers from its id
     *  
     * @param id the id of the layer
     * 
     * @return Layer with given id
     */
    public Layer getMapLayer(String id) {
        Layer result = null;
        Layer[] layers = getPossibleLayers();
        // Same first-match lookup as getLayer, over the same array.
        for(Layer l : layers) {
            if (l.getId().equals(id)) {
                result = l;
                break;
            }
        }
        return result;
    }
    
    /**
     * Retrieve the active layer -- i.e. the map layer of the current location
     *  
     * @return Layer that is the active layer
     */
    public Layer getActiveLayer() {
        Layer result = null;
        // The active layer is taken from the map layer id of the current location, not from the id
        // saved by setActiveLayer. It is null when there is no current location or when the id
        // matches no possible layer.
        Location loc = LocationManager.getManager().getCurrentLocation();
        if (loc != null) {
                 result = PreferencesManager.getManager().getMapLayer(loc.getMapLayerId());
             
        }
        return result;
    } 
    
    /**
     * Set the current selected layer
     * 
     * @param id of the layer to save
     */
    public void setActiveLayer(String id) {
        if (id == null) {
            setActiveLayer((Layer)null);
        }
        
        Layer[] overlays = getPossibleLayers();
        Layer overlay;
        for (int i = 0; i < overlays.length; i++) {
            overlay = overlays[i];
            // An id that matches no possible layer stores nothing, so the previously saved active
            // layer remains.
            if (overlay.getId().equals(id)) {
                setActiveLayer(overlay);
                break;
            }
        }
    }
    
    /**
     * Set the current selected layer
     * 
     * @param layer to set as the current selected
     */
    public void setActiveLayer(Layer layer) {
        Storage storage = getLayerUserStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to load active layer storage");
        } else {     
            if (layer != null) {
                storage.putKeyValue(KEY_ACTIVE_LAYER_ID, layer.getId());                
                storage.putKeyValue(KEY_ACTIVE_LAYER_NAME, layer.getUserName());
            } else {
                // With no layer, the id becomes the VALUE_NO_OVERLAY marker and the name becomes
                // the empty string.
                storage.putKeyValue(KEY_ACTIVE_LAYER_ID, VALUE_NO_OVERLAY);                
                storage.putKeyValue(KEY_ACTIVE_LAYER_NAME, "");
            }
        }
    }

    /**
     * Enable or disable the alert vector layer
     * 
     * @param enabled - true if alerts should be shown via vector layer
     */
    public void enableAlertVectorLayer(final boolean enabled) {
        Storage storage = getLayerUserStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to load layer storage");
        } else {            
            storage.putKeyValue(KEY_MAP_VECTOR_LAYER_ALERTS, enabled);
        }
    }
    
    /**
     * Determine if the alert vector layer is enabled
     * 
     * @return true if the alerts are displayed on the map
     */
    public boolean isAlertVectorLayerEnabled() {
        boolean result = false;
        Storage storage = getLayerUserStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to load layer storage");
        } else {            
            result = storage.getBoolean(KEY_MAP_VECTOR_LAYER_ALERTS, false);
        }
        return result;
    } 
    
    /**
     * Set the type of map to show
     * 
     * @param mapType - the map type
     */
    public void setMapType(final int mapType) {
        // No lock is taken. A store that cannot be loaded is ignored without logging.
        Storage storage = getPrefsStorage();
        if (storage != null) {
            storage.putKeyValue(KEY_MAP_TYPE, String.valueOf(mapType));
        }
    }
    
    /**
     * Get the type of map to show
     * 
     * @return the map type, 0 if not set
     */
    public int getMapType() {
        int result = 0;
        try {
            Storage storage = getPrefsStorage();
            if (storage != null) {
                // parseInt throws NumberFormatException for a missing value as well as for
                // non-numeric text. The catch therefore covers both cases and leaves 0. No lock is
                // taken here.
                result = Integer.parseInt(storage.getString(KEY_MAP_TYPE));
            }
        } catch (Exception e) {            
        }
        return result;
    }
    
    /**
     * Enable or disable the satellite map type
     * 
     * @param enabled - true if satellite is enabled
     */
    public void enableSatelliteMap(final boolean enabled) {
        Storage storage = getLayerStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to load layer storage");
        } else {            
            // This flag is kept in the layer store, not the layer user store that holds the other
            // map layer switches. refresh does not reload the layer store.
            storage.putKeyValue(KEY_MAP_SHOW_SATELLITE, enabled);
        }
    }
    
    /**
     * Determine if the satellite map type is enabled
     * 
     * @return true if satellite is enabled
     */
    public boolean isSatelliteMapEnabled() {
        boolean result = false;
        Storage storage = getLayerStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to load layer storage");
        } else {            
            result = storage.getBoolean(KEY_MAP_SHOW_SATELLITE, false);
        }
        return result;
    }
    
    /**
     * Enable or disable showing the radar layer
     * 
     * @param enabled - true if radar should be shown
     */
    public void enableRadarLayer(final boolean enabled) {
        Storage storage = getLayerUserStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to load layer storage");
        } else {            
            storage.putKeyValue(KEY_MAP_RADAR_LAYER, enabled);
        }
    }
    
    /**
     * Determine if the radar layer is enabled
     * 
     * @return true if the radar is enabled
     */
    public boolean isRadarLayerEnabled() {
        boolean result = true;
        Storage storage = getLayerUserStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to load layer storage");
        } else {            
            result = storage.getBoolean(KEY_MAP_RADAR_LAYER, true);
        }
        return result;
    }
    
    /**
     * Enable or disable showing the satellite layer
     * 
     * @param enabled - true if satellite should be shown
     */
    public void enableSatelliteLayer(final boolean enabled) {
        Storage storage = getLayerUserStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to load layer storage");
        } else {            
            storage.putKeyValue(KEY_MAP_SATELLITE_LAYER, enabled);
        }
    }
    
    /**
     * Determine if the satellite layer is enabled
     * 
     * @return true if the satellite is enabled
     */
    public boolean isSatelliteLayerEnabled() {
        boolean result = false;
        Storage storage = getLayerUserStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to load layer storage");
        } else {            
            result = storage.getBoolean(KEY_MAP_SATELLITE_LAYER, false);
        }
        return result;
    }
    
    /**
     * Enable or disable showing the station layer
     * 
     * @param enabled - true if station should be shown
     */
    public void enableStationLayer(final boolean enabled) {
        Storage storage = getLayerUserStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to load layer storage");
        } else {            
            storage.putKeyValue(KEY_MAP_STATION_LAYER, enabled);
        }
    }
    
    /**
     * Determine if the station layer is enabled
     * 
     * @return true if the station is enabled
     */
    public boolean isStationLayerEnabled() {
        boolean result = false;
        Storage storage = getLayerUserStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to load layer storage");
        } else {            
            result = storage.getBoolean(KEY_MAP_STATION_LAYER, false);
        }
        return result;
    }
    
    /**
     * Enable or disable the lightning vector layer
     * 
     * @param enabled - true if lightning should be shown via vector layer
     */
    public void enableLightningVectorLayer(final boolean enabled) {
        Storage storage = getLayerUserStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to load layer storage");
        } else {            
            storage.putKeyValue(KEY_MAP_VECTOR_LAYER_LIGHTNING, enabled);
        }
    }
    
    /**
     * Determine if the lightning vector layer is enabled
     * 
     * @return true if the lightning are displayed on the map
     */
    public boolean isLightningVectorLayerEnabled() {
        boolean result = false;
        Storage storage = getLayerUserStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to load layer storage");
        } else {            
            result = storage.getBoolean(KEY_MAP_VECTOR_LAYER_LIGHTNING, false);
        }
        return result;
    }
    
    /**
     * Set the map zoom level
     * 
     * @param zoomLevel the map zoom level
     */
    public void setMapZoomLevel(final int zoomLevel) {
        Storage storage = getLayerUserStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to load active layer storage");
        } else {     
            storage.putKeyValue(KEY_MAP_ZOOM_LEVEL, String.valueOf(zoomLevel));
        }
    }
    
    /**
     * Get the map zoom level
     * 
     * @return map zoom level, or -1 if not set
     */
    public int getMapZoomLevel() {
        int result = -1;
        Storage storage = getLayerUserStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to load active layer storage");
        } else {  
            String mapZoomLevel = storage.getString(KEY_MAP_ZOOM_LEVEL);
            if (mapZoomLevel != null) {
                try {
                    // An unset or non-numeric value leaves -1.
                    result = Integer.parseInt(mapZoomLevel);
                } catch (Exception e) {                    
                }
            }
        }
        return result;         
    }
    
    /**
     * Retrieve the time span for the lightning layer
     * @return time span, "1" if not set
     */
    public String getLightningTimeSpan() {
        String timespan;
        Storage storage = getLayerStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to load layer storage");
            timespan = "1";
        } else {            
            // The time span is stored as text and returned unparsed, with "1" when unset. It also
            // lives in the layer store, unlike the lightning on/off switch.
            timespan = storage.getString(KEY_MAP_VECTOR_LAYER_LIGHTNING_TIMESPAN);
            if (timespan == null) {
                timespan = "1";
            }
        }       
        return timespan;
    }
    
    /**
     * Set the time span for the lightning layer
     * @param timespan - time span
     */
    public void setLightningTimeSpan(final String timespan) {
        Storage storage = getLayerStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to load layer storage");
        } else {            
            storage.putKeyValue(KEY_MAP_VECTOR_LAYER_LIGHTNING_TIMESPAN, timespan);
        }
    }
    
    /**
     * Get number of saved stations / obs allowed for the user
     * 
     * @return the number of saved stations / obs allowed for the user
     */
    public int getNumberOfSavedStationsAllowed() {
        int result = DEFAULT_NUMBER_OF_SAVED_STATIONS;
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {                
                String numberOfSavedStationString = storage.getString(KEY_NUMBER_OF_SAVED_STATIONS);
                if (numberOfSavedStationString != null) {
                    try {
                        // An unset or non-numeric value leaves the default of 10.
                        result = Integer.parseInt(numberOfSavedStationString);
                    } catch (Exception e) {
                    }
                }
            }
            return result;
        }
    }
    
    /**
     * Set number of saved stations / obs allowed for the user
     * 
     * @param newCount the number of saved stations / obs allowed for the user
     */
    public void setNumberOfSavedStationsAllowed(int newCount) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } 
            storage.putKeyValue(KEY_NUMBER_OF_SAVED_STATIONS, String.valueOf(newCount)); 
        }
    }
    
    /**
     * Get the map layer opacity
     * @return opacity - 0 is transparent, 255 is opaque
     */
    public int getMapLayerOpacity() {
        int result = 0;
        Storage storage = getPrefsStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to preferences storage");
        } else { 
            String opacityString = storage.getString(KEY_MAP_LAYER_OPACITY);
            if (opacityString != null) {
                try {
                    // A parsed value is returned as it is, without clamping to 0..255.
                    return Integer.parseInt(opacityString);
                } catch (Exception e) {                    
                }
            }
            // Reached when the value is unset or non-numeric, giving 150 of 255. A store that
            // cannot be loaded yields 0 instead, which is fully transparent.
            result = DEFAULT_MAP_LAYER_OPACITY;
        }
        return result;
    }
    
    /**
     * Set the map layer opacity
     * @param opacity - 0 is transparent, 255 is opaque
     */
    public void setMapLayerOpacity(int opacity) {
        Storage storage = getPrefsStorage();
        if (storage == null) {
            LogImpl.getLog().error("Failed to preferences storage");
        } 
        storage.putKeyValue(KEY_MAP_LAYER_OPACITY, String.valueOf(opacity));
    }
    
    /**
     * Get log level for diagnostic logging
     * 
     * @return the log level for diagnostic logging
     */
    public int getLogLevel() {
        int result = -1;
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {                
                String numberOfSavedStationString = storage.getString(KEY_LOG_LEVEL);
                if (numberOfSavedStationString != null) {
                    try {
                        // An unset or non-numeric value leaves -1.
                        result = Integer.parseInt(numberOfSavedStationString);
                    } catch (Exception e) {
                    }
                }
            }
            return result;
        }
    }
    
    /**
     * Set log level for diagnostic logging
     * 
     * @param newLogLevel the log level for diagnostic logging
     */
    public void setLogLevel(int newLogLevel) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } 
            storage.putKeyValue(KEY_LOG_LEVEL, String.valueOf(newLogLevel)); 
        }
    }
    
    /**
     * Get email that feedback should be sent to
     * 
     * @return email that feedback should be sent to
     */
    public String getEmailFeedback() {
        synchronized(commandStorageLock) {
            String emailLink = null;
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {            
                emailLink = storage.getString(KEY_EMAIL_FEEDBACK);
                if (emailLink == null) {
                    // Unset gives a fixed fallback address. null is returned only when the command
                    // store cannot be loaded.
                    emailLink = "feedback@app.example";   
                }
            }                
            return emailLink;
        }
    }
    
    /**
     * Set email that feedback should be sent to
     * 
     * @param newId email that feedback should be sent to
     */
    public void setEmailFeedback(final String newId) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            }
            if (newId == null) {
                storage.remove(KEY_EMAIL_FEEDBACK);
            } else {
                storage.putKeyValue(KEY_EMAIL_FEEDBACK, newId);
            }
        }
    }    
    
    /**
     * Get forum link
     * 
     * @return the forum link
     */
    public String getForumLink() {
        synchronized(commandStorageLock) {            
            String result = null;
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {            
                result = storage.getString(KEY_FORUM_LINK);
            }                
            return result;
        }        
    }    
    
    /**
     * Set forum link
     * 
     * @param newId the forum link
     */
    public void setForumLink(final String newId) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            }
            if (newId == null) {
                storage.remove(KEY_FORUM_LINK);
            } else {
                storage.putKeyValue(KEY_FORUM_LINK, newId);
            }
        }
    }    
    
    /**
     * Get faq link
     * 
     * @return the faq link
     */
    public String getFaqLink() {
        synchronized(commandStorageLock) {            
            String result = null;
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {            
                result = storage.getString(KEY_FAQ_LINK);    
            }                
            return result;
        }        
    }    
    
    /**
     * Set faq link
     * 
     * @param newId the faq link
     */
    public void setFaqLink(final String newId) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            }
            if (newId == null) {
                storage.remove(KEY_FAQ_LINK);
            } else {
                storage.putKeyValue(KEY_FAQ_LINK, newId);
            }
        }
    } 
    
    /**
     * Get the ads link
     * 
     * @return the ads link
     */
    public String getAdsLink() {
        synchronized(commandStorageLock) {            
            String result = null;
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {            
                result = storage.getString(KEY_ADS_LINK);
            }                
            return result;
        }        
    }    
    
    /**
     * Set the ads link
     * 
     * @param newId the ads link
     */
    public void setAdsLink(final String newId) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            }
            if (newId == null) {
                storage.remove(KEY_ADS_LINK);
            } else {
                storage.putKeyValue(KEY_ADS_LINK, newId);
            }
        }
    } 
    
    /**
     * Get the exodus client layer id
     * 
     * @return the exodus layer id
     */
    public String getExodusClientId() {
        synchronized(commandStorageLock) {            
            String result = null;
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {            
                result = storage.getString(KEY_LAYER_ID);
                if (result == null) {
                    // Unset gives a fixed fallback text. null is returned only when the command
                    // store cannot be loaded.
                    result = "YOUR_EXODUS_CLIENT_ID";   
                }
            }                
            return result;
        }        
    }    
    
    /**
     * Set the exodus layer id
     * 
     * @param newId the exodus layer id
     */
    public void setExodusClientId(final String newId) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            }
            if (newId == null) {
                storage.remove(KEY_LAYER_ID);
            } else {
                storage.putKeyValue(KEY_LAYER_ID, newId);
            }
        }
    } 
    
    /**
     * Get the video link
     * 
     * @return the video link
     */
    public String getVideoLink() {
        synchronized(commandStorageLock) {            
            String result = null;
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {            
                result = storage.getString(KEY_VIDEO_LINK);    
            }                
            return result;
        }        
    }    
    
    /**
     * Set the video link
     * 
     * @param newId the video link
     */
    public void setVideoLink(final String newId) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            }
            if (newId == null) {
                storage.remove(KEY_VIDEO_LINK);
            } else {
                storage.putKeyValue(KEY_VIDEO_LINK, newId);
            }
        }
    }     
    
    /**
     * Get the TileLink link
     * 
     * @return The TileLink link
     */
    public String getTileLink() {
        synchronized(commandStorageLock) {            
            String result = null;
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {            
                result = storage.getString(KEY_TILE_LINK);    
                if (result == null) {
                    // Unset gives a fixed fallback link. null is returned only when the command
                    // store cannot be loaded.
                    result = "http://tiles.example/DataService/GetTile_v2.aspx";
                } 
            }                
            return result;
        }        
    }
    
    /**
     * Get the TileLinkAnimation 
     * 
     * @return The TileLinkAnimation 
     */
    public String getTileAnimationLink() {
        synchronized(commandStorageLock) {            
            String result = null;
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {            
                // There is no fallback here, unlike getTileLink; an unset value is passed through
                // as getString returns it.
                result = storage.getString(KEY_TILE_ANIMATION);    
                
            }                
            return result;
        }        
    }
    
    /**
     * Set the TileLink link 
     * 
     * @param newId The TileLink link 
     */
    public void setTileLink(final String newId) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            }
            if (newId == null) {
                storage.remove(KEY_TILE_LINK);
            } else {
                storage.putKeyValue(KEY_TILE_LINK, newId);
            }
        }
    }
    
    /**
     * Get the latest version
     * 
     * @return the latest version
     */
    public String getLatestVersion() {
        synchronized(commandStorageLock) {            
            String result = null;
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {            
                result = storage.getString(KEY_LATEST_VERSION);
                if (result == null) {
                    // Unset gives a fixed fallback version text.
                    result = "1.0.0";
                }
            }                
            return result;
        }        
    }    
    
    /**
     * Set the latest version
     * 
     * @param newId the latest version
     */
    public void setLatestVersion(final String newId) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            }
            if (newId == null) {
                storage.remove(KEY_LATEST_VERSION);
            } else {
                storage.putKeyValue(KEY_LATEST_VERSION, newId);
            }
        }
    }
        
    /**
     * Get the Configuration URL
     * 
     * @return the configuration URL
     */
    public String getConfigurationURL() {
        synchronized(commandStorageLock) {            
            String result = null;
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {            
                result = storage.getString(KEY_CONFIGURATION_URL);    
            }                
            return result;
        }        
    }    
    
    /**
     * Set the configuration URL
     * 
     * @param link the configuration URL
     */
    public void setConfigurationURL(final String link) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            }
            if (link == null) {
                storage.remove(KEY_CONFIGURATION_URL);
            } else {
                storage.putKeyValue(KEY_CONFIGURATION_URL, link);
            }
        }
    }    
    
    /**
     * Get the Upgrade to Elite URL
     * 
     * @return Get the Upgrade to Elite URL
     */
    public String getUpgradeToEliteURL() {
        synchronized(commandStorageLock) {            
            String result = null;
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {            
                result = storage.getString(KEY_UPGRADE_LINK);
            }                
            return result;
        }        
    }    

    /**
     * Set the Upgrade to Elite URL
     *
     * @param link the Upgrade to Elite URL
     */
    public void setUpgradeToEliteURL(final String link) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            }
            if (link == null) {
                storage.remove(KEY_UPGRADE_LINK);
            } else {
                storage.putKeyValue(KEY_UPGRADE_LINK, link);
            }
        }
    }
    
    /**
     * Get the last command update time
     * 
     * @return the last command update time
     */
    public long getCommandUpdateTime() {
        long result = 0;
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {
                String stringTime = storage.getString(KEY_COMMAND_UPDATE_TIME);
                if (stringTime != null) {
                    try {
                        // Unset or non-numeric text leaves 0. The value is parsed as a long
                        // because setCommandUpdateTime writes a long.
                        result = Long.parseLong(stringTime);
                    } catch (Exception e) {                    
                    }
                }
            }            
            return result;    
        }
    }
    
    /**
     * Set the last command update time
     * 
     * @param time the last command update time
     */
    public void setCommandUpdateTime(long time) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {
                storage.putKeyValue(KEY_COMMAND_UPDATE_TIME, String.valueOf(time));                
            }
        }        
    }
    
    /**
     * Get the Splash URL
     * 
     * @return the splash URL
     */
    public String getSplashURL() {
        synchronized(commandStorageLock) {            
            String updateLink = "none";
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {            
                updateLink = storage.getString(KEY_SPLASH);                
                if (updateLink == null) {
                    // The result is never null. Unset and a store that cannot be loaded both give
                    // "none".
                    updateLink = "none";
                }
            }                
            return updateLink;
        }        
    }
    
    /**
     * Set the splash URL
     * 
     * @param link the splash URL
     */
    public void setSplashUrl(final String link) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            }
            if (link == null) {
                storage.remove(KEY_SPLASH);
            } else {
                storage.putKeyValue(KEY_SPLASH, link);
            }
        }
    }

    /**
     * Retrieves the BaseTileTokenURL
     * 
     * @return The BaseTileTokenURL or "none"
     */
    public String getBaseTileTokenURL() {
        synchronized(commandStorageLock) {            
            String updateLink = "none";
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {            
                updateLink = storage.getString(KEY_BASE_TILE_TOKEN);                
                if (updateLink == null) {
                    // The result is never null. Unset and a store that cannot be loaded both give
                    // "none", as in getSplashURL.
                    updateLink = "none";
                }
            }                
            return updateLink;
        }        
    }
    
    /**
     * Sets the BaseTileTokenURL
     * 
     * @param link The BaseTileTokenURL
     */
    public void setBaseTileTokenUrl(final String link) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            }
            if (link == null) {
                storage.remove(KEY_BASE_TILE_TOKEN);
            } else {
                storage.putKeyValue(KEY_BASE_TILE_TOKEN, link);
            }
        }
    }
    
    /**
     * Retrieves the BaseTileLinkURL (The base URL for accessing the tile servers)
     * 
     * @return The BaseTileLinkURL or "none"
     */
    public String getBaseTileLinkURL() {
        synchronized(commandStorageLock) {            
            String updateLink = "none";
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {            
                updateLink = storage.getString(KEY_BASE_TILE_LINK);                
                if (updateLink == null) {
                    // The result is never null. Unset and a store that cannot be loaded both give
                    // "none".
                    updateLink = "none";
                }
            }                
            return updateLink;
        }        
    }
    
    /**
     * Sets the BaseTileLinkURL
     * 
     * @param link The BaseTileLinkURL
     */
    public void setBaseTileLinkUrl(final String link) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            }
            if (link == null) {
                storage.remove(KEY_BASE_TILE_LINK);
            } else {
                storage.putKeyValue(KEY_BASE_TILE_LINK, link);
            }
        }
    }
    
    /**
     * Retrieves the ComposedImageLink (The full URL for pulling tile images from the tile servers)
     * 
     * @return The ComposedImageLink or "none"
     */
    public String getComposedImageLink() {
        synchronized(commandStorageLock) {            
            String imageLink = "none";
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {            
                imageLink = storage.getString(KEY_COMPOSED_IMAGE_LINK);                
                if (imageLink == null) {
                    // The result is never null. Unset and a store that cannot be loaded both give
                    // "none".
                    imageLink = "none";
                }
            }                
            return imageLink;
        }        
    }
    
    /**
     * Sets the ComposedImageLink
     * 
     * @param link The ComposedImageLink
     */
    public void setComposedImageLink(final String link) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            }
            if (link == null) {
                storage.remove(KEY_COMPOSED_IMAGE_LINK);
            } else {
                storage.putKeyValue(KEY_COMPOSED_IMAGE_LINK, link);
            }
        }
    }
    
    /**
     * Retrieves the LocatorDownloadURL
     * 
     * @return The LocatorDownloadURL or an empty string
     */
    public String getLocatorDownloadURL() {
        synchronized(commandStorageLock) {            
            String url = "";
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {            
                url = storage.getString(KEY_LOCATOR_DOWNLOAD_LINK);                
                if (url == null) {
                    // The result is never null. Unset and a store that cannot be loaded both give
                    // the empty string.
                    url = "";
                }
            }                
            return url;
        }        
    }
    
    /**
     * Sets the LocatorDownloadURL
     * 
     * @param link The LocatorDownloadURL
     */
    public void setLocatorDownloadURL(final String link) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            }
            if (link == null) {
                storage.remove(KEY_LOCATOR_DOWNLOAD_LINK);
            } else {
                storage.putKeyValue(KEY_LOCATOR_DOWNLOAD_LINK, link);
            }
        }
    }
    
    /**
     * Retrieves the omniture suite
     * 
     * @return The omniture suite or the default suite
     */
    public String getOmnitureSuite() {
        synchronized(commandStorageLock) {            
            String suite = "";
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {            
                suite = storage.getString(KEY_OMNITURE_SUITE);                
                if (suite == null) {
                    // Unset gives a fixed fallback suite. A store that cannot be loaded gives the
                    // empty string instead.
                    suite = "YOUR_OMNITURE_SUITE";
                }
            }                
            return suite;
        }        
    }
    
    /**
     * Sets the omniture suite
     * 
     * @param suite The omniture suite
     */    
    public void setOmnitureSuite(final String suite) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            }
            if (suite == null) {
                storage.remove(KEY_OMNITURE_SUITE);
            } else {
                storage.putKeyValue(KEY_OMNITURE_SUITE, suite);
            }
        }
    }
	
	/**
     * Retrieves the creative link
     * 
     * @return The creative link
     */
    public String getCreativeLink() {
        synchronized(commandStorageLock) {            
            String suite = "";
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            } else {            
                // The initial empty string survives only when the store cannot be loaded.
                // Otherwise the stored value is returned, with no fallback when unset.
                suite = storage.getString(KEY_CREATIVE_LINK);
            }                
            return suite;
        }        
    }
    
    /**
     * Sets the creative link
     * 
     * @param url The creative link
     */
    public void setCreativeLink(final String url) {
        synchronized(commandStorageLock) {
            Storage storage = getCommandStorage();
            if (storage == null) {
                LogImpl.getLog().error("Failed to load command storage");
            }
            if (url == null) {
                storage.remove(KEY_CREATIVE_LINK);
            } else {
                storage.putKeyValue(KEY_CREATIVE_LINK, url);
            }
        }
    }
    
    /**
	 * Check if theme is set to dark
	 * 
	 * @return true For Dark Theme Else false for light theme 
	 */
	public boolean isDarkTheme()
	{
		boolean result = true;
		synchronized(commandStorageLock) 
		{
			Storage storage = getCommandStorage();
			if (storage == null) {
				LogImpl.getLog().error("Failed to load command storage");
			} else {			
				// Unset reads as dark, and so does a store that cannot be loaded. The theme is
				// kept in the command store, not the prefs store.
				result = storage.getBoolean(KEY_DARK_THEME, true);
			}
			return result;
		}
	}
	
	/**
	 * Stores the theme choice that isDarkTheme reads; true selects dark.
	 */
	public void setTheme(boolean isDark)
	{
		synchronized(commandStorageLock) 
		{
			Storage storage = getCommandStorage();
			if (storage == null) {
				LogImpl.getLog().error("Failed to load command storage");
			} else {			
				storage.putKeyValue(KEY_DARK_THEME, isDark);
			}			
		}
	}
	
	/**
	 * Sets the static screen size and factor from the given context's configuration. Until this
	 * runs, getScreenSize reports NORMAL, isTablet reports false, and getScreenFactor reports 0.
	 * The statics are written without synchronisation.
	 */
	public static void initScreenAttributes(Context context) {
		// Only the size bits of screenLayout are kept. UNDEFINED (0) and any value above XLARGE
		// become NORMAL, so later code only sees sizes from SMALL to XLARGE.
		screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenSize > Configuration.SCREENLAYOUT_SIZE_XLARGE || screenSize < Configuration.SCREENLAYOUT_SIZE_SMALL)
			screenSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;

		// LARGE maps to 1.5 and XLARGE to 2.0. SMALL and NORMAL stay at 1.0.
		screenFactor = 1.0f;
		switch (screenSize) {
			case Configuration.SCREENLAYOUT_SIZE_LARGE		: screenFactor= 1.5f;break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE		: screenFactor= 2.0f;break;
			default	: screenFactor= 1.0f;break;
		}
	}

	public static int getScreenSize() {
		return screenSize;
	}

	public static boolean isTablet() {
		// LARGE and XLARGE count as tablet sizes.
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static float getScreenFactor() {
		return screenFactor;
	}

	/**
	* Screen factor for text: unchanged up to 1, otherwise only half of the
	* part above 1 is applied.
	* @return the screen factor for text
	*/
	public static float getScreenFactorForText() {
		// Worked values: 1.0 stays 1.0, 1.5 gives 1.25, and 2.0 gives 1.5. Before
		// initScreenAttributes runs, the factor is 0 and 0 is returned.
		return screenFactor <= 1 ? screenFactor : ( screenFactor - 1 ) * 0.5f + 1;
	}
}
