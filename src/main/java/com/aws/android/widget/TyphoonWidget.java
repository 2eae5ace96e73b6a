/*
 * Shows the current conditions per widget: load asks for the live conditions of the widget's
 * location, and done fills the temperature and icon before show puts the views on the widget.
 */
package com.aws.android.widget;

import android.widget.RemoteViews;

import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.live.Live;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.weather.LiveConditionsDataRequest;
import com.aws.android.lib.widget.WidgetDescriptor;
import com.aws.android.llb.R;

/**
 * The home-screen weather widget: place, temperature and condition icon of its location; a tap
 * opens the app on the current conditions.
 */
public class TyphoonWidget extends WidgetProvider
{
    @Override
    protected Class<?> getService()
    {
        return TyphoonWidgetUpdateService.class;
    }

    public static class TyphoonWidgetUpdateService extends WidgetUpdateService
    {
        @Override
        protected Class<?> getProvider()
        {
            return TyphoonWidget.class;
        }

        /**
         * Not final, so subclasses such as TyphoonSmallWidget's service change only the layout and
         * keep the loading and filling.
         */
        protected int getLayout()
        {
            return R.layout.widget_typhoon;
        }

        @Override
        protected void load(WidgetDescriptor widget)
        {
            DataManager.getManager().addRequest(new LiveConditionsDataRequest(listener(widget), widget.getLocation()));
        }

        @Override
        protected void done(WidgetDescriptor widget, Request request)
        {
            Live live = ((LiveConditionsDataRequest) request).getLive();
            RemoteViews views = views(widget, getLayout(), PreferencesManager.DASHBOARD_CURRENT_CONDITIONS);
            // The colour is set even when no conditions came.
            views.setTextColor(R.id.widget_temp, widget.getTextColor());
            // Without conditions the temperature and icon stay as the layout has them, but show
            // still runs so the service can stop.
            if (live != null)
            {
                views.setTextViewText(R.id.widget_temp, live.getTempAsFormattedString());
                views.setImageViewResource(R.id.widget_icon, icon(live.getConditionsImageId()));
            }
            show(widget, views);
        }
    }
}
