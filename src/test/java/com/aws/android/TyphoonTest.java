/*
 * Drives Typhoon through its panes against StandIn's sample data. It covers Now's temperature,
 * feels-like and gust, the ten forecast days, the Details panels and the UV row. It also covers
 * switching places in the picker and starting from the START_SPRITE broadcast. Each test begins
 * from setUp's state, where Atlanta is saved and Denver is current. Panes are switched through the
 * host fragment manager and checked by polling view texts, mostly through await, which also
 * asserts. Several tests go to another pane and back to check that a pane whose view was dropped
 * fills again.
 */
package com.aws.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.aws.android.fragment.AlertsFragment;
import com.aws.android.fragment.DetailsFragment;
import com.aws.android.fragment.ForecastFragment;
import com.aws.android.fragment.NowFragment;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.llb.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Typhoon against the stand-in server's sample data: Atlanta 76°F, feels like 76; Denver 48°F,
 * wind chill 42, gust 20 mph.
 */
@RunWith(RobolectricTestRunner.class)
public class TyphoonTest {

    @Rule
    public final RunApp.Activities activities = new RunApp.Activities();
    /**
     * Saved in setUp but not current; tests pick it or pass it with the broadcast.
     */
    private Location atlanta;

    /**
     * Denver is saved after Atlanta, so Denver is the current place each test starts on.
     */
    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
        atlanta = StandIn.use(33.749, -84.388, true);
        StandIn.use(39.739, -104.99, true);
    }

    /**
     * Polls for the pane to be in front with the text containing expected. Because the waitFor
     * result is not checked, it then asserts both conditions again, so a miss fails showing the
     * text it saw.
     */
    private static View await(Typhoon typhoon, Class<?> pane, int id, String expected) throws Exception {
        RunApp.waitFor(() -> pane.equals(typhoon.getHostFragManager().getCurrentPane()) && RunApp.paneView(typhoon) != null
                && RunApp.text(RunApp.paneView(typhoon), id).contains(expected), 20);
        assertEquals(pane, typhoon.getHostFragManager().getCurrentPane());
        View view = RunApp.paneView(typhoon);
        assertTrue(RunApp.text(view, id), RunApp.text(view, id).contains(expected));
        return view;
    }

    @Test
    public void nowShowsTheCurrentLocationsTemperatureFeelsLikeAndWind() throws Exception {
        Typhoon typhoon = activities.start(Typhoon.class, null);
        // 48 is Denver's sample temperature, and the full text must be "48°F".
        View now = await(typhoon, NowFragment.class, R.id.temperature, "48");
        assertEquals("48°F", RunApp.text(now, R.id.temperature));
        // Feels-like shows Denver's wind chill of 42, and gust shows 20.
        assertTrue(RunApp.text(now, R.id.feelsLike), RunApp.text(now, R.id.feelsLike).contains("42"));
        assertTrue(RunApp.text(now, R.id.gust), RunApp.text(now, R.id.gust).contains("20"));
    }

    @Test
    public void forecastListsTheDays() throws Exception {
        Typhoon typhoon = activities.start(Typhoon.class, null);
        typhoon.getHostFragManager().showFragment(ForecastFragment.class);
        // Any text in the pane means the forecast list has been filled.
        RunApp.waitFor(() -> RunApp.paneView(typhoon) != null && RunApp.texts(RunApp.paneView(typhoon), new ArrayList<String>()).size() > 0, 20);
        // the pager wraps the pane's view
        ExpandableListView list = (ExpandableListView) ((ViewGroup) RunApp.paneView(typhoon)).getChildAt(0);
        // Ten groups, one per forecast day.
        assertEquals(10, list.getExpandableListAdapter().getGroupCount());
        // The first day's group must be open. Its texts span lines, hence (?s), and may read "55°
        // / 33°" or just " / 33°".
        assertTrue(list.isGroupExpanded(0));
        // today's high is left out after 15:00 at the place, when the day period has passed
        assertTrue(RunApp.texts(list, new ArrayList<String>()).toString(), RunApp.texts(list, new ArrayList<String>()).get(0).matches("(?s).*(55°|) / 33°.*"));
    }

    @Test
    public void detailsFillsItsPanelsAndNowShowsAgain() throws Exception {
        Typhoon typhoon = activities.start(Typhoon.class, null);
        typhoon.getHostFragManager().showFragment(DetailsFragment.class);
        // Waits for Denver's 48° among the Details texts before checking the panels.
        RunApp.waitFor(() -> RunApp.paneView(typhoon) != null && RunApp.texts(RunApp.paneView(typhoon), new ArrayList<String>()).contains("48°"), 20);
        // Each of the six panels must have a non-empty value view.
        for (int panel : new int[] {R.id.temperature, R.id.precipitation, R.id.wind, R.id.sun, R.id.humidity, R.id.pressure})
            assertTrue(RunApp.text(RunApp.paneView(typhoon).findViewById(panel), R.id.value).length() > 0);

        // the Now page lost its view while Details was in front
        typhoon.getHostFragManager().showFragment(NowFragment.class);
        await(typhoon, NowFragment.class, R.id.temperature, "48");
    }

    @Test
    public void nowShowsItsConditionImageAgainAfterDetails() throws Exception {
        Typhoon typhoon = activities.start(Typhoon.class, null);
        await(typhoon, NowFragment.class, R.id.temperature, "48");
        // The image can still be null after the temperature shows, so it gets its own wait.
        assertTrue(RunApp.waitFor(() -> conditionImage(typhoon) != null, 20));
        typhoon.getHostFragManager().showFragment(DetailsFragment.class);
        RunApp.waitFor(() -> RunApp.paneView(typhoon) != null && RunApp.texts(RunApp.paneView(typhoon), new ArrayList<String>()).contains("48°"), 20);

        // the Now page's view is made again and takes the hourly forecast it had
        typhoon.getHostFragManager().showFragment(NowFragment.class);
        await(typhoon, NowFragment.class, R.id.temperature, "48");
        // Passes only if the remade view gets a condition image again.
        assertTrue(RunApp.waitFor(() -> conditionImage(typhoon) != null, 10));
    }

    /**
     * Null until the pane sets an image on its ConditionImage view.
     */
    private static Drawable conditionImage(Typhoon typhoon) {
        return ((ImageView) RunApp.paneView(typhoon).findViewById(R.id.ConditionImage)).getDrawable();
    }

    @Test
    public void detailsShowsNoUvForALocationWithoutUv() throws Exception {
        // London is saved only to be switched to later; Denver, saved last, is current at start.
        Location london = StandIn.use(51.507, -0.128, false);
        StandIn.use(39.739, -104.99, true);
        Typhoon typhoon = activities.start(Typhoon.class, null);
        typhoon.getHostFragManager().showFragment(DetailsFragment.class);
        // Denver's UV value holds a parenthesis once filled. Before that, uv returns "" and the
        // poll goes on.
        RunApp.waitFor(() -> RunApp.paneView(typhoon) != null && uv(typhoon).contains("("), 20);
        assertTrue(uv(typhoon), uv(typhoon).contains("("));

        // the Details page goes while Now is in front, and comes again for London
        typhoon.getHostFragManager().showFragment(NowFragment.class);
        // Changes the current place directly, not through the picker, while Now is in front.
        LocationManager.getManager().saveCurrentLocation(london.getId());
        // 57 is London's temperature, so Now has switched places before Details is opened again.
        await(typhoon, NowFragment.class, R.id.temperature, "57");
        typhoon.getHostFragManager().showFragment(DetailsFragment.class);
        RunApp.waitFor(() -> RunApp.paneView(typhoon) != null && RunApp.texts(RunApp.paneView(typhoon), new ArrayList<String>()).contains("57°"), 20);
        // London has no UV, so the row shows the no_data string.
        assertEquals(typhoon.getString(R.string.no_data), uv(typhoon));
    }

    /** The UV row of the Details pane's sun panel; empty before the panel is filled. */
    private static String uv(Typhoon typhoon) {
        // After the panel title, the texts alternate label and value.
        java.util.List<String> texts = RunApp.texts(RunApp.paneView(typhoon).findViewById(R.id.sun), new ArrayList<String>());
        // Finds the UV label by its library string; the index is -1 while the panel is empty.
        int label = texts.indexOf(typhoon.getString(com.aws.android.lib.R.string.cc_uv_index));
        // The value is the text right after the label. For [title, label, value], label is at 1,
        // so index 2 is returned.
        return label < 0 ? "" : texts.get(label + 1);
    }

    @Test
    public void choosingAnotherLocationInThePickerShowsItsWeather() throws Exception {
        Typhoon typhoon = activities.start(Typhoon.class, null);
        await(typhoon, NowFragment.class, R.id.temperature, "48");
        // Chooses Atlanta in the location picker, as a user would.
        RunApp.pick(typhoon, atlanta);
        await(typhoon, NowFragment.class, R.id.temperature, "76");
        // The pick must also change LocationManager's current place, not only the view.
        assertEquals(atlanta.getId(), LocationManager.getManager().getCurrentLocation().getId());
    }

    /** Typhoon as the START_SPRITE broadcast starts it, on the pane and location given. */
    private Typhoon startSprite(int pane, Location location) {
        // Builds the broadcast by hand and hands it to SpriteStarter. It then starts Typhoon with
        // the intent SpriteStarter asked for.
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent("com.aws.action.llb.START_SPRITE", Uri.parse("abc://alerts"));
        start.addCategory("com.aws.intent.SPRITE");
        // Pane and location ids go in under keys read from string resources.
        start.putExtra(app.getString(R.string.requested_pane_key), pane);
        start.putExtra(app.getString(R.string.requested_location_key), location.getId());
        // Robolectric registers manifest receivers by action alone, so the system's matching is
        // asked here and the receiver is handed the broadcast as the system would
        assertEquals(SpriteStarter.class.getName(), app.getPackageManager().queryBroadcastReceivers(start, 0).get(0).activityInfo.name);
        new SpriteStarter().onReceive(app, start);

        // SpriteStarter's request to start an activity is recorded by Robolectric; this takes the
        // recorded intent back out.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Typhoon.class.getName(), started.getComponent().getClassName());
        // The recorded intent, with its pane and location extras, becomes the activity's start
        // intent.
        return activities.start(Typhoon.class, started);
    }

    @Test
    public void startSpriteBroadcastOpensTyphoonOnTheAlertsPane() throws Exception {
        Typhoon typhoon = startSprite(PreferencesManager.DASHBOARD_ALERTS, atlanta);
        // The condition never holds, so this only lets the timeout pass before checking.
        RunApp.waitFor(() -> false, 1);
        // The host fragment itself, not just the recorded pane class, must be the Alerts one.
        assertTrue(typhoon.getHostFragManager().getHostFragment() instanceof AlertsFragment);
        // The location extra made Atlanta current, although Denver was current before.
        assertEquals(atlanta.getId(), LocationManager.getManager().getCurrentLocation().getId());
    }

    @Test
    public void startSpriteOnTheDetailsPaneFillsIt() throws Exception {
        // DASHBOARD_MORE_OBS is the pane constant that must open Details, as checked below.
        Typhoon typhoon = startSprite(PreferencesManager.DASHBOARD_MORE_OBS, LocationManager.getManager().getCurrentLocation());
        RunApp.waitFor(() -> RunApp.paneView(typhoon) != null && RunApp.texts(RunApp.paneView(typhoon), new ArrayList<String>()).contains("48°"), 12);
        assertEquals(DetailsFragment.class, typhoon.getHostFragManager().getCurrentPane());
        assertTrue(RunApp.texts(RunApp.paneView(typhoon), new ArrayList<String>()).contains("48°"));
    }
}
