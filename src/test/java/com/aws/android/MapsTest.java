/*
 * Tests Typhoon's maps pane by drawing its MapStaticView onto Canvas subclasses that record what
 * would be painted instead of painting it. One probe records the tile bitmap and its alpha at the
 * view's centre, and the other records the ground colour. setUp waits for the downloaded command,
 * registers Atlanta and switches Typhoon to the maps pane. Each test then changes a setting
 * through the menu dialogs and polls the drawing until it reflects that setting.
 */
package com.aws.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ListView;
import android.widget.SeekBar;

import com.aws.android.fragment.MapsFragment;
import com.aws.android.fragment.maps.MapOpacityDialogFragment;
import com.aws.android.fragment.maps.MapPreferenceFragment;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.llb.R;
import com.aws.android.view.views.MapStaticView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The maps pane over Atlanta, whose radar tile (70 % chance of rain) the stand-in shades towards
 * red and whose wind tile (9 mph of 50) towards blue.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Rule
    public final RunApp.Activities activities = new RunApp.Activities();
    private Typhoon typhoon;
    /**
     * The pane's map view, found by static_map in setUp; both probes below draw this one instance.
     */
    private MapStaticView map;

    /** Lets the app download the stand-in's command (its start keeps the built-in one for 8 s). */
    static void awaitCommand() throws Exception {
        StandIn.pointApp();
        // Also called from HomeScreenTest's setUp. The wait ends when the request manager's
        // command contains DirectLiveParser.
        RunApp.waitFor(() -> DataManager.getManager().getRequestManager().getCommand().get("DirectLiveParser") != null, 20);
    }

    @Before
    public void setUp() throws Exception {
        awaitCommand();
        StandIn.use(33.749, -84.388, true);
        typhoon = activities.start(Typhoon.class, null);
        RunApp.choose(typhoon, typhoon.findViewById(R.id.slide_radar_map));
        // Waits until the maps pane is current and has a view, since the static_map lookup below
        // needs that view.
        RunApp.waitFor(() -> MapsFragment.class.equals(typhoon.getHostFragManager().getCurrentPane()) && RunApp.paneView(typhoon) != null, 20);
        map = (MapStaticView) RunApp.paneView(typhoon).findViewById(R.id.static_map);
    }

    /** The colour of the tile the map draws at its centre (the location) and the alpha it is drawn with; null before it came. */
    private int[] centre() {
        // The view's centre; a 480 × 800 view gives x = 240 and y = 400.
        final int x = map.getWidth() / 2, y = map.getHeight() / 2;
        final int[] found = new int[2];
        map.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                // Each drawn tile whose destination covers the centre overwrites the record, so
                // the last such tile wins. With dst starting at (200, 300), the pixel read is (40,
                // 100) of the bitmap, which matches the screen only when the tile is drawn at its
                // own size.
                if (dst.contains(x, y)) {
                    found[0] = bitmap.getPixel(x - dst.left, y - dst.top);
                    found[1] = paint.getAlpha();
                }
            }
        });
        // A zero pixel, transparent black, is treated the same as no tile covering the centre.
        return found[0] == 0 ? null : found;
    }

    private int[] awaitCentre(boolean redder) throws Exception {
        // > binds tighter than ==, so this compares (red > blue) with redder: true waits for a
        // reddish pixel and false for a bluish one.
        RunApp.waitFor(() -> centre() != null && Color.red(centre()[0]) > Color.blue(centre()[0]) == redder, 20);
        int[] c = centre();
        assertTrue(Color.red(c[0]) > Color.blue(c[0]) == redder);
        return c;
    }

    @Test
    public void drawsTheActiveLayersTilesAroundTheLocationAtTheStoredOpacity() throws Exception {
        // The centre tile's paint alpha must equal the opacity stored in preferences.
        assertEquals(PreferencesManager.getManager().getMapLayerOpacity(), awaitCentre(true)[1]);
    }

    @Test
    public void choosingAnotherLayerInTheDialogDrawsThatLayersTiles() throws Exception {
        awaitCentre(true);
        shadowOf(typhoon).clickMenuItem(R.id.menu_map_layers);
        RunApp.waitFor(() -> false, 1);
        MapPreferenceFragment dialog = (MapPreferenceFragment) typhoon.getSupportFragmentManager().findFragmentByTag("map_layers");
        ListView list = (ListView) dialog.getView().findViewById(R.id.MapPrefListList);
        // the header, then the layers as PreferencesManager lists them: radar first, wind speed sixth
        list.setSelection(6);
        // setSelection only scrolls. Rows exist as children only while they are visible, so
        // adapter position 6 becomes a child index by subtracting the first visible position; with
        // position 2 first, that is child 4.
        RunApp.waitFor(() -> list.getFirstVisiblePosition() > 1, 5);
        list.getChildAt(6 - list.getFirstVisiblePosition()).performClick();
        // Waiting for a bluish pixel shows the wind layer replaced the reddish radar one.
        awaitCentre(false);
    }

    /** The colour the map's ground is drawn with. */
    private int ground() {
        final int[] found = new int[1];
        map.draw(new Canvas() {
            @Override
            public void drawColor(int color) {
                // Each drawColor overwrites the record, so the last colour painted is returned, or
                // 0 if none was painted.
                found[0] = color;
            }
        });
        return found[0];
    }

    @Test
    public void turningSatelliteOnInTheDialogDrawsTheSatelliteGround() throws Exception {
        int plain = ground();
        shadowOf(typhoon).clickMenuItem(R.id.menu_map_layers);
        RunApp.waitFor(() -> false, 1);
        MapPreferenceFragment dialog = (MapPreferenceFragment) typhoon.getSupportFragmentManager().findFragmentByTag("map_layers");
        ListView list = (ListView) dialog.getView().findViewById(R.id.MapPrefListList);
        // the presentation rows come last: satellite, then traffic
        int satellite = list.getCount() - 2;
        // With the satellite row second to last, count − 2 is its position. Scrolling must bring
        // it into view before its child can be clicked.
        list.setSelection(satellite);
        RunApp.waitFor(() -> list.getLastVisiblePosition() >= satellite, 5);
        list.getChildAt(satellite - list.getFirstVisiblePosition()).performClick();
        // The ground colour drawn before the dialog opened is the baseline, so any change shows
        // the satellite setting took effect.
        RunApp.waitFor(() -> ground() != plain, 5);
        assertTrue(ground() != plain);
    }

    @Test
    public void aNewOpacityIsDrawn() throws Exception {
        awaitCentre(true);
        shadowOf(typhoon).clickMenuItem(R.id.menu_map_opacity);
        RunApp.waitFor(() -> false, 1);
        MapOpacityDialogFragment dialog = (MapOpacityDialogFragment) typhoon.getSupportFragmentManager().findFragmentByTag("map_opacity");
        SeekBar bar = (SeekBar) dialog.getView().findViewById(R.id.seekBarOpacity);
        bar.setProgress(60);
        // setProgress does not run the seek bar's touch callbacks, so the dialog's
        // onStopTrackingTouch is called directly to apply 60.
        dialog.onStopTrackingTouch(bar);
        RunApp.waitFor(() -> centre() != null && centre()[1] == 60, 20);
        assertEquals(60, centre()[1]);
    }

    @Test
    public void aPlaceFarNorthConvertsToMapPixelsAndBack() {
        // Converts a latitude of 64.1 to a pixel row and back with the same second argument, 7;
        // the result must be within 0.1 of where it started.
        int y = Location.convertLatitudeToPixelsJ2ME(64.1, 7);
        assertEquals(64.1, Location.convertPixelsToLatitudeJ2ME(y, 7), 0.1);
    }
}
