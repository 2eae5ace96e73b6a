package com.aws.android.view.tiles;

import android.content.Context;
import android.preference.PreferenceManager;

import com.aws.android.fragment.AlertsFragment;
import com.aws.android.fragment.CamerasFragment;
import com.aws.android.fragment.DetailsFragment;
import com.aws.android.fragment.ForecastFragment;
import com.aws.android.fragment.HourlyFragment;
import com.aws.android.fragment.KindleMapsFragment;
import com.aws.android.fragment.MapsFragment;
import com.aws.android.fragment.PollenFragment;
import com.aws.android.fragment.VideoFragment;
import com.aws.android.fragment.photos.PhotoAlbumsFragment;
import com.aws.android.lib.DeviceInfo;
import com.aws.android.llb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the choice and order of the Now tiles: one tile per pane of the drawer, stored in the
 * default shared preferences as the panes' simple names in order, a hidden one led by "-".
 */
public class TileManager
{
    /**
     * Local broadcast sent when the tiles have been rearranged.
     */
    public static final String TILE_CONFIGURATION_CHANGED = "com.aws.android.tiles.TILE_CONFIGURATION_CHANGED";

    private static final String KEY_TILES = "tile_configuration";
    private static final String HIDDEN = "-";

    /**
     * A pane that a tile opens, with its title.
     */
    public static class Tile
    {
        public final Class<?> pane;
        public final int titleId;
        public boolean shown = true;

        Tile(Class<?> pane, int titleId)
        {
            this.pane = pane;
            this.titleId = titleId;
        }
    }

    private static List<Tile> defaultTiles()
    {
        List<Tile> tiles = new ArrayList<Tile>();
        tiles.add(new Tile(ForecastFragment.class, R.string.menu_forecast));
        tiles.add(new Tile(HourlyFragment.class, R.string.menu_hourly));
        tiles.add(new Tile(DetailsFragment.class, R.string.menu_details));
        tiles.add(new Tile(DeviceInfo.isKindle() ? KindleMapsFragment.class : MapsFragment.class, R.string.menu_radar_map));
        tiles.add(new Tile(PhotoAlbumsFragment.class, R.string.menu_photos));
        tiles.add(new Tile(PollenFragment.class, R.string.menu_pollen));
        tiles.add(new Tile(VideoFragment.class, R.string.menu_video));
        tiles.add(new Tile(CamerasFragment.class, R.string.menu_cameras));
        tiles.add(new Tile(AlertsFragment.class, R.string.menu_alerts));
        return tiles;
    }

    /**
     * All tiles, hidden ones too, in the stored order; tiles the stored order lacks follow it.
     */
    public static List<Tile> getTiles(Context context)
    {
        List<Tile> rest = defaultTiles();
        List<Tile> tiles = new ArrayList<Tile>();
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_TILES, "");
        for (String name : stored.split(","))
        {
            boolean shown = !name.startsWith(HIDDEN);
            name = shown ? name : name.substring(HIDDEN.length());
            for (Tile tile : rest)
            {
                if (tile.pane.getSimpleName().equals(name))
                {
                    tile.shown = shown;
                    tiles.add(tile);
                    rest.remove(tile);
                    break;
                }
            }
        }
        tiles.addAll(rest);
        return tiles;
    }

    /**
     * The tiles the user keeps, in order.
     */
    public static List<Tile> getShownTiles(Context context)
    {
        List<Tile> shown = new ArrayList<Tile>();
        for (Tile tile : getTiles(context))
        {
            if (tile.shown)
                shown.add(tile);
        }
        return shown;
    }

    public static void saveTiles(Context context, List<Tile> tiles)
    {
        StringBuilder stored = new StringBuilder();
        for (Tile tile : tiles)
        {
            if (stored.length() > 0)
                stored.append(',');
            stored.append(tile.shown ? "" : HIDDEN).append(tile.pane.getSimpleName());
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_TILES, stored.toString()).commit();
    }
}
