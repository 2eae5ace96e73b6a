package com.aws.android.view.views;

import android.content.Context;
import android.os.Bundle;

/**
 * Helpers that follow the life of the screen that owns them.
 */
public interface LifeCycleListener
{
    void onCreate(Context context, Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onSaveInstanceState(Bundle outState);

    void onDestroy();

    void onLowMemory();
}
