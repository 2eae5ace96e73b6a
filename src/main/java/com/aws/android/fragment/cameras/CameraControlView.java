/*
 * Playback control strip for a camera image sequence: it inflates a layout holding a play/pause
 * image, a progress bar and a timestamp, and keeps no playback state of its own. A click asks the
 * CameraControlListener whether an animation exists and whether it is playing, calls pauseClicked
 * or playClicked, and then refreshButton re-reads that state to choose the icon and visibility.
 * The owner calls setListener first, then feeds setProgressMax, setProgress and setTimeStamp as
 * frames change.
 */
package com.aws.android.fragment.cameras;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aws.android.llb.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraControlView extends RelativeLayout
{
	private ImageView playPause;
	private ProgressBar progressBar;
	private TextView timestamp;

	private BitmapDrawable playButton, pauseButton;

	private CameraControlListener listener;

	private boolean buttonIsPlay = true;

	public CameraControlView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		View layout = View.inflate(context, R.layout.camera_control, this);

		playPause = (ImageView) layout.findViewById(R.id.play_pause);
		playPause.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Without a listener a click does nothing at all.
				if (listener != null)
				{
					if (listener.isAnimated())
					{
						// if we are currently animating then pause it
						if (listener.isPlaying())
						{
							listener.pauseClicked();
						}
						else
						{
							listener.playClicked();
						}
					}

					// Refresh runs after the listener call so the icon shows the state that
					// results from the click.
					refreshButton();
				}
			}
		});

		timestamp = (TextView) layout.findViewById(R.id.timestamp);

		progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);

		// Keep the original bounds when swapping in the new progress drawable.
		Rect rect = progressBar.getProgressDrawable().getBounds();
		progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.abs__progress_horizontal_holo_dark));
		progressBar.getProgressDrawable().setBounds(rect);

		playButton = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.button_play));

		pauseButton = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.button_pause));

		// The strip starts with the bar empty.
		resetProgressBar();
	}

	public void setListener(CameraControlListener listener)
	{
		this.listener = listener;
	}

	public interface CameraControlListener
	{
		boolean isAnimated();

		boolean isPlaying();

		void pauseClicked();

		void playClicked();

		void updateView();
	}

	public void resetProgressBar()
	{
		buttonIsPlay = true;

		progressBar.setProgress(0);
	}

	public void refreshButton()
	{
		// Before setListener is called this leaves the controls exactly as the layout inflated
		// them.
		if (listener != null)
		{
			// If we are animated then we have the right controls and progress bar
			if (listener.isAnimated())
			{
				if (listener.isPlaying())
				{
					playPause.setImageResource(R.drawable.button_pause);
				}
				else
				{
					playPause.setImageResource(R.drawable.button_play);
				}

				progressBar.setVisibility(View.VISIBLE);
				playPause.setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE rather than GONE keeps their space, so the timestamp does not shift
				// when the controls hide.
				playPause.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			}

		}
	}

	public void setTimeStamp(Date date)
	{
		// A new formatter is built on each call and uses the default locale and time zone, giving
		// a four-digit year, a slash-separated date and 24-hour time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
		String text = dateFormat.format(date);

		timestamp.setText(text);
	}

	/**
	 * With 10 frames the max becomes 9, so setProgress(9) fills the bar; a max of 0 gives -1.
	 */
	public void setProgressMax(int max)
	{
		// Indices are zero-based, so the bar is full at the last item.
		progressBar.setMax(max - 1);
	}

	/**
	 * Expects a zero-based frame index from 0 to the count passed to setProgressMax minus one.
	 */
	public void setProgress(int index)
	{
		progressBar.setProgress(index);
	}
}
