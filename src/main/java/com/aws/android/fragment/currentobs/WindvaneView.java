/*
 * Draws a wind dial: a background bitmap stretched over the view, the wind speed as centered text,
 * and a red triangular needle whose direction is animated one degree at a time. setData turns a
 * Live object into text and a target direction, then wakes a background thread that is static and
 * therefore shared by every instance. The thread steps its current degree toward the target and
 * posts redraws from off the UI thread, and onDraw reads that degree to place the needle.
 * stopThread ends the thread and frees the bitmap, after which this view draws nothing and the
 * next constructed instance starts a fresh thread.
 */
package com.aws.android.fragment.currentobs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.aws.android.lib.BmpHelper;
import com.aws.android.lib.data.live.Live;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.llb.R;

public class WindvaneView extends View {

	public final int FIELD_CONDITIONS_VANE_COLOR_NEEDLE = Color.argb(255, 189,
			46, 37);
	public final int FIELD_CONDITIONS_VANE_COLOR_OUTLINE = FIELD_CONDITIONS_VANE_COLOR_NEEDLE;
	public final int FIELD_CONDITIONS_THERMOMETER_COLOR_MERCURY = 0xffff0000;

	private Live liveData;
	/**
	 * Needle length is 0.3 of the width passed to drawWindVaneNeedle, so a 200 px width gives a 60
	 * px needle.
	 */
	private static final double RATIO_NEEDLE_LENGTH_TO_WINDVANE_WIDTH = .3;
	/**
	 * Needle base width is 0.6 of its length: a 60 px needle is 36 px wide at the base.
	 */
	private static final double RATIO_NEEDLE_WIDTH_TO_NEEDLE_LENGTH = .6;

	private Paint needlePaint;
	private Paint bitmapPaint;
	private Paint dataTextPaint;

	/**
	 * Static, so one thread serves all instances; init starts it only when none exists, and
	 * stopThread clears it, which removes the needle from every WindvaneView at once.
	 */
	private static AnimationThread animationThread;

	private String windValueString = "";
	private String windUnitsString = "";
	/**
	 * False when there is no Live data or its wind speed is NaN; onDraw then draws only the text
	 * and no needle.
	 */
	private boolean hasValidWindSpeed = false;

	private Bitmap windvane;

	public WindvaneView(Context context) {
		super(context);
		Log.d("WindVane", "WindVane context");
		init(context);
	}

	public WindvaneView(Context context, AttributeSet attr) {
		super(context, attr);
		Log.d("WindVane", "WindVane context, attr.");
		init(context);
	}

	/**
	 * The dial bitmap is decoded with the helper's low-memory options; the text paint takes its
	 * size from the library's normal text dimension.
	 */
	private void init(Context context) {
		windvane = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.windvane, BmpHelper.getLowMemOptions());
		// Init bmp paint for later use
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setDither(true);

		dataTextPaint = new Paint();
		dataTextPaint.setTextSize(getResources().getDimensionPixelSize(
				com.aws.android.lib.R.dimen.textSizeNormal));
		dataTextPaint.setAntiAlias(true);
		dataTextPaint.setColor(Color.WHITE);
		needlePaint = new Paint();
		needlePaint.setAntiAlias(true);

