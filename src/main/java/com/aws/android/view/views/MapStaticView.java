package com.aws.android.view.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Layer;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.cache.Cache;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The map around a location: a plain ground (dark with satellite on), the weather layer's tiles
 * from the command's TileLink drawn at the layer opacity, and a marker at the location. Tiles are
 * 256 pixels square in the Mercator pixel space of Location (2^zoom tiles across the world) and
 * are asked for as TileLink?layer=&lt;layer id&gt;&amp;zoom=&amp;x=&amp;y=[&amp;frame=]. Also drawn off screen
 * (widget, wallpaper): the listener hears when the map is complete, its tiles come.
 */
public class MapStaticView extends View implements RequestListener
{
    public static final int DEFAULT_ZOOM = 7;
    public static final int MIN_ZOOM = 1;
    public static final int MAX_ZOOM = 12;
    private static final int TILE = 256;
    private static final String NO_LAYER_ID = "0";

    public interface MapListener
    {
        void onMapLoaded(MapStaticView view);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint tilePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect dst = new Rect();
    private Location location;
    private Layer layer;
    private int zoom = DEFAULT_ZOOM;
    private int frame;
    private boolean satellite;
    private List<Tile> tiles = new ArrayList<Tile>();
    private TilesRequest request;
    private MapListener listener;

    public MapStaticView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        markerPaint.setColor(Color.RED);
    }

    /**
     * A zoom level a step away from the given one (a stored level below 0 is the default), kept
     * within MIN_ZOOM..MAX_ZOOM.
     */
    public static int zoom(int zoom, int step)
    {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, (zoom < 0 ? DEFAULT_ZOOM : zoom) + step));
    }

    /**
     * Shows the map around the location with the layer's tiles (none for no layer) at the zoom.
     */
    public void setMap(Location location, Layer layer, int zoom)
    {
        this.location = location;
        this.layer = layer;
        this.zoom = zoom(zoom, 0);
        this.frame = 0;
        load();
    }

    /**
     * Shows the layer as it was the given number of animation frames ago (0: now).
     */
    public void setFrame(int frame)
    {
        this.frame = frame;
        load();
    }

    public void setOpacity(int opacity)
    {
        tilePaint.setAlpha(opacity);
        invalidate();
    }

    public void setSatellite(boolean satellite)
    {
        this.satellite = satellite;
        invalidate();
    }

    public void setMapListener(MapListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        load();
    }

    /**
     * Asks for the tiles that cover the view, centred on the location (none without a location,
     * a layer or a size).
     */
    private void load()
    {
        if (request != null)
            request.cancel();
        tiles = new ArrayList<Tile>();
        List<Tile> wanted = new ArrayList<Tile>();
        int w = getWidth(), h = getHeight();
        if (location != null && layer != null && !NO_LAYER_ID.equals(layer.getId()) && w > 0 && h > 0)
        {
            int left = location.getPixelSpaceCenterLongitude(zoom) - w / 2;
            int top = location.getPixelSpaceCenterLatitude(zoom) - h / 2;
            int count = 1 << zoom;
            for (int y = Math.max(0, Math.floorDiv(top, TILE)); y <= Math.min(count - 1, Math.floorDiv(top + h - 1, TILE)); y++)
                for (int x = Math.floorDiv(left, TILE); x <= Math.floorDiv(left + w - 1, TILE); x++)
                    wanted.add(new Tile("layer=" + layer.getId() + "&zoom=" + zoom + "&x=" + Math.floorMod(x, count) + "&y=" + y
                            + (frame > 0 ? "&frame=" + frame : ""),
                            x * TILE - left, y * TILE - top));
        }
        request = new TilesRequest(this, wanted);
        DataManager.getManager().addRequest(request);
        invalidate();
    }

    @Override
    public void onRequestComplete(final Request req)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (req != request)
                    return;
                tiles = request.tiles;
                invalidate();
                if (listener != null)
                    listener.onMapLoaded(MapStaticView.this);
            }
        });
    }

    @Override
    public boolean isValid()
    {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawColor(satellite ? 0xFF2E4A3A : 0xFFE8E4D8);
        for (Tile tile : tiles)
        {
            if (tile.bitmap != null)
            {
                dst.set(tile.left, tile.top, tile.left + TILE, tile.top + TILE);
                canvas.drawBitmap(tile.bitmap, null, dst, tilePaint);
            }
        }
        if (location != null)
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, 6 * getResources().getDisplayMetrics().density, markerPaint);
    }

    /**
     * A tile: its query, where it goes in the view, and its image once fetched.
     */
    static class Tile
    {
        final String query;
        final int left;
        final int top;
        Bitmap bitmap;

        Tile(String query, int left, int top)
        {
            this.query = query;
            this.left = left;
            this.top = top;
        }
    }

    /**
     * Fetches the tiles from the command's TileLink, read once the command has come.
     */
    static class TilesRequest extends Request
    {
        final List<Tile> tiles;

        TilesRequest(RequestListener listener, List<Tile> tiles)
        {
            super(listener);
            this.tiles = tiles;
        }

        @Override
        public void execute(Command command, Cache cache) throws Exception
        {
            getData(command);
        }

        @Override
        protected void getData(Command command) throws Exception
        {
            String link = PreferencesManager.getManager().getTileLink();
            link += link.indexOf('?') < 0 ? "?" : "&";
            for (Tile tile : tiles)
            {
                if (isCancelled())
                    return;
                InputStream in = new URL(link + tile.query).openStream();
                try
                {
                    tile.bitmap = BitmapFactory.decodeStream(in);
                }
                finally
                {
                    in.close();
                }
            }
        }
    }
}
