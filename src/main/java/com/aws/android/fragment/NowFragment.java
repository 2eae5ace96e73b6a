/*
 * Shows current weather conditions and a row of tiles, and keeps both in step with the fragment
 * lifecycle. onCreateView inflates and binds the views, builds a TileViewManager over the tile
 * container, registers with RequestResponseProcessor for Live, NwsAlerts and HourlyForecast data,
 * and registers a local broadcast receiver for tile changes and help-overlay requests.
 * dataReceived either stashes a copy, with its cached time, while the view is missing or the
 * fragment is not resumed, for onResume to replay, or posts a copy to the main looper, where a
 * per-type posted cached time drops repeats. onDestroyView undoes these registrations, drops view
 * references and resets the posted times.
 */
package com.aws.android.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.aws.android.Typhoon;
import com.aws.android.data.LLBBackgroundHelper;
import com.aws.android.fragment.currentobs.WindvaneView;
import com.aws.android.fragment.view.TemperatureView;
import com.aws.android.lib.DeviceInfo;
import com.aws.android.lib.analytics.GaTracker;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.application.RequestResponseProcessor;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.alert.nws.NwsAlerts;
import com.aws.android.lib.data.forecast.hourly.HourlyForecast;
import com.aws.android.lib.data.live.Live;
import com.aws.android.lib.device.DateTimeHelper;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.request.data.DataListener;
import com.aws.android.llb.R;
import com.aws.android.view.alert.AlertViewInterface;
import com.aws.android.view.lastupdated.LastUpdView;
import com.aws.android.view.tiles.TileManager;
import com.aws.android.view.tiles.TileViewManager;
import com.aws.android.view.views.DualColorTextView;
import com.aws.android.view.views.LiveTileScrollView;

import java.util.Date;

/**
 * Now Fragment
 * <p/>
 * This fragment contains the current tab for Typhoon app
 */
public class NowFragment extends TabFragment implements DataListener, LiveTileScrollView.LiveTileScrollListener {
    // Embedded Views

    private TemperatureView temperature;
    /**
     * pressure, dewPoint, humidity, sunrise and sunset are null-checked before every write, so a
     * layout without them still works; feelsLike and gust are written without a check when Live
     * data is posted.
     */
    private DualColorTextView feelsLike, sunrise, sunset;
    private DualColorTextView pressure, dewPoint, humidity;
    private DualColorTextView gust;

    /**
     * Shows when the displayed Live data was produced; onDestroyView calls destroyView on it and
     * sets it to null, and updateTimeStamp checks it for null.
     */
    private LastUpdView timestamp;
    /**
     * condImage gets the drawable picked from the first hourly period's icon code; pressureTrend
     * gets an up, down or even icon from the sign of the barometer rate.
     */
    private ImageView condImage, pressureTrend;
    /**
     * Fed each posted Live object; its thread is stopped in onDestroyView before the reference is
     * dropped.
     */
    private WindvaneView windVane;
    /**
     * Made visible when data is posted; a null value tells a queued runnable that the view is
     * already destroyed.
     */
    private View nowData;
    /**
     * Both arrows are optional in the layout; their click handlers cast scrollView to
     * HorizontalScrollView, and the scroll callbacks below hide or show them.
     */
    private View leftArrow;
    private View rightArrow;
    /**
     * Root of the inflated view; it is null before onCreateView and after onDestroyView, and
     * dataReceived treats null as "not ready" and stashes the data.
     */
    private ViewGroup layout;
    private AlertViewInterface alertView;

    // Constants

    public static final String TILE_COORDINATES = "com.aws.android.NowFragment.tile_coordinates";
    public static final String EXTRA_TILE_XY = "com.aws.android.NowFragment.tile_coord";
    public static final String EXTRA_TILE_HEIGHT = "com.aws.android.NowFragment.tile_height";
    public static final String EXTRA_TILE_WIDTH = "com.aws.android.NowFragment.tile_width";

    // Data

    private Typhoon sprite;
    /**
     * Tag for every log line in this class.
     */
    private final String TAG = "Sprite";