		// Only an instance created while no thread exists starts one; later instances reuse the
		// running thread.
		if (animationThread == null) {
			animationThread = new AnimationThread();
			Log.d("WindVane", "WindVane animation start");
			animationThread.start();
		}
	}

	/**
	 * The interrupt ends the thread whether it is waiting for work or sleeping between steps; once
	 * the bitmap is recycled onDraw skips all drawing, and clearing liveData lets a later setData
	 * with the same Live be applied again.
	 */
	public void stopThread() {
		Log.d("WindVane", "WindVane stopThread called");
		if (animationThread != null) {
			animationThread.interrupt();
			Log.d("WindVane", "WindVane animationThread interrupt called");
			animationThread = null;
		}
		if (windvane != null) {
			windvane.recycle();
			windvane = null;
		}
		liveData = null;
	}

	/**
	 * Use this to give a new Live reference to the view
	 * 
	 * @param live
	 *            - Live object
	 */
	public void setData(final Live live) {
		// liveData is cleared on null, so passing the same Live again afterwards is applied.
		if (live == null) {
			liveData = null;
			hasValidWindSpeed = false;
			windValueString = getContext().getString(R.string.no_data);
			windUnitsString = "";
		} else if (live != null && live != liveData) {
			liveData = live;

			if (!Double.isNaN(liveData.getWindSpeed())) {
				hasValidWindSpeed = true;
				// The speed is truncated, not rounded: 12.9 is shown as "12".
				windValueString = Integer.toString((int) liveData
						.getWindSpeed());
				windUnitsString = liveData.getFormattedWindUnit();

				// With the thread stopped, only the new text is redrawn.
				if (animationThread == null) {
					invalidate();
					return;
				}

				// The direction is chosen by comparing numbers, not by the shorter arc: moving
				// from 350 to 10 gives moveFactor -1 and steps down through 340 degrees.
				animationThread.newWindDegrees = liveData.getWindDeg();
				if (animationThread.newWindDegrees != animationThread.windDegrees) {
					int moveFactor = 1;
					if (animationThread.newWindDegrees > animationThread.windDegrees) {
						moveFactor = 1;
					} else {
						moveFactor = -1;
					}
					animationThread.setMoveFactor(moveFactor);
					// Hands this view to the thread and wakes it if it is waiting.
					animationThread.animate(this);
				}
			} else {
				// A NaN speed hides the needle and leaves the thread's target direction unchanged.
				hasValidWindSpeed = false;
				windValueString = getContext().getString(
						R.string.no_data);
				windUnitsString = liveData.getFormattedWindUnit();
			}

			invalidate();
		}
	}

	private boolean hasValidWindSpeed() {
		return hasValidWindSpeed;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (windvane != null) {
			// Draw background
			Rect rect = new Rect(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(windvane, null, rect, bitmapPaint);

			float y;
			float dataWidth;

			// Draw data
			y = ((float) getHeight() / 2f) + (dataTextPaint.getTextSize() / 2f);
			dataWidth = (float) dataTextPaint.measureText(windValueString);
			// An empty string measures 0 and is skipped.
			if (dataWidth != 0) {
				canvas.drawText(windValueString, ((float) getWidth() / 2f)
						- (dataWidth / 2f), y, dataTextPaint);
			}
			if (hasValidWindSpeed()) {
				if (animationThread != null) {

					// Subtracting 90 turns compass degrees into a drawing angle where 0 points
					// right, so 0 degrees puts the needle at the top and 90 at the right; the
					// bounds are inset by 1 px.
					drawWindVaneNeedle(1, 1, getWidth() - 1, getHeight() - 1,
							canvas, (animationThread.windDegrees - 90) * (Math.PI / 180));
				}
			}
		}
	}

	/**
	 * Waits on its own monitor until animate supplies a view, then moves windDegrees one step per
	 * pass toward newWindDegrees, posting a redraw and sleeping 15 ms on every even degree; a
	 * 340-degree move takes about 170 sleeps, roughly 2.5 s. On arrival it posts a final redraw,
	 * drops the view and waits again.
	 */
	private static class AnimationThread extends Thread {
		int moveFactor = 0;
		public int windDegrees = 0;
		public int newWindDegrees = 0;
		private View viewToAnimate = null;

		public void setMoveFactor(int moveFactor) {
			this.moveFactor = moveFactor;
		}

		public void animate(View viewToAnimate) {
			if (viewToAnimate == null) {
				return;
			}

			synchronized (this) {
				this.viewToAnimate = viewToAnimate;
				this.notify();
			}
		}

		public void run() {
			while (true) {
				synchronized (this) {
					try {
						// Loops so that a wake-up with no view set goes back to waiting; an
						// interrupt here ends the thread.
						while (viewToAnimate == null) {
							Log.d("WindVane", "WindVane going to sleep.");
							this.wait();
						}
					} catch (InterruptedException e) {
						Log.d("WindVane", "WindVane INTERRUPTED!");
						return;
					}
				}
				while (true) {
					synchronized (this) {
						// A position exactly one full turn away from the target also counts as
						// arrived and is snapped to the target value.
						if (windDegrees == newWindDegrees
								|| windDegrees+360 == newWindDegrees
								|| windDegrees-360 == newWindDegrees) {
							windDegrees = newWindDegrees;
							viewToAnimate.postInvalidate();
							viewToAnimate = null;
							break;
						}
					}
					{
						// moveFactor is +1 or -1, as set by setData before it calls animate.
						windDegrees += moveFactor;
						if (windDegrees % 2 == 0) { // To save CPU, every 2
													// degrees refresh once.
							try {
								viewToAnimate.postInvalidate();
							} catch (NullPointerException e) {
								LogImpl.getLog().error(
										"Error animating wind vane.");
							}
							try {
								sleep(15);
							} catch (InterruptedException e) {
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the needle as a triangle around the origin, with its base at half the width from the
	 * origin and its tip pointing back toward it. The points are rotated by the angle, moved to
	 * the center of the bounds and truncated to ints, and the triangle is drawn filled and then
	 * outlined in the same color.
	 */
	public void drawWindVaneNeedle(int bounds_x, int bounds_y,
			int bounds_width, int bounds_height, Canvas canvas,
			double angleInRadians) {
		int center_x = bounds_x + bounds_width / 2;
		int center_y = bounds_y + bounds_height / 2;

		double[] x = new double[3], y = new double[3];
		double sin = Math.sin(angleInRadians), cos = Math
				.cos(angleInRadians);

		double needleLength = RATIO_NEEDLE_LENGTH_TO_WINDVANE_WIDTH
				* bounds_width;
		double needleWidth = RATIO_NEEDLE_WIDTH_TO_NEEDLE_LENGTH
				* needleLength;

		// With bounds_width 199 the base lies at x = 99 and the 59.7 px needle puts the tip at x =
		// 39.3 before rotation.
		x[0] = bounds_width / 2 - needleLength;
		y[0] = 0;
		x[1] = bounds_width / 2;
		y[1] = needleWidth / 2;
		x[2] = bounds_width / 2;
		y[2] = -needleWidth / 2;
		// rotate + translate the points and cast them to ints
		for (int i = 0; i < 3; i++) {
			double tempX = x[i], tempY = y[i];
			x[i] = tempX * cos - tempY * sin;
			y[i] = tempX * sin + tempY * cos;
			x[i] += center_x;
			y[i] += center_y;
		}
		int[] proXi = new int[3];
		proXi[0] = (int) x[0];
		proXi[1] = (int) x[1];
		proXi[2] = (int) x[2];
		int[] proYi = new int[3];
		proYi[0] = (int) y[0];
		proYi[1] = (int) y[1];
		proYi[2] = (int) y[2];

		Path path1 = new Path();
		path1.moveTo(proXi[0], proYi[0]);
		path1.lineTo(proXi[1], proYi[1]);
		path1.lineTo(proXi[2], proYi[2]);
		path1.lineTo(proXi[0], proYi[0]);
		needlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		needlePaint.setColor(FIELD_CONDITIONS_VANE_COLOR_NEEDLE);
		canvas.drawPath(path1, needlePaint);
		needlePaint.setStyle(Paint.Style.STROKE);
		needlePaint.setColor(FIELD_CONDITIONS_VANE_COLOR_OUTLINE);
		canvas.drawPath(path1, needlePaint);
	}
}
