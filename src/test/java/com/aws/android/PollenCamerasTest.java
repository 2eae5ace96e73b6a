/*
 * Checks the Pollen and Cameras panes of a Typhoon built per test through an ActivityController,
 * so that the test can pause, recreate and destroy that same activity. Each test brings a pane to
 * the front through the host fragment manager and reads its view with RunApp.paneView, then waits
 * for data that arrives asynchronously. Moving the saved place mid-test with StandIn.use is
 * expected to reach the pane that is already open.
 */
package com.aws.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.aws.android.fragment.CamerasFragment;
import com.aws.android.fragment.PollenFragment;
import com.aws.android.llb.R;
import com.aws.android.view.views.ImageSwitchView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The Pollen and Cameras panes against the stand-in: Atlanta (pollen 9.8, oak, pine and grass;
 * cameras Downtown Skyline with 4 images and Airport Runway), London (no pollen), Denver (Foothills
 * West). Places are saved without a zip, as a place found by lat/lon is.
 */
@RunWith(RobolectricTestRunner.class)
public class PollenCamerasTest {

    /**
     * The controller is kept instead of the activity so that tearDown and recreate() can drive its
     * lifecycle.
     */
    private ActivityController<Typhoon> typhoon;

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
        StandIn.use(33.749, -84.388, true);
        typhoon = Robolectric.buildActivity(Typhoon.class).setup();
    }

    @After
    public void tearDown() {
        // The activity is torn down after each test so that its listeners do not outlive it.
        typhoon.pause().stop().destroy();
    }

    private View pane(Class<?> pane) throws Exception {
        typhoon.get().getHostFragManager().showFragment(pane);
        return RunApp.paneView(typhoon.get());
    }

    @Test
    public void pollenShowsTheLevelAndMapOfAUsPlaceAndTheNoticeElsewhere() throws Exception {
        View pollen = pane(PollenFragment.class);
        ImageView map = (ImageView) pollen.findViewById(R.id.pollen_map);
        // The result of the wait is not asserted; the assertions that follow report whichever
        // value is missing.
        RunApp.waitFor(() -> RunApp.text(pollen, R.id.pollen_count).length() > 0 && map.getDrawable() != null, 20);
        assertEquals("High", RunApp.text(pollen, R.id.pollen_count));
        assertEquals("Oak, Pine, Grass", RunApp.text(pollen, R.id.pollens));
        assertNotNull(map.getDrawable());
        // The US-only notice is INVISIBLE and not GONE while data shows.
        assertEquals(View.INVISIBLE, pollen.findViewById(R.id.pollen_us_only).getVisibility());

        // A place outside the US replaces the pollen data with the notice, and the data's scroll
        // view is hidden.
        StandIn.use(51.507, -0.128, false);
        RunApp.waitFor(() -> pollen.findViewById(R.id.pollen_us_only).getVisibility() == View.VISIBLE, 5);
        assertEquals(View.VISIBLE, pollen.findViewById(R.id.pollen_us_only).getVisibility());
        assertEquals(View.INVISIBLE, pollen.findViewById(R.id.scrollview).getVisibility());
    }

    @Test
    public void camerasListsTheNearbyOnesAndPlaysTheChosenOnesImagesInOrder() throws Exception {
        View cameras = pane(CamerasFragment.class);
        ListView list = (ListView) cameras.findViewById(R.id.camera_list);
        ProgressBar progress = (ProgressBar) cameras.findViewById(R.id.progress_bar);
        ImageSwitchView image = (ImageSwitchView) cameras.findViewById(R.id.camera_image);
        // A progress max of 3 means four images, indexed 0 to 3, for the first camera.
        RunApp.waitFor(() -> progress.getMax() == 3, 20);
        assertEquals(2, list.getCount());
        assertEquals("Downtown Skyline (Atlanta, GA)", list.getItemAtPosition(0));
        // The first camera is checked by default, without a tap.
        assertEquals(0, list.getCheckedItemPosition());

        // one image each half second, the progress following, then round again; the clock moves
        // only as the test says, not on each frame that another view (the Now pane's wind vane)
        // asks for while it animates
        ShadowChoreographer.setPaused(true);
        // The first bitmap is kept to prove that the cycle wraps back to the same image.
        Bitmap first = image.getImage();
        // Each 500 ms step moves to the next image: 0 goes to 1, 2 and 3, and then wraps to 0.
        // Every step has to change the bitmap.
        for (int frame : new int[] {1, 2, 3, 0}) {
            Bitmap before = image.getImage();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(frame, progress.getProgress());
            assertNotSame(before, image.getImage());
        }
        assertSame(first, image.getImage());
        ShadowChoreographer.setPaused(false);

        // Play/pause stops the cycle, so three more intervals (1500 ms) leave the progress at 0.
        cameras.findViewById(R.id.play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, progress.getProgress());

        // another camera, kept with the pause when the activity is made again; then another place
        list.performItemClick(list, 1, 1);
        RunApp.waitFor(() -> progress.getMax() == 2, 20);
        // recreate() builds a new activity, so every view is looked up again from the new pane.
        typhoon.recreate();
        View again = RunApp.paneView(typhoon.get());
        ListView list2 = (ListView) again.findViewById(R.id.camera_list);
        ProgressBar progress2 = (ProgressBar) again.findViewById(R.id.progress_bar);
        RunApp.waitFor(() -> progress2.getMax() == 2, 20);
        // The chosen camera survives recreation as the checked row.
        assertEquals(1, list2.getCheckedItemPosition());
        // The pause survives as well: after three intervals the progress is still 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, progress2.getProgress());

        // Moving to Denver reloads the list to that place's single camera.
        StandIn.use(39.739, -104.99, true);
        RunApp.waitFor(() -> list2.getCount() == 1, 20);
        assertEquals("Foothills West (Denver, CO)", list2.getItemAtPosition(0));
    }
}
