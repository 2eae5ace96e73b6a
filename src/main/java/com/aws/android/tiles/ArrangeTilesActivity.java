package com.aws.android.tiles;

import android.app.Activity;

/**
 * Lets the user choose and order the Now tiles. Not written yet.
 */
public class ArrangeTilesActivity extends Activity {
}
