/*
 * Sets the given view to INVISIBLE when its animation ends and does nothing on start or repeat, so
 * the view keeps its place in the layout after it fades from sight.
 */
package com.aws.android.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides a view once its animation ends.
 */
public class SetInvisibleOnAnimationEnd implements Animation.AnimationListener
{
    private final View view;

    public SetInvisibleOnAnimationEnd(View view)
    {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
