/*
 * loadTiles reads the shown tiles from TileManager on every call, so a reload picks up a new
 * arrangement. It inflates one tile view per tile into the row. A tap asks the host activity's
 * fragment manager to show that tile's pane, so the activity must be a Typhoon. loadTiles never
 * clears the row, so unloadTiles must run between two loads or every tile would appear twice;
 * tilesLoaded records which of the two ran last.
 */
package com.aws.android.view.tiles;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aws.android.Typhoon;
import com.aws.android.llb.R;
import com.aws.android.view.views.LifeCycleListener;

/**
 * Puts the Now tiles into their row: one per pane the user keeps (TileManager), in order, each
 * showing the pane's title and opening the pane on a tap. The tiles hold no data, so the
 * life-cycle calls have nothing to do.
 */
public class TileViewManager implements LifeCycleListener
{
    private final Activity activity;
    private final LinearLayout row;
    private boolean tilesLoaded = false;

    public TileViewManager(Activity activity, Fragment fragment, LinearLayout row)
    {
        this.activity = activity;
        this.row = row;
    }

    public void loadTiles()
    {
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final TileManager.Tile tile : TileManager.getShownTiles(activity))
        {
            // Inflating against the row without attaching gives the view the row's layout
            // parameters, and addView below attaches it once.
            TextView view = (TextView) inflater.inflate(R.layout.tile, row, false);
            view.setText(tile.titleId);
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((Typhoon) activity).getHostFragManager().showFragment(tile.pane);
                }
            });
            row.addView(view);
        }
        tilesLoaded = true;
    }

    public void unloadTiles()
    {
        row.removeAllViews();
        tilesLoaded = false;
    }

    public boolean isTilesLoaded()
    {
        return tilesLoaded;
    }

    public void setUserVisibleHint(boolean isVisibleToUser)
    {
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState)
    {
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public void onLowMemory()
    {
    }
}
