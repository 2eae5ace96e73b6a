/*
 * Runs each wallpaper through a MapEngine that owns a MapStaticView in no window. refresh reads
 * the settings, feeds the view and reschedules itself, and the view's onMapLoaded draws the map
 * onto the surface. While animating, each load schedules nextFrame, which steps the frame and
 * starts the next load. Button presses arrive as events and are replayed on the engine's handler.
 */
package com.aws.android.wallpaper;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.aws.android.event.wallpaper.WallpaperButtonPressEvent;
import com.aws.android.lib.data.Layer;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.event.Event;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.EventReceiver;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.llb.R;
import com.aws.android.view.views.MapStaticView;

/**
 * The map live wallpaper: the map of the Maps pane for the location and layer chosen in
 * MapWallpaperPreferencesActivity (the current location and radar until chosen), at that
 * brightness, redrawn every prefs_wallpaper_update_key ms and on com.aws.action.WALLPAPER_REFRESH.
 * A tap opens MapWallpaperControlActivity, whose buttons come back as WallpaperButtonPressEvent.
 */
public class MapWallpaperService extends WallpaperService
{
    /**
     * Result codes of WallpaperButtonPressEvent that onButton acts on; any other code is ignored.
     */
    static final int BUTTON_ANIMATE = 1;
    static final int BUTTON_APP = 2;
    static final int BUTTON_ZOOM_IN = 3;
    static final int BUTTON_CONDITIONS = 4;
    static final int BUTTON_SETTINGS = 5;
    static final int BUTTON_REFRESH = 6;
    static final int BUTTON_ZOOM_OUT = 7;
    /** The zoom range of the control screen. */
    private static final int MIN_ZOOM = 1;
    /**
     * Narrower than MapStaticView's own 1..12 range, which setMap clamps to again.
     */
    private static final int MAX_ZOOM = 8;
    /**
     * Milliseconds from one frame finishing its load to the next frame being asked for, so slow
     * tiles slow the animation instead of piling up requests.
     */
    private static final long FRAME_DELAY = 500;

    @Override
    public Engine onCreateEngine()
    {
        return new MapEngine();
    }

    class MapEngine extends Engine implements EventReceiver, MapStaticView.MapListener
    {
        private final Handler handler = new Handler();
        private final MapStaticView map = new MapStaticView(MapWallpaperService.this, null);
        private int zoom = 4;
        private boolean animating;
        /**
         * How many animation frames back the map shows; 0 is the present and sends no frame
         * parameter.
         */
        private int frame;
        private Location location;
        private Layer layer;

        private final Runnable refresher = new Runnable()
        {
            @Override
            public void run()
            {
                refresh();
            }
        };

        private final Runnable nextFrame = new Runnable()
        {
            @Override
            public void run()
            {
                // Steps backwards and wraps: with 5 frames the sequence from 0 is 4, 3, 2, 1, 0,
                // 4, so each pass runs from the oldest frame up to the present.
                frame = (frame == 0 ? layer.getNumAnimationFrames() : frame) - 1;
                // setFrame starts a new tile load, whose completion calls onMapLoaded and so
                // schedules the following frame.
                map.setFrame(frame);
            }
        };

        private final BroadcastReceiver refreshReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                refresh();
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder)
        {
            super.onCreate(surfaceHolder);
            // Registered here and removed in onDestroy, in the reverse order.
            map.setMapListener(this);
            EventGenerator.getGenerator().addEventReceiver(this);
            registerReceiver(refreshReceiver, new IntentFilter("com.aws.action.WALLPAPER_REFRESH"));
        }

        @Override
        public void onDestroy()
        {
            // Cleared first so that a map load finishing after this point schedules no further
            // frame.
            animating = false;
            handler.removeCallbacksAndMessages(null);
            unregisterReceiver(refreshReceiver);
            EventGenerator.getGenerator().removeEventReceiver(this);
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            super.onSurfaceChanged(holder, format, width, height);
            // The view is in no window, so this layout is what gives it a size; without it load
            // finds a zero size and asks for no tiles.
            map.layout(0, 0, width, height);
            refresh();
        }

        @Override
        public void onVisibilityChanged(boolean visible)
        {
            // Repaints the last loaded map when shown again, without a new load.
            if (visible)
                draw();
        }

