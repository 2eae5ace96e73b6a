package com.aws.android.view.tiles;

/**
 * Keeps the choice and order of the Now tiles. Only its broadcast is defined yet.
 */
public class TileManager
{
    /**
     * Local broadcast sent when the tiles have been rearranged.
     */
    public static final String TILE_CONFIGURATION_CHANGED = "com.aws.android.tiles.TILE_CONFIGURATION_CHANGED";
}
