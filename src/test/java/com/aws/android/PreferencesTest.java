/*
 * Exercises settings and background work end to end. It covers the units preference changing the
 * Now pane, the wallpaper brightness row, and the temperature notification that TemperatureService
 * posts after a refresh broadcast. It also covers the scheduling, network fallback and cancelling
 * of the periodic update in SpriteBackgroundUpdaterService. Robolectric does not run started
 * services by itself, so started() takes the intent the app queued and run() drives a
 * ServiceController with it until the service stops itself. The managers are singletons that last
 * across tests, so tearDown puts the units back and clears the data cache.
 */
package com.aws.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;

import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.widget.WidgetDescriptor;
import com.aws.android.lib.widget.WidgetManager;
import com.aws.android.llb.R;
import com.aws.android.notification.TemperatureService;
import com.aws.android.preferences.PreferencesActivity;
import com.aws.android.synchronizedupdate.ConnectivityChangeReceiver;
import com.aws.android.synchronizedupdate.SpriteBackgroundUpdater.SpriteBackgroundUpdaterService;
import com.aws.android.wallpaper.MapWallpaperPreferencesActivity;
import com.aws.android.widget.TyphoonWidget;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The preferences, the temperature notification and the background update, against the stand-in
 * server's sample data: Denver 48°F (9°C), Atlanta 76°F.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new test instance is made per test, so these services are fetched again each time.
     */
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * Atlanta is used as the home screen place, and its id is checked in the notification's tap
     * intent.
     */
    private Location atlanta;
    private ActivityController<Typhoon> typhoon;

    @Before
    public void setUp() throws Exception {
        // the device's own setting, on as it comes
        shadowOf(cm).setBackgroundDataSetting(true);
        StandIn.pointApp();
        DataManager.getManager().getRequestManager().setCommand(null);
        atlanta = StandIn.use(33.749, -84.388, true);
        // Denver is saved after Atlanta; the units test expects the Now pane to show Denver's 48°F
        // first.
        StandIn.use(39.739, -104.99, true);
    }

    @After
    public void tearDown() {
        // This is null when a test never builds Typhoon.
        if (typhoon != null)
            typhoon.pause().stop().destroy();
        // Undoes the metric switch made in the units test.
        PreferencesManager.getManager().setUnits(true);
        // Clears cached weather so that data from one test cannot satisfy the next test's waits.
        DataManager.getManager().clearCache();
    }

    /** The next service the app started of the class given, or null. */
    private Intent started(Class<? extends Service> service) {
        // Drains the queue of started services and drops the intents of other classes, so a second
        // call for the same class needs a new start in between.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService())
            if (i.getComponent().getClassName().equals(service.getName()))
                return i;
        return null;
    }

    /** Runs the service as the system would for the intent the app started it with, until it stops. */
    private <T extends Service> T run(Class<T> service, Intent intent) throws Exception {
        assertNotNull(intent);
        // Flags 0 and start id 1 match a first start by the system.
        ServiceController<T> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
        // The service works on other threads, so the test waits until it calls stopSelf before it
        // destroys the service.
        assertTrue(RunApp.waitFor(() -> shadowOf(controller.get()).isStoppedBySelf(), 20));
        controller.destroy();
        // The stopped instance is returned so that callers can inspect it.
        return controller.get();
    }

    @Test
    public void switchingUnitsToMetricShowsTheNowPaneInCelsius() throws Exception {
        typhoon = Robolectric.buildActivity(Typhoon.class).setup();
        Typhoon t = typhoon.get();
        // The pane is created asynchronously, so it must exist and show Denver's 48 before the
        // units change.
        assertTrue(RunApp.waitFor(() -> RunApp.paneView(t) != null && RunApp.text(RunApp.paneView(t), R.id.temperature).contains("48"), 20));

        // Choosing the drawer row only records the started activity; it is built here from the
        // captured intent after Typhoon is paused and stopped, as leaving for the settings would
        // do.
        RunApp.choose(t, t.findViewById(R.id.slide_preferences));
        Intent open = shadowOf(t).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), open.getComponent().getClassName());
        typhoon.pause().stop();
        ActivityController<PreferencesActivity> prefs = Robolectric.buildActivity(PreferencesActivity.class, open).setup();
        ListPreference units = (ListPreference) prefs.get().findPreference(app.getString(R.string.prefs_units_key));
        // ListPreference.setValue does not call the change listener, so the listener is called by
        // hand and has to accept "Metric".
        assertTrue(units.getOnPreferenceChangeListener().onPreferenceChange(units, "Metric"));
        units.setValue("Metric");
        prefs.pause().stop().destroy();
        // Closing the settings has to send the background preference update, and it has to be the
        // last broadcast sent.
        assertEquals("com.aws.action.llb.BACKGROUND_PREFERENCE_UPDATE", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        // Typhoon is brought back through restart, as returning from the settings does.
        typhoon.restart().start().resume();
        assertTrue(RunApp.waitFor(() -> RunApp.text(RunApp.paneView(t), R.id.temperature).contains("C"), 20));
        // 48°F becomes 9°C: (48 − 32) × 5 / 9 = 8.9, rounded to 9.
        assertEquals("9°C", RunApp.text(RunApp.paneView(t), R.id.temperature));
    }

    @Test
    public void theMapWallpaperSettingsShowTheMapBrightnessRowAndTakeAChoice() throws Exception {
        ActivityController<MapWallpaperPreferencesActivity> prefs = Robolectric.buildActivity(MapWallpaperPreferencesActivity.class).setup();
        ListPreference brightness = (ListPreference) prefs.get().findPreference(app.getString(R.string.prefs_wallpaper_brightness_key));
        assertEquals(app.getString(R.string.prefs_ongoing_brightness_title), brightness.getTitle());
        // The summary starts at the 70 percent value, and setting "30" rewrites it at once.
        assertEquals("Current: 70 percent", brightness.getSummary().toString());
        brightness.setValue("30");
        assertEquals("Current: 30 percent", brightness.getSummary().toString());
        prefs.pause().stop().destroy();
    }

    @Test
    public void tncRefreshPostsTheTemperatureOfTheHomescreenLocation() throws Exception {
        LocationManager.getManager().saveHomescreenLocation(atlanta.getId());
        app.sendBroadcast(new Intent("com.aws.action.llb.TNC_REFRESH"));
        // Idling lets the receiver handle the refresh and queue TemperatureService.
        shadowOf(Looper.getMainLooper()).idle();
        run(TemperatureService.class, started(TemperatureService.class));

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(112233);
        // The notification's RemoteViews are inflated so that its texts can be read like any view.
        View shown = n.contentView.apply(app, null);
        assertEquals("76°", RunApp.text(shown, R.id.NotificationTemperature));
        assertEquals("Partly Cloudy", RunApp.text(shown, R.id.NotificationForecastTextView));
        assertTrue(RunApp.text(shown, R.id.NotificationHiLo).length() > 0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.aws.action.llb.START_SPRITE", tap.getAction());
        // The defaults -1 and -2 differ from the expected values, so a missing extra fails the
        // check.
        assertEquals(0, tap.getIntExtra(app.getString(R.string.requested_pane_key), -1));
        assertEquals(atlanta.getId(), tap.getLongExtra(app.getString(R.string.requested_location_key), -2));
    }

    private void assertAlarmIn(long interval, long before) {
        // The test takes the next alarm from the shadow AlarmManager and checks its trigger time
        // and intent action.
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The window runs from the time taken before the run plus the interval to now plus the
        // interval, which allows for time passing during the run; with 900000 this is 15 minutes
        // either way.
        assertTrue(alarm.triggerAtTime >= before + interval && alarm.triggerAtTime <= System.currentTimeMillis() + interval);
        assertEquals("com.aws.action.llb.PERIODIC_DATA_UPDATE", shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void startingTheAppUpdatesInTheBackgroundAndSetsTheNextAlarmAlsoWithoutNetwork() throws Exception {
        // List preferences store strings, so the interval of 900000 ms (15 minutes) is written as
        // text.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefs_background_update_key), "900000").commit();
        long before = System.currentTimeMillis();
        typhoon = Robolectric.buildActivity(Typhoon.class).setup();
        // Setting up Typhoon queues the updater service, which then sets the next alarm.
        run(SpriteBackgroundUpdaterService.class, started(SpriteBackgroundUpdaterService.class));
        assertAlarmIn(900000, before);
        List<String> sent = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            sent.add(i.getAction());
        // A full update also broadcasts the refresh of the temperature notification and of the
        // alerts.
        assertTrue(sent.toString(), sent.contains("com.aws.action.llb.TNC_REFRESH") && sent.contains("com.aws.action.llb.ALERTS_REFRESH"));

        // the network drops: the alarm is set all the same, and the update waits for the network
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network, the update cannot fetch data.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Old alarms are cleared so that the check below sees only the alarm this run sets.
        shadowOf(alarms).getScheduledAlarms().clear();
        before = System.currentTimeMillis();
        run(SpriteBackgroundUpdaterService.class, new Intent(app, SpriteBackgroundUpdaterService.class));
        assertAlarmIn(900000, before);
        ComponentName receiver = new ComponentName(app, ConnectivityChangeReceiver.class);
        // The connectivity receiver is enabled so that the update can resume when the network
        // returns.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));

        shadowOf(cm).setActiveNetworkInfo(connected);
        // The receiver is called directly with the connectivity action; it queues the updater
        // again.
        new ConnectivityChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(SpriteBackgroundUpdaterService.class, started(SpriteBackgroundUpdaterService.class));
        // Once the update has run, the receiver is disabled again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));

        // the screen goes on after the interval: another update
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong(app.getString(R.string.background_data_timestamp), before - 900000).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // Screen-on starts the updater with the periodic update action.
        assertEquals("com.aws.action.llb.PERIODIC_DATA_UPDATE", started(SpriteBackgroundUpdaterService.class).getAction());
    }

    @Test
    public void withAlertsTemperatureNotificationAndWidgetsOffTheAlarmIsCancelled() throws Exception {
        // With the defaults, one run leaves an alarm set.
        run(SpriteBackgroundUpdaterService.class, new Intent(app, SpriteBackgroundUpdaterService.class));
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.prefs_alert_notification), false)
                .putBoolean(app.getString(R.string.prefs_show_tnc), false).commit();
        // the home screen removes the widgets other tests left
        WidgetDescriptor w = WidgetManager.getManager().getFirstWidget(1);
        // Widgets are removed through the widget's own delete handling; the bound of 20 ends the
        // loop even if a widget is never removed.
        for (int i = 0; w != null && i < 20; i++, w = WidgetManager.getManager().getFirstWidget(1))
            new TyphoonWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, w.getWidgetId()));
        // The periodic broadcast runs the updater once more with nothing left that needs it.
        app.sendBroadcast(new Intent("com.aws.action.llb.PERIODIC_DATA_UPDATE"));
        shadowOf(Looper.getMainLooper()).idle();
        run(SpriteBackgroundUpdaterService.class, started(SpriteBackgroundUpdaterService.class));
        // With alerts, the temperature notification and all widgets off, the run leaves no alarm.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
