/*
 * Runs the app against StandIn's server and checks what the panes show from its answers. These are
 * a morning sunrise for Denver; dashes, zero forecast days and no-data sun rows for a point
 * without data; and a network-error toast when the command's URLs lead to a port where nothing
 * listens. Each test points the app at the server and saves places through StandIn, starts Typhoon
 * through the activities rule, then polls view texts with RunApp.waitFor. The last test swaps
 * RequestManager's command and puts the original back in a finally block.
 */
package com.aws.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.aws.android.fragment.DetailsFragment;
import com.aws.android.fragment.ForecastFragment;
import com.aws.android.fragment.NowFragment;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.request.RequestManager;
import com.aws.android.llb.R;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * What the app shows from the stand-in's answers: Denver's sun times, a place at sea where the
 * stand-in has no data (no forecast days, no sun times, no UV), and a weather server that cannot be reached.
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
        // Waits until the sunrise text holds an AM or PM marker, so the assert below reads a
        // filled field rather than one the pane has not set yet.
        RunApp.waitFor(() -> RunApp.paneView(typhoon) != null && RunApp.text(RunApp.paneView(typhoon), R.id.sunrise).contains("M"), 20);
        String sunrise = RunApp.text(RunApp.paneView(typhoon), R.id.sunrise);
        // Accepts 4:00 AM through 7:59 AM. For example, "6:52 AM" matches, while "12:05 PM" or an
        // unfilled field fails and prints the text it saw.
        assertTrue(sunrise, sunrise.matches("[4-7]:\\d\\d AM"));
    }

    @Test
    public void aPlaceAtSeaShowsNowWithNoForecastDaysSunTimesOrUvAfterAKnownPlace() throws Exception {
        StandIn.pointApp();
        // The sea point is saved first and Denver last, so Denver is current at start and the sea
        // point is only picked later.
        Location sea = StandIn.use(4.0, 2.0, false);
        StandIn.use(39.739, -104.99, true);
        Typhoon typhoon = activities.start(Typhoon.class, null);
        typhoon.getHostFragManager().showFragment(ForecastFragment.class);
        // Waits for Denver's days first, so the drop to zero below can only come from the switch.
        RunApp.waitFor(() -> RunApp.paneView(typhoon) != null && days(typhoon) > 0, 20);
        assertEquals(10, days(typhoon));

        // Picking the sea point must empty the day list, since the server has no forecast days
        // there.
        RunApp.pick(typhoon, sea);
        assertTrue(RunApp.waitFor(() -> days(typhoon) == 0, 20));

        typhoon.getHostFragManager().showFragment(NowFragment.class);
        // The condition never holds, so this only lets the whole timeout pass before the pane is
        // checked.
        RunApp.waitFor(() -> false, 3);
        assertEquals(NowFragment.class, typhoon.getHostFragManager().getCurrentPane());
        // With no current data, the temperature shows dashes and the unit.
        assertEquals("--°F", RunApp.text(RunApp.paneView(typhoon), R.id.temperature));

        // Details: no sun times and no UV there
        typhoon.getHostFragManager().showFragment(DetailsFragment.class);
        // Seven texts mean the panel is filled: the title, then three label/value pairs. So the
        // values sit at indices 2, 4 and 6.
        RunApp.waitFor(() -> RunApp.paneView(typhoon) != null && sun(typhoon).size() == 7, 10);
        String none = typhoon.getString(R.string.no_data);
        assertEquals(Arrays.asList(none, none, none), Arrays.asList(sun(typhoon).get(2), sun(typhoon).get(4), sun(typhoon).get(6)));
    }

    /** The Details pane's sun panel: its title, then each row's title and value. */
    private static List<String> sun(Typhoon typhoon) {
        return RunApp.texts(RunApp.paneView(typhoon).findViewById(R.id.sun), new ArrayList<String>());
    }

    /**
     * Counts forecast days as the adapter's groups. A cast error here means the pane's first child
     * is not the list.
     */
    private static int days(Typhoon typhoon) {
        // the pager wraps the pane's view
        return ((ExpandableListView) ((ViewGroup) RunApp.paneView(typhoon)).getChildAt(0)).getExpandableListAdapter().getGroupCount();
    }

    @Test
    public void aWeatherServerThatCannotBeReachedShowsTheNetworkError() throws Exception {
        MapsTest.awaitCommand();
        StandIn.use(39.739, -104.99, true);
        Typhoon typhoon = activities.start(Typhoon.class, null);
        RequestManager requests = DataManager.getManager().getRequestManager();
        final Command up = requests.getCommand();
        // Port 0 lets the system pick a free port. Closing the socket at once leaves that port
        // with nothing listening.
        ServerSocket socket = new ServerSocket(0);
        // The colon and slash around the port make the replace hit only the port in each URL. For
        // example, "host:8123/x" becomes "host:9001/x".
        final String from = ":" + StandIn.server().port() + "/", to = ":" + socket.getLocalPort() + "/";
        socket.close();
        // the command's URLs, on a port where nothing listens
        requests.setCommand(new Command() {
            @Override
            public String get(String key) {
                // Keys the original command lacks stay null instead of failing on replace.
                return up.get(key) == null ? null : up.get(key).replace(from, to);
            }

            @Override
            public String get(int key) {
                // Numeric keys pass through unchanged; only string-keyed URLs are redirected.
                return up.get(key);
            }

            @Override
            public boolean isValid() {
                return true;
            }
        });
        try {
            // Cleared first, so the refresh event has to go to the dead port.
            DataManager.getManager().clearCache();
            DataManager.getManager().getApp().sendEvent(EventType.DATA_REFRESH_EVENT);
            String error = typhoon.getString(com.aws.android.lib.R.string.network_error);
            // The refresh must end in a toast with the library's network_error text.
            assertTrue(RunApp.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), 20));
        } finally {
            // Restores the original command on the RequestManager shared through
            // DataManager.getManager(), even when the assert fails.
            requests.setCommand(up);
        }
    }
}
