/*
 * Shows the "last updated" label followed by a timestamp text that DateTimeHelper derives from the
 * given time.
 */
package com.aws.android.view.lastupdated;

import android.content.Context;
import android.util.AttributeSet;

import com.aws.android.lib.device.DateTimeHelper;
import com.aws.android.view.views.TextView;

import java.util.Date;

/**
 * Shows when the data on screen was observed.
 */
public class LastUpdView extends TextView
{
    public LastUpdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * time must be non-null, since its milliseconds are read directly.
     */
    public void setTime(Date time, boolean animate)
    {
        setText(getContext().getString(com.aws.android.lib.R.string.last_updated) + " "
                + DateTimeHelper.calculateTimestamp(getContext(), time.getTime()));
    }

    public void destroyView()
    {
        setText("");
    }
}
