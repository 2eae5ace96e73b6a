/*
 * Renders the home-screen radar widget off screen: the service builds a MapStaticView at a fixed
 * 320×200 size, sets its opacity from the preferences, and registers a listener before asking for
 * the map. When onMapLoaded fires, the view is drawn into a bitmap of the same size, and that
 * bitmap is placed into the widget layout and shown. RadarWidget names RadarWidgetService as its
 * update service, and the service names RadarWidget back as its provider.
 */
package com.aws.android.widget.radar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.RemoteViews;

import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.widget.WidgetDescriptor;
import com.aws.android.llb.R;
import com.aws.android.view.views.MapStaticView;
import com.aws.android.widget.WidgetProvider;
import com.aws.android.widget.WidgetUpdateService;

/**
 * The home-screen radar widget: the map of the Maps pane around its location, with the location's
 * map layer at the stored opacity and zoom; a tap opens the app on the maps pane.
 */
public class RadarWidget extends WidgetProvider
{
    @Override
    protected Class<?> getService()
    {
        return RadarWidgetService.class;
    }

    public static class RadarWidgetService extends WidgetUpdateService
    {
        private static final int WIDTH = 320;
        private static final int HEIGHT = 200;

        @Override
        protected Class<?> getProvider()
        {
            return RadarWidget.class;
        }

        @Override
        protected void load(final WidgetDescriptor widget)
        {
            PreferencesManager pm = PreferencesManager.getManager();
            MapStaticView map = new MapStaticView(this, null);
            // The view is never attached to a window, so it has no size until it is laid out by
            // hand; these bounds are also the area that draw renders into the bitmap.
            map.layout(0, 0, WIDTH, HEIGHT);
            map.setOpacity(pm.getMapLayerOpacity());
            map.setMapListener(new MapStaticView.MapListener()
            {
                @Override
                public void onMapLoaded(MapStaticView view)
                {
                    // The bitmap has the same width and height as the layout above, so the drawn
                    // map fills it exactly.
                    Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                    RemoteViews views = views(widget, R.layout.widget_radar, PreferencesManager.DASHBOARD_MAPS);
                    views.setImageViewBitmap(R.id.widget_map, bitmap);
                    show(widget, views);
                }
            });
            // The layer is looked up by the widget location's own map layer id, so each widget can
            // show a different layer at the shared zoom level.
            map.setMap(widget.getLocation(), pm.getMapLayer(widget.getLocation().getMapLayerId()), pm.getMapZoomLevel());
        }
    }
}
