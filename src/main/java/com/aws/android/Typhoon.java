/*
 * Hosts the weather panes and funnels the app's refresh triggers into requestPaneData, which asks
 * RequestResponseProcessor for the data of the pane on screen. A restart, a pane switch, an update
 * or refresh event, a change of the current location and a start intent each lead to that call.
 * Start intents and the REQUEST_PANE and REQUEST_LOCATION broadcasts go through the same
 * selectLocation and showDashboardPane, so a pane code or location id means the same either way.
 * Events arrive through handleEvent and are replayed on the UI thread before views are touched.
 * The listeners and receivers registered in onCreate are removed in onDestroy.
 */
package com.aws.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.aws.android.activity.OnboardingActivity;
import com.aws.android.activity.SelectBackgroundActivity;
import com.aws.android.activity.SpriteFragmentActivity;
import com.aws.android.activity.TNCActivity;
import com.aws.android.activity.WelcomeActivity;
import com.aws.android.data.LLBBackgroundHelper;
import com.aws.android.fragment.AdTestFragment;
import com.aws.android.fragment.AlertsFragment;
import com.aws.android.fragment.CamerasFragment;
import com.aws.android.fragment.CmsFragment;
import com.aws.android.fragment.DetailsFragment;
import com.aws.android.fragment.ForecastFragment;
import com.aws.android.fragment.HostFragmentManager;
import com.aws.android.fragment.KindleMapsFragment;
import com.aws.android.fragment.MapsFragment;
import com.aws.android.fragment.NowFragment;
import com.aws.android.fragment.PhotoPagerFragment;
import com.aws.android.fragment.VideoFragment;
import com.aws.android.lib.ActivePane;
import com.aws.android.lib.DeviceInfo;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.application.RequestResponseProcessor;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.debug.DebugActivity;
import com.aws.android.lib.device.Debug;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.event.Event;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.EventReceiver;
import com.aws.android.lib.event.error.NetworkErrorEvent;
import com.aws.android.lib.event.location.LocationFixDoneEvent;
import com.aws.android.lib.event.location.LocationFixFailedEvent;
import com.aws.android.lib.event.location.LocationSelectedEvent;
import com.aws.android.lib.event.main.DataRefreshEvent;
import com.aws.android.lib.event.main.PageCountEvent;
import com.aws.android.lib.event.main.ProgressBarEvent;
import com.aws.android.lib.event.main.UpdateEvent;
import com.aws.android.lib.event.search.InvokeSearchEvent;
import com.aws.android.lib.manager.loc.LocationChangedListener;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.llb.R;
import com.aws.android.ratemyapp.RateMyApp;
import com.aws.android.share.ShareManager;
import com.aws.android.share.ShareRequestHandler;
import com.aws.android.view.ad.BannerAdView;
import com.aws.android.view.views.HelpOverlay;
import com.aws.android.view.views.LocationSpinner;
import com.aws.android.view.views.SlideMenuView;
import com.aws.android.view.views.SparkBarHandler;

/**
 * The main activity: the panes in the content area (HostFragmentManager), the drawer menu, the
 * spark bar, the banner, and the action bar's location picker and busy circle. It asks for the
 * current pane's data when the pane, the location or the data changes, shows the pane and
 * location SpriteStarter asks for, and answers the app-wide events nothing else receives.
 */
