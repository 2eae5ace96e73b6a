/*
 * Shows one bitmap and keeps a previous and a next bitmap beside it, letting horizontal swipes or
 * taps ask a listener to move between cameras. When nextCamera or prevCamera returns true, the
 * view slides and fades itself out and reports onAnimationOutFinish. switchToNextImage or
 * switchToPrevImage rotate the three bitmap slots and play a scale-and-fade reveal that reports
 * onAnimationInFinish. Image updates go through a Handler created on the constructing thread, so
 * the ImageView changes when the posted task runs, not at call time.
 */
package com.aws.android.view.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aws.android.llb.R;

public class ImageSwitchView extends RelativeLayout implements Animation.AnimationListener {

	/**
	 * nextCamera and prevCamera return whether a move is possible; only a true result starts the
	 * slide-out animation.
	 */
	public interface ImageSwitchViewListener {
		public boolean nextCamera();
		public boolean prevCamera();
		public void onAnimationOutFinish();
		public void onAnimationInFinish();
	}
	
	private static final int CLICK_MAX_TIME = 1500;
	/**
	 * Horizontal distance in pixels between touch down and up that counts as a swipe; anything
	 * from -100 to 100 is handled as a tap on the left or right half of the ImageView's width.
	 */
	private final static int RIGHT_GESTURE_THRESHOLD = 100;
	private final static int LEFT_GESTURE_THRESHOLD = -100;
	private final static int CLICK_RADIUS = 10;
	
	private final Handler handler = new Handler ();
	
	private ImageSwitchViewListener listener;
	private Bitmap image = null;
	private Bitmap nextImage = null;
	private Bitmap prevImage = null;
	/**
	 * Chooses the pivot of the reveal animation: LEFT pivots on the right edge, RIGHT on the left
	 * edge, NONE skips the animation, and the others pivot at the centre.
	 */
	enum Effect {NONE, LEFT, MIDDLE, RIGHT, FADE_IN}
	/**
	 * Read inside the posted task when it runs, so the most recent refreshImage call decides the
	 * effect.
	 */
	private Effect effect;
	private ImageView imageView;
	private ImageView leftArrow;
	private ImageView rightArrow;
	
	private Point lastTouchPoint = new Point();
	
