/*
 * onCreate loads every tile once from TileManager, and showTiles builds one row per tile in list
 * order. A check box flips its tile's shown flag in place. The arrow buttons call move, which
 * reorders the list and rebuilds all rows. Both paths end in saveTiles, which stores the whole
 * list and broadcasts the change.
 */
package com.aws.android.tiles;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.aws.android.activity.SpriteFragmentActivity;
import com.aws.android.llb.R;
import com.aws.android.view.tiles.TileManager;

import java.util.List;

/**
 * Lists the Now tiles: each can be moved up or down and hidden. Every change is stored at once and
 * told to the Now pane through TILE_CONFIGURATION_CHANGED.
 */
public class ArrangeTilesActivity extends SpriteFragmentActivity
{
    /**
     * The one list all rows refer to; each row captures its index into it, so the rows must be
     * rebuilt whenever the order changes.
     */
    private List<TileManager.Tile> tiles;
    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arrange_tiles);
        setTitle(R.string.menu_arrange_tiles);
        list = (LinearLayout) findViewById(R.id.tiles_list);
        tiles = TileManager.getTiles(this);
        showTiles();
    }

    private void showTiles()
    {
        // showTiles runs again after each move; without clearing first, every row would appear
        // twice.
        list.removeAllViews();
        for (int i = 0; i < tiles.size(); i++)
        {
            final int position = i;
            final TileManager.Tile tile = tiles.get(i);
            View row = View.inflate(this, R.layout.arrange_tiles_row, null);

            CheckBox shown = (CheckBox) row.findViewById(R.id.tile_shown);
            shown.setText(tile.titleId);
            shown.setChecked(tile.shown);
            shown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Only the flag changes, not the order, so the rows need no rebuild here.
                    tile.shown = isChecked;
                    saveTiles();
                }
            });

            View up = row.findViewById(R.id.tile_up);
            up.setEnabled(i > 0);
            up.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    move(position, position - 1);
                }
            });

            View down = row.findViewById(R.id.tile_down);
            down.setEnabled(i < tiles.size() - 1);
            down.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    move(position, position + 1);
                }
            });

            list.addView(row);
        }
    }

    private void move(int from, int to)
    {
        // Removing and then inserting swaps neighbours: move(2, 1) takes out the tile at 2 and
        // puts it at 1, pushing the old tile at 1 to 2.
        tiles.add(to, tiles.remove(from));
        saveTiles();
        showTiles();
    }

    private void saveTiles()
    {
        TileManager.saveTiles(this, tiles);
        // The broadcast is sent after the save, so a receiver that rereads TileManager sees the
        // new order.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(TileManager.TILE_CONFIGURATION_CHANGED));
    }
}
