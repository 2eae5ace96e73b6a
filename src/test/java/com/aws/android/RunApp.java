package com.aws.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aws.android.fragment.ViewPagerFragment;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.llb.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app (README, "Running the app"): the stand-in server with its sample data, the command
 * URL setting pointed at it, a saved place (-Dlat, -Dlon; Denver by default) and Typhoon under
 * Robolectric on the pane named by -Dpane (Now, Forecast, Details, Alerts, ...); then prints the
 * texts the pane shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        StandIn.pointApp();
        StandIn.use(Double.parseDouble(System.getProperty("lat", "39.739")), Double.parseDouble(System.getProperty("lon", "-104.99")), true);
        Typhoon typhoon = Robolectric.buildActivity(Typhoon.class).setup().get();
        typhoon.getHostFragManager().showFragment(Class.forName("com.aws.android.fragment." + System.getProperty("pane", "Now") + "Fragment"));
        waitFor(() -> false, 8);
        for (String text : texts(paneView(typhoon), new ArrayList<String>()))
            System.out.println(text);
    }

    /** Runs the main looper and lets the app's threads work until the condition holds; false after the seconds given. */
    static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** The view of the pane in front (the page of the tab in front while the tabs show); null before it exists. */
    static View paneView(Typhoon typhoon) {
        Fragment host = (Fragment) typhoon.getHostFragManager().getHostFragment();
        if (host instanceof ViewPagerFragment) {
            int tab = ViewPagerFragment.getTabIndex(typhoon.getHostFragManager().getCurrentPane());
            host = host.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        }
        return host == null ? null : host.getView();
    }

    /** The texts of the visible text views under the view, in layout order. */
    static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /** No saved location and My Location off. */
    static void clearLocations() {
        ArrayList<Long> ids = new ArrayList<Long>();
        for (Location loc : LocationManager.getManager().getSavedLocations())
            ids.add(loc.getId());
        LocationManager.getManager().removeSavedLocations(ids);
        LocationManager.getManager().setMyLocationEnabled(false);
    }

    /** Chooses the saved location in Typhoon's location picker, as a tap on its row does. */
    static void pick(Typhoon typhoon, Location location) {
        Location[] locations = LocationManager.getManager().getSavedLocations();
        int index = 0;
        while (locations[index].getId() != location.getId())
            index++;
        typhoon.getLocationSpinner().setSelection(index);
    }

    /** The text of the text view with the id under the view. */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The views of a type under the view, in layout order. */
    static <T extends View> List<T> views(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view))
            out.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                views(((ViewGroup) view).getChildAt(i), type, out);
        return out;
    }

    /** Taps the row in the open drawer; Robolectric does not draw, so the drawer's slides are stepped as drawing would. */
    static void choose(Typhoon typhoon, View row) throws InterruptedException {
        DrawerLayout drawer = (DrawerLayout) typhoon.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.LEFT);
        waitFor(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(Gravity.LEFT); }, 5);
        row.performClick();
        waitFor(() -> { drawer.computeScroll(); return !drawer.isDrawerOpen(Gravity.LEFT); }, 5);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A rule that starts activities and closes them after the test: the app's singletons outlive a test, and with the activities go their listeners. */
    static final class Activities extends ExternalResource {
        private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

        <T extends Activity> T start(Class<T> type, Intent intent) {
            ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
            started.add(c);
            return c.get();
        }

        @Override
        protected void after() {
            for (ActivityController<?> c : started)
                c.pause().stop().destroy();
        }
    }
}
