/*
 * Checks the spark bar and the Spark pane for places near and far from lightning strikes in
 * StandIn's sample data. start() points the app at the server, forces a fresh command download and
 * waits until its spark areas are stored in preferences. It then saves the place, starts Typhoon
 * and keeps the bar view in the bar field for the tests to poll. The tests compare the bar's text
 * and icon resource, then either open the pane or change the place.
 */
package com.aws.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.aws.android.fragment.SparkFragment;
import com.aws.android.lib.SpriteCommand;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.llb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The spark bar and the Spark pane against the stand-in's strikes: one 6 mi from Atlanta (rank 3),
 * one 8 mi from Sydney (inside the sample's spark area); none near London (outside every area).
 */
@RunWith(RobolectricTestRunner.class)
public class SparkTest {

    @Rule
    public final RunApp.Activities activities = new RunApp.Activities();
    /**
     * Set by each start() call and null until then.
     */
    private View bar;

    private Typhoon start(double lat, double lon, boolean us) throws Exception {
        StandIn.pointApp();
        // the command with its spark areas, downloaded now as SetBackendActivity does
        DataManager.getManager().getRequestManager().forceUpdateCommand();
        // String.valueOf turns a missing value into "null", so the poll keeps going instead of
        // throwing.
        RunApp.waitFor(() -> String.valueOf(PreferencesManager.getManager().getObject(SpriteCommand.KEY_SPARK_AREAS)).contains("Australia"), 20);
        StandIn.use(lat, lon, us);
        Typhoon typhoon = activities.start(Typhoon.class, null);
        bar = typhoon.findViewById(R.id.spark_bar_slide);
        return typhoon;
    }

    /**
     * Returns the drawable resource the image was made from, as Robolectric's shadow records it.
     * That lets icons be compared by resource id.
     */
    private static int icon(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void strikesNearAPlaceShowTheirRankAndMessageInTheBarAndInThePane() throws Exception {
        final Typhoon typhoon = start(33.749, -84.388, true);
        final String message = "Lightning 6 mi NE, 4 min ago";
        assertTrue(RunApp.waitFor(() -> RunApp.text(bar, R.id.spark_bar_alert).equals(message), 20));
        assertEquals(R.drawable.lightning_medhigh, icon(bar, R.id.spark_bar_image));

        // Chooses the bar as a user would. The wait below needs the Spark pane in front, showing
        // the same message the bar showed.
        RunApp.choose(typhoon, bar);
        assertTrue(RunApp.waitFor(() -> SparkFragment.class.equals(typhoon.getHostFragManager().getCurrentPane()) && RunApp.paneView(typhoon) != null
                && RunApp.text(RunApp.paneView(typhoon), R.id.spark_message).equals(message), 20));
        View pane = RunApp.paneView(typhoon);
        assertEquals(SparkFragment.class, typhoon.getHostFragManager().getCurrentPane());
        assertEquals(R.drawable.lightning_medhigh, icon(pane, R.id.spark_rank));
        String page = shadowOf((WebView) pane.findViewById(R.id.spark_page)).getLastLoadedUrl();
        // The page is loaded for the place's own coordinates, here "33.749,-84.388".
        assertTrue(page, page.endsWith("/spark?location=33.749,-84.388"));
    }

    @Test
    public void aPlaceOutsideTheSparkAreasIsNotOfferedAndOneInsideIs() throws Exception {
        final Typhoon typhoon = start(51.507, -0.128, false);
        final String notAvailable = typhoon.getString(R.string.spark_not_available);
        // London lies outside every spark area, so the bar shows the not-available text.
        assertTrue(RunApp.waitFor(() -> RunApp.text(bar, R.id.spark_bar_alert).equals(notAvailable), 20));

        // Changes the current place in the running app; the bar must follow without a restart.
        StandIn.use(-33.869, 151.209, false);
        assertTrue(RunApp.waitFor(() -> RunApp.text(bar, R.id.spark_bar_alert).endsWith("2 min ago"), 20));
        assertEquals(R.drawable.lightning_medhigh, icon(bar, R.id.spark_bar_image));
    }
}
