/*
 * Drives the app's home-screen pieces in Robolectric: a TyphoonWidget registered under a widget id
 * handed out by the shadow widget manager, the weather content provider queried through the
 * content resolver, and the map wallpaper engine fed tap commands. setUp first waits for the
 * downloaded command and then registers Denver and Atlanta with StandIn, and every test relies on
 * that. The widget tests follow one order: save a WidgetDescriptor, send the update broadcast,
 * then run by hand whatever services were queued. Robolectric only records started services, so
 * nothing runs them until this test does.
 */
package com.aws.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.aws.android.content.WeatherContentProvider;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.widget.WidgetBackgroundListActivity;
import com.aws.android.lib.widget.WidgetColorsContainer;
import com.aws.android.lib.widget.WidgetDescriptor;
import com.aws.android.lib.widget.WidgetManager;
import com.aws.android.llb.R;
import com.aws.android.synchronizedupdate.SpriteBackgroundUpdater;
import com.aws.android.wallpaper.MapWallpaperControlActivity;
import com.aws.android.wallpaper.MapWallpaperService;
import com.aws.android.widget.TyphoonWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Widgets, the weather content provider and the map wallpaper against the stand-in: Denver 48°F,
 * Atlanta 76°F (the current location).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The Robolectric application; the started-service and started-activity queues read through
     * shadowOf belong to it, and the widget manager is obtained from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    /**
     * Kept from the StandIn call so the widget can be bound to Denver; the result of the Atlanta
     * call is not kept.
     */
    private Location denver;

    @Before
    public void setUp() throws Exception {
        // Runs before the StandIn calls, so they are made only once the command holding
        // DirectLiveParser has arrived.
        MapsTest.awaitCommand();
        denver = StandIn.use(39.739, -104.99, true);
        StandIn.use(33.749, -84.388, true);
    }

    /** Runs the services the app started, as the system would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void runStartedServices() throws Exception {
        // Drains the queue of started services. Each pass takes the next recorded intent, builds
        // its service from the intent's component class name and runs onCreate and then
        // onStartCommand with flags 0 and start id 1. Services started during that run are queued
        // too and picked up by later passes, so the loop ends only when the queue is empty. The
        // raw double cast is needed because Class.forName yields Class<?>.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService())
            Robolectric.buildService((Class<Service>) (Class) Class.forName(i.getComponent().getClassName()), i).create().startCommand(0, 1);
    }

    /** A Denver weather widget, shown once the app's widget update has come; its id. */
    private int denverWidget() throws Exception {
        // The shadow hands out the id and inflates widget_typhoon for it; getViewFor(id) returns
        // the view the app later pushes for that id.
        int id = shadowOf(widgets).createWidget(TyphoonWidget.class, R.layout.widget_typhoon);
        // the home screen holds it as a TyphoonWidget
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, TyphoonWidget.class);
        // Registers provider info naming TyphoonWidget for the id, so the widget manager reports
        // this id as belonging to that provider.
        shadowOf(widgets).putWidgetInfo(id, info);
        WidgetDescriptor widget = new WidgetDescriptor();
        widget.setWidgetId(id);
        widget.setLocation(denver);
        // Saved before the broadcast, so the update finds a descriptor with Denver for this id.
        WidgetManager.getManager().saveWidget(widget);
        new SpriteBackgroundUpdater().onReceive(app, new Intent("com.aws.action.llb.WIDGET_UPDATE"));
        runStartedServices();
        // Waits until the widget view exists and its widget_temp text is non-empty, that is, until
        // the update has reached the view; 20 is passed as the limit.
        RunApp.waitFor(() -> shadowOf(widgets).getViewFor(id) != null
                && ((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_temp)).getText().length() > 0, 20);
        return id;
    }

    /**
     * Denver reads 48 while Atlanta reads 76, so "48°" shows the widget used its own saved
     * location and not another one.
     */
    @Test
    public void aWidgetUpdateShowsTheTemperatureOfTheWidgetsLocation() throws Exception {
        View widget = shadowOf(widgets).getViewFor(denverWidget());
        assertEquals("48°", ((TextView) widget.findViewById(R.id.widget_temp)).getText().toString());
    }

    @Test
    public void aBackgroundChosenForAWidgetIsKeptAndShown() throws Exception {
        int id = denverWidget();

        // Clicking the background area must start WidgetBackgroundListActivity, which is then
        // built from that very intent so it receives the widget's extras.
        shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_background).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetBackgroundListActivity.class.getName(), pick.getComponent().getClassName());
        WidgetBackgroundListActivity activity = Robolectric.buildActivity(WidgetBackgroundListActivity.class, pick).setup().get();
        // The grid is reached as the first child of the first child of the content view, so this
        // lookup depends on the picker's layout nesting.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // WidgetColorsContainer.COLOR_BLUE is passed as both position and id, so the test relies
        // on that constant also being the index of the blue entry in the grid.
        grid.performItemClick(null, WidgetColorsContainer.COLOR_BLUE, WidgetColorsContainer.COLOR_BLUE);
        // The condition never holds, so this only lets the app's pending work run for the given
        // period before the queued services are run.
        RunApp.waitFor(() -> false, 1);
        runStartedServices();
        RunApp.waitFor(() -> ((ColorDrawable) shadowOf(widgets).getViewFor(id).getBackground()).getColor() == Color.BLUE, 20);

        assertEquals(WidgetColorsContainer.COLOR_BLUE, WidgetManager.getManager().getWidget(id).getBackgroundColor());
        assertEquals(Color.BLUE, ((ColorDrawable) shadowOf(widgets).getViewFor(id).getBackground()).getColor());
    }

    /**
     * Creating the provider under its authority registers it, so resolver queries on that
     * authority reach it; the path is latitude/longitude/unit. 48°F is (48 − 32) × 5/9 ≈ 8.9°C,
     * which the second query must show as "9°". The first row's _id must be 0.
     */
    @Test
    public void theProviderAnswersTheTemperatureAtCoordinatesInFAndC() {
        Robolectric.buildContentProvider(WeatherContentProvider.class).create(WeatherContentProvider.AUTHORITY);
        Cursor f = app.getContentResolver().query(Uri.parse("content://" + WeatherContentProvider.AUTHORITY + "/39.739/-104.99/F"), null, null, null, null);
        assertTrue(f.moveToFirst());
        assertEquals("48°", f.getString(f.getColumnIndex("temp")));
        assertEquals(0, f.getLong(f.getColumnIndex("_id")));
        Cursor c = app.getContentResolver().query(Uri.parse("content://" + WeatherContentProvider.AUTHORITY + "/39.739/-104.99/C"), null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("9°", c.getString(c.getColumnIndex("temp")));
    }

    @Test
    public void aZoomInButtonPressZoomsTheWallpaperIn() throws Exception {
        // setupService creates the service. onCreate is called on the engine by hand with a null
        // surface holder, because no wallpaper host is present.
        WallpaperService service = Robolectric.setupService(MapWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(null);
        // A tap must start the control activity carrying the map's zoom level in the extra; −1 as
        // the default makes a missing extra fail the assertion.
        engine.onCommand(WallpaperManager.COMMAND_TAP, 10, 10, 0, null, false);
        Intent control = shadowOf(app).getNextStartedActivity();
        assertEquals(4, control.getIntExtra(app.getString(R.string.intent_extra_zoom_level), -1));

        MapWallpaperControlActivity activity = Robolectric.buildActivity(MapWallpaperControlActivity.class, control).setup().get();
        // The view with id 3 is clicked; the next tap then carrying 5 instead of 4 shows the click
        // raised the zoom by one.
        activity.findViewById(3).performClick();
        RunApp.waitFor(() -> false, 1);
        engine.onCommand(WallpaperManager.COMMAND_TAP, 10, 10, 0, null, false);
        assertEquals(5, shadowOf(app).getNextStartedActivity().getIntExtra(app.getString(R.string.intent_extra_zoom_level), -1));
        engine.onDestroy();
    }
}
