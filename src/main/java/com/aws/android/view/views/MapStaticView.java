package com.aws.android.view.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A still map image. Its drawing is not written yet.
 */
public class MapStaticView extends View
{
    public MapStaticView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