    /**
     * Created in onCreateView and set to null in onDestroyView, so the public entry points
     * null-check it; onPause and onResume use it directly and need the view to exist.
     */
    private TileViewManager tfm;
    /**
     * Bundle from onCreate, passed to tfm.onCreate when tiles are reloaded outside onCreateView,
     * by the receiver or by loadTiles.
     */
    private Bundle lastSavedInstance;
    private LinearLayout ll;
    /**
     * Looked up from the same id as sv; the code treats it as a LiveTileScrollView, a
     * HorizontalScrollView or a ScrollView, depending on the checks at each use.
     */
    private View scrollView;
    private View sv;
    private BroadcastReceiver br;

    /**
     * Array of dataTypes the fragment is interested in
     */
    private Class<?>[] dataTypes = new Class[]{Live.class, NwsAlerts.class, HourlyForecast.class};

    /**
     * Cached time of the last item of each type shown on screen; a posted item whose time equals
     * it is skipped, so a Live delivered twice with time 1000 updates the views once.
     */
    long postedCachedTimeLive;
    long postedCachedTimeAlerts;
    long postedCachedTimeHourly;
    /**
     * Each holds either a copy stashed for onResume or the item last posted.
     */
    Live live = null;
    NwsAlerts alerts = null;
    HourlyForecast hCast = null;

    /**
     * Set at the end of onResume and cleared in onPause; while false, dataReceived stashes rather
     * than posts.
     */
    private boolean isResumed = false;
    /**
     * Set when data of that type is stashed and cleared when data of that type goes down the
     * posting path; onResume replays when any of them is set.
     */
    private boolean haveUnprocessedLive = false;
    private boolean haveUnprocessedAlerts = false;
    private boolean haveUnprocessedHourly = false;

    /**
     * Cached times that go with the stashed copies; onResume passes them back into dataReceived.
     */
    long savedCachedTimeLive;
    long savedCachedTimeAlerts;
    long savedCachedTimeHourly;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: " + this);

        super.onCreate(savedInstanceState);

        // Casting the activity means the host must be a Typhoon, or this throws
        // ClassCastException.
        sprite = (Typhoon) getActivity();

        lastSavedInstance = savedInstanceState;

    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView: " + this);
        // Set again here: onDestroyView clears it, and the view can be created again.
        sprite = (Typhoon) getActivity();
        // Inflated with no parent, so the root's layout_ attributes are not applied to a
        // container; the view is returned to the framework at the end.
        layout = (ViewGroup) inflater.inflate(R.layout.fragment_now, null);
        scrollView = layout.findViewById(R.id.scrollview);
        // Only a LiveTileScrollView reports reaching the start, the middle and the end, which
        // drives the arrow visibility below.
        if (scrollView instanceof LiveTileScrollView) {
            LiveTileScrollView ltsv = (LiveTileScrollView) scrollView;
            ltsv.setScrollListener(this);
        }

