package com.aws.android.widget;

import android.app.Service;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.IBinder;

/**
 * The home-screen forecast widget. Not written yet: the widget and its update service do nothing.
 */
public class TyphoonForecastWidget extends AppWidgetProvider
{
    public static class TyphoonForecastWidgetUpdateService extends Service
    {
        @Override
        public IBinder onBind(Intent intent)
        {
            return null;
        }
    }
}