        /**
         * Reads the settings and loads the map; the next refresh comes after the update time.
         */
        private void refresh()
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MapWallpaperService.this);
            LocationManager lm = LocationManager.getManager();
            String id = prefs.getString(getString(R.string.prefs_wallpaper_location_key), "");
            // An empty setting, or an id that yields no location, falls back to the current
            // location.
            location = (id.length() == 0) ? null : lm.getLocation(Long.parseLong(id));
            if (location == null)
                location = lm.getCurrentLocation();
            layer = PreferencesManager.getManager().getMapLayer(prefs.getString(getString(R.string.prefs_wallpaper_map_layer_key), "52"));
            // Animation survives a refresh only if it was on and the layer can animate with at
            // least one frame; turning it on for a layer that cannot animate switches it straight
            // off.
            animating = animating && Layer.canAnimate(layer) && layer.getNumAnimationFrames() > 0;
            frame = 0;
            map.setSatellite(getString(com.aws.android.lib.R.string.map_google_physical)
                    .equals(prefs.getString(getString(R.string.prefs_wallpaper_base_tile_key), "")));
            map.setOpacity(PreferencesManager.getManager().getMapLayerOpacity());
            // setMap cancels the load in flight, and the view ignores completions of older
            // requests, so only this map reaches onMapLoaded.
            map.setMap(location, layer, zoom);

            // A pending frame step would load over the new map, so it is dropped; animation
            // restarts from onMapLoaded once this map has loaded.
            handler.removeCallbacks(nextFrame);
            handler.removeCallbacks(refresher);
            // Exactly one refresher stays queued; the default of 3600000 ms reloads the wallpaper
            // hourly when no update time is set.
            handler.postDelayed(refresher, Long.parseLong(prefs.getString(getString(R.string.prefs_wallpaper_update_key), "3600000")));
        }

        @Override
        public void onMapLoaded(MapStaticView view)
        {
            draw();
            if (animating)
                handler.postDelayed(nextFrame, FRAME_DELAY);
        }

        /**
         * Draws the map, dimmed to the brightness setting (percent).
         */
        private void draw()
        {
            SurfaceHolder holder = getSurfaceHolder();
            // Skips drawing until the surface exists and is valid; lockCanvas may still return
            // null.
            if (holder == null || holder.getSurface() == null || !holder.getSurface().isValid())
                return;
            Canvas canvas = holder.lockCanvas();
            if (canvas == null)
                return;
            try
            {
                map.draw(canvas);
                int brightness = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MapWallpaperService.this)
                        .getString(getString(R.string.prefs_wallpaper_brightness_key), "70"));
                // Paints black over the map with alpha 255*(100-brightness)/100: the default 70
                // gives 255*30/100 = 76, 100 gives no dimming and 0 gives full black.
                canvas.drawColor(Color.argb(255 * (100 - brightness) / 100, 0, 0, 0));
            }
            finally
            {
                // Posted in finally so the canvas is released even if drawing or the parse throws.
                holder.unlockCanvasAndPost(canvas);
            }
        }

        /**
         * A tap opens the control screen.
         */
        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested)
        {
            if (WallpaperManager.COMMAND_TAP.equals(action))
            {
                Intent control = new Intent(MapWallpaperService.this, MapWallpaperControlActivity.class);
                control.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Passes the engine's state so the control screen can show the zoom and whether
                // animation is on and possible.
                control.putExtra(getString(R.string.intent_extra_zoom_level), zoom);
                control.putExtra(getString(R.string.intent_extra_is_animating), animating);
                control.putExtra(getString(R.string.intent_extra_can_animate), Layer.canAnimate(layer));
                startActivity(control);
            }
            return null;
        }

        @Override
        public void handleEvent(final Event event)
        {
            if (event instanceof WallpaperButtonPressEvent)
            {
                // Replays the press on the engine's handler, the same queue as refresher and
                // nextFrame, so the fields they share change in one order.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onButton(((WallpaperButtonPressEvent) event).getResultCode());
                    }
                });
            }
        }

        private void onButton(int code)
        {
            switch (code)
            {
                case BUTTON_ANIMATE:
                    animating = !animating;
                    refresh();
                    break;
                case BUTTON_APP:
                    startApp(-1);
                    break;
                case BUTTON_ZOOM_IN:
                    // Capped at MAX_ZOOM: from the starting 4, four presses reach 8 and further
                    // presses stay there.
                    zoom = Math.min(MAX_ZOOM, zoom + 1);
                    refresh();
                    break;
                case BUTTON_ZOOM_OUT:
                    zoom = Math.max(MIN_ZOOM, zoom - 1);
                    refresh();
                    break;
                case BUTTON_CONDITIONS:
                    startApp(PreferencesManager.DASHBOARD_CURRENT_CONDITIONS);
                    break;
                case BUTTON_SETTINGS:
                    startActivity(new Intent(MapWallpaperService.this, MapWallpaperPreferencesActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case BUTTON_REFRESH:
                    refresh();
                    break;
                default:
                    break;
            }
        }

        /**
         * Opens the app on the wallpaper's location at the pane (-1: the app's own choice).
         */
        private void startApp(int pane)
        {
            // Carries the same action, category and extras as the widgets' tap intents, with this
            // service named as the caller.
            Intent start = new Intent("com.aws.action.llb.START_SPRITE", Uri.parse("abc://wallpaper"));
            start.addCategory("com.aws.intent.SPRITE");
            start.putExtra(getString(R.string.requested_pane_key), pane);
            start.putExtra(getString(com.aws.android.lib.R.string.request_caller_key), MapWallpaperService.class.getSimpleName());
            if (location != null)
                start.putExtra(getString(R.string.requested_location_key), location.getId());
            sendBroadcast(start);
        }
    }
}
