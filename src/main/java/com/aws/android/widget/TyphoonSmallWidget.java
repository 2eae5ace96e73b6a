package com.aws.android.widget;

import android.app.Service;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.IBinder;

/**
 * The small home-screen weather widget. Not written yet: the widget and its update service do nothing.
 */
public class TyphoonSmallWidget extends AppWidgetProvider
{
    public static class TyphoonSmallWidgetUpdateService extends Service
    {
        @Override
        public IBinder onBind(Intent intent)
        {
            return null;
        }
    }
}
