package com.aws.android.widget.radar;

import android.app.Service;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.IBinder;

/**
 * The home-screen radar widget. Not written yet: the widget and its update service do nothing.
 */
public class RadarWidget extends AppWidgetProvider
{
    public static class RadarWidgetService extends Service
    {
        @Override
        public IBinder onBind(Intent intent)
        {
            return null;
        }
    }
}
