/*
 * Draws the radar map from stored settings. showMap takes opacity, active layer and zoom from
 * PreferencesManager, the satellite switch from the default SharedPreferences, and the location
 * from LocationManager. It hands them all to the mapView inherited from StaticMapsFragment.
 * onCreateView registers for app events, location changes and preference changes, and
 * onDestroyView drops all three. Zooming from the menu stores the new level before redrawing, so
 * the level stays for later visits.
 */
package com.aws.android.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.aws.android.fragment.maps.MapOpacityDialogFragment;
import com.aws.android.fragment.maps.MapPreferenceFragment;
import com.aws.android.fragment.maps.StaticMapsFragment;
import com.aws.android.lib.ActivePane;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.event.Event;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.EventReceiver;
import com.aws.android.lib.event.main.DataRefreshEvent;
import com.aws.android.lib.event.main.UpdateEvent;
import com.aws.android.lib.event.overlay.LayerResetEvent;
import com.aws.android.lib.event.overlay.LayerSelectedEvent;
import com.aws.android.lib.manager.loc.LocationChangedListener;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.llb.R;
import com.aws.android.view.views.MapStaticView;

/**
 * The radar map pane: the map around the current location with the active layer at the stored
 * opacity and zoom. Its menu opens the layer and opacity dialogs and zooms in and out; it redraws
 * when they send LAYER_SELECTED_EVENT or LAYER_RESET_EVENT, when the satellite switch changes, when
 * the app's data is refreshed and when the location changes.
 */
public class MapsFragment extends StaticMapsFragment implements EventReceiver, LocationChangedListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Bound to the looper of the thread that creates the fragment; handleEvent posts its redraws
     * through it.
     */
    private final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is not called, and the maps menu
        // items do not appear.
        setHasOptionsMenu(true);
        EventGenerator.getGenerator().addEventReceiver(this);
        LocationManager.getManager().addLocationChangedListener(this);
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the simple name of the runtime class, so KindleMapsFragment reports itself under
        // its own name rather than MapsFragment.
        ActivePane.setActivePane(getClass().getSimpleName());
        // Redraws on every resume, so settings changed while the pane was away show when it
        // returns.
        showMap();
    }

    @Override
    public void onDestroyView() {
        // Each registration from onCreateView is undone here, before super runs.
        EventGenerator.getGenerator().removeEventReceiver(this);
        LocationManager.getManager().removeLocationChangedListener(this);
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    /**
     * The satellite switch is read where MapPreferenceFragment writes it, the default preferences.
     */
    private void showMap() {
        PreferencesManager pm = PreferencesManager.getManager();
        mapView.setOpacity(pm.getMapLayerOpacity());
        mapView.setSatellite(PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(getString(com.aws.android.lib.R.string.overlay_prefs_google_satellite_layer), false));
        mapView.setMap(LocationManager.getManager().getCurrentLocation(), pm.getActiveLayer(), pm.getMapZoomLevel());
    }

    private void zoom(int step) {
        // MapStaticView.zoom derives the new level from the stored one and the step, which is +1
        // to zoom in and -1 to zoom out. The level is stored first because showMap reads it back
        // from PreferencesManager.
        PreferencesManager.getManager().setMapZoomLevel(MapStaticView.zoom(PreferencesManager.getManager().getMapZoomLevel(), step));
        showMap();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.maps, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // show returns at once; the map is redrawn later, when handleEvent or
        // onSharedPreferenceChanged hears of the change.
        if (id == R.id.menu_map_layers) {
            MapPreferenceFragment.newInstance().show(getFragmentManager(), "map_layers");
        } else if (id == R.id.menu_map_opacity) {
            MapOpacityDialogFragment.newInstance().show(getFragmentManager(), "map_opacity");
        } else if (id == R.id.menu_map_zoom_in) {
            zoom(1);
        } else if (id == R.id.menu_map_zoom_out) {
            zoom(-1);
        } else {
            // Items not handled here go to the superclass, and its result is returned unchanged.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void handleEvent(Event event) {
        // Only these four event types cause a redraw; every other event is ignored.
        if (event instanceof LayerSelectedEvent || event instanceof LayerResetEvent || event instanceof UpdateEvent
                || event instanceof DataRefreshEvent) {
            // The redraw runs later on the handler's thread. The check inside drops a post that
            // runs after the map view or the activity has gone.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mapView != null && getActivity() != null)
                        showMap();
                }
            });
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Putting the key's string on the left also handles a null key, since equals(null) is
        // false. Other preference keys are ignored here.
        if (getString(com.aws.android.lib.R.string.overlay_prefs_google_satellite_layer).equals(key))
            showMap();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The location passed in is not used; showMap reads the current location from
        // LocationManager.
        showMap();
    }

    @Override
    public void onLocationAdded(Location location) {
    }

    @Override
    public void onLocationEdited(Location location) {
    }

    @Override
    public void onLocationRemoved(long[] ids) {
    }
}
