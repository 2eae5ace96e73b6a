package com.aws.android.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.aws.android.lib.R;
import com.aws.android.lib.widget.WidgetManager;

/**
 * A home-screen widget whose update service refreshes its instances. An update that carries
 * intent_clear_widget (WidgetBackgroundListActivity's, after a new background) is passed on so
 * that the service redraws those widgets at once.
 */
public abstract class WidgetProvider extends AppWidgetProvider
{
    private boolean clear;

    protected abstract Class<?> getService();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        clear = intent.getBooleanExtra(context.getString(R.string.intent_clear_widget), false);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        Intent service = new Intent(context, getService());
        service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        service.putExtra(context.getString(R.string.intent_clear_widget), clear);
        context.startService(service);
    }

    /**
     * Removed widgets are forgotten, so that with none left the background update stops.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        for (int id : appWidgetIds)
            WidgetManager.getManager().removeWidget(id);
    }
}
