/*
 * Applies a command JSON received from the server to the app's preferences, and answers setting
 * lookups from them. The two-argument constructor keeps the JSON and runs processCommandObject
 * straight away. That method walks the "urls", "keys" and "spark_areas" objects in turn, reads
 * each one's entries from an "s" array, and writes them through the shared PreferencesManager
 * singleton. A missing or malformed section is printed and skipped without stopping the others.
 * get(String) then reads preferences first and falls back to the kept JSON. isValid reports
 * whether the command update time held in preferences is within the last twelve hours.
 */
package com.aws.android.lib;

import android.content.Context;
import android.util.Log;

import com.aws.android.lib.data.Command;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.manager.prefs.PreferencesManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command settings downloaded from the server. The url settings, the key settings and the
 * supported Spark Areas are stored in the preferences.
 */
public class SpriteCommand implements Command {

    /**
     * Top-level section names of the command JSON. The "urls", "keys" and "spark_areas" objects
     * are each fetched and processed on their own.
     */
    private static final String URLS_OBJECT = "urls";
    private static final String KEYS_OBJECT = "keys";
    private static final String KEYS_SPARK_AREAS = "spark_areas";
    /**
     * Entry names looked for inside the "keys" section. The four feedback values are stored under
     * their own names, while the other links, the version and the ids go through dedicated
     * PreferencesManager setters.
     */
    private static final String KEY_LATEST_VERSION = "LatestVersion";
    private static final String KEY_FEEDBACK_PHONE_LINK = "FeedbackPhoneLink";
    private static final String KEY_FEEDBACK_TABLET_LINK = "FeedbackTabletLink";
    private static final String KEY_FEEDBACK_PHONE_SUBJECT = "FeedbackPhoneSubject";
    private static final String KEY_FEEDBACK_TABLET_SUBJECT = "FeedbackTabletSubject";
    private static final String KEY_FAQ_LINK = "FaqLink";
    private static final String KEY_FORUM_LINK = "ForumLink";
    private static final String KEY_ADS_LINK = "AdsLink";
    /**
     * Matched against the "keys" entries and passed to setExodusClientId, so this constant's name
     * differs from the JSON name it matches.
     */
    private static final String KEY_LAYER_ID = "ExodusClientId";
    private static final String KEY_VIDEO_LINK = "VideoLink";
    private static final String KEY_TILE_LINK = "TileLink";
    private static final String KEY_PARTNER_ID = "PartnerId";
    private static final String KEY_SAVED_STATION_COUNT = "SaveStationCount";
    private static final String KEY_LOG_LEVEL = "LogLevel";
    private static final String KEY_CONFIGURATION_URL = "ConfigurationURL";
    private static final String KEY_LOCATOR_URL = "LocatorDownloadURL";
    private static final String KEY_LIGHTNING_TIMESPAN = "lightning_timespan";
    /**
     * Read only when DeviceInfo.isGoogle() is false. Each URL is both stored in preferences and
     * written to the cache file named by the matching *_FILENAME constant.
     */
    private static final String KEY_BASE_TILE_TOKEN = "GetToken";
    private static final String KEY_BASE_TILE_LINK = "GetBaseTile";
    private static final String KEY_BASE_TILE_TOKEN_REQ_FILENAME = "token-request";
    private static final String KEY_BASE_TILE_LINK_FILENAME = "tile-link";
    private static final String KEY_COMPOSE_MAP_LINK = "ComposedMapLink";

    /**
     * Name of the array holding the entries in every section, spark_areas included.
     */
    public static final String SETTINGS_ARRAY = "s";
    /**
     * Preference key and its default value. The lightning key also has an OFF value, used on
     * devices without location services.
     */
    public static final String KEY_EULA_ENABLED = "EulaEnabled";
	public static final String VAL_EULA_ENABLED = "YES";
	public static final String KEY_LIGHTNING_NOTIFICATION = "LightningNotification";
	public static final String VAL_LIGHTNING_NOTIFICATION = "ON";
	public static final String VAL_LIGHTNING_NOTIFICATION_OFF = "OFF";
	public static final String KEY_GA_SAMPLING = "GaSampling";
	public static final String VAL_GA_SAMPLING = "100";

