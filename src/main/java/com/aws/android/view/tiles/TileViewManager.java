package com.aws.android.view.tiles;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.aws.android.view.views.LifeCycleListener;

/**
 * Puts the Now tiles into their row. The tiles themselves are not written yet, so the row stays
 * empty.
 */
public class TileViewManager implements LifeCycleListener
{
    private boolean tilesLoaded = false;

    public TileViewManager(Activity activity, Fragment fragment, LinearLayout row)
    {
    }

    public void loadTiles()
    {
        tilesLoaded = true;
    }

    public void unloadTiles()
    {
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