        leftArrow = layout.findViewById(R.id.leftArrow);
        if (leftArrow != null) {
            leftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    HorizontalScrollView hsv = (HorizontalScrollView) scrollView;
                    // Scrolls the tile row back to its left edge.
                    hsv.smoothScrollTo(0, 0);
                }
            });
        }

        rightArrow = layout.findViewById(R.id.rightArrow);
        if (rightArrow != null) {
            rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HorizontalScrollView hsv = (HorizontalScrollView) scrollView;
                    // The row's full width overshoots on purpose. smoothScrollTo clamps it, so
                    // this scrolls to the end.
                    hsv.smoothScrollTo(hsv.getChildAt(0).getWidth(), 0);
                }
            });
        }

        nowData = layout.findViewById(R.id.nowData);

        timestamp = (LastUpdView) layout.findViewById(R.id.timestamp);
        temperature = (TemperatureView) layout.findViewById(R.id.temperature);
        feelsLike = (DualColorTextView) layout.findViewById(R.id.feelsLike);

        sunrise = (DualColorTextView) layout.findViewById(R.id.sunrise);
        sunset = (DualColorTextView) layout.findViewById(R.id.sunset);

        pressure = (DualColorTextView) layout.findViewById(R.id.pressure);
        pressureTrend = (ImageView) layout.findViewById(R.id.pressure_trend_icon);

        dewPoint = (DualColorTextView) layout.findViewById(R.id.dewPoint);
        humidity = (DualColorTextView) layout.findViewById(R.id.humidity);

        condImage = (ImageView) layout.findViewById(R.id.ConditionImage);
        windVane = (WindvaneView) layout.findViewById(R.id.windVane);
        gust = (DualColorTextView) layout.findViewById(R.id.gust);

        ll = (LinearLayout) layout.findViewById(R.id.tilesView);
        sv = layout.findViewById(R.id.scrollview);
        alertView = (AlertViewInterface) layout.findViewById(R.id.alertView);
        // Records an analytics event with the account read from preferences on each click, then
        // asks the host fragment manager to show AlertsFragment.
        alertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gAccount = PreferencesManager.getManager().getObject("GaAccount");
                GaTracker.getInstance(gAccount).trackEvent(
                        "now_frag",
                        "alert_pressed",
                        "");
                sprite.getHostFragManager().showFragment(AlertsFragment.class);
            }
        });

        tfm = new TileViewManager(getActivity(), NowFragment.this, ll);

        // Tiles load here only when a host fragment exists; otherwise they stay unloaded until
        // loadTiles runs, which checks isTilesLoaded first.
        if (sprite.getHostFragManager().getHostFragment() != null) {
            tfm.loadTiles();
            tfm.onCreate(getActivity(), savedInstanceState);
        }

        // From here on dataReceived can be called; until the layout and isResumed are both ready,
        // the data is stashed.
        RequestResponseProcessor.getInstance().addListener(dataTypes, this);

        // Reacts to tile configuration changes and help overlay requests
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On a tile configuration change the old tiles are unloaded before new ones load
                // and get created with the saved bundle, and a data update is then requested so
                // the new tiles are filled.
                if (intent.getAction().equals(TileManager.TILE_CONFIGURATION_CHANGED)) {
                    tfm.unloadTiles();
                    tfm.loadTiles();
                    tfm.onCreate(getActivity(), lastSavedInstance);
                    // Request Data
                    RequestResponseProcessor.getInstance().updateData(NowFragment.class);
                } else if (intent.getAction().equals("com.aws.android.help")) {
                    // Replies with the scroll view's screen position and size, so the help overlay
                    // can place itself over the tiles.
                    int[] xy = new int[2];
                    sv.getLocationOnScreen(xy);
                    int tileHeight = sv.getHeight();
                    int tileWidth = sv.getWidth();

                    Intent intT = new Intent(TILE_COORDINATES);

                    intT.putExtra(EXTRA_TILE_XY, xy);
                    intT.putExtra(EXTRA_TILE_HEIGHT, tileHeight);
                    intT.putExtra(EXTRA_TILE_WIDTH, tileWidth);

                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intT);


                } else if (intent.getAction().equals("com.aws.android.help.animate_tiles_forward")) {
                    // Forward help steps go in two stages, a third of the view's size and then its
                    // full size: with width 900, scrollX 0 goes to 300, and scrollX 300, being not
                    // below 300, goes to 900.
                    if (scrollView instanceof HorizontalScrollView) {
                        HorizontalScrollView sv = (HorizontalScrollView) scrollView;
                        if (sv.getScrollX() < (sv.getWidth() / 3)) {
                            sv.smoothScrollTo(sv.getWidth() / 3, 0);
                        } else {

                            sv.smoothScrollTo(sv.getWidth(), 0);

                        }
                    } else {
                        // Any scroll view that is not horizontal is cast to ScrollView and moved
                        // the same way along Y, using its height.
                        ScrollView sv = (ScrollView) scrollView;
                        if (sv.getScrollY() < (sv.getHeight() / 3)) {
                            sv.smoothScrollTo(0, sv.getHeight() / 3);
                        } else {
                            sv.smoothScrollTo(0, sv.getHeight());
                        }
                    }
                } else if (intent.getAction().equals("com.aws.android.help.animate_tiles_backward")) {


                    if (scrollView instanceof HorizontalScrollView) {
                        HorizontalScrollView sv = (HorizontalScrollView) scrollView;
                        // Backward mirrors forward: with width 900, scrollX 900 goes back to 300,
                        // and scrollX 300, being not above 300, goes to 0.
                        if (sv.getScrollX() > (sv.getWidth() / 3)) {

                            sv.smoothScrollTo(sv.getWidth() / 3, 0);

                        } else {
                            sv.smoothScrollTo(0, 0);
                        }
                    } else {
                        ScrollView sv = (ScrollView) scrollView;
                        if (sv.getScrollY() > (sv.getHeight() / 3)) {
                            sv.smoothScrollTo(0, sv.getHeight() / 3);
                        } else {
                            sv.smoothScrollTo(0, 0);
                        }
                    }
                }


            }

        };


        // One filter takes all four actions the receiver checks; local broadcasts stay inside this
        // app's process.
        IntentFilter filter = new IntentFilter();

        filter.addAction(TileManager.TILE_CONFIGURATION_CHANGED);
        filter.addAction("com.aws.android.help.animate_tiles_forward");
        filter.addAction("com.aws.android.help.animate_tiles_backward");
        filter.addAction("com.aws.android.help");


        //If we have new tile
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(br, filter);

        // The activity keeps this fragment until onDestroyView passes null.
        sprite.setNowFragment(this);

        return layout;
    }

    /**
     * Before the view exists tfm is null and only the superclass records the hint; later calls
     * also reach the tiles.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (tfm != null)
            tfm.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * Reverses onCreateView: it stops broadcasts and data callbacks, unloads and destroys the
     * tiles, stops the vane thread and drops view references, so later dataReceived calls find
     * layout null and stash.
     */
    @Override
    public void onDestroyView() {

        // Clears the click listener so the view no longer holds the anonymous listener, which
        // refers to this fragment.
        alertView.setOnClickListener(null);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(br);
        br = null;
        // Tiles are unloaded here and tfm.onDestroy runs further down, before tfm is set to null.
        tfm.unloadTiles();
        RequestResponseProcessor.getInstance().removeListener(dataTypes, this);

        if (timestamp != null) {
            timestamp.destroyView();
            timestamp = null;
        }

        // Drops the condition drawable from the ImageView before the reference is cleared.
        condImage.setImageDrawable(null);

        sprite.setNowFragment(null);

        tfm.onDestroy();
        tfm = null;
        live = null;
        // a new view shows the next data of each type, even the one already posted
        postedCachedTimeLive = 0;
        postedCachedTimeAlerts = 0;
        postedCachedTimeHourly = 0;
        // Must run before windVane is set to null below, since that is the last reference to the
        // view.
        windVane.stopThread();

        //GC
        temperature = null;
        timestamp = null;
        feelsLike = null;
        sunrise = null;
        sunset = null;
        pressure = null;
        pressureTrend = null;
        dewPoint = null;
        humidity = null;
        condImage = null;
        windVane = null;
        gust = null;
        sprite = null;
        alertView = null;
        nowData = null;
        // Detaches the children from the root before the reference is dropped.
        layout.removeAllViews();

        layout = null;
        // The held forecast's periods are set to null before the forecast itself is dropped;
        // alerts are not cleared here.
        if (hCast != null) {
            hCast.setPeriods(null);
            hCast = null;
        }


        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(br);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // tfm is null outside the view's lifetime, so the forwarding is skipped then.
        if (tfm != null)
            tfm.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        // After this isResumed is false, so any data that arrives while paused is stashed for the
        // next onResume.
        tfm.onPause();
        super.onPause();
        isResumed = false;
    }

    /**
     * Public hook to drop the tiles; it does nothing once the view is gone.
     */
    public void unloadTiles() {
        if (tfm != null)
            tfm.unloadTiles();
    }

    /**
     * Runs the whole tile start-up, load then create then resume, only if tiles are not already
     * loaded, then sends UPDATE_EVENT so the new tiles get data.
     */
    public void loadTiles() {
        if ((tfm != null) && (!tfm.isTilesLoaded())) {
            tfm.loadTiles();
            tfm.onCreate(getActivity(), lastSavedInstance);
            tfm.onResume();
            DataManager.getManager().getApp().sendEvent(EventType.UPDATE_EVENT);
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "NowFragment onResume()");
        // Uses tfm and layout without null checks, so it needs the view from onCreateView; the
        // background comes from LLBBackgroundHelper.
        tfm.onResume();
        layout.setBackgroundResource(LLBBackgroundHelper.getBackgroundLightAlpha(getActivity()));
        super.onResume();
        isResumed = true;

        // With a network, UPDATE_EVENT is sent 200 ms later on the main looper; with none, no
        // update is asked for here.
        if (DeviceInfo.isNetworkAvailable(getActivity())) {

            Handler handler = new Handler(getActivity().getMainLooper());
            //This method will be executed once the timer is over
            handler.postDelayed(new Runnable() {
                public void run() {
                    DataManager.getManager().getApp().sendEvent(EventType.UPDATE_EVENT);

                }
            }, 200);
        }
        /**
         * If we received the data but we could not process it because the layout
         * was not ready, dataReceived saved it and we process it here.
         */
        if (haveUnprocessedLive || haveUnprocessedAlerts || haveUnprocessedHourly) {
            // isResumed is now true and layout is set, so each non-null held object passed back
            // takes the posting path; the posted-time check in run skips any whose time equals the
            // one last shown.
            if (live != null) {
                Log.d(TAG, "NowFragment Live haveUnprocessedData");
                this.dataReceived((Data) live, savedCachedTimeLive);
            }
            if (alerts != null) {
                Log.d(TAG, "NowFragment Alerts haveUnprocessedData");
                this.dataReceived((Data) alerts, savedCachedTimeAlerts);
            }
            if (hCast != null) {
                this.dataReceived((Data) hCast, savedCachedTimeHourly);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Tile state goes into the same bundle that onCreate and onCreateView later get back.
        if (tfm != null)
            tfm.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }


    /**
     * The do/while(false) lets each break leave early. While the view is missing or not resumed,
     * the data is stashed; otherwise a copy is posted to the main looper for the views to be
     * updated.
     */
    @Override
    public void dataReceived(final Data data, final long cachedTime) {
        Log.d(TAG, "NowFragment dataReceived top. data = " + data);
        do {
            /**
             * Process the incoming data
             */
            if (layout == null || !isResumed) {
                /**
                 * The layout is not ready or the fragment is not resumed,
                 * so save the data for onResume to process.
                 */
                if (data instanceof Live) {
                    haveUnprocessedLive = true;
                    Log.d(TAG, "NowFragment dataReceived Live layout = null, saving...");
                    // Keeps the result of data.copy() with its cached time; a newer item of the
                    // same type overwrites it, so only the latest is replayed.
                    live = (Live) data.copy();
                    savedCachedTimeLive = cachedTime;
                } else if (data instanceof NwsAlerts) {
                    haveUnprocessedAlerts = true;
                    alerts = (NwsAlerts) data.copy();
                    savedCachedTimeAlerts = cachedTime;
                } else if (data instanceof HourlyForecast) {
                    // A stashed forecast sets its own flag so onResume replays it.
                    haveUnprocessedHourly = true;
                    hCast = (HourlyForecast) data.copy();
                    savedCachedTimeHourly = cachedTime;
                }
                break;
            }

            /**
             * Ignore null data. Data types that are not understood
             * or processed are ignored.
             */
            if ((data == null)) {
                break;
            }

            // The flag of the matching type is cleared because this item is about to be shown.
            if (data instanceof Live) {
                haveUnprocessedLive = false;
            }

            if (data instanceof NwsAlerts) {
                haveUnprocessedAlerts = false;
            }

            if (data instanceof HourlyForecast) {
                haveUnprocessedHourly = false;
            }

            // View updates are posted to the main looper, so they run on the UI thread whatever
            // thread delivered the data.
            Handler handler = new Handler(getActivity().getMainLooper());
            handler.post(new Runnable() {

                Data copyData;
                long time;

                // An anonymous Runnable has no constructor arguments, so init stores the copy and
                // time and returns the Runnable for the post call.
                public Runnable init(Data d, long t) {
                    copyData = d.copy();
                    Log.d(TAG, "NowFragment dataReceived init: " + this.getClass().toString() + copyData);
                    time = t;
                    return this;
                }

                @Override
                public void run() {
                    Log.d(TAG, "NowFragment dataReceived run1: " + this.getClass().toString() + copyData);
                    // A null nowData means onDestroyView ran between post and run; the update is
                    // then dropped.
                    if (nowData != null) {

                        nowData.setVisibility(View.VISIBLE);
                        Log.d(TAG, "NowFragment dataReceived run2: " + this.getClass().toString() + copyData);
                        /**
                         * Perform the update to the view on the UI
                         * handling thread.
                         */
                        if (layout != null) {

                            Log.d(TAG, "NowFragment dataReceived run3: " + this.getClass().toString() + copyData);
                            int[] xy = new int[2];
                            layout.getLocationOnScreen(xy);

                            /**
                             * Look at the type of data. If it
                             * is one of the types that we care
                             * about, cast it to that type. Otherwise
                             * skip the data as uninteresting to us
                             */
                            if (copyData instanceof Live) {
                                Log.d(TAG, "NowFragment dataReceived run4: " + this.getClass().toString() + copyData);

                                // Skip data that was already posted
                                if (postedCachedTimeLive == time) {
                                    return;
                                }

                                Log.d(TAG, "NowFragment dataReceived run5: " + this.getClass().toString() + copyData);
                                live = (Live) copyData;
                                postedCachedTimeLive = time;

                                // Update UI

                                temperature.setTemperature(live.getTempValueAsFormattedString());
                                temperature.setTempUnit(live.getFormattedTemperatureUnit());
                                feelsLike.setText(live.getWindChillAsFormattedString());

                                if (pressure != null) {
                                    pressure.setText(live.getBarometerAsFormattedString());
                                    // Only the sign of the barometer rate is used: above zero
                                    // shows up, below zero shows down, and zero shows even.
                                    if (live.getBarometerRate() > 0) {
                                        pressureTrend.setImageResource(R.drawable.ic_pressure_up);
                                    } else if (live.getBarometerRate() < 0) {
                                        pressureTrend.setImageResource(R.drawable.ic_pressure_down);
                                    } else {
                                        pressureTrend.setImageResource(R.drawable.ic_pressure_even);
                                    }
                                }
                                if (dewPoint != null) {
                                    dewPoint.setText(live.getDewPointAsFormattedString());
                                }
                                if (humidity != null) {
                                    humidity.setText(live.getHumidityAsFormattedString());
                                }


                                if (sunrise != null) {
                                    // Sunrise and sunset times are formatted as hour and minute
                                    // for the activity's context.
                                    sunrise.setText(DateTimeHelper.getHourMinTime(live.getSunriseTime(), getActivity()));
                                }

                                if (sunset != null) {
                                    sunset.setText(DateTimeHelper.getHourMinTime(live.getSunsetTime(), getActivity()));
                                }

                                gust.setText(live.getGustWindAsFormattedString(false));

                                windVane.setData(live);
                                if (timestamp != null) {
                                    // A positive liveTimestamp is preferred; otherwise the time
                                    // DataManager has cached for this object is shown.
                                    if (live.liveTimestamp > 0) {
                                        timestamp.setTime(new Date(live.liveTimestamp), false);
                                    } else {
                                        timestamp.setTime(new Date(DataManager.getManager().getCacheTime(live)), false);
                                    }
                                }

                            } else if (copyData instanceof NwsAlerts) {
                                // The same time check applies to alerts; only the alert count
                                // reaches alertView.
                                if (postedCachedTimeAlerts == time) {
                                    return;
                                }

                                postedCachedTimeAlerts = time;
                                alerts = (NwsAlerts) copyData;
                                alertView.update(alerts.getAlertCount());
                            } else if (copyData instanceof HourlyForecast) {
                                if (postedCachedTimeHourly == time) {
                                    return;
                                }
                                postedCachedTimeHourly = time;
                                hCast = (HourlyForecast) copyData;
                                int iconId = 0;
                                // The icon needs a non-empty period array, and a first period with
                                // a non-null icon code; otherwise condImage is left unchanged.
                                if ((hCast != null) && (hCast.getPeriods() != null) && (hCast.getPeriods().length > 0)) {
                                    if ((hCast.getPeriods()[0] != null) && (hCast.getPeriods()[0].getIconCode() != null)) {
                                        Integer icCode = hCast.getPeriods()[0].getIconCode();
                                        if (icCode != null) {
                                            // Drawable name is "cond" plus the icon code padded to three digits
                                            StringBuilder ico = new StringBuilder(icCode + "");
                                            // For code 7 the count is 2, giving "cond007"; for 32
                                            // it gives "cond032"; a code of three or more digits
                                            // gets no padding because the count is zero or
                                            // negative.
                                            int frontZeroCnt = 3 - ico.length();
                                            for (int i = 0; i < frontZeroCnt; i++) {
                                                ico.insert(0, '0');
                                            }
                                            ico.insert(0, "cond");
                                            // getIdentifier looks the name up among this package's
                                            // drawables and returns 0 if no drawable has that
                                            // name.
                                            iconId = getResources().getIdentifier(ico.toString(), "drawable", getActivity().getPackageName());
                                        }
                                        condImage.setImageResource(iconId);
                                    }
                                }

                            }
                        }

                        layout.invalidate();
                    }
                }

            }.init(data, cachedTime));
        } while (false);

    }

    /**
     * Updates the timestamp from the cached time of the held Live object, on the app's handler;
     * the fields are checked again inside run because onDestroyView may clear them before it runs.
     */
    public void updateTimeStamp() {
        if ((live != null) && (timestamp != null)) {
            DataManager.getManager().getApp().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if ((live != null) && (timestamp != null)) {
                        timestamp.setTime(new Date(DataManager.getManager().getCacheTime(live)), false);
                    }
                }
            });

        }
    }

    @Override
    public void onScrollToBeginning() {
        if (leftArrow != null) {
            leftArrow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onScrollToEnd() {
        // With the row at its right edge, the right arrow is hidden.
        if (rightArrow != null) {
            rightArrow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onScrollToMiddle() {
        if (leftArrow != null) {
            leftArrow.setVisibility(View.VISIBLE);
        }
        if (rightArrow != null) {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fills every value view with the no_data string on the main looper, resets the trend icon to
     * even, clears the vane, sets the timestamp to now and the alert count to zero; most views are
     * null-checked, but temperature and feelsLike are written directly.
     */
    private void setEmptyData() {

        Handler handler = new Handler(getActivity().getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (nowData != null) {

                    Context context = getActivity();
                    nowData.setVisibility(View.VISIBLE);
                    if (layout != null) {
                        int[] xy = new int[2];
                        layout.getLocationOnScreen(xy);

                        temperature.setTemperature(context.getString(R.string.no_data));
                        temperature.setTempUnit("");
                        feelsLike.setText(context.getString(R.string.no_data));

                        if (pressure != null) {
                            pressure.setText(context.getString(R.string.no_data));
                        }
                        if (pressureTrend != null) {
                            pressureTrend.setImageResource(R.drawable.ic_pressure_even);
                        }
                        if (dewPoint != null) {
                            dewPoint.setText(context.getString(R.string.no_data));
                        }
                        if (humidity != null) {
                            humidity.setText(context.getString(R.string.no_data));
                        }


                        if (sunrise != null) {
                            sunrise.setText(context.getString(R.string.no_data));
                        }

                        if (sunset != null) {
                            sunset.setText(context.getString(R.string.no_data));
                        }

                        if (gust != null) {
                            gust.setText(context.getString(R.string.no_data));
                        }

                        if (windVane != null)
                            windVane.setData(null);

                        if (timestamp != null) {
                            timestamp.setTime(new Date(), false);
                        }

                        if (alertView != null) {
                            alertView.update(0);
                        }
                    }
                }
            }

        });

    }
}