    /**
     * Preference key for the analytics account. The three JSON_KEY_GA_ACCOUNT* names below are
     * alternative server entries, and whichever is read ends up stored under this one key.
     */
    public static final String KEY_GA_ACCOUNT = "GaAccount";
    private static final String JSON_KEY_GA_ACCOUNT = "GaAccount";
    private static final String JSON_KEY_GA_ACCOUNT_NG = "GaAccountNG";
    private static final String JSON_KEY_GA_ACCOUNT_TABLET = "GaAccountTab";
    public static final String KEY_REMOTE_CONFIG = "RemoteConfig";
    public static final String KEY_LX_PULSE_URL = "GetLightningNearest";
    /**
     * Holds the raw spark_areas "s" array as JSON text.
     */
    public static final String KEY_SPARK_AREAS = "SparkAreasJson";


    /**
     * Kept for the fallback in get(String). It is null when the no-argument constructor is used.
     */
    private JSONObject commandObject;
    /**
     * Twelve hours in milliseconds: 12 × 60 × 60 × 1000 = 43,200,000. This is the age limit used
     * by isValid.
     */
    private static final long COMMAND_INTERVAL = 43200000l;
    
    private static final Object lock = new Object();
    
    public static boolean lastCommadOk = true;
    public static long lastCommadTime = 0;

    /**
     * Processing runs inside the constructor, so building the object already writes preferences
     * and can trigger another command request. The context is needed for the location check, the
     * cache directory and that request.
     */
    public SpriteCommand(JSONObject commandObject, Context context) {
        this.commandObject = commandObject;
        this.processCommandObject(commandObject, context);
    }

    public SpriteCommand() {
    }

    @Override
    public String get(String key) {
        String value;
        PreferencesManager pm = PreferencesManager.getManager();
        value = pm.getObject(key);
        if (value == null) {
            value = AndroidCommand.getKeyFromJSONObject(this.commandObject, key);
        }
        return value;
    }


    @Override
    public String get(int key) {
        // Integer keys are not supported, so this always returns null.
        return null;
    }


    @Override
    public boolean isValid() {
        PreferencesManager pm = PreferencesManager.getManager();
        if(pm == null ){
            return false;
        }
        else{
            long currTime = System.currentTimeMillis();
            long expTime  = pm.getCommandUpdateTime();
            
            // The command is valid while the stored update time is no more than twelve hours old.
            // For example, an update 11 hours ago gives currTime − 12h earlier than expTime, so it
            // is valid; an update 13 hours ago fails. A stored time in the future also passes.
            return (currTime- COMMAND_INTERVAL) <= expTime;
        }
            
    }

