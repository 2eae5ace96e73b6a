/*
 * Tests the Alerts pane, the share flow and the AlertService notifications under Robolectric.
 * setUp points the app at the StandIn server, clears the command, the cache and the saved places,
 * then saves Atlanta as the current place. alertsPane opens Typhoon on the Alerts pane and waits
 * for a filled list. broadcast sends an action, lets its receiver start AlertService, and runs
 * that service until it stops itself. Notification ids are derived from location ids, and tearDown
 * destroys every service it ran and turns My Location off again.
 */
package com.aws.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.aws.android.activity.FacebookActivity;
import com.aws.android.fragment.AlertsFragment;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.manager.alert.AlertManager;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.llb.R;
import com.aws.android.notification.AlertService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The Alerts pane, the alert notifications and sharing an alert, against the stand-in server's
 * sample data: Atlanta has a Severe Thunderstorm Warning and a Flood Watch, Denver no alert.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    @Rule
    public final RunApp.Activities activities = new RunApp.Activities();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private Location atlanta;
    private Typhoon typhoon;
    /**
     * Every controller made by broadcast is kept here so that tearDown can destroy it; otherwise a
     * service created in one test would stay alive into the next.
     */
    private final List<ServiceController<AlertService>> services = new ArrayList<ServiceController<AlertService>>();

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
        // the app has fetched its command from the stand-in before
        DataManager.getManager().getRequestManager().setCommand(null);
        DataManager.getManager().clearCache();
        // places other tests saved at the same spot would share its cached alerts
        RunApp.clearLocations();
        // The city and state set here are what the share flow shows as "Atlanta, GA" and puts in
        // the link path.
        atlanta = StandIn.use(33.749, -84.388, true);
        atlanta.setCity("Atlanta");
        atlanta.setState("GA");
        LocationManager.getManager().saveLocation(atlanta);
    }

    @After
    public void tearDown() {
        for (ServiceController<AlertService> s : services)
            s.destroy();
        // Undoes the setMyLocationEnabled(true) in clearingAllRemovesMyLocationsNotification, so
        // later tests start with My Location off.
        LocationManager.getManager().setMyLocationEnabled(false);
    }

    /**
     * Also stores the started Typhoon in the field that the share test reads. It fails unless the
     * list becomes visible and has at least one child before waitFor gives up.
     */
    private ExpandableListView alertsPane() throws Exception {
        typhoon = activities.start(Typhoon.class, null);
        typhoon.getHostFragManager().showFragment(AlertsFragment.class);
        assertTrue(RunApp.waitFor(() -> RunApp.paneView(typhoon) != null
                && RunApp.paneView(typhoon).findViewById(R.id.alertList).getVisibility() == View.VISIBLE
                && ((ViewGroup) RunApp.paneView(typhoon).findViewById(R.id.alertList)).getChildCount() > 0, 20));
        return (ExpandableListView) RunApp.paneView(typhoon).findViewById(R.id.alertList);
    }

    @Test
    public void paneListsTheAlertsMarksThemViewedAndSaysNoAlertsWhereThereAreNone() throws Exception {
        ExpandableListView list = alertsPane();
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        List<String> texts = RunApp.texts(list, new ArrayList<String>());
        assertTrue(texts.toString(), texts.contains("Severe Thunderstorm Warning") && texts.contains("Flood Watch"));
        // After the pane has shown the alerts, both come back when the flag is true and none when
        // it is false.
        assertEquals(2, AlertManager.getManager().getAlerts(atlanta.getId(), true).length);
        assertEquals(0, AlertManager.getManager().getAlerts(atlanta.getId(), false).length);
        Intent clear = null;
        // Scans every broadcast the app sent and keeps the last clear-notification intent; the
        // default of -2 lets a missing extra fail the check below.
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            if ("com.aws.action.llb.ALERTS_CLEAR_NOTIFICATION".equals(sent.getAction()))
                clear = sent;
        assertEquals(atlanta.getId(), clear.getLongExtra("location", -2));

        // Switching the current place to Denver must update the open pane without a restart; the
        // wait ends when the no-alerts text appears.
        Location denver = StandIn.use(39.739, -104.99, true);
        View pane = RunApp.paneView(typhoon);
        TextView noAlerts = (TextView) pane.findViewById(R.id.no_alerts);
        assertTrue(RunApp.waitFor(() -> noAlerts.getVisibility() == View.VISIBLE, 20));
        assertEquals(denver.getId(), LocationManager.getManager().getCurrentLocation().getId());
        assertEquals("No alerts", noAlerts.getText().toString());
        assertFalse(list.getVisibility() == View.VISIBLE);
    }

    @Test
    public void shareButtonOpensThePostOfTheAlertAndHandsItOn() throws Exception {
        ExpandableListView list = alertsPane();
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // Clicks the first child of the first visible row, which starts the share screen for that
        // alert.
        row.getChildAt(0).performClick();

        Intent share = shadowOf(typhoon).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Severe Thunderstorm Warning", share.getStringExtra("alert"));
        assertEquals("Atlanta, GA", share.getStringExtra("location"));
        assertTrue(share.getStringExtra("link").endsWith("/GA/Atlanta"));

        FacebookActivity post = activities.start(FacebookActivity.class, share);
        post.findViewById(R.id.alert_post_share).performClick();
        // The share button wraps an ACTION_SEND intent in a chooser. Its text is the alert name,
        // the place and the link, with each part on its own line.
        Intent chooser = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Severe Thunderstorm Warning\nAtlanta, GA\n") && text.endsWith("/GA/Atlanta"));
    }

    /** Sends the broadcast as the app does and runs the AlertService that its receiver starts, until it stops. */
    private void broadcast(String action) throws Exception {
        app.sendBroadcast(new Intent(action));
        // The receiver runs on the main looper, so idling it is what makes it start the service
        // before the service queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlertService.class.getName(), started.getComponent().getClassName());
        // Creates the service and delivers the intent with flags 0 and start id 1, as the system
        // would on a first start.
        ServiceController<AlertService> service = Robolectric.buildService(AlertService.class, started).create().startCommand(0, 1);
        services.add(service);
        // Waiting until the service stops itself means it has finished its work, so the
        // notifications can be checked right after this returns.
        assertTrue(RunApp.waitFor(() -> shadowOf(service.get()).isStoppedBySelf(), 20));
    }

    private Notification notification(long locationId) {
        // The notification id is 112240 plus the location id, so location id 3 gives 112243; the
        // cancel in the refresh test uses the same sum.
        return shadowOf(nm).getNotification(112240 + (int) locationId);
    }

    @Test
    public void refreshNotifiesANewAlertOnceAndItsTapOpensTheAlertsPane() throws Exception {
        broadcast("com.aws.action.llb.ALERTS_REFRESH");
        Notification n = notification(atlanta.getId());
        assertNotNull(n);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.aws.action.llb.START_SPRITE", tap.getAction());
        // The tap intent names the pane by the number 7 and carries Atlanta's id, so the app opens
        // on that place's alerts.
        assertEquals(7, tap.getIntExtra(app.getString(R.string.requested_pane_key), -1));
        assertEquals(atlanta.getId(), tap.getLongExtra(app.getString(R.string.requested_location_key), -2));

        // After the notification is cancelled, a second refresh posts nothing, because the same
        // alert is not notified twice.
        nm.cancel(112240 + (int) atlanta.getId());
        broadcast("com.aws.action.llb.ALERTS_REFRESH");
        assertNull(notification(atlanta.getId()));
    }

    @Test
    public void clearingAllRemovesMyLocationsNotification() throws Exception {
        // My Location is placed at Atlanta's coordinates so that it gets Atlanta's alerts, and its
        // notification is keyed by MY_LOCATION_ID instead of a saved place's id.
        Location mine = new Location();
        mine.setCenter(33.749, -84.388);
        LocationManager.getManager().setMyLocationEnabled(true);
        LocationManager.getManager().saveMyLocation(mine);
        broadcast("com.aws.action.llb.ALERTS_REFRESH");
        assertNotNull(notification(LocationManager.MY_LOCATION_ID));

        broadcast("com.aws.action.llb.ALERTS_CLEAR_ALL_NOTIFICATIONS");
        assertNull(notification(LocationManager.MY_LOCATION_ID));
    }
}
