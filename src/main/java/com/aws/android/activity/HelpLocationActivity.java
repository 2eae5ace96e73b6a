package com.aws.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.aws.android.lib.DeviceInfo;
import com.aws.android.llb.R;

/**
 * HelpLocationActivity
 * <br />
 * Shows some helpful info to teach user what to do with Locations List
 *
 */
public class HelpLocationActivity extends FragmentActivity
{
	public static final String ACTION_SELECT_LOCATION = "com.aws.android.help.select_location";
	public static final String ACTION_UNSELECT_LOCATION = "com.aws.android.help.unselect_location";
	public static final String EXTRA_CHECK_BOX = "check_box";
	public static final String EXTRA_HANDLE = "handle";
	public static final String EXTRA_EDIT_DELETE = "edit_delete";

	private Handler handler = new Handler();
	private View overlay;
	private Thread helpThread;
	private View checkbox;
	private View handle;
	private static final String HELP_SHOWN = "location_help_shown";
	
	
	/**
	 * Returns false until setHelpShown has been called once; nothing in this class clears the
	 * flag.
	 */
	public static boolean helpShown(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(HELP_SHOWN, false);
	}
	
	public static void setHelpShown(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(HELP_SHOWN, true).commit();
	}

	
	/**
	 * Builds the help intent with screen positions measured from the live list. The positions are
	 * added only when the list has more than one item; otherwise the intent carries no extras and
	 * onCreate leaves the helpers at their layout positions.
	 */
	public static Intent getHelpIntent(Activity activity, ListView locationListView) {
		Intent helpIntent = new Intent(activity, HelpLocationActivity.class);
		// Check for real estate.
		if (locationListView.getCount() > 1) {
			// Get click point for FIRST real location item in list.
			View v = locationListView.getChildAt(1);
			// Get click point for checkbox.
			CheckBox cb = (CheckBox) v.findViewById(R.id.LocationListRowCheckbox);
			int xy[] = new int[2];
			cb.getLocationOnScreen(xy);
			// Centre of the checkbox, e.g. a 48x48 box at (40, 300) gives (64, 324).
			xy[0] += (cb.getWidth() / 2);
			xy[1] += (cb.getHeight() / 2);
			helpIntent.putExtra(EXTRA_CHECK_BOX, xy);
			
			// Get click point for handle button.
			xy = new int[2];
			View handle = v.findViewById(com.aws.android.lib.R.id.LocationMoveButton);
			handle.getLocationOnScreen(xy);
			// Only y is centred; x stays at the handle's left edge, which onCreate turns into a
			// right margin.
			xy[1] += (handle.getHeight() / 2);
			helpIntent.putExtra(EXTRA_HANDLE, xy);

			// And finally, a rough guess of the click point of the edit/delete button of the activity bar.
			DisplayMetrics dm = DeviceInfo.getDisplayMetrics(activity);
			ActionBar ab = ((SherlockFragmentActivity) activity).getSupportActionBar();
			// Point 50 px in from the right screen edge at the action bar's bottom, e.g. width 720
			// gives x 670. The cast requires the caller to be a SherlockFragmentActivity.
			xy = new int[] { dm.widthPixels - 50, ab.getHeight() };
			helpIntent.putExtra(EXTRA_EDIT_DELETE, xy);
		}
		return helpIntent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_location);
		DisplayMetrics dm = DeviceInfo.getDisplayMetrics(this);
		
		// Tapping the overlay ends the help.
		overlay = findViewById(R.id.overlay);
		overlay.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Interrupting makes the thread's current sleep throw, which skips the remaining
				// steps and posts finish().
				helpThread.interrupt();
			}
		});
		
		// Adjust checkbox helper to show at correct place.
		checkbox = findViewById(R.id.checkbox);
		handle = findViewById(R.id.handle);
		int []xy = getIntent().getIntArrayExtra(EXTRA_CHECK_BOX);
		if (xy != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) checkbox.getLayoutParams();
			lp.leftMargin = xy[0];
			lp.topMargin = xy[1];
			checkbox.setLayoutParams(lp);
		}
		
		// Adjust the handle helper to show at correct place.
		xy = getIntent().getIntArrayExtra(EXTRA_HANDLE);
		if (xy != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) handle.getLayoutParams();
			// Right-aligns the helper to the handle's left edge, e.g. screen width 720 and x 650
			// give a margin of 70.
			lp.rightMargin = dm.widthPixels - xy[0];
			lp.topMargin = xy[1];
			handle.setLayoutParams(lp);
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A fresh thread runs on every resume; onPause interrupts it and finishes, so the sequence
		// never continues after the screen is left.
		helpThread = new Thread(new PlayThread());
		helpThread.start();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		running = false;
		helpThread.interrupt();
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	boolean running = true;

	class PlayThread implements Runnable
	{
		public void run()
		{
			boolean selected = false;
			try
			{
				// Make animations for fading in or out.
				final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
				fadeIn.setDuration(500);
				final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
				fadeOut.setDuration(500);
				
				// Sleeps run off the UI thread; every view change is posted through handler, which
				// was created with the activity on the UI thread.
				Thread.sleep(500);
				// ANIMATION 1: Fading in of the checkbox to select the location.
				handler.post(new Runnable()
				{
					public void run()
					{
						checkbox.startAnimation(fadeIn);
						checkbox.setVisibility(View.VISIBLE);
					}
				});
				// Pause a moment.
				Thread.sleep(4000);
				// ACTION 2: Select the first real location.
				LocalBroadcastManager.getInstance(HelpLocationActivity.this).sendBroadcast(new Intent(ACTION_SELECT_LOCATION));
				selected = true;
				
				Thread.sleep(3500);
				// ANIMATION 3: Fade out the checkbox.
				handler.post(new Runnable()
				{
					public void run()
					{
						// fadeOut is shared by the checkbox and the handle, so its listener is
						// replaced each time to hide the view just animated.
						fadeOut.setAnimationListener(new SetInvisibleOnAnimationEnd(checkbox));
						checkbox.startAnimation(fadeOut);
					}
				});
				
				// ACTION 4: Unselect the location.
				LocalBroadcastManager.getInstance(HelpLocationActivity.this).sendBroadcast(new Intent(ACTION_UNSELECT_LOCATION));
				selected = false;
				
				Thread.sleep(1000);

				// ANIMATION 5: Fade in handle to show how to drag.
				handler.post(new Runnable()
				{
					public void run()
					{
						// Hides the checkbox again here so it is gone even if its fade-out end
						// callback has not fired.
						checkbox.setVisibility(View.INVISIBLE);
						handle.startAnimation(fadeIn);
						handle.setVisibility(View.VISIBLE);
					}
				});
				
				Thread.sleep(4000);

				// ANIMATION 6: Finally fade out the handle.
				handler.post(new Runnable()
				{
					public void run()
					{
						fadeOut.setAnimationListener(new SetInvisibleOnAnimationEnd(handle));
						handle.startAnimation(fadeOut);
					}
				});
				
				Thread.sleep(1000);


			} catch (InterruptedException e)
			{
				// An interrupt is the normal early exit and falls through to finish().
				e.printStackTrace();
				if (selected) {
					LocalBroadcastManager.getInstance(HelpLocationActivity.this).sendBroadcast(new Intent(ACTION_UNSELECT_LOCATION));
				}
			}
			// Quit the activity.
			handler.post(new Runnable()
			{
				public void run()
				{
					finish();
				}
			});

		}
	}
}