    /**
     * Writes the command to preferences in the order urls, keys, spark_areas. A JSONException in
     * one section is printed and only that section is skipped, so a command carrying just some
     * sections still applies what it has. A null object writes nothing and only logs an error.
     */
    void processCommandObject(JSONObject jsonObject, Context context) {
    	if(jsonObject != null) {
	        PreferencesManager pm = PreferencesManager.getManager();
	
	        JSONObject urlObject = null;
	        JSONObject keysObject = null;
	        boolean error = false;
	
	        try {
	            urlObject = jsonObject.getJSONObject(SpriteCommand.URLS_OBJECT);
	        } catch (JSONException e) {
	            // Without "urls" the url section is skipped entirely, while the keys and spark
	            // areas sections still run.
	            error = true;
	            e.printStackTrace();
	        }
	        if (!error) {
	            JSONArray jsonArray = null;
	            try {
	                jsonArray = urlObject.getJSONArray(SpriteCommand.SETTINGS_ARRAY);
	            } catch (JSONException e) {
	            	e.printStackTrace();
	            }
	
	            // each entry holds a single key/value pair that is stored as is
	            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
	                JSONObject keyObject = null;
	                try {
	                    keyObject = jsonArray.getJSONObject(i);
	                } catch (JSONException e) {
	                    error = true;
	                    e.printStackTrace();
	                }
	                if (keyObject != null) {
	                    // Only the first key each entry yields is used. Its value is cast to
	                    // String and written under that same key, so an entry holding several
	                    // pairs stores just one.
	                    String nextKey = (String) keyObject.keys().next();
	                    try {
	                        pm.setObject(nextKey, (String) keyObject.get(nextKey));
	                    } catch (JSONException je) {
	                    	je.printStackTrace();
	                    }
	                }
	            }
	        }
	
	        try {
	            keysObject = jsonObject.getJSONObject(SpriteCommand.KEYS_OBJECT);
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        }
	        // The defaults after the loop are also inside this branch, so a command lacking a
	        // "keys" object leaves those four preferences as they were.
	        if (keysObject != null) {
	            String value = null;
	            String lightningNotificationVal = null;
	            String gaSamplingVal = null;
	            String eulaEnabledVal = null;
	            String gaAccountVal = null;
	
	            LogImpl.getLog().debug("Command - Keys");
	            JSONArray jsonArray = null;
	            try {
	                jsonArray = keysObject.getJSONArray(SpriteCommand.SETTINGS_ARRAY);
	            } catch (JSONException e) {
	            	e.printStackTrace();
	            }


	            // Each entry is tested against the known names in a fixed order and handled by the
	            // first one with a non-null string value, after which continue moves to the next
	            // entry. Entries matching nothing are ignored.
	            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
	            	LogImpl.getLog().debug("Command - Keys Array");
	                JSONObject keyObject = null;
	                try {
	                    keyObject = jsonArray.getJSONObject(i);
	                } catch (JSONException e) {
	                	e.printStackTrace();
	                }
	                if (keyObject != null) {

	                    // Reset for every entry because the analytics-account check below stores
	                    // whatever value holds. Without it, a value from an earlier entry, such as
	                    // a partner id, could be saved as the account.
	                    value = null;
	                    if (keyObject.has(SpriteCommand.KEY_LIGHTNING_NOTIFICATION)) {
                            value = getString(keyObject, SpriteCommand.KEY_LIGHTNING_NOTIFICATION);
                            if (value != null) {
                                lightningNotificationVal = value;
                                // A value sent by the server is overridden to OFF on devices where
                                // DeviceInfo.supportsLocationServices returns false.
                                if (!DeviceInfo.supportsLocationServices(context)) {
                                    lightningNotificationVal = SpriteCommand.VAL_LIGHTNING_NOTIFICATION_OFF;
                                }
                                pm.setObject(SpriteCommand.KEY_LIGHTNING_NOTIFICATION, lightningNotificationVal);
                                Log.d("WB", "set lighting A: " + lightningNotificationVal);
                                continue;
                            }
                        }
                        if (keyObject.has(SpriteCommand.KEY_GA_SAMPLING)) {
                            value = getString(keyObject, SpriteCommand.KEY_GA_SAMPLING);
                            if (value != null) {
                                gaSamplingVal = value;
                                pm.setObject(SpriteCommand.KEY_GA_SAMPLING, gaSamplingVal);
                                continue;
                            }
                        }
                        if (keyObject.has(SpriteCommand.KEY_EULA_ENABLED)) {
                            value = getString(keyObject, SpriteCommand.KEY_EULA_ENABLED);
                            if (value != null) {
                                eulaEnabledVal = value;
                                pm.setObject(SpriteCommand.KEY_EULA_ENABLED, eulaEnabledVal);
                                continue;
                            }
                        }

                        // Which account name is read depends on DeviceInfo.isGoogle() and, when
                        // that is true, on PreferencesManager.isTablet(). The other two account
                        // entries are ignored on that device.
                        if (DeviceInfo.isGoogle()) {
                            if (PreferencesManager.isTablet()) {
                                if (keyObject.has(SpriteCommand.JSON_KEY_GA_ACCOUNT_TABLET)) {
                                    value = getString(keyObject, SpriteCommand.JSON_KEY_GA_ACCOUNT_TABLET);
                                }

                            } else {
                                if (keyObject.has(SpriteCommand.JSON_KEY_GA_ACCOUNT)) {
                                    value = getString(keyObject, SpriteCommand.JSON_KEY_GA_ACCOUNT);
                                }
                            }
                        } else {
                            if (keyObject.has(SpriteCommand.JSON_KEY_GA_ACCOUNT_NG)) {
                                value = getString(keyObject, SpriteCommand.JSON_KEY_GA_ACCOUNT_NG);
                            }
                        }
                        // Non-null here only when the account lookup just above found a string,
                        // since the earlier branches either continue or leave value null.
                        if (value != null) {
                            gaAccountVal = value;
                            pm.setObject(SpriteCommand.KEY_GA_ACCOUNT, gaAccountVal);
                            continue;
                        }


	                    // Partner id, log level and saved-station count go through typed setters.
	                    // The two counts are parsed as int first.
	                    if (keyObject.has(SpriteCommand.KEY_PARTNER_ID)) {
	                        value = getString(keyObject, SpriteCommand.KEY_PARTNER_ID);
	                        if (value != null) {
	                            pm.setPartnerId(value);
	                            continue;
	                        }
	                    }
	                    if (keyObject.has(SpriteCommand.KEY_SAVED_STATION_COUNT)) {
	                        value = getString(keyObject, SpriteCommand.KEY_SAVED_STATION_COUNT);
	                        if (value != null) {
	                            try {
	                                // A non-numeric count is silently dropped, yet the entry still
	                                // counts as handled and the loop continues past it.
	                                pm.setNumberOfSavedStationsAllowed(Integer.parseInt(value));
	                            } catch (Exception e) {
	                            }
	                            continue;
	                        }
	                    }
	                    if (keyObject.has(SpriteCommand.KEY_LOG_LEVEL)) {
	                        value = getString(keyObject, SpriteCommand.KEY_LOG_LEVEL);
	                        if (value != null) {
	                            try {
	                                pm.setLogLevel(Integer.parseInt(value));
	                            } catch (Exception e) {
	                            }
	                            continue;
	                        }
	                    }
	                    if (keyObject.has(SpriteCommand.KEY_FEEDBACK_PHONE_LINK)) {
	                        value = getString(keyObject, SpriteCommand.KEY_FEEDBACK_PHONE_LINK);
	                        if (value != null) {
	                            pm.setObject(SpriteCommand.KEY_FEEDBACK_PHONE_LINK, value);
	                            continue;
	                        }
	                    }
	                    if (keyObject.has(SpriteCommand.KEY_FEEDBACK_TABLET_LINK)) {
	                        value = getString(keyObject, SpriteCommand.KEY_FEEDBACK_TABLET_LINK);
	                        if (value != null) {
	                            pm.setObject(SpriteCommand.KEY_FEEDBACK_TABLET_LINK, value);
	                            continue;
	                        }
	                    }
	                    if (keyObject.has(SpriteCommand.KEY_FEEDBACK_PHONE_SUBJECT)) {
	                        value = getString(keyObject, SpriteCommand.KEY_FEEDBACK_PHONE_SUBJECT);
	                        if (value != null) {
	                            pm.setObject(SpriteCommand.KEY_FEEDBACK_PHONE_SUBJECT, value);
	                            continue;
	                        }
	                    }
	                    if (keyObject.has(SpriteCommand.KEY_FEEDBACK_TABLET_SUBJECT)) {
	                        value = getString(keyObject, SpriteCommand.KEY_FEEDBACK_TABLET_SUBJECT);
	                        if (value != null) {
	                            pm.setObject(SpriteCommand.KEY_FEEDBACK_TABLET_SUBJECT, value);
	                            continue;
	                        }
	                    }
	                    if (keyObject.has(SpriteCommand.KEY_FAQ_LINK)) {
	                        value = getString(keyObject, SpriteCommand.KEY_FAQ_LINK);
	                        if (value != null) {
	                            pm.setFaqLink(value);
	                            continue;
	                        }
	                    }
	                    if (keyObject.has(SpriteCommand.KEY_FORUM_LINK)) {
	                        value = getString(keyObject, SpriteCommand.KEY_FORUM_LINK);
	                        if (value != null) {
	                            pm.setForumLink(value);
	                            continue;
	                        }
	                    }
	                    if (keyObject.has(SpriteCommand.KEY_ADS_LINK)) {
	                        value = getString(keyObject, SpriteCommand.KEY_ADS_LINK);
	                        if (value != null) {
	                            pm.setAdsLink(value);
	                            continue;
	                        }
	                    }
	                    if (keyObject.has(SpriteCommand.KEY_LAYER_ID)) {
	                        value = getString(keyObject, SpriteCommand.KEY_LAYER_ID);
	                        if (value != null) {
	                            pm.setExodusClientId(value);
	                            continue;
	                        }
	                    }
	                    if (keyObject.has(SpriteCommand.KEY_VIDEO_LINK)) {
	                        value = getString(keyObject, SpriteCommand.KEY_VIDEO_LINK);
	                        if (value != null) {
	                            pm.setVideoLink(value);
	                            continue;
	                        }
	                    }
	                    if (keyObject.has(SpriteCommand.KEY_TILE_LINK)) {
	                        value = getString(keyObject, SpriteCommand.KEY_TILE_LINK);
	                        if (value != null) {
	                            pm.setTileLink(value);
	                            continue;
	                        }
	                    }
	                    if (keyObject.has(SpriteCommand.KEY_LATEST_VERSION)) {
	                        value = getString(keyObject, SpriteCommand.KEY_LATEST_VERSION);
	                        if (value != null) {
	                            pm.setLatestVersion(value);
	                            continue;
	                        }
	                    }
	                    if (keyObject.has(SpriteCommand.KEY_CONFIGURATION_URL)) {
	                        value = getString(keyObject, SpriteCommand.KEY_CONFIGURATION_URL);
	                        if (value != null) {
	                            String cURL = value;
	                            // Read before setConfigurationURL overwrites it, so the comparison
	                            // below sees the previous URL.
	                            String oldGetURL = PreferencesManager.getManager().getConfigurationURL(); //old configuration URL
	                            pm.setConfigurationURL(cURL); //new configuration URL
                                // An unchanged URL needs nothing more. A different URL, or a first
                                // one when none was stored, logs the change and calls
                                // AndroidCommand.makeCommandRequest with the context.
                                if (oldGetURL != null && cURL.equals(oldGetURL)) {
	                            continue;
	                            } else {
	                            	LogImpl.getLog().debug("Config URL updated to: " + cURL);
	                            AndroidCommand.makeCommandRequest(context);
	                            continue;
	                            }
	                        }
	                    }
	                    // The timespan is stored as the received text, without parsing.
	                    if (keyObject.has(SpriteCommand.KEY_LIGHTNING_TIMESPAN)) {
	                        value = getString(keyObject, SpriteCommand.KEY_LIGHTNING_TIMESPAN);
	                        if (value != null) {
	                            pm.setLightningTimeSpan(value);
	                            continue;
	                        }
	                    }
	                    if (keyObject.has(SpriteCommand.KEY_COMPOSE_MAP_LINK)) {
	                        value = getString(keyObject, SpriteCommand.KEY_COMPOSE_MAP_LINK);
	                        if (value != null) {
	                            pm.setComposedImageLink(value);
	                            continue;
	                        }
	                    }
	                    if (keyObject.has(SpriteCommand.KEY_LOCATOR_URL)) {
	                        value = getString(keyObject, SpriteCommand.KEY_LOCATOR_URL);
	                        if (value != null) {
	                            pm.setLocatorDownloadURL(value);
	                            continue;
	                        }
	                    }
	                    // These two checks have no continue, so one entry carrying both the token
	                    // and tile URLs stores both. They sit last, so any earlier match in the
	                    // same entry takes precedence.
	                    if(!DeviceInfo.isGoogle()) {
	                        if (keyObject.has(SpriteCommand.KEY_BASE_TILE_TOKEN)) {
	                            value = getString(keyObject, SpriteCommand.KEY_BASE_TILE_TOKEN);
	                            if (value != null) {
	                                String url = value;
	                                pm.setBaseTileTokenUrl(url);
	                                try {
	                                    // The cache file is overwritten with the URL alone. A
	                                    // write failure is printed, and the preference set just
	                                    // above stays.
	                                    FileWriter fw = new FileWriter(new File(context.getCacheDir(), SpriteCommand.KEY_BASE_TILE_TOKEN_REQ_FILENAME));
                                        fw.write(url);
	                                    fw.close();
	                                } catch(IOException ie) {
	                                	ie.printStackTrace();
	                                }
	                            }
	                        }

	                        if (keyObject.has(SpriteCommand.KEY_BASE_TILE_LINK)) {
	                            value = getString(keyObject, SpriteCommand.KEY_BASE_TILE_LINK);
	                            if (value != null) {
	                                String url = value;
	                                pm.setBaseTileLinkUrl(url);
	                                try {
	                                    FileWriter fw = new FileWriter(new File(context.getCacheDir(), SpriteCommand.KEY_BASE_TILE_LINK_FILENAME));
	                                    fw.write(url);
	                                    fw.close();
	                                } catch(IOException ie) {
	                                	ie.printStackTrace();
	                                }
	                            }
	                        }
	                    }

	                }
	            }
                // Defaults fill only what the loop left unset. Lightning follows location support
                // (ON or OFF), sampling becomes "100", the EULA flag becomes "YES", and the
                // account comes from AndroidCommand.getGaAccount.
                if (lightningNotificationVal == null) {
                    if (DeviceInfo.supportsLocationServices(context)) {
                        pm.setObject(SpriteCommand.KEY_LIGHTNING_NOTIFICATION, SpriteCommand.VAL_LIGHTNING_NOTIFICATION);
                    } else {
                        Log.d("WB", "set lighting B: " + lightningNotificationVal);
                        pm.setObject(SpriteCommand.KEY_LIGHTNING_NOTIFICATION, SpriteCommand.VAL_LIGHTNING_NOTIFICATION_OFF);
                    }
                }
                if (gaSamplingVal == null) {
                    pm.setObject(SpriteCommand.KEY_GA_SAMPLING, SpriteCommand.VAL_GA_SAMPLING);
                }
                if (eulaEnabledVal == null) {
                    pm.setObject(SpriteCommand.KEY_EULA_ENABLED, SpriteCommand.VAL_EULA_ENABLED);
                }
                if (gaAccountVal == null) {
                    pm.setObject(SpriteCommand.KEY_GA_ACCOUNT, AndroidCommand.getGaAccount(context));
                }
	        }
	
	
	        // Spark areas are read whether or not the earlier sections failed.
	        JSONObject sparkAreas = null;
	        try {
	            sparkAreas = jsonObject.getJSONObject(SpriteCommand.KEYS_SPARK_AREAS);
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        }
	        if (sparkAreas != null) {
	            processSparkAreas(sparkAreas);
	        }
    	}
    	else {
    		LogImpl.getLog().error("Failed to read command object");
    	}
    }

    /**
     * Returns null instead of throwing when the object is null or getString raises JSONException.
     * This lets each branch above test a single value for null.
     */
    private static String getString(JSONObject jsonObj, String key) {
        String value = null;
        try {
            if (jsonObj != null) {
                value = jsonObj.getString(key);
            }
        } catch (JSONException e) {
            // don't care
        }

        return value;
    }

    /**
     * Stores the "s" array as its JSON text. When "s" is absent, is JSON null, or getJSONArray
     * fails, nothing is written and the previously stored spark areas remain.
     */
    private void processSparkAreas(JSONObject sparkAreasObj) {
        JSONArray jsonArray = null;
        if (!sparkAreasObj.isNull(SpriteCommand.SETTINGS_ARRAY)) {
            try {
                jsonArray = sparkAreasObj.getJSONArray(SpriteCommand.SETTINGS_ARRAY);
            } catch (JSONException e) {
            	e.printStackTrace();
            }
        }

        if (jsonArray != null) {
            PreferencesManager pm = PreferencesManager.getManager();
            pm.setObject(SpriteCommand.KEY_SPARK_AREAS, jsonArray.toString());
        }
    }
}