public class Typhoon extends SpriteFragmentActivity
    implements AdActivityInterface, EventReceiver, LocationChangedListener, HostFragmentManager.PaneListener
{
  /**
   * True while the activity is in front.
   */
  public static boolean isSpriteShowing = false;

  /**
   * Broadcast actions requestReceiver handles; the pane code or location id travels in the same
   * extras a start intent uses.
   */
  private static final String ACTION_REQUEST_PANE = "com.aws.action.llb.REQUEST_PANE";
  private static final String ACTION_REQUEST_LOCATION = "com.aws.action.llb.REQUEST_LOCATION";
  private static final String CATEGORY_TYPHOON = "com.aws.intent.TYPHOON";

  private HostFragmentManager hostFragManager;
  private DrawerLayout drawerLayout;
  private SlideMenuView slideMenu;
  private SparkBarHandler sparkBarHandler;
  private BannerAdView bannerAdView;
  /**
   * Created with the activity, so getAdMarvelHelper returns the same listener the banner reports
   * its ads to.
   */
  private final AdMarvelHelper adMarvelHelper = new AdMarvelHelper();
  private LocationSpinner locationSpinner;
  private ProgressBar progressBar;
  private NowFragment nowFragment;
  private HelpOverlay helpOverlay;
  private ShareRequestHandler shareRequestHandler;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_typhoon);

    // The manager reports each pane switch back through onPaneShown, which drives both the data
    // request and page counting.
    hostFragManager = new HostFragmentManager(this, R.id.content_frame, this);
    ((SpriteApplication) getApplication()).setCurrentActivity(this);

    initActionBar();
    // initDrawer has to come before initSparkBar, because the spark bar is registered with
    // slideMenu, which is only set here.
    initDrawer();
    initSparkBar();
    initBanner();
    initBackground();
    initRateMyApp();
    helpOverlay = new HelpOverlay(this);
    shareRequestHandler = new ShareRequestHandler(this, getPackageName());

    // These registrations are undone in onDestroy; requestReceiver is a global receiver, unlike
    // backgroundReceiver, which goes through LocalBroadcastManager.
    EventGenerator.getGenerator().addEventReceiver(this);
    LocationManager.getManager().addLocationChangedListener(this);
    registerReceiver(requestReceiver, requestFilter());

    // A recreated activity skips the start intent and the terms, so a rotation does not reset the
    // pane or reopen the terms.
    if (savedInstanceState == null)
    {
      handleStartIntent(getIntent());
      showTerms();
    }

    // Both broadcasts go out on every creation, including recreation from saved state.
    sendBroadcast(new Intent("com.aws.action.llb.SPRITE_STARTED"));
    // the background update: notifications, widgets, and the next alarm
    sendBroadcast(new Intent("com.aws.action.llb.SPRITE_STARTUP_DATA_UPDATE"));
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // setIntent keeps getIntent current, so later reads see the new request rather than the launch
    // intent.
    setIntent(intent);
    handleStartIntent(intent);
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    // Only a return from the stopped state refetches here; onResume does not, so a pause alone,
    // with something partly in front, asks for nothing.
    requestPaneData();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    isSpriteShowing = true;
    slideMenu.onResume();
    if (nowFragment != null)
      nowFragment.updateTimeStamp();
    // Rebuilds the action bar menu, so the debug entries appear or vanish according to Debug's
    // current state.
    supportInvalidateOptionsMenu();
  }

  @Override
  protected void onPause()
  {
    isSpriteShowing = false;
    super.onPause();
  }

  @Override
  protected void onDestroy()
  {
    // Listeners and receivers are removed before the views are torn down, so no event or broadcast
    // reaches a destroyed banner, spark bar or menu.
    unregisterReceiver(requestReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(backgroundReceiver);
    helpOverlay.close();
    shareRequestHandler.onDestroy();
    LocationManager.getManager().removeLocationChangedListener(this);
    EventGenerator.getGenerator().removeEventReceiver(this);

    bannerAdView.onDestroy();
    sparkBarHandler.onDestroy();
    slideMenu.uninit();
    ((SpriteApplication) getApplication()).setCurrentActivity(null);

    sendBroadcast(new Intent("com.aws.action.llb.SPRITE_ENDED"));
    super.onDestroy();
  }

  // ---- action bar: location picker and busy circle

  private void initActionBar()
  {
    ActionBar actionBar = getSupportActionBar();
    // Views built from the action bar's themed context take the bar's styling rather than the
    // content area's.
    Context context = actionBar.getThemedContext();

    locationSpinner = new LocationSpinner(context);
    progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
    progressBar.setVisibility(View.GONE);

    // The custom view replaces the title: the picker, then the busy circle, which stays GONE until
    // setProgressBar turns it on.
    LinearLayout custom = new LinearLayout(context);
    custom.addView(locationSpinner);
    custom.addView(progressBar);

    actionBar.setCustomView(custom);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
    // Fills the picker from LocationManager; the location listeners at the end call it again
    // whenever the list or the current location changes.
    locationSpinner.syncLocations();
  }

  @Override
  public LocationSpinner getLocationSpinner()
  {
    return locationSpinner;
  }

  @Override
  public void setProgressBar(final boolean on)
  {
    // Posted to the UI thread because event handlers and other callers of the interface may call
    // it from elsewhere; when calls race, the last one posted decides.
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        progressBar.setVisibility(on ? View.VISIBLE : View.GONE);
      }
    });
  }

  // ---- drawer

  private void initDrawer()
  {
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    slideMenu = (SlideMenuView) findViewById(R.id.slide_menu);
    slideMenu.init(this, drawerLayout);
    drawerLayout.setDrawerListener(slideMenu);
  }

  private void toggleDrawer()
  {
    if (drawerLayout.isDrawerOpen(Gravity.LEFT))
      drawerLayout.closeDrawer(Gravity.LEFT);
    else
      drawerLayout.openDrawer(Gravity.LEFT);
  }

  // ---- action bar menu: the home button (drawer), share, search, and the debug screens once the
  // search code 123debug turned them on

  private static final int MENU_SEARCH = 1, MENU_DEBUG = 2, MENU_AD_TEST = 3;

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getSupportMenuInflater().inflate(R.menu.typhoon, menu);
    // Search is added in code with ids 1 to 3, which must stay distinct from resource ids such as
    // R.id.menu_share that onOptionsItemSelected tells apart.
    menu.add(0, MENU_SEARCH, 0, R.string.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    // The debug and ad-test entries exist only while Debug reports debug mode.
    if (Debug.getInstance(this).isDebug())
    {
      menu.add(0, MENU_DEBUG, 0, R.string.menu_debug);
      menu.add(0, MENU_AD_TEST, 0, R.string.menu_ad_test);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    // android.R.id.home is the action bar's home button, which toggles the drawer; matched items
    // return true to consume the tap, and anything else goes to the superclass.
    if (id == android.R.id.home)
      toggleDrawer();
    else if (id == R.id.menu_share)
      share();
    else if (id == MENU_SEARCH)
      onSearchRequested();
    else if (id == MENU_DEBUG)
      startActivity(new Intent(this, DebugActivity.class));
    else if (id == MENU_AD_TEST)
      hostFragManager.showFragment(AdTestFragment.class);
    else
      return super.onOptionsItemSelected(item);
    return true;
  }

  // ---- sharing: what the pane on top of ShareManager (the photo pager) offers, else the weather
  // text ShareRequestHandler fetched

  private void share()
  {
    // sharePane's result picks the fallback: when no pane offers anything, the weather text is
    // shared instead.
    if (!sharePane())
      shareWeather();
  }

  /**
   * Asks the pane on top of ShareManager what to share; false when no pane offers anything.
   */
  private boolean sharePane()
  {
    // The chooser is started through runOnUiThread so it works whichever thread ShareManager calls
    // the listener back on.
    return ShareManager.getInstance().requestShareInfo(new ShareManager.ShareListener()
    {
      @Override
      public void onShareInfo(final String subject, final String text, final String link)
      {
        runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            startShareChooser(subject, text, link);
          }
        });
      }
    });
  }

  private void shareWeather()
  {
    // A null subject means ShareRequestHandler has no weather text yet; a loading toast is shown
    // and nothing is shared, so the user can try again later.
    if (shareRequestHandler.getSubject() == null)
    {
      Toast.makeText(this, com.aws.android.lib.R.string.loading, Toast.LENGTH_SHORT).show();
      return;
    }
    // The body is HTML: Html.fromHtml drops the markup and trim the surrounding whitespace, so
    // "<b>Sunny</b> " is shared as "Sunny".
    startShareChooser(shareRequestHandler.getSubject(), Html.fromHtml(shareRequestHandler.getBody()).toString().trim(), null);
  }

  /**
   * Hands the subject, and the text followed by the link (when there is one), to an ACTION_SEND
   * chooser.
   */
  private void startShareChooser(String subject, String text, String link)
  {
    Intent send = new Intent(Intent.ACTION_SEND);
    send.setType("text/plain");
    send.putExtra(Intent.EXTRA_SUBJECT, subject);
    // Example: text "Rain" with a link gives "Rain", a newline, then the link; a null link leaves
    // the text as it is.
    send.putExtra(Intent.EXTRA_TEXT, link != null ? text + "\n" + link : text);
    startActivity(Intent.createChooser(send, getString(R.string.menu_share)));
  }

  // ---- first start: the terms to accept, then the tutorial; and the usage tips

  private static final int REQUEST_TERMS = 1;

  /**
   * The terms in accept/decline mode until they have been accepted; then the tutorial.
   */
  private void showTerms()
  {
    // Read from the default shared preferences with false as the default, so a fresh install
    // always meets the terms first.
    if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(TNCActivity.PREF_TNC_ACCEPTED, false))
      showOnboarding();
    else
      startActivityForResult(new Intent(this, TNCActivity.class)
          .putExtra(TNCActivity.INTENT_EXTRA_TNC_MODE, TNCActivity.MODE_ACCEPT_DECLINE), REQUEST_TERMS);
  }

  /**
   * Accepted terms go on to the tutorial; declined ones end the app.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Other request codes are ignored; any result but RESULT_OK, including leaving with back
    // (RESULT_CANCELED), counts as declining.
    if (requestCode != REQUEST_TERMS)
      return;
    if (resultCode == RESULT_OK)
      showOnboarding();
    else
      finish();
  }

  /**
   * Shows the Now pane and the usage tips over its tiles.
   */
  public void launchPendingHelp()
  {
    // The Now pane comes first so the overlay's tips have its tiles to point at.
    hostFragManager.showFragment(NowFragment.class);
    helpOverlay.show();
  }

  /**
   * The Welcome tutorial on a first install (no version shown yet), the new version's onboarding
   * after an update, nothing once this version's has been shown.
   */
  private void showOnboarding()
  {
    // An absent VERSION_KEY means no tutorial has ever run; otherwise OnboardingActivity decides
    // whether this version's screens are still due.
    if (!PreferenceManager.getDefaultSharedPreferences(this).contains(WelcomeActivity.VERSION_KEY))
      startActivity(new Intent(this, WelcomeActivity.class));
    else if (!OnboardingActivity.onboardingShown(this))
      startActivity(new Intent(this, OnboardingActivity.class));
  }

  // ---- background: SelectBackgroundActivity's choice behind the panes, which lay their shade over it

  private void initBackground()
  {
    showBackground();
    LocalBroadcastManager.getInstance(this).registerReceiver(backgroundReceiver,
        new IntentFilter(SelectBackgroundActivity.ACTION_BACKGROUND_SELECTED));
  }

  private void showBackground()
  {
    // The drawable goes on the content frame itself, so every pane is drawn over it.
    findViewById(R.id.content_frame).setBackgroundResource(LLBBackgroundHelper.getCurrentBackground(this).imageResource);
  }

  /**
   * A local broadcast from SelectBackgroundActivity; reloading on receipt shows the new choice
   * without recreating this activity.
   */
  private final BroadcastReceiver backgroundReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      showBackground();
    }
  };

  // ---- rate the app: RateMyApp counts the pages of this session

  private void initRateMyApp()
  {
    // Runs on every creation, so each new or recreated activity starts the session's page total at
    // zero before PageCountEvent handling adds to it.
    RateMyApp.getInstance(getApplicationContext()).setCountPage(true);
    RateMyApp.getInstance(getApplicationContext()).resetSessionPageViews();
  }

  // ---- spark bar

  private void initSparkBar()
  {
    RelativeLayout bar = (RelativeLayout) findViewById(R.id.spark_bar_slide);
    sparkBarHandler = new SparkBarHandler(this, this, bar);
    slideMenu.registerSparkBar(bar, sparkBarHandler);
  }

  /**
   * Shows the lightning rank (0 to 4) and message in the spark bar.
   */
  public void refreshSparkBar(int rank, String message)
  {
    sparkBarHandler.refreshSparkIcon(rank, message);
  }

  // ---- banner

  private void initBanner()
  {
    bannerAdView = (BannerAdView) findViewById(R.id.ad_banner);
    // The banner's onCreate is called here and its onDestroy from this activity's onDestroy, so it
    // lives exactly as long as the activity; adMarvelHelper then hears of each ad received or
    // failed.
    bannerAdView.onCreate();
    bannerAdView.setAdListener(adMarvelHelper);
    bannerAdView.setAdEnabled(true);
  }

  @Override
  public BannerAdView getBannerAdView()
  {
    return bannerAdView;
  }

  @Override
  public void hideAdView()
  {
    // GONE rather than INVISIBLE, so the banner takes up no space until restoreAdView makes it
    // visible again.
    bannerAdView.setVisibility(View.GONE);
  }

  @Override
  public void restoreAdView()
  {
    bannerAdView.setVisibility(View.VISIBLE);
  }

  public AdMarvelHelper getAdMarvelHelper()
  {
    return adMarvelHelper;
  }

  // ---- panes

  public HostFragmentManager getHostFragManager()
  {
    return hostFragManager;
  }

  @Override
  public void onPaneShown(Class<?> pane)
  {
    // Every pane switch fetches data, so the new pane gets its data even when the location has not
    // changed.
    requestPaneData();
    countPage(pane);
  }

  /**
   * Makes the pane the active one and counts it: a page view, and a banner for it. The photo and
   * CMS panes count their own pages.
   */
  private void countPage(Class<?> pane)
  {
    // Returning early also leaves ActivePane as it was, so it keeps naming the pane shown before
    // the photo or CMS pane.
    if (pane == PhotoPagerFragment.class || pane == CmsFragment.class)
      return;
    ActivePane.setActivePane(pane.getSimpleName());
    Bundle bundle = new Bundle();
    // The simple class name, such as ForecastFragment, is used both as the active pane's name and
    // as the PANE extra of the event.
    bundle.putString("PANE", pane.getSimpleName());
    ((SpriteApplication) getApplication()).sendEvent(EventType.PAGE_COUNT_EVENT, bundle);
  }

  /**
   * Asks for the data of the pane in view, for the current location.
   */
  private void requestPaneData()
  {
    // Before the first pane is shown there is nothing to ask for; otherwise the processor is given
    // the pane's class and works out what data it needs.
    Class<?> pane = hostFragManager.getCurrentPane();
    if (pane != null)
      RequestResponseProcessor.getInstance().updateData(pane);
  }

  /**
   * Set by the Now pane while its view exists.
   */
  public void setNowFragment(NowFragment nowFragment)
  {
    this.nowFragment = nowFragment;
    // Tiles are loaded only once a host fragment exists; passing null just drops the reference
    // onResume uses for the timestamp.
    if (nowFragment != null && hostFragManager.getHostFragment() != null)
      nowFragment.loadTiles();
  }

  /**
   * Shows a pane given as PreferencesManager.DASHBOARD_*; other values show nothing.
   */
  private void showDashboardPane(int dashboard)
  {
    Class<?> pane = null;
    // Codes come from start intents and REQUEST_PANE broadcasts; -1 and unknown codes fall to
    // default and leave the screen as it is. Help goes through launchPendingHelp instead of the
    // switch at the end.
    switch (dashboard)
    {
      case PreferencesManager.DASHBOARD_CURRENT_CONDITIONS:
        pane = NowFragment.class;
        break;
      case PreferencesManager.DASHBOARD_FORECAST:
        pane = ForecastFragment.class;
        break;
      case PreferencesManager.DASHBOARD_MAPS:
        // Kindle devices get their own maps pane.
        pane = DeviceInfo.isKindle() ? KindleMapsFragment.class : MapsFragment.class;
        break;
      case PreferencesManager.DASHBOARD_CAMERA:
        pane = CamerasFragment.class;
        break;
      case PreferencesManager.DASHBOARD_MORE_OBS:
        pane = DetailsFragment.class;
        break;
      case PreferencesManager.DASHBOARD_VIDEO:
        pane = VideoFragment.class;
        break;
      case PreferencesManager.DASHBOARD_ALERTS:
        pane = AlertsFragment.class;
        break;
      case PreferencesManager.DASHBOARD_HELP:
        launchPendingHelp();
        return;
      default:
        return;
    }
    // Only a different pane is shown, so sending the current pane's code again does not show it
    // afresh.
    if (!pane.equals(hostFragManager.getCurrentPane()))
      hostFragManager.showFragment(pane);
  }

  // ---- start requests: the extras SpriteStarter sends, and its REQUEST_PANE/REQUEST_LOCATION

  /**
   * Makes the requested location current and shows the requested pane; with no pane yet on
   * screen, the Now pane.
   */
  private void handleStartIntent(Intent intent)
  {
    // Both extras are optional: NO_LOCATION and -1 stand for absent, and selectLocation and
    // showDashboardPane then do nothing.
    long location = intent.getLongExtra(getString(R.string.requested_location_key), SpriteStarter.NO_LOCATION);
    int pane = intent.getIntExtra(getString(R.string.requested_pane_key), -1);
    LogImpl.getLog().info("Typhoon: started by " + intent.getStringExtra(getString(com.aws.android.lib.R.string.request_caller_key))
        + " pane=" + pane + " location=" + location);

    // The location is made current before the pane is chosen, so the data the new pane asks for is
    // for the requested place.
    selectLocation(location);
    showDashboardPane(pane);
    // The Now pane is the fallback only while nothing is on screen; a later intent without a pane
    // keeps the one showing.
    if (hostFragManager.getHostFragment() == null)
      hostFragManager.showFragment(NowFragment.class);
    // a tab's page is made at the first layout, after the pane asked for its data: ask again then
    findViewById(R.id.content_frame).post(new Runnable()
    {
      @Override
      public void run()
      {
        requestPaneData();
      }
    });
  }

  private void selectLocation(long id)
  {
    // An id becomes current only if LocationManager still has that location, so ids of removed
    // locations are ignored.
    if (id != SpriteStarter.NO_LOCATION && LocationManager.getManager().getLocation(id) != null)
      LocationManager.getManager().saveCurrentLocation(id);
  }

  private IntentFilter requestFilter()
  {
    IntentFilter filter = new IntentFilter();
    filter.addAction(ACTION_REQUEST_PANE);
    filter.addAction(ACTION_REQUEST_LOCATION);
    filter.addCategory(CATEGORY_TYPHOON);
    return filter;
  }

  private final BroadcastReceiver requestReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // Any other action that gets through the filter is REQUEST_LOCATION, since the filter admits
      // only these two.
      if (ACTION_REQUEST_PANE.equals(intent.getAction()))
        showDashboardPane(intent.getIntExtra(getString(R.string.requested_pane_key), -1));
      else
        selectLocation(intent.getLongExtra(getString(R.string.requested_location_key), SpriteStarter.NO_LOCATION));
    }
  };

  // ---- events

  @Override
  public void handleEvent(final Event event)
  {
    // The branches show toasts and touch views, so handling is posted to the UI thread and runs
    // after handleEvent has returned.
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        onEvent(event);
      }
    });
  }

  private void onEvent(Event event)
  {
    // Both kinds simply refetch the current pane's data; event types not listed below are ignored.
    if (event instanceof UpdateEvent || event instanceof DataRefreshEvent)
    {
      requestPaneData();
    }
    else if (event instanceof PageCountEvent)
    {
      RateMyApp.getInstance(getApplicationContext()).onPageCountEvent(this);
    }
    else if (event instanceof ProgressBarEvent)
    {
      setProgressBar(((ProgressBarEvent) event).isOn());
    }
    else if (event instanceof InvokeSearchEvent)
    {
      onSearchRequested();
    }
    else if (event instanceof NetworkErrorEvent)
    {
      Toast.makeText(this, com.aws.android.lib.R.string.network_error, Toast.LENGTH_LONG).show();
    }
    else if (event instanceof LocationSelectedEvent)
    {
      Location location = ((LocationSelectedEvent) event).getLocation();
      // A null location is ignored; otherwise the id goes through selectLocation, which also
      // ignores ids LocationManager no longer has.
      if (location != null)
        selectLocation(location.getId());
    }
    else if (event instanceof LocationFixDoneEvent)
    {
      // The My Location fix is over, so the busy circle goes off and the picker reloads to show
      // the fixed place.
      setProgressBar(false);
      locationSpinner.syncLocations();
    }
    else if (event instanceof LocationFixFailedEvent)
    {
      setProgressBar(false);
      Toast.makeText(this, com.aws.android.lib.R.string.my_location_failed_to_update, Toast.LENGTH_LONG).show();
    }
  }

  // ---- locations

  @Override
  public void onLocationChanged(Location location)
  {
    // Only this and an edit of the current location refetch the pane's data; added or removed
    // locations just reload the picker.
    locationSpinner.syncLocations();
    requestPaneData();
  }

  @Override
  public void onLocationRemoved(long[] ids)
  {
    locationSpinner.syncLocations();
  }

  @Override
  public void onLocationAdded(Location location)
  {
    locationSpinner.syncLocations();
  }

  @Override
  public void onLocationEdited(Location location)
  {
    locationSpinner.syncLocations();
    // An edit of any other location leaves the pane's data alone, since the pane shows the current
    // location.
    if (LocationManager.getManager().isCurrentLocation(location))
      requestPaneData();
  }
}
