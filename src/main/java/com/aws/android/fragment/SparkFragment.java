/*
 * Shows lightning status for the current location. requestData runs at view creation and on each
 * location change. It either queues a PulseLightningNearestRequest and loads the SparkUrl page,
 * or, outside the offered region, hides the page and shows rank 0 with a not-available message.
 * Results arrive in dataReceived as LxAlertsData and are posted to the handler, where isValid
 * blocks updates after onDestroyView.
 */
package com.aws.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.aws.android.SparkRegionChecker;
import com.aws.android.lib.ActivePane;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.RequestResponseProcessor;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.lightning.LxAlertsData;
import com.aws.android.lib.manager.loc.LocationChangedListener;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.request.data.DataListener;
import com.aws.android.lib.request.weather.PulseLightningNearestRequest;
import com.aws.android.llb.R;
import com.aws.android.view.views.TextView;

/**
 * The lightning pane opened by the spark bar: the nearest lightning's rank and message for the
 * current location, over the lightning page that the command's SparkUrl names. Where lightning is
 * not offered it says so and shows no page.
 */
public class SparkFragment extends SpriteFragment implements DataListener, LocationChangedListener {

    /**
     * Indexed by alert rank: 0 is disabled, through to 4, which is high. A rank outside 0..4
     * leaves the icon as it was, while the message still changes.
     */
    private static final int[] RANK_ICONS = { R.drawable.lightning_disabled, R.drawable.lightning_low,
            R.drawable.lightning_medium, R.drawable.lightning_medhigh, R.drawable.lightning_high };

    /**
     * Bound to the thread that creates the fragment; show posts every view update through it.
     */
    private final Handler handler = new Handler();
    private ImageView rankImage;
    private TextView message;
    private WebView page;
    /**
     * True from onCreateView until onDestroyView; posted updates check it.
     */
    private boolean isValid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(inflater.getContext(), R.layout.fragment_spark, null);
        rankImage = (ImageView) view.findViewById(R.id.spark_rank);
        message = (TextView) view.findViewById(R.id.spark_message);
        page = (WebView) view.findViewById(R.id.spark_page);

        // Set before the listeners are added and before requestData runs, so the first posted
        // update is not dropped.
        isValid = true;
        // Paired with the removals in onDestroyView.
        RequestResponseProcessor.getInstance().addListener(LxAlertsData.class, this);
        LocationManager.getManager().addLocationChangedListener(this);
        requestData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivePane.setActivePane(getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so a runnable already posted but not yet run leaves the views alone.
        isValid = false;
        RequestResponseProcessor.getInstance().removeListener(LxAlertsData.class, this);
        LocationManager.getManager().removeLocationChangedListener(this);
        super.onDestroyView();
    }

    /**
     * Asks for the nearest lightning and loads the page, where lightning is offered.
     */
    private void requestData() {
        Location loc = LocationManager.getManager().getCurrentLocation();
        // Without a current location nothing is asked for, and the views keep their last content.
        if (loc == null)
            return;

        // Lightning is offered for a location in CONUS or one that SparkRegionChecker accepts.
        if (loc.isConus() || SparkRegionChecker.getInstance().checkSparkRegion(loc)) {
            // No listener is passed to the request itself; the answer is expected through the
            // LxAlertsData registration made in onCreateView.
            DataManager.getManager().addRequest(new PulseLightningNearestRequest(null, loc));
            String url = PreferencesManager.getManager().getObject(PreferencesManager.KEY_SPARKURL);
            // With no stored SparkUrl the page is hidden. Otherwise the location is appended as a
            // query: a center of 40.7, -74.0 gives url?location=40.7,-74.0.
            page.setVisibility(url != null ? View.VISIBLE : View.GONE);
            if (url != null)
                page.loadUrl(url + "?location=" + loc.getCenterLatitude() + "," + loc.getCenterLongitude());
        } else {
            page.setVisibility(View.GONE);
            // Rank 0 picks the disabled icon from RANK_ICONS.
            show(0, getString(R.string.spark_not_available));
        }
    }

    private void show(final int rank, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the update once onDestroyView has run, because the views may no longer be
                // shown.
                if (isValid) {
                    if (rank >= 0 && rank < RANK_ICONS.length)
                        rankImage.setImageResource(RANK_ICONS[rank]);
                    message.setText(text);
                }
            }
        });
    }

    @Override
    public void dataReceived(Data data, long timestamp) {
        // Other data types are ignored. The rank picks the icon, and the message is shown as
        // given.
        if (data instanceof LxAlertsData) {
            LxAlertsData lx = (LxAlertsData) data;
            show(lx.getAlertRank(), lx.getAlertMessage());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each location change asks again and reloads the page for the new place.
        requestData();
    }

    @Override
    public void onLocationAdded(Location location) {
    }

    @Override
    public void onLocationEdited(Location location) {
    }

    @Override
    public void onLocationRemoved(long[] locations) {
    }
}
