/*
 * Shows up to three forecast days per widget. load asks for the ten-day forecast of the widget's
 * location, and done, on the main thread, fills one text and one icon slot per day before show
 * puts the views on the widget; a tap opens the forecast pane.
 */
package com.aws.android.widget;

import android.widget.RemoteViews;

import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.forecast.Forecast;
import com.aws.android.lib.data.forecast.ForecastPeriod;
import com.aws.android.lib.device.DateTimeHelper;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.weather.TenDayForecastDataRequest;
import com.aws.android.lib.widget.WidgetDescriptor;
import com.aws.android.llb.R;

/**
 * The home-screen forecast widget: the next days of its location with their highs, lows and
 * icons; a tap opens the app on the forecast.
 */
public class TyphoonForecastWidget extends WidgetProvider
{
    /**
     * Parallel to ICONS: index i is the i-th forecast period.
     */
    private static final int[] DAYS = {R.id.widget_day0, R.id.widget_day1, R.id.widget_day2};
    private static final int[] ICONS = {R.id.widget_day_icon0, R.id.widget_day_icon1, R.id.widget_day_icon2};

    @Override
    protected Class<?> getService()
    {
        return TyphoonForecastWidgetUpdateService.class;
    }

    public static class TyphoonForecastWidgetUpdateService extends WidgetUpdateService
    {
        @Override
        protected Class<?> getProvider()
        {
            return TyphoonForecastWidget.class;
        }

        @Override
        protected void load(WidgetDescriptor widget)
        {
            DataManager.getManager().addRequest(new TenDayForecastDataRequest(listener(widget), widget.getLocation()));
        }

        @Override
        protected void done(WidgetDescriptor widget, Request request)
        {
            Forecast forecast = ((TenDayForecastDataRequest) request).getForecast();
            // A missing forecast leaves every day slot as the layout has it.
            ForecastPeriod[] periods = (forecast == null) ? null : forecast.getForecastPeriods();
            RemoteViews views = views(widget, R.layout.widget_forecast, PreferencesManager.DASHBOARD_FORECAST);
            for (int i = 0; i < DAYS.length; i++)
            {
                // The colour is set for all three slots, even ones left without data.
                views.setTextColor(DAYS[i], widget.getTextColor());
                if (periods != null && i < periods.length)
                {
                    ForecastPeriod p = periods[i];
                    // For example, a period with high 75 and low 60 reads as the short weekday
                    // name followed by "  75 / 60".
                    views.setTextViewText(DAYS[i], DateTimeHelper.getDayOfWeek(this, p.getDateTime(), "EEE", null)
                            + "  " + p.getHiAsFormattedStringNoUnits() + " / " + p.getLowAsFormattedStringNoUnits());
                    // Uses the night image for a period without a day part; a null image id keeps
                    // the layout's icon.
                    Integer code = p.isHasDay() ? p.getDayImageId() : p.getNightImageId();
                    if (code != null)
                        views.setImageViewResource(ICONS[i], icon(code));
                }
            }
            // Called even without data, so the widget still gets its place, colours and tap, and
            // the service's pending count falls.
            show(widget, views);
        }
    }
}
