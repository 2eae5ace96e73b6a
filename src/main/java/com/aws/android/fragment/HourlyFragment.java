/*
 * Shows the hourly forecast as a list. onCreateView registers for HourlyForecast data with
 * RequestResponseProcessor. dataReceived reads the periods and posts them to the app's handler.
 * The adapter turns them into day-name rows, each followed by the periods of that day.
 * onDestroyView undoes the registration and clears list, so a post that runs afterwards is
 * dropped. When the adapter has no rows, the empty view takes the list's place.
 */
package com.aws.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aws.android.data.LLBBackgroundHelper;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.RequestResponseProcessor;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.forecast.hourly.HourlyForecast;
import com.aws.android.lib.data.forecast.hourly.HourlyForecastPeriod;
import com.aws.android.lib.request.data.DataListener;
import com.aws.android.llb.R;
import com.aws.android.view.hourly.data.DayOfWeek;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The hourly forecast pane: the HourlyForecast periods, one row per hour (time, condition icon,
 * temperature, chance of precipitation, wind) under a row naming each day. Without periods it
 * says there is no data.
 */
public class HourlyFragment extends TabFragment implements DataListener {

    /**
     * The same array is passed to addListener and removeListener, so both calls name the same data
     * types.
     */
    private Class<?>[] dataTypes = {HourlyForecast.class};
    private View layout;
    private ListView list;
    private View empty;
    private HourlyAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_hourly, null);
        list = (ListView) layout.findViewById(R.id.hourly_list);
        empty = layout.findViewById(R.id.hourly_empty);
        adapter = new HourlyAdapter(getActivity());
        list.setAdapter(adapter);

        RequestResponseProcessor.getInstance().addListener(dataTypes, this);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        layout.setBackgroundResource(LLBBackgroundHelper.getBackgroundDarkAlpha(getActivity()));
    }

    @Override
    public void onDestroyView() {
        RequestResponseProcessor.getInstance().removeListener(dataTypes, this);
        // A null list tells the runnable posted by dataReceived that the view is gone, so that
        // runnable returns without touching the adapter or the views.
        list = null;
        super.onDestroyView();
    }

    @Override
    public void dataReceived(Data data, long timestamp) {
        if (data == null)
            return;
        // A null delivery leaves the rows already shown. The periods are read here, before
        // posting, and the cast relies on only HourlyForecast arriving, the one type in dataTypes.
        final HourlyForecastPeriod[] periods = ((HourlyForecast) data.copy()).getPeriods();
        // The view update does not run on the thread that delivers the data; it runs later, on the
        // app's handler.
        DataManager.getManager().getApp().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // the view may have gone in the meantime
                if (list == null)
                    return;
                adapter.setPeriods(periods);
                // A day row is only ever added together with a period, so zero rows means the
                // periods array was null or empty.
                boolean none = adapter.getCount() == 0;
                empty.setVisibility(none ? View.VISIBLE : View.GONE);
                list.setVisibility(none ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Rows of two kinds: the name of a day (a String) and the hours of that day.
     */
    private static class HourlyAdapter extends BaseAdapter {
        private final Context context;
        private final List<Object> rows = new ArrayList<Object>();

        HourlyAdapter(Context context) {
            this.context = context;
        }

        /**
         * Rebuilds every row. A day-name string goes in before the first period whose day of year
         * differs from the previous dated period, then the period follows. For example, periods at
         * 22:00 and 23:00 on one day and 00:00 on the next give: day A, 22:00, 23:00, day B,
         * 00:00. A period without a date never starts a day and stays under the last day row, or
         * before any day row if it comes first.
         */
        void setPeriods(HourlyForecastPeriod[] periods) {
            rows.clear();
            // DAY_OF_YEAR starts at 1, so -1 matches no day, and the first dated period always
            // gets a day row.
            int day = -1;
            Calendar cal = Calendar.getInstance();
            for (int i = 0; periods != null && i < periods.length; i++) {
                if (periods[i].getForecastDate() != null) {
                    cal.setTime(periods[i].getForecastDate());
                    if (cal.get(Calendar.DAY_OF_YEAR) != day) {
                        day = cal.get(Calendar.DAY_OF_YEAR);
                        rows.add(DayOfWeek.fromCalDay(cal.get(Calendar.DAY_OF_WEEK)).getShort(context));
                    }
                }
                rows.add(periods[i]);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // There are two row kinds, so the ListView only hands back a recycled convertView of
            // the same kind. Type 0 is a day-name String and type 1 is a period, and getView
            // relies on this when it casts convertView.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof String ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            if (row instanceof String) {
                // The root of hourly_day is cast to TextView, so that layout must be a single
                // TextView.
                if (convertView == null)
                    convertView = LayoutInflater.from(context).inflate(R.layout.hourly_day, parent, false);
                ((TextView) convertView).setText((String) row);
                return convertView;
            }

            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.hourly_row, parent, false);
            // A period without a date shows "?" as its time; otherwise the device's time format is
            // used. Icon code 5 becomes the drawable name cond005, which is looked up by name. A
            // missing code gives resource 0, and so does a name with no drawable, because
            // getIdentifier returns 0 when nothing matches.
            HourlyForecastPeriod period = (HourlyForecastPeriod) row;
            ((TextView) convertView.findViewById(R.id.hour_time)).setText(period.getForecastDate() == null ? "?"
                    : android.text.format.DateFormat.getTimeFormat(context).format(period.getForecastDate()));
            ((ImageView) convertView.findViewById(R.id.hour_icon)).setImageResource(period.getIconCode() == null ? 0
                    : context.getResources().getIdentifier(String.format(Locale.US, "cond%03d", period.getIconCode()), "drawable", context.getPackageName()));
            ((TextView) convertView.findViewById(R.id.hour_temp)).setText(period.getTemperatureAsStr(context));
            ((TextView) convertView.findViewById(R.id.hour_precip)).setText(context.getString(com.aws.android.lib.R.string.forecast_hourly_prefix_precipitation_chance)
                    + " " + period.getPrecipProbabilityAsStr());
            ((TextView) convertView.findViewById(R.id.hour_wind)).setText(context.getString(com.aws.android.lib.R.string.forecast_hourly_prefix_windspeed)
                    + " " + period.getWindDirectionDegreesAsStr(context) + " " + period.getWindSpeedAsStr(context));
            return convertView;
        }
    }
}
