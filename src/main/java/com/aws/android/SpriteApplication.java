/*
 * Application subclass that starts the app up and turns queued task messages into UI actions and
 * published events. onCreate uses isFirstRun to compare the installed version name with the one
 * stored in default shared preferences. On a new version it deletes the cached command file and
 * writes default key values and preferences; in every case it sets up the command configuration,
 * registers the request orders, initializes the image loader and creates the background Handler.
 * processMessage dispatches by TaskType. EVENT_TASK bundles carry an EVENT code, which is mapped
 * either to an EventGenerator event or to calls on the activity registered through
 * setCurrentActivity. The blockBannerAds flag and the lastPane/lastPageCount pair are state that
 * lasts from one message to the next.
 */
package com.aws.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.aws.android.fragment.CamerasFragment;
import com.aws.android.fragment.MapsFragment;
import com.aws.android.fragment.PhotoPagerFragment;
import com.aws.android.fragment.photos.BitmapLoader;
import com.aws.android.lib.ActivePane;
import com.aws.android.lib.AppType;
import com.aws.android.lib.DeviceInfo;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.application.RequestResponseProcessor;
import com.aws.android.lib.application.TaskType;
import com.aws.android.lib.application.WBApplication;
import com.aws.android.lib.device.AndroidContext;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.error.NetworkErrorEvent;
import com.aws.android.lib.event.location.LocationFixDoneEvent;
import com.aws.android.lib.event.location.LocationFixEvent;
import com.aws.android.lib.event.location.LocationFixFailedEvent;
import com.aws.android.lib.event.location.LocationSelectedEvent;
import com.aws.android.lib.event.main.DataRefreshEvent;
import com.aws.android.lib.event.main.PageCountEvent;
import com.aws.android.lib.event.main.ProgressBarEvent;
import com.aws.android.lib.event.main.UpdateEvent;
import com.aws.android.lib.event.maps.SaveSelectedLocationEvent;
import com.aws.android.lib.event.overlay.LayerResetEvent;
import com.aws.android.lib.event.overlay.LayerSelectedEvent;
import com.aws.android.lib.event.search.InvokeSearchEvent;
import com.aws.android.lib.event.storage.SavedLocationUpdatedEvent;
import com.aws.android.lib.location.EnableMyLocationActivity;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.llb.R;
import com.aws.android.preferences.PreferencesActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class SpriteApplication extends WBApplication
{
  /**
   * Defaults to true until setDarkTheme changes it.
   */
  private boolean isDarkTheme = true;

  public boolean isDarkTheme()
  {
    return isDarkTheme;
  }

  public void setDarkTheme(boolean isDarkTheme)
  {
    this.isDarkTheme = isDarkTheme;
  }

  /**
   * Returns true only on API level GINGERBREAD_MR1 or lower, and false on any newer platform.
   */
  public static boolean showNotificationTextColor()
  {
    boolean rc = false;

    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
      rc = true;

    return rc;
  }

  /**
   * Static application context, assigned in onCreate; clearPhotoCaches and the preference helpers
   * below read it, so onCreate must have run before they are used.
   */
  private static Context context;

  public static final String TAG = "WB";

  /**
   * Activity registered through setCurrentActivity; every UI call in this class checks it for null
   * first, because messages can be processed while no activity is registered.
   */
  private AdActivityInterface spriteActivity;

  public static boolean firstRun = false;

  /**
   * Created at the end of onCreate on the main thread's looper; before that, enqueueRunnable drops
   * its task and PAGE_COUNT_EVENT skips its page tracking.
   */
  Handler bgHandler;

  public static final String SITE_ID = "SITE_ID";

  public static String currentVersion = "";

  /**
   * Bundle key whose presence makes an AD_REFRESH_TASK reload the banner by query instead of by
   * SITE_ID.
   */
  private final String QUERY = "query_para";

  /**
   * Set by BLOCK_BANNER_AD and cleared by UNBLOCK_BANNER_AD; while it is true, AD_REFRESH_TASK
   * does nothing.
   */
  boolean blockBannerAds = false;

  public void setCurrentActivity(AdActivityInterface spriteActivity)
  {
    this.spriteActivity = spriteActivity;
  }

  /**
   * Synchronized, and a silent no-op when called before onCreate has created bgHandler.
   */
  public synchronized void enqueueRunnable(Runnable task)
  {
    if (bgHandler != null)
    {
      bgHandler.post(task);
    }
  }
  
  @Override
  public void onCreate()
  {
    LogImpl.setLogLabel("SPRITE");
    LogImpl.getLog().debug("SpriteApplication.onCreate >>>");

    super.onCreate();

    PreferencesManager.initScreenAttributes(this);

    context = getApplicationContext();

    // Both branches call setupCommandConfig. On a first run it comes after cleanUpPreviousVersion
    // and before setDefaultHashKeyValues, which throws an Error while getCommand() is still null,
    // so this order must be kept.
    if (isFirstRun(context))
    {
      LogImpl.getLog().info("First run for this version");
      cleanUpPreviousVersion();
      DataManager.getManager().getRequestManager().setupCommandConfig(context);
      setDefaultHashKeyValues();
      setDefaultPreferences();
    }
    else
    {
      DataManager.getManager().getRequestManager().setupCommandConfig(context);
    }

    // Registers the per-fragment request order table with RequestResponseProcessor.
    SpriteInitializer mainInitializer = new SpriteInitializer();
    mainInitializer.initRequestProcessor();

    initImageLoader(getApplicationContext());

    bgHandler = new Handler();

    LogImpl.getLog().debug("SpriteApplication.onCreate <<<");
  }

  @Override
  protected void processMessage(Message message)
  {
    RequestResponseProcessor.getInstance();

    switch (TaskType.getTaskType(message.what))
    {
      case AD_REFRESH_TASK:
        // Ads refresh only when they are not blocked and AppType reports the app as free or llb;
        // the message bundle is copied before it is read.
        if ((blockBannerAds == false) && (AppType.isFree(context) || AppType.isLlb(context)))
        {
          Bundle data = null;

          if(message.obj != null)
            data = new Bundle((Bundle)message.obj);
  
          
          // A QUERY value takes priority. Otherwise any bundle reloads the banner by SITE_ID,
          // which is null when that key is absent. A null message.obj leaves data null, and
          // nothing is reloaded.
          if (data != null && data.getString(QUERY) != null)
          {
            String query = data.getString(QUERY);
            
            if (spriteActivity != null && spriteActivity.getBannerAdView() != null)
              spriteActivity.getBannerAdView().reloadBannerRefresh(query);
          }
          else if (data != null)
          {
            String locationId = data.getString(SpriteApplication.SITE_ID);
            
            if (spriteActivity != null && spriteActivity.getBannerAdView() != null)
              spriteActivity.getBannerAdView().reloadBanner(locationId);
          }
        }
  
        break;
         
      case EVENT_TASK:
        {
          // bundleSaved keeps the original object so PAGE_COUNT_EVENT can repost it unchanged,
          // while bundle is the copy that the background Runnable captures.
          final Bundle bundleSaved = (Bundle) message.obj;
          final Bundle bundle = new Bundle((Bundle)message.obj);
          if (bundle != null)
          {
            EventGenerator generator = EventGenerator.getGenerator();

            // The EVENT int selects the case below; a missing key reads as 0.
            int event = bundle.getInt("EVENT");

            EventType eventType = EventType.getEventType(event);
            switch (eventType)
            {
              case ACTIVITY_CIRCLE_OFF_EVENT:
                activityCircleOff();
                break;
              case ACTIVITY_CIRCLE_ON_EVENT:
                activityCircleOn();
                break;

              case BLOCK_BANNER_AD:
                blockBannerAds = true;

                if (spriteActivity != null)
                {
                  // The ad view is hidden only on screens that are neither large nor xlarge and
                  // not in landscape; on other screens the flag still stops later refreshes.
                  if(!DeviceInfo.isLarge(this) && !DeviceInfo.isXLarge(this) && !DeviceInfo.isLandscape(this))
                    spriteActivity.hideAdView();
                }
                  
                break;
              
              case CLEAR_PHOTO_CACHE:
                clearPhotoCaches();
                break;
                
              case DATA_REFRESH_EVENT:
                generator.invokeSubscribers(new DataRefreshEvent(null));
                break;

              case INVOKE_SEARCH_EVENT:
                generator.invokeSubscribers(new InvokeSearchEvent(this));
                break;
              case LAYER_RESET_EVENT:
                generator.invokeSubscribers(new LayerResetEvent(null));
                break;
              case LAYER_SELECTED_EVENT:
                generator.invokeSubscribers(new LayerSelectedEvent(null));
                break;
              case LOCATION_FIX_DONE_EVENT:
                generator.invokeSubscribers(new LocationFixDoneEvent(null));
                break;
              case LOCATION_FIX_EVENT:
                // Rebuilds a Location from primitive extras; missing doubles and longs read as 0.
                Location loc = new Location(bundle.getString("LOC_PROVIDER"));
                loc.setLatitude(bundle.getDouble("LOC_LAT"));
                loc.setLongitude(bundle.getDouble("LOC_LON"));
                loc.setTime(bundle.getLong("LOC_TIMESTAMP"));
                generator.invokeSubscribers(new LocationFixEvent(this, loc));
                break;

              case LOCATION_FIX_FAILED_EVENT:
                generator.invokeSubscribers(new LocationFixFailedEvent(null));
                break;
                
              case SAVED_LOCATION_UPDATED_EVENT:
                // The saved location is looked up by the LOC_ID extra before the event is
                // published.
                generator.invokeSubscribers(new SavedLocationUpdatedEvent(null, LocationManager.getManager().getLocation(bundle.getLong("LOC_ID"))));
                break;

              case LOCATION_SELECTED_EVENT:
                long id = bundle.getLong("LOC_ID");
                int index = bundle.getInt("LOC_INDEX");
                int widgetId = bundle.getInt("WIDGET_ID");

                generator.invokeSubscribers(new LocationSelectedEvent(this, LocationManager.getManager().getLocation(id), index, widgetId));
                break;

              case LOCATION_REARRANGED_EVENT:
                // Rearranging re-syncs the activity's location spinner directly instead of
                // publishing an event.
                if (spriteActivity != null && spriteActivity.getLocationSpinner() != null)
                    spriteActivity.getLocationSpinner().syncLocations();
                break;

              case NETWORK_UNAVAILABLE_EVENT:
                generator.invokeSubscribers(new NetworkErrorEvent(null));
                break;

              case PAGE_COUNT_EVENT:
                // Reposts the original bundle as an AD_REFRESH_TASK, so each page count also
                // refreshes the banner; the counting itself is then posted to bgHandler.
                getMainMessageQueue().postForProcessing(TaskType.AD_REFRESH_TASK, bundleSaved, true);
                if (bgHandler != null)
                {
                  bgHandler.post(new Runnable()
                  {
                    
                    @Override
                    public void run()
                    {
                      String pane = bundle.getString("PANE");
  
                      // A PANE value that is absent or shorter than three characters is replaced
                      // by ActivePane.getActivePane().
                      if (pane == null || pane.length() < 3)
                        pane = ActivePane.getActivePane();

                      // the same pane within 4 seconds is counted once, except for photo, camera and map panes
                      if(!pane.equals(lastPane) || pane.equals(PhotoPagerFragment.class.getSimpleName()) || pane.equals(CamerasFragment.class.getSimpleName()) 
                          || pane.equals(MapsFragment.class.getSimpleName()) || (System.currentTimeMillis() - lastPageCount > 4000) )
                      {
                        // The tracker account is read from the GaAccount preference object each
                        // time a page is counted.
                        String gaID = PreferencesManager.getManager().getObject("GaAccount");
  
                        getGaTracker(gaID).trackPage(context, pane);
                        generator.invokeSubscribers(new PageCountEvent(pane));
                      }
                      else {
                        LogImpl.getLog().debug("dropping duplicate PAGE_COUNT_EVENT: " + pane);
                      }


                      // Both fields are updated even when the count was dropped, so the 4-second
                      // window is measured from the last request, not from the last tracked one.
                      // Requests for one pane at 0, 3000 and 5000 ms are tracked only once; a
                      // further one at 9500 ms is tracked again.
                      lastPageCount = System.currentTimeMillis();
                      lastPane = pane;
                    }
                  });
                }
                      
                break;

              case PROGRESS_BAR_EVENT:
                // A missing FLAG reads as false.
                boolean value = bundle.getBoolean("FLAG");
                generator.invokeSubscribers(new ProgressBarEvent(null, value));
                break;

              case SAVE_SELECTED_LOCATION_EVENT:
                generator.invokeSubscribers(new SaveSelectedLocationEvent(this, bundle.getDouble("LOC_LAT"), bundle.getDouble("LOC_LON")));
                break;

              case UNBLOCK_BANNER_AD:
                blockBannerAds = false;

                if (spriteActivity != null)
                  spriteActivity.restoreAdView();

                break;

              case UPDATE_EVENT:
                generator.invokeSubscribers(new UpdateEvent(null));
                break;

              default:
                break;
            }
          }
        }

        break;

      case LOCATION_CHANGED_TASK:
      case LOCATION_REMOVED_TASK:
      case LOCATION_ADDED_TASK:
      case LOCATION_EDITED_TASK:
        // Below ICE_CREAM_SANDWICH the progress indicator is shown around notifyLocationsUpdated
        // and is turned off 1000 ms later through getHandler().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
          activityCircleOn();

        notifyLocationsUpdated(TaskType.getTaskType(message.what), (Bundle)message.obj);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
          getHandler().postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              activityCircleOff();
            }
          }, 1000);
        }
        break;

      case LOCATION_SELECTED_TASK:
        // A selected location is reported as a PAGE_COUNT_EVENT without extras.
        sendEvent(EventType.PAGE_COUNT_EVENT);
        break;

      default:
        break;
    }
  }

  /**
   * Called only on the first run of a version. It seeds the location, unit, notification and
   * locating-provider preferences from what the device supports.
   */
  private void setDefaultPreferences()
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    int myLocationState = LocationManager.getManager().isMyLocationEnabled();

    // Only when isMyLocationEnabled reports state 2 is the my-location setting copied from the
    // stored preference, which defaults to whether the device supports location services.
    if (myLocationState == 2)
    {
      LocationManager.getManager().setMyLocationEnabled(prefs.getBoolean(context.getString(R.string.prefs_use_my_location_key), DeviceInfo
          .supportsLocationServices(context)));
    }

    // set default temperature unit preference according to mcc
    boolean setDefaultTempUnit = prefs.getBoolean(context.getString(R.string.set_default_temp_unit_key), false);
    // The set_default_temp_unit flag is written before the country check, so the unit default is
    // chosen only once for as long as that preference stays stored, even across later version
    // upgrades.
    if (!setDefaultTempUnit)
    {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean(context.getString(R.string.set_default_temp_unit_key), true);
      editor.commit();

      // check mcc to see if user is in U.S. or not
      TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // Despite its name, mcc holds the network country ISO code. Any non-empty value other than
      // US, ignoring case, switches units to Metric in shared preferences and in
      // PreferencesManager; a null or empty code leaves the units unchanged.
      String mcc = manager.getNetworkCountryIso();
      if (mcc != null && mcc.length() > 0)
      {
        if (!mcc.equalsIgnoreCase("US"))
        {
          editor.putString(context.getString(R.string.prefs_units_key), "Metric");
          editor.commit();
          PreferencesManager.getManager().setUnits(false);
        }
      }
    }

    boolean useMyLocation =
        PreferenceManager.getDefaultSharedPreferences(SpriteApplication.context).getBoolean(getString(R.string.prefs_use_my_location_key),
            DeviceInfo.supportsLocationServices(this));

    boolean temperatureNotificationEnabled =
        PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.prefs_show_tnc),
            PreferencesActivity.DEFAULT_TNC_NOTIFICATION);

    boolean alertNotificationEnabled =
        PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.prefs_alert_notification),
            PreferencesActivity.DEFAULT_ALERT_NOTIFICATION);

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SpriteApplication.context);
    SharedPreferences.Editor editor = preferences.edit();

    // My-location stays on only when it is wanted and a location provider is available. Otherwise
    // it is stored as off, and if there are no saved locations an INVOKE_SEARCH_EVENT is sent.
    if (useMyLocation && EnableMyLocationActivity.isLocationProviderAvailable(this))
    {
      editor.putBoolean(getString(R.string.prefs_use_my_location_key), useMyLocation);
    }
    else
    {
      editor.putBoolean(getString(R.string.prefs_use_my_location_key), false);

      if (LocationManager.getManager().getSavedLocations().length == 0)
        DataManager.getManager().getApp().sendEvent(EventType.INVOKE_SEARCH_EVENT, null);
    }

    // The notification flags are written only when they are true; false values are not written.
    if (temperatureNotificationEnabled) editor.putBoolean(getString(R.string.prefs_show_tnc), temperatureNotificationEnabled);

    if (alertNotificationEnabled) editor.putBoolean(getString(R.string.prefs_alert_notification), alertNotificationEnabled);

    // Network-based locating is stored as the preference when that provider is available, and GPS
    // otherwise.
    if (EnableMyLocationActivity.isNetworkProviderAvailable(this))
      editor.putString(getString(R.string.prefs_preferred_locating_key), getString(R.string.prefs_preferred_locating_network));
    else
      editor.putString(getString(R.string.prefs_preferred_locating_key), getString(R.string.prefs_preferred_locating_gps));

    editor.commit();
  }

  /**
   * Writes hashKey_android and authId_android, choosing the free or paid value through
   * AppType.isFree. It throws an Error when the request manager has no command, so
   * setupCommandConfig must run first.
   */
  private void setDefaultHashKeyValues()
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    SharedPreferences.Editor editor = prefs.edit();

    if (DataManager.getManager().getRequestManager().getCommand() == null) throw new Error("default configuration JSON is broken?");

    String test = (AppType.isFree(AndroidContext.getApplicationContext())) ? "YOUR_FREE_HASH_KEY" : "YOUR_PAID_HASH_KEY";
    editor.putString("hashKey_android", test);

    test = (AppType.isFree(AndroidContext.getApplicationContext())) ? "YOUR_FREE_AUTH_ID" : "YOUR_PAID_AUTH_ID";
    editor.putString("authId_android", test);

    editor.commit();

    LogImpl.getLog().info("setDefaultHashKeyValues - authId_android = " + test);
  }

  /**
   * Check if this version of the app runs for the first time
   * 
   * @param context
   * @return boolean
   */
  public static boolean isFirstRun(Context context)
  {
    boolean firstRun = false;

    try
    {
      // If the package lookup fails, currentVersion keeps whatever value it held before.
      PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      currentVersion = packageinfo.versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      //ignore.
    }

    LogImpl.getLog().info("*************************************************");
    LogImpl.getLog().info("*************************************************");
    LogImpl.getLog().info("Running WeatherBug...Version: " + currentVersion);

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    String storedVersionString = prefs.getString(context.getString(R.string.prefs_version), "");

    // Any difference from the stored version counts as a first run. The new version is stored and
    // background_data_timestamp is reset to 0, so a second call for the same version returns
    // false.
    if (storedVersionString.equals(currentVersion) == false)
    {
      SharedPreferences.Editor edit = prefs.edit();
      edit.putString(context.getString(R.string.prefs_version), currentVersion);
      edit.putLong(context.getString(R.string.background_data_timestamp), 0);
      edit.commit();

      LogImpl.getLog().info("This is the first run of this version of WeatherBug");

      firstRun = true;
    }

    return firstRun;
  }

  private void cleanUpPreviousVersion()
  {
    // File.delete on a missing command.txt just returns false; RemoteConfig is then set to NO
    // regardless.
    File file = new File(context.getFilesDir(), "command.txt");
    file.delete();

    PreferencesManager.getManager().setObject("RemoteConfig", "NO");
  }

  /**
   * Page-count deduplication state, read and written only inside the PAGE_COUNT_EVENT Runnable
   * running on bgHandler.
   */
  private String lastPane = "";
  private long lastPageCount = 0;

  public void activityCircleOn()
  {
    if (spriteActivity != null)
      spriteActivity.setProgressBar(true);
  }

  public void activityCircleOff()
  {
    if (spriteActivity != null)
      spriteActivity.setProgressBar(false);
  }
  
  public static void initImageLoader(Context context)
  {
    // Threads run two steps below normal priority and keep one cached size per image in memory.
    // Disc cache files get MD5 names, the newest queued task runs first, and the memory cache
    // takes 5 percent of available memory.
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .memoryCacheSizePercentage(5)
        .build();
    
    // Initialize ImageLoader with configuration.
    ImageLoader.getInstance().init(config);
  }
  
  public static void clearPhotoCaches()
  {
    // Clears ImageLoader's disc and memory caches, then the cache of a BitmapLoader built on the
    // static context.
    ImageLoader.getInstance().clearDiscCache();
    ImageLoader.getInstance().clearMemoryCache();
    
    BitmapLoader bitmapLoader = new BitmapLoader(null, context, null);
    bitmapLoader.clearCache();
  }
}
