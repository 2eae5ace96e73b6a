/*
 * Shows forecast data in an expandable list tab. Forecast objects delivered through
 * RequestResponseProcessor are copied and skipped when their timestamp and location match the last
 * posted one; otherwise they are handed to the list view, and a runnable on the app handler marks
 * the first period shown and refreshes the list.
 */
package com.aws.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aws.android.data.LLBBackgroundHelper;
import com.aws.android.fragment.forecast.ForecastExpandableListView;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.RequestResponseProcessor;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.forecast.Forecast;
import com.aws.android.lib.request.data.DataListener;
import com.aws.android.llb.R;

public class ForecastFragment extends TabFragment implements DataListener {

    ForecastExpandableListView forecastListView;
    Location postedLocation;
    long postedTimestamp;
    private Class<?>[] dataTypes = {Forecast.class};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        forecastListView = (ForecastExpandableListView) inflater.inflate(R.layout.forecast7_layout, null);

        RequestResponseProcessor.getInstance().addListener(dataTypes, this);
        return forecastListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        forecastListView.setBackgroundResource(LLBBackgroundHelper.getBackgroundDarkAlpha(getActivity()));
    }

    @Override
    public void onDestroyView() {
        RequestResponseProcessor.getInstance().removeListener(dataTypes, this);
        forecastListView.onDestroy();
        forecastListView = null;
        super.onDestroyView();
    }

    @Override
    public void dataReceived(Data data, long timestamp) {
        // A null list view means onDestroyView has run, so deliveries that arrive after it are
        // dropped.
        if (forecastListView == null) return;
        if (data == null) return;

        if (!needUpdate(data, timestamp)) return;
        final Forecast f = (Forecast) data.copy();
        // Recorded before posting, so a repeat delivery of the same Forecast is skipped even if
        // the runnable has not run yet.
        postedTimestamp = timestamp;
        postedLocation = f.getLocation();
        forecastListView.processDataReceived(f, timestamp);
        DataManager.getManager().getApp().getHandler().post(new Runnable() {

            @Override
            public void run() {
                // The view may be destroyed between posting and running.
                if (forecastListView == null) return;
                if (f.getForecastPeriods() != null && f.getForecastPeriods().length > 0) {
                    if (f.getForecastPeriods()[0] != null) {
                        // The flag is set on the handler's thread right before
                        // notifyDataSetChanged, so the refresh sees it.
                        f.getForecastPeriods()[0].shown = true;
                    }
                }
                forecastListView.notifyDataSetChanged();
            }
        });
    }

    /**
     * True when the timestamp or the location differs from the last posted Forecast. For example,
     * after a post at 100 for location A, a Forecast at 200 for A gives true and a second one at
     * 100 for A gives false.
     */
    private boolean needUpdate(Data data, long timestamp) {
        if (data != null) {
            if (data instanceof Forecast) {
                if (postedTimestamp != timestamp || !((Forecast) data).getLocation().equals(postedLocation))
                    return true;
            }
        }
        return false;
    }
}
