/*
 * Shows each forecast period as a group row with the day name, high/low and short text, plus one
 * child row with the detailed day and night texts. Data comes in two steps: processDataReceived
 * stores the forecast, and notifyDataSetChanged later swaps it into periods, refreshes the adapter
 * and expands each period whose shown flag is set. The expand and collapse listeners write that
 * flag back onto the period, so the open state lives on the period objects and carries over to a
 * refresh that returns the same objects.
 */
package com.aws.android.fragment.forecast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.aws.android.lib.data.forecast.Forecast;
import com.aws.android.lib.data.forecast.ForecastPeriod;
import com.aws.android.lib.device.DateTimeHelper;
import com.aws.android.view.views.TextView;

/**
 * The forecast periods as an expandable list: each day shows its name, high/low and short text,
 * and opens to the detailed day and night texts. A period whose shown flag is set is expanded.
 */
public class ForecastExpandableListView extends ExpandableListView
{
    /**
     * Set off the UI thread by processDataReceived and taken into the list by
     * notifyDataSetChanged on the UI thread.
     */
    private volatile Forecast received;
    /**
     * Never null; an empty array gives an empty list.
     */
    private ForecastPeriod[] periods = new ForecastPeriod[0];
    private final ForecastAdapter adapter = new ForecastAdapter();

    public ForecastExpandableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setAdapter(adapter);
        setOnGroupExpandListener(new OnGroupExpandListener()
        {
            @Override
            public void onGroupExpand(int group)
            {
                // Storing the open state on the period lets notifyDataSetChanged reopen it after a
                // refresh.
                periods[group].shown = true;
            }
        });
        setOnGroupCollapseListener(new OnGroupCollapseListener()
        {
            @Override
            public void onGroupCollapse(int group)
            {
                periods[group].shown = false;
            }
        });
    }

    public void processDataReceived(Forecast forecast, long timestamp)
    {
        received = forecast;
    }

    public void notifyDataSetChanged()
    {
        // The volatile field is read once into a local, so a forecast set meanwhile cannot mix
        // with this one.
        Forecast forecast = received;
        // A null forecast keeps the current periods; a forecast without periods empties the list.
        if (forecast != null)
            periods = forecast.getForecastPeriods() != null ? forecast.getForecastPeriods() : new ForecastPeriod[0];
        adapter.notifyDataSetChanged();
        // Groups are expanded after the adapter refresh, so positions match the new periods.
        for (int i = 0; i < periods.length; i++)
        {
            if (periods[i] != null && periods[i].shown)
                expandGroup(i);
        }
    }

    public void onDestroy()
    {
        received = null;
        // Empties the list so the adapter no longer refers to the old periods.
        periods = new ForecastPeriod[0];
        adapter.notifyDataSetChanged();
    }

    private TextView textView(View convertView, int padding)
    {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        // Left padding is 48 for groups and 64 for children, which indents the details under their
        // day; the other sides are 8.
        tv.setPadding(padding, 8, 8, 8);
        return tv;
    }

    private class ForecastAdapter extends BaseExpandableListAdapter
    {
        @Override
        public int getGroupCount()
        {
            return periods.length;
        }

        @Override
        public int getChildrenCount(int group)
        {
            // Each period has exactly one child: its detailed text.
            return 1;
        }

        @Override
        public Object getGroup(int group)
        {
            return periods[group];
        }

        @Override
        public Object getChild(int group, int child)
        {
            return periods[group];
        }

        @Override
        public long getGroupId(int group)
        {
            return group;
        }

        @Override
        public long getChildId(int group, int child)
        {
            return child;
        }

        @Override
        public boolean hasStableIds()
        {
            // Ids are plain positions, and the array is replaced on each refresh, so they are not
            // stable.
            return false;
        }

        @Override
        public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent)
        {
            ForecastPeriod p = periods[group];
            TextView tv = textView(convertView, 48);
            tv.setText(DateTimeHelper.getDayOfWeek(getContext(), p.getDateTime(), "EEEE", null) + "  " + p.getHiAsFormattedStringNoUnits() + " / " + p.getLowAsFormattedStringNoUnits()
                    + "\n" + (p.isHasDay() ? p.getDayForecast() : p.getNightForecast()));
            return tv;
        }

        @Override
        public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent)
        {
            ForecastPeriod p = periods[group];
            TextView tv = textView(convertView, 64);
            tv.setText((p.isHasDay() ? p.getDayDetailedForecast() : "")
                    + (p.isHasDay() && p.isHasNight() ? "\n" : "") + (p.isHasNight() ? p.getNightDetailedForecast() : ""));
            return tv;
        }

        @Override
        public boolean isChildSelectable(int group, int child)
        {
            return false;
        }
    }
}
