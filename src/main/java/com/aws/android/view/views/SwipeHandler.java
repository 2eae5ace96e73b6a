/*
 * Turns raw touch events into left or right swipe callbacks. The owner forwards each MotionEvent
 * to onTouchEvent, a gesture detector tracks the gesture, and a fling whose horizontal travel
 * passes the threshold calls the listener.
 */
package com.aws.android.view.views;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.aws.android.lib.device.LogImpl;

public class SwipeHandler
{
    // Concrete class extending GestureDetector.SimpleOnGestureListener
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        private static final String DEBUG_TAG = "Gestures";

        @Override
        public boolean onDown(MotionEvent event)
        {
            LogImpl.getLog().debug("SwipeHandler " + event);
            // Returning true for the down event makes onTouchEvent report it as handled, so a view
            // that returns this result keeps receiving the rest of the gesture.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY)
        {
            float deltaX = (event2.getX() - event1.getX());
            LogImpl.getLog().debug("SwipeHandler " + Float.toString(deltaX));
            // Only horizontal distance counts and velocity is ignored: a travel of 150 px calls
            // onSwipeRight, -150 calls onSwipeLeft, and 80 calls neither.
            if (deltaX > SWIPE_THRESHOLD)
            {
                listener.onSwipeRight();
            }
            else if (deltaX < -1*SWIPE_THRESHOLD)
            {
                listener.onSwipeLeft();
            }

            return true;
        }
    }

    private Point lastTouchPoint = new Point();

    private static final int SWIPE_THRESHOLD = 100;
    private GestureDetectorCompat detector;
    private SwipeListener listener;

    public SwipeHandler(Context context, SwipeListener listener)
    {
        detector = new GestureDetectorCompat(context, new MyGestureListener());
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        return detector.onTouchEvent(event);
    }

    public interface SwipeListener
    {
        public void onSwipeLeft();

        public void onSwipeRight();
    }
}
