/*
 * Checks the Now and Hourly panes of the main Typhoon activity with StandIn's Denver registered.
 * It covers the scrolling tile row with its arrows, the tile that opens the Hourly list, the wind
 * text in mph and in knots, the empty state, and reordering tiles in ArrangeTilesActivity. setUp
 * starts Typhoon once per test, and the helpers then wait for the wanted pane because panes load
 * asynchronously. Tiles are found by their visible titles, not by fixed positions.
 */
package com.aws.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.aws.android.fragment.HourlyFragment;
import com.aws.android.fragment.NowFragment;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.llb.R;
import com.aws.android.tiles.ArrangeTilesActivity;
import com.aws.android.view.hourly.data.DayOfWeek;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Now pane's tiles, Arrange tiles and the Hourly pane against the stand-in's Denver (wind 14 mph
 * from 290°, no rain today).
 */
@RunWith(RobolectricTestRunner.class)
public class HourlyTilesTest {

    /**
     * Test rule from RunApp; every activity in these tests is started through its start(class,
     * intent).
     */
    @Rule
    public final RunApp.Activities activities = new RunApp.Activities();
    private Typhoon typhoon;

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
        StandIn.use(39.739, -104.99, true);
        typhoon = activities.start(Typhoon.class, null);
    }

    /**
     * Waits until the Now pane is both current and has a view, then returns its tile container.
     * Callers may call it again after a change to read the tiles afresh.
     */
    private ViewGroup nowTiles() throws Exception {
        RunApp.waitFor(() -> NowFragment.class.equals(typhoon.getHostFragManager().getCurrentPane())
                && RunApp.paneView(typhoon) != null, 10);
        return (ViewGroup) RunApp.paneView(typhoon).findViewById(R.id.tilesView);
    }

    /**
     * Collects the texts under the tile container in view order. tappingTheHourlyTile uses a
     * title's index as a child index, which holds only while each tile yields exactly one text.
     */
    private static List<String> titles(ViewGroup tiles) {
        return RunApp.texts(tiles, new ArrayList<String>());
    }

    @Test
    public void tappingTheHourlyTileOpensTheHoursOfTheLocation() throws Exception {
        ViewGroup tiles = nowTiles();
        // the arrows show which way the row scrolls
        View now = RunApp.paneView(typhoon);
        // At the start of the row nothing lies to the left, so the left arrow is hidden. One click
        // on the right arrow must reach the end, hiding it and showing the left one.
        assertEquals(View.INVISIBLE, now.findViewById(R.id.leftArrow).getVisibility());
        now.findViewById(R.id.rightArrow).performClick();
        RunApp.waitFor(() -> now.findViewById(R.id.rightArrow).getVisibility() == View.INVISIBLE, 2);
        assertEquals(View.INVISIBLE, now.findViewById(R.id.rightArrow).getVisibility());
        assertEquals(View.VISIBLE, now.findViewById(R.id.leftArrow).getVisibility());

        tiles.getChildAt(titles(tiles).indexOf("Hourly")).performClick();
        assertEquals(HourlyFragment.class, typhoon.getHostFragManager().getCurrentPane());

        RunApp.waitFor(() -> ((ListView) RunApp.paneView(typhoon).findViewById(R.id.hourly_list)).getCount() > 0, 20);
        ListView list = (ListView) RunApp.paneView(typhoon).findViewById(R.id.hourly_list);
        ListAdapter hours = list.getAdapter();
        // 143 hours under the names of the days they fall on, today's first
        int days = 0;
        // Day headers are the String items and every other item is an hour. With 143 hours spread
        // over 7 days the adapter holds 150 items, and the difference is 143.
        for (int i = 0; i < hours.getCount(); i++)
            days += hours.getItem(i) instanceof String ? 1 : 0;
        assertEquals(143, hours.getCount() - days);
        // The first item must be the short name of today's day of week, mapped from
        // Calendar.DAY_OF_WEEK through DayOfWeek.
        assertEquals(DayOfWeek.fromCalDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)).getShort(typhoon), hours.getItem(0));
        // Row 1 is the first hour, and its texts are read by position: 1 is the temperature, 2 the
        // precipitation and 3 the wind. 290° lies in the WNW sector, which runs from 281.25° to
        // 303.75°.
        List<String> hour = RunApp.texts(hours.getView(1, null, list), new ArrayList<String>());
        assertTrue(hour.toString(), hour.get(1).endsWith("°"));
        assertEquals("Precip 0%", hour.get(2));
        assertEquals("Wind WNW 14 mph", hour.get(3));
    }

    @Test
    public void hourlyWindInKnotsIsLabelledKnots() throws Exception {
        // as leaving the preferences does: the hours are asked for again in the new units
        PreferencesManager.getManager().setWindUnits(PreferencesManager.PARAM_WIND_UNITS_VAL_KNOTS);
        // Clearing the cache makes the pane fetch the hours again instead of reusing those already
        // fetched in mph.
        DataManager.getManager().clearCache();
        try {
            typhoon.getHostFragManager().showFragment(HourlyFragment.class);
            RunApp.waitFor(() -> ((ListView) RunApp.paneView(typhoon).findViewById(R.id.hourly_list)).getCount() > 0, 20);
            ListView list = (ListView) RunApp.paneView(typhoon).findViewById(R.id.hourly_list);
            // 14 mph is 14 / 1.151 ≈ 12.2 knots, shown rounded as 12.
            assertEquals("Wind WNW 12 knots", RunApp.texts(list.getAdapter().getView(1, null, list), new ArrayList<String>()).get(3));
        } finally {
            // Restored in finally so a failed assertion cannot leave knots set for the other
            // tests.
            PreferencesManager.getManager().setWindUnits(PreferencesManager.PARAM_WIND_UNITS_VAL_ENGLISH);
        }
    }

    @Test
    public void hourlySaysSoWhereTheStandInHasNoForecast() throws Exception {
        // Registers the point 0, 0 with the third argument false. Hourly must then show its empty
        // view and hide the list.
        StandIn.use(0, 0, false);
        typhoon.getHostFragManager().showFragment(HourlyFragment.class);
        RunApp.waitFor(() -> RunApp.paneView(typhoon).findViewById(R.id.hourly_empty).getVisibility() == View.VISIBLE, 20);
        assertEquals(View.VISIBLE, RunApp.paneView(typhoon).findViewById(R.id.hourly_empty).getVisibility());
        assertEquals(View.GONE, RunApp.paneView(typhoon).findViewById(R.id.hourly_list).getVisibility());
    }

    @Test
    public void hourlyShowsTheHoursOutsideTheUsWhereNoUvComes() throws Exception {
        StandIn.use(51.507, -0.128, false); // London
        typhoon.getHostFragManager().showFragment(HourlyFragment.class);
        // The condition never holds, so this waits the full period and lets the request finish
        // before the pane's state is checked.
        RunApp.waitFor(() -> false, 6);
        assertEquals(View.GONE, RunApp.paneView(typhoon).findViewById(R.id.hourly_empty).getVisibility());
        assertTrue(((ListView) RunApp.paneView(typhoon).findViewById(R.id.hourly_list)).getCount() > 0);
    }

    @Test
    public void arrangeTilesMovesAndHidesTheNowTiles() throws Exception {
        ViewGroup tiles = nowTiles();
        // The first three titles before any change; the trace under the rearrangement below starts
        // from them.
        assertEquals("[Forecast, Hourly, Details]", titles(tiles).subList(0, 3).toString());

        // Choosing the slide-menu entry starts ArrangeTilesActivity, and its recorded intent is
        // passed on so the activity starts with the same extras.
        RunApp.choose(typhoon, typhoon.findViewById(R.id.slide_arrange_tiles));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ViewGroup rows = (ViewGroup) activities.start(ArrangeTilesActivity.class, started).findViewById(R.id.tiles_list);

        // Moving row 0 down swaps Forecast and Hourly, giving Hourly, Forecast, Details. Unticking
        // row 2, which now holds Details, hides it, so Maps moves up to third.
        rows.getChildAt(0).findViewById(R.id.tile_down).performClick();
        ((CheckBox) rows.getChildAt(2).findViewById(R.id.tile_shown)).setChecked(false);
        RunApp.waitFor(() -> true, 1);
        assertEquals("[Hourly, Forecast, Maps]", titles(nowTiles()).subList(0, 3).toString());
    }
}
