package com.aws.android.view.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aws.android.SparkRegionChecker;
import com.aws.android.Typhoon;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.RequestResponseProcessor;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.lightning.LxAlertsData;
import com.aws.android.lib.manager.loc.LocationChangedListener;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.data.DataListener;
import com.aws.android.lib.request.weather.PulseLightningNearestRequest;
import com.aws.android.llb.R;

/**
 * Shows the lightning alert level for the current location. It listens for location changes and
 * lightning data.
 */
public class SparkBarHandler extends RelativeLayout implements LifeCycleListener, LocationChangedListener, DataListener, RequestListener
{
	private RelativeLayout view;
	private ImageView sparkImage = null;
	private TextView sparkMsg = null;
	protected Context context;
	private boolean supported = false;
	private int code;
	private String msg;
	private boolean isValid = false;


    // handler for the background updating; the main thread's, whichever thread loads the class
    private static Handler mHandler = new Handler(Looper.getMainLooper());

	protected Typhoon sprite;

	public SparkBarHandler(Typhoon sprite, Context context, RelativeLayout view)
	{
		super(context);
		this.context = context;
		this.view = view;
		this.sprite = sprite;

		initSparkBar(context);
	}

	/**
	 * The view passed in must contain both spark bar ids. The listeners registered here are
	 * removed in onDestroy, and the two must stay paired.
	 */
	private void initSparkBar(Context context)
	{
		View sparkBar = view;
		isValid = true;

		sparkImage = (ImageView) sparkBar.findViewById(R.id.spark_bar_image);
		sparkMsg = (TextView) sparkBar.findViewById(R.id.spark_bar_alert);

		Location currentLocation = LocationManager.getManager().getCurrentLocation();
		// With no current location, supported stays false.
		if (currentLocation != null)
		{
			if (currentLocation.isConus() || SparkRegionChecker.getInstance().checkSparkRegion(currentLocation))
			{
				supported = true;

			}
		}

		// register the data listener for Spark
		RequestResponseProcessor.getInstance().addListener(LxAlertsData.class, this);

		// listen for location changes
		LocationManager.getManager().addLocationChangedListener(this);
	}

	private void sparkNotSupported()
	{
		msg = context.getString(R.string.spark_not_available);
        sprite.refreshSparkBar(0, msg);

	}

	/**
	 *  requestDataDelayed - requests spark data for the current location after a short delay
	 */
	public synchronized void requestDataDelayed()
	{
        // Request spark data again after the given delay
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                requestData();
            }
        }, 1000); // 1 second delay

	}

    /**
	 *  requestData - requests the nearest lightning data for the current location,
	 *                or reports that spark is not available in its region
	 */
    private synchronized void requestData()
    {
        // Get Current Location
        Location loc = LocationManager.getManager().getCurrentLocation();

        // With no location, nothing is requested and the bar keeps whatever it showed before.
        if (loc != null)
        {
            // Is spark supported in this region?
            if(loc.isConus() || SparkRegionChecker.getInstance().checkSparkRegion(loc))
            {
                PulseLightningNearestRequest lnr = new PulseLightningNearestRequest(this, loc);
                DataManager.getManager().addRequest(lnr);
            }
            else
            {
                sparkNotSupported();
            }

        }
    }


	@Override
	public void onCreate(Context context, Bundle savedInstanceState)
	{
	}

	@Override
	public void onResume()
	{
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	}

	@Override
	public void onDestroy()
	{
		isValid = false;

		RequestResponseProcessor.getInstance().removeListener(LxAlertsData.class, this);

		// stop listening to location updates
		LocationManager.getManager().removeLocationChangedListener(this);
	}

	@Override
	public void onLowMemory()
	{
	}

	/**
	 * Data arriving through the listener is passed to the host through refreshSparkBar; a
	 * completed request instead updates this view's own icon.
	 */
	@Override
	public void dataReceived(Data data, long timestamp)
	{
		if (data instanceof LxAlertsData)
		{
			LxAlertsData lxdata = (LxAlertsData) data;

			if (lxdata != null)
			{
				code = lxdata.getAlertRank();
				msg = lxdata.getAlertMessage();
				sprite.refreshSparkBar(code,  msg);
			}
			else
			{
				sparkNotSupported();
			}
		}

	}

	@Override
	public void onLocationAdded(Location location)
	{
		// we dont care about this one
	}

	@Override
	public void onLocationChanged(Location location)
	{
        requestDataDelayed();
	}

	@Override
	public void onLocationEdited(Location location)
	{
		// we dont care about this one
	}

	@Override
	public void onLocationRemoved(long[] locations)
	{
		// we dont care about this one
	}

	@Override
	public void onRequestComplete(Request request)
	{
		if(request instanceof PulseLightningNearestRequest)
		{
		    PulseLightningNearestRequest lnr = (PulseLightningNearestRequest)request;

		    LxAlertsData lx = lnr.getLxData();

			if (lx != null)
			{
				code = lx.getAlertRank();
				msg = lx.getAlertMessage();
				refreshSparkIcon(code, msg);
			}
		}
	}

	/**
	 * Ranks 0 to 4 pick an icon; any other rank keeps the previous icon but still updates the
	 * text. The main-thread handler runs the update on the UI thread whatever thread calls this;
	 * this view is never attached, so its own post would never run.
	 */
	public void refreshSparkIcon(final int code, final String msg)
	{
		this.code = code;
		this.msg = msg;

		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
                if(sparkImage != null && sparkMsg != null)
                {
                    switch (code)
                    {
                        case 0:
                            sparkImage.setImageResource(R.drawable.lightning_disabled);
                            break;

                        case 1:
                            sparkImage.setImageResource(R.drawable.lightning_low);
                            break;

                        case 2:
                            sparkImage.setImageResource(R.drawable.lightning_medium);
                            break;

                        case 3:
                            sparkImage.setImageResource(R.drawable.lightning_medhigh);
                            break;

                        case 4:
                            sparkImage.setImageResource(R.drawable.lightning_high);
                            break;

                        default:
                            break;
                    }

                    sparkMsg.setText(msg);
                }
			}
		});


	}


	/**
	 * Becomes false once onDestroy has run.
	 */
	@Override
	public boolean isValid()
	{
		return isValid;
	}
}
