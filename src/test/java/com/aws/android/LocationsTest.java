/*
 * Exercises location handling in Robolectric by starting activities from the intents the app
 * itself records, so each screen is reached through the path the app takes. It covers search
 * dialogs, the suggestion provider, the edit screen, the saved-locations list with its drag
 * handles and help overlay, and My Location driven by simulated readings of the system location
 * service. setUp empties the saved locations and waits for a fresh command containing
 * StationRequestParser, and tearDown empties them again. Places are created by saved, whose ids
 * follow the current count, and read back in index order by order.
 */
package com.aws.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenu;
import com.aws.android.activity.HelpLocationActivity;
import com.aws.android.activity.LocationManagementActivity;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.location.AddLocationFromSuggestionActivity;
import com.aws.android.lib.location.EditLocationActivity;
import com.aws.android.lib.location.EnableMyLocationActivity;
import com.aws.android.lib.location.service.LocatorService;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.search.SearchQuery;
import com.aws.android.location.LocationSuggestionProvider;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Locations against the stand-in server: searching, the suggestions, adding and editing a
 * location, the saved-locations screen and My Location.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

    /**
     * Every activity here is started through this rule, so the tests chain screens by passing on
     * the intent each screen records.
     */
    @Rule
    public final RunApp.Activities activities = new RunApp.Activities();
    /**
     * The Robolectric application; string resources, the content resolver and shared preferences
     * are all read through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RunApp.clearLocations();
        StandIn.pointApp();
        // Forces a new command download. The wait below holds until that command includes
        // StationRequestParser, which the searches and station lookups in these tests use.
        DataManager.getManager().getRequestManager().forceUpdateCommand();
        RunApp.waitFor(() -> DataManager.getManager().getCommand().get("StationRequestParser") != null, 20);
    }

    @After
    public void tearDown() {
        // Also clears after each test, so locations saved here do not leak into a later test's
        // order or ids.
        RunApp.clearLocations();
    }

    /**
     * Finds a button by its label, comparing against the resource string so the match follows the
     * current locale. When no button matches it throws an AssertionError naming the label, so a
     * missing button fails the test clearly.
     */
    private static Button button(Activity activity, int text) {
        for (Button b : RunApp.views(activity.getWindow().getDecorView(), Button.class, new ArrayList<Button>()))
            if (b.getText().toString().equals(activity.getString(text)))
                return b;
        throw new AssertionError("no button " + activity.getString(text));
    }

    /** Saved under the next small id: new ids grow over a test run, and AlertService clears ids below 50 only. */
    private static Location saved(String name, double lat, double lon) {
        // With Atlanta and Denver already saved, order() has two names, so the next place gets id
        // 3.
        Location loc = new Location();
        loc.setId(order().size() + 1);
        loc.setCenter(lat, lon);
        // Every location made here is flagged as US.
        loc.setUs(true);
        loc.setUsername(name);
        LocationManager.getManager().saveLocation(loc);
        return loc;
    }

    /**
     * Reads the saved locations in index order and keeps only their user-given names, which is
     * what the reordering and deletion tests compare.
     */
    private static List<String> order() {
        List<String> names = new ArrayList<String>();
        for (Location loc : LocationManager.getManager().getSavedLocations(LocationManager.SORT_BY_INDEX))
            names.add(loc.getUsername());
        return names;
    }

    @Test
    public void searchWithTwoHitsListsBothAndAddingOneMakesItCurrent() throws Exception {
        // Saved first so a current location exists; the assertions after saving then show that
        // Atlanta replaced it.
        saved("Denver", 39.739, -104.99); // the current location until then
        SearchQuery search = activities.start(SearchQuery.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "A"));
        List<ListView> lists = new ArrayList<ListView>();
        // The list collection is cleared on each poll so views found in earlier polls are not
        // counted twice. The wait ends only when the shown dialogs hold exactly one list and that
        // list has an adapter.
        RunApp.waitFor(() -> {
            lists.clear();
            for (Dialog d : ShadowDialog.getShownDialogs())
                RunApp.views(d.getWindow().getDecorView(), ListView.class, lists);
            return lists.size() == 1 && lists.get(0).getAdapter() != null;
        }, 20);
        ListView results = lists.get(0);
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("Atlanta, Georgia", results.getAdapter().getItem(0));
        assertTrue(results.getAdapter().getItem(1).toString().startsWith("Sydney"));

        // Position 0 is Atlanta. The click makes SearchQuery start the edit screen, whose intent
        // is then used to build it.
        results.performItemClick(null, 0, 0);
        EditLocationActivity edit = activities.start(EditLocationActivity.class, shadowOf(search).getNextStartedActivity());
        // Saving waits until the edit screen has a station id, which the ATLMD assertion depends
        // on.
        RunApp.waitFor(() -> edit.getLocation().getStationId() != null, 20);
        button(edit, com.aws.android.lib.R.string.save).performClick();
        assertEquals("Atlanta", LocationManager.getManager().getCurrentLocation().getCity());
        assertEquals("ATLMD", LocationManager.getManager().getCurrentLocation().getStationId());
    }

    @Test
    public void anEmptySearchIsRefused() {
        // An empty query must be refused: a toast with the empty-input message appears and the
        // activity finishes.
        SearchQuery search = activities.start(SearchQuery.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, ""));
        assertEquals(app.getString(com.aws.android.lib.R.string.search_input_error_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(search.isFinishing());
    }

    @Test
    public void aSuggestionQueryReturnsRowsWithTheirIds() throws Exception {
        // The path is the suggest-query segment followed by the typed text "c"; the row count is
        // polled because the rows fill in later.
        Cursor rows = app.getContentResolver().query(Uri.parse("content://" + LocationSuggestionProvider.AUTHORITY + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY + "/c"), null, null, null, null);
        RunApp.waitFor(() -> rows.getCount() > 0, 20);
        assertEquals(2, rows.getCount());
        for (int i = 0; i < rows.getCount(); i++) {
            rows.moveToPosition(i);
            // Each row's _id must equal its position, 0 and then 1.
            assertEquals(i, rows.getLong(rows.getColumnIndex("_id")));
        }
        rows.moveToFirst();
        // The intent-data column of the first row carries the place name itself, which is reused
        // below as the data URI of a VIEW intent.
        String denver = rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
        assertEquals("Denver, Colorado", denver);

        // choosing it: search, stations, then the add screen
        SearchQuery search = activities.start(SearchQuery.class, new Intent(Intent.ACTION_VIEW, Uri.parse(denver)));
        Activity add = activities.start(AddLocationFromSuggestionActivity.class, shadowOf(search).getNextStartedActivity());
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // below still receives it.
        RunApp.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null, 20);
        EditLocationActivity edit = activities.start(EditLocationActivity.class, shadowOf(add).getNextStartedActivity());
        assertEquals("KDEN", edit.getLocation().getStationId());
        // The first text field of the edit screen must hold the suggestion's name.
        assertEquals(denver, RunApp.views(edit.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).getText().toString());
    }

    @Test
    public void editingALocationsNameSavesItAndAUsedNameIsRefused() throws Exception {
        Location atlanta = saved("Atlanta", 33.749, -84.388);
        Location denver = saved("Denver", 39.739, -104.99);
        // Denver is renamed first, so when Atlanta asks for the same name "Home" it is already
        // taken. Denver's screen finishes, while Atlanta's stays open and shows the used-name
        // dialog. The assertion ties isFinishing to which location is being edited.
        for (Location loc : new Location[] {denver, atlanta}) {
            Intent intent = new Intent("com.aws.action.llb.EDIT_LOCATION").setClass(app, EditLocationActivity.class);
            EditLocationActivity edit = activities.start(EditLocationActivity.class,
                    intent.putExtra(app.getString(com.aws.android.lib.R.string.location_id_key), loc.getId()));
            RunApp.views(edit.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText("Home");
            button(edit, com.aws.android.lib.R.string.save).performClick();
            assertEquals(loc == denver, edit.isFinishing());
        }
        assertEquals("Home", LocationManager.getManager().getLocation(denver.getId()).getUsername());
        assertEquals("Atlanta", LocationManager.getManager().getLocation(atlanta.getId()).getUsername());
        // The latest dialog is the one shown for Atlanta, the second save in the loop.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(com.aws.android.lib.R.string.location_error_used), message.getText().toString());
    }

    @Test
    public void backLeavesTheEditScreen() throws Exception {
        Location denver = saved("Denver", 39.739, -104.99);
        Intent intent = new Intent("com.aws.action.llb.EDIT_LOCATION").setClass(app, EditLocationActivity.class);
        EditLocationActivity edit = activities.start(EditLocationActivity.class,
                intent.putExtra(app.getString(com.aws.android.lib.R.string.location_id_key), denver.getId()));
        // A key press is sent as a down event followed by an up event, the pair the system
        // delivers.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(edit.isFinishing());
    }

    /** Saves Atlanta, Denver and Miami and chooses the last entry of Typhoon's location picker, which opens the saved-locations screen. */
    private Typhoon manageThreePlaces() throws Exception {
        saved("Atlanta", 33.749, -84.388);
        saved("Denver", 39.739, -104.99);
        saved("Miami", 25.774, -80.194);
        Typhoon typhoon = activities.start(Typhoon.class, null);
        // The spinner lists the three saved places at positions 0 to 2, so position 3 is the entry
        // after them.
        typhoon.getLocationSpinner().setSelection(3);
        // The condition never holds; this only gives the selection's handler time to start the
        // next activity.
        RunApp.waitFor(() -> false, 1);
        return typhoon;
    }

    /** The action bar's Delete of the saved-locations screen. */
    private static void deleteChecked(LocationManagementActivity screen) {
        // Builds a menu by hand, lets the screen fill it, then selects item 0, so this relies on
        // Delete being the first item the screen adds.
        ActionMenu menu = new ActionMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.getItem(0));
    }

    @Test
    public void movingARowChangesTheOrderOfTheSavedLocations() throws Exception {
        Typhoon typhoon = manageThreePlaces();
        LocationManagementActivity screen = activities.start(LocationManagementActivity.class, shadowOf(typhoon).getNextStartedActivity());
        RunApp.waitFor(() -> false, 1);
        // Opening the saved-locations screen must start HelpLocationActivity; this consumes that
        // intent before the list is used.
        assertEquals(HelpLocationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Miami's handle is dragged up to Atlanta's row
        ListView list = RunApp.views(screen.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        // Row 2 is Miami, the third saved place.
        View handle = list.getChildAt(2).findViewById(com.aws.android.lib.R.id.LocationMoveButton);
        // The touch y is relative to the handle, so row 0's top plus one pixel is moved into the
        // handle's frame by subtracting row 2's top and the handle's top. With rows 100 px high
        // and the handle 10 px down its row, y = 0 + 1 − 200 − 10 = −209.
        float y = list.getChildAt(0).getTop() + 1 - list.getChildAt(2).getTop() - handle.getTop();
        // Only an ACTION_UP is sent, so the release point alone must decide the new position.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, y, 0));
        assertEquals(List.of("Miami", "Atlanta", "Denver"), order());
        RunApp.waitFor(() -> false, 1);
        // After a pause for the change to reach it, Typhoon's spinner must list Miami first too.
        assertEquals("Miami", typhoon.getLocationSpinner().getAdapter().getItem(0));

        // the checked row is deleted; the others keep their order
        list.getChildAt(1).findViewById(com.aws.android.llb.R.id.LocationListRowCheckbox).performClick();
        // Row 1 holds Atlanta after the move, so Atlanta is the one deleted, leaving Miami and
        // then Denver.
        deleteChecked(screen);
        assertEquals(List.of("Miami", "Denver"), order());
    }

    @Test
    public void aTapThatEndsTheHelpWhileItTicksARowLeavesNothingToDelete() throws Exception {
        Typhoon typhoon = manageThreePlaces();
        LocationManagementActivity screen = activities.start(LocationManagementActivity.class, shadowOf(typhoon).getNextStartedActivity());
        // The help screen is started from the saved-locations screen's own recorded intent.
        HelpLocationActivity help = activities.start(HelpLocationActivity.class, shadowOf(screen).getNextStartedActivity());
        ListView list = RunApp.views(screen.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        // Row 1 is Denver; the help must tick its box while it plays.
        CheckBox denver = (CheckBox) list.getChildAt(1).findViewById(com.aws.android.llb.R.id.LocationListRowCheckbox);
        assertTrue(RunApp.waitFor(denver::isChecked, 20));

        // Tapping the overlay ends the help, and the box must then be unticked. The Delete below
        // therefore removes nothing, and all three names keep their order.
        help.findViewById(com.aws.android.llb.R.id.overlay).performClick();
        RunApp.waitFor(() -> !denver.isChecked(), 5);
        deleteChecked(screen);
        assertEquals(List.of("Atlanta", "Denver", "Miami"), order());
    }

    @Test
    public void theHelpOverAListOfOneRowPlaysThrough() throws Exception {
        // a list of one row gives the help no positions
        HelpLocationActivity help = Robolectric.buildActivity(HelpLocationActivity.class).setup().get();
        // Built without an intent. The checkbox must still appear, and a tap on the overlay must
        // still finish the help.
        View checkbox = help.findViewById(com.aws.android.llb.R.id.checkbox);
        RunApp.waitFor(() -> checkbox.getVisibility() == View.VISIBLE, 5);
        assertEquals(View.VISIBLE, checkbox.getVisibility());
        // a tap ends it
        help.findViewById(com.aws.android.llb.R.id.overlay).performClick();
        RunApp.waitFor(help::isFinishing, 5);
        assertTrue(help.isFinishing());
    }

    /** The locator service, started with the intent, takes the device's fix at lat/lon. */
    private void fix(Intent start, double lat, double lon) throws Exception {
        // The service is built from the given intent and started once, with flags 0 and start id
        // 1, before the reading is simulated.
        ServiceController<LocatorService> locator = Robolectric.buildService(LocatorService.class, start).create().startCommand(0, 1);
        // The android.location classes are written out in full because the app's own
        // LocationManager is imported under the same simple name.
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Stamped with the current time, so the reading is as new as the moment it is sent.
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Waits until My Location exists and its latitude is within 0.001 of the simulated one.
        // The service is then destroyed, so later readings are sent with a newly built one.
        RunApp.waitFor(() -> LocationManager.getManager().getMyLocation() != null
                && Math.abs(LocationManager.getManager().getMyLocation().getCenterLatitude() - lat) < 0.001, 20);
        locator.destroy();
    }

    @Test
    public void aLocationFixAtGivenCoordinatesMakesMyLocationTheStandInsNearestPlace() throws Exception {
        // the user turns My Location on: the app takes a fix
        activities.start(EnableMyLocationActivity.class, null);
        // Enabling My Location starts the locator service, and that recorded intent is what the
        // service is built from here.
        fix(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 25.80, -80.21);
        Location my = LocationManager.getManager().getMyLocation();
        assertNotNull(my);
        // 25.80, −80.21 must resolve to the city Miami, while the centre keeps the reading's own
        // latitude.
        assertEquals("Miami", my.getCity());
        assertEquals(25.80, my.getCenterLatitude(), 0.001);
        assertEquals(LocationManager.MY_LOCATION_ENABLED, LocationManager.getManager().isMyLocationEnabled());
    }

    @Test
    public void whenMyLocationMovesToAnotherCityThePanesShowItsWeather() throws Exception {
        activities.start(EnableMyLocationActivity.class, null);
        fix(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 25.80, -80.21); // Miami, 88°F
        // Makes My Location the current location, so the Now pane of the Typhoon started next
        // shows its weather.
        LocationManager.getManager().saveCurrentLocation(LocationManager.MY_LOCATION_ID);
        Typhoon typhoon = activities.start(Typhoon.class, null);
        RunApp.waitFor(() -> "88°F".equals(nowTemperature(typhoon)), 20);
        assertEquals("88°F", nowTemperature(typhoon));

        // a minute later the device is in Atlanta (76°F)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(app.getString(com.aws.android.lib.R.string.location_fix_timestamp), System.currentTimeMillis() - 61000).commit();
        // The stored timestamp was set 61000 ms, that is 61 s, before now, just over a minute.
        // This time the service is started by a plain explicit intent.
        fix(new Intent(app, LocatorService.class), 33.749, -84.388);
        RunApp.waitFor(() -> "76°F".equals(nowTemperature(typhoon)), 20);
        assertEquals("76°F", nowTemperature(typhoon));
    }

    private static String nowTemperature(Typhoon typhoon) {
        View now = RunApp.paneView(typhoon);
        // Returns null while the pane has no view yet, so the waits above can poll without
        // throwing.
        return now == null ? null : RunApp.text(now, com.aws.android.llb.R.id.temperature);
    }
}