	public ImageSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = View.inflate(context, R.layout.image_switch_view, this);
		imageView = (ImageView) view.findViewById(R.id.imageView);
		leftArrow = (ImageView) view.findViewById(R.id.leftArrow);
		rightArrow = (ImageView) view.findViewById(R.id.rightArrow);
	}

	public void setListener(ImageSwitchViewListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true consumes ACTION_DOWN so that ACTION_UP is delivered; for example, down at
		// x=300 and up at x=150 gives offset -150, a left swipe that asks for the next camera.
		if (!isEnabled()) return false;

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchPoint.set((int) ev.getX(), (int) ev.getY());
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (listener == null) return true;
			float offset = ev.getX() - lastTouchPoint.x;
			if (offset < LEFT_GESTURE_THRESHOLD) {
				boolean canGoNext = listener.nextCamera();
				if (canGoNext) startNextAnimation();
			} else if (offset > RIGHT_GESTURE_THRESHOLD) {
				boolean canGoPrev = listener.prevCamera();
				if (canGoPrev) startPrevAnimation();
			} else {
				// a tap: the left half goes back, the right half goes forward
				if (ev.getX() < imageView.getWidth() / 2) {
					boolean canGoPrev = listener.prevCamera();
					if (canGoPrev) startPrevAnimation();
				} else {
					boolean canGoNext = listener.nextCamera();
					if (canGoNext) startNextAnimation();
				}
			}
        }
		return true;
	}
	
	public Bitmap getImage() {
		return image;
	}

	public Bitmap getNextImage() {
		return nextImage;
	}

	public Bitmap getPrevImage() {
		return prevImage;
	}

	/**
	 * Sets the ImageView directly without touching the image field, so the next refreshImage
	 * replaces it with image.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}
 	
	private void refreshImage(final Effect effect) {
		this.effect = effect;
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.i ("PHOTOS", "refreshImage: image=" + image);
				imageView.setImageBitmap(image);
				if (ImageSwitchView.this.effect != Effect.NONE) {
					Animation a1 = new AlphaAnimation(0, 1);
					float x;
					if (ImageSwitchView.this.effect == Effect.LEFT) {
						x = getWidth();
					} else if (ImageSwitchView.this.effect == Effect.RIGHT) {
						x = 0;
					} else	{
						x = getWidth() / 2;
					}
					// Scales the width from 0 to 1 about the pivot (x, height), so the new image
					// grows outward from that edge while fading in over 500 ms.
					Animation a2 = new ScaleAnimation(0,  1,  1,  1,  x,  getHeight());
					AnimationSet aset = new AnimationSet(true);
					aset.addAnimation(a1);
					aset.addAnimation(a2);
					aset.setInterpolator(new DecelerateInterpolator());
					aset.setDuration(500);
					aset.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							if (listener != null) {
								listener.onAnimationInFinish();
							}
						}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationStart(Animation animation) {}
					});
					startAnimation(aset);
				}
			}
		});
	}
	
	@SuppressLint("NewApi")
	public void setImage(Bitmap bitmap) {
		image = bitmap;
		refreshImage(Effect.NONE);
	}
	
	public void fadeArrowsInOut() {
		animateInOut(leftArrow);
		animateInOut(rightArrow);
	}

	@SuppressLint("NewApi")
	private void animateInOut(final View v) {
		// Posted to the view's queue to show it above the image; the alpha fade-in is used only on
		// API 12 and later.
		v.post(new Runnable() {
			public void run() {
				v.setVisibility(View.VISIBLE);
				v.bringToFront();
				if (Build.VERSION.SDK_INT >= 12) {
					v.setAlpha(0.0f);
					v.animate().alpha(1.0f).setDuration(1000);
				}
			}
		});
		// 3500 ms later the arrow fades back out over 1000 ms, or below API 12 is simply hidden.
		v.postDelayed(new Runnable() {
			public void run() {
				if (v != null) {
					if (Build.VERSION.SDK_INT >= 12) {
						v.animate().alpha(0.0f).setDuration(1000);
					} else {
						v.setVisibility(View.INVISIBLE);
					}
				}
			}
		}, 5000 - 1500);
	}

	private void animationOut(View v) {
	}

	public void setNextImage(Bitmap bitmap) {
		nextImage = bitmap;
	}
	
	public void setPrevImage(Bitmap bitmap) {
		prevImage = bitmap;
	}
	
	public void clearImage() {
		image = null;
		refreshImage(Effect.NONE);
	}
	
	/**
	 * The current image becomes the previous one and nextImage is cleared, so a further call
	 * without setNextImage shows null.
	 */
	public void switchToNextImage() {
		prevImage = image;
		image = nextImage;
		nextImage = null;
		refreshImage(Effect.LEFT);
	}

	public void switchToPrevImage() {
		nextImage = image;
		image = prevImage;
		prevImage = null;
		refreshImage(Effect.RIGHT);
	}

	public void releaseAllImages() {
		if (nextImage != null) nextImage.recycle();
		if (prevImage != null) prevImage.recycle();
	}
	
	public void startNextAnimation() {
		startAnimation(-getWidth());
	}

	public void startPrevAnimation() {
		startAnimation(getWidth());
	}
	
	/**
	 * direction is the x distance to slide: the negative width used for next moves the view off to
	 * the left, and the positive width used for previous moves it off to the right, fading to
	 * transparent over 500 ms.
	 */
	private void startAnimation(int direction) {
		AnimationSet aset = new AnimationSet(true);
		aset.setAnimationListener(this);
		aset.setDuration(500);
		aset.setInterpolator(new AccelerateInterpolator());
		aset.addAnimation(new TranslateAnimation(0, direction, 0, 0));
		aset.addAnimation(new AlphaAnimation(1,0));
		startAnimation(aset);
	}

	/**
	 * Fires only for the slide-out set, since the reveal animation carries its own listener.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (listener != null) {
			listener.onAnimationOutFinish();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
