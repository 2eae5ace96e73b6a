package com.aws.android.view.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's text view, used in layouts and built in code.
 */
public class TextView extends android.widget.TextView
{
    public TextView(Context context)
    {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
