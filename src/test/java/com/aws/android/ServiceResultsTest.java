package com.aws.android;

import static org.junit.Assert.assertTrue;

import com.aws.android.llb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the app shows from the stand-in's answers: Denver's sun times.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceResultsTest {

    @Rule
    public final RunApp.Activities activities = new RunApp.Activities();

    @Test
    public void denversSunriseIsInTheMorning() throws Exception {
        StandIn.pointApp();
        StandIn.use(39.739, -104.99, true);
        Typhoon typhoon = activities.start(Typhoon.class, null);
        RunApp.waitFor(() -> RunApp.paneView(typhoon) != null && RunApp.text(RunApp.paneView(typhoon), R.id.sunrise).contains("M"), 20);
        String sunrise = RunApp.text(RunApp.paneView(typhoon), R.id.sunrise);
        assertTrue(sunrise, sunrise.matches("[4-7]:\\d\\d AM"));
    }
}
