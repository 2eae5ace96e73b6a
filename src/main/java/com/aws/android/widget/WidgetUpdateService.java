package com.aws.android.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.aws.android.lib.data.Location;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.device.Util;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.widget.WidgetBackgroundListActivity;
import com.aws.android.lib.widget.WidgetColorsContainer;
import com.aws.android.lib.widget.WidgetDescriptor;
import com.aws.android.lib.widget.WidgetManager;
import com.aws.android.llb.R;

/**
 * Updates the widgets of one provider (those given as EXTRA_APPWIDGET_IDS, else all of them) from
 * the app's data for each widget's location, kept with its colours and background by
 * WidgetManager; a widget with no descriptor gets one on the current location. A widget updated
 * less than WidgetDescriptor.DATA_CACHE_TIME ago is left alone unless the update clears it.
 */
public abstract class WidgetUpdateService extends Service
{
    private final Handler handler = new Handler();
    private int pending;

    protected abstract Class<?> getProvider();

    /**
     * Asks for the widget's data and calls show() once it has come.
     */
    protected abstract void load(WidgetDescriptor widget);

    /**
     * A completed request for the widget's data, on the main thread.
     */
    protected void done(WidgetDescriptor widget, Request request)
    {
    }

    /**
     * A listener that hands the completed request to done().
     */
    protected RequestListener listener(final WidgetDescriptor widget)
    {
        return new RequestListener()
        {
            @Override
            public void onRequestComplete(final Request request)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        done(widget, request);
                    }
                });
            }

            @Override
            public boolean isValid()
            {
                return true;
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        int[] ids = (intent == null) ? null : intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if (ids == null)
            ids = manager.getAppWidgetIds(new ComponentName(this, getProvider()));
        boolean clear = intent != null && intent.getBooleanExtra(getString(com.aws.android.lib.R.string.intent_clear_widget), false);

        for (int id : ids)
        {
            WidgetDescriptor widget = WidgetManager.getManager().getWidget(id);
            if (widget == null)
            {
                widget = new WidgetDescriptor();
                widget.setWidgetId(id);
            }
            if (widget.getLocation() == null)
                widget.setLocation(LocationManager.getManager().getCurrentLocation());
            boolean stale = System.currentTimeMillis() - widget.getUpdateTime() > WidgetDescriptor.DATA_CACHE_TIME;
            if (widget.getLocation() != null && (clear || widget.getUpdateTime() < 0 || stale))
            {
                pending++;
                load(widget);
            }
        }
        if (pending == 0)
            stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * The widget's layout with its background, the place in its text colour, a tap that opens the
     * app on its location at the pane given, and the background button.
     */
    protected RemoteViews views(WidgetDescriptor widget, int layout, int pane)
    {
        Location location = widget.getLocation();
        RemoteViews views = new RemoteViews(getPackageName(), layout);
        views.setInt(R.id.widget_root, "setBackgroundColor", new WidgetColorsContainer().getColorsInfo(widget.getBackgroundColor()));
        views.setTextViewText(R.id.widget_place, location.getUsername());
        views.setTextColor(R.id.widget_place, widget.getTextColor());

        Intent start = new Intent("com.aws.action.llb.START_SPRITE");
        start.addCategory("com.aws.intent.SPRITE");
        start.setData(Uri.parse("abc://widget/" + widget.getWidgetId()));
        start.putExtra(getString(R.string.requested_pane_key), pane);
        start.putExtra(getString(R.string.requested_location_key), location.getId());
        start.putExtra(getString(com.aws.android.lib.R.string.request_caller_key), getClass().getSimpleName());
        views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getBroadcast(this, 0, start, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent background = new Intent(this, WidgetBackgroundListActivity.class);
        background.setData(Uri.parse("abc://widget/" + widget.getWidgetId()));
        background.putExtra(getString(com.aws.android.lib.R.string.intent_extra_widget_id), widget.getWidgetId());
        views.setOnClickPendingIntent(R.id.widget_background, PendingIntent.getActivity(this, 0, background, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }

    /**
     * The condition icon of a weather code, 0 when there is none.
     */
    protected int icon(int code)
    {
        return getResources().getIdentifier(Util.getIconResourceName(code), "drawable", getPackageName());
    }

    /**
     * Puts the views on the widget and keeps the time; the service stops after the last one. On
     * the main thread.
     */
    protected void show(WidgetDescriptor widget, RemoteViews views)
    {
        LogImpl.getLog().debug("Widget update: " + getClass().getSimpleName() + " " + widget.getWidgetId());
        AppWidgetManager.getInstance(this).updateAppWidget(widget.getWidgetId(), views);
        widget.setUpdateTime(System.currentTimeMillis());
        WidgetManager.getManager().saveWidget(widget);
        if (--pending == 0)
            stopSelf();
    }
}
