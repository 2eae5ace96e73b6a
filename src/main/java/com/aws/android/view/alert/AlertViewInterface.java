package com.aws.android.view.alert;

import android.view.View;

/**
 * The alert button of the Now pane, in either of its looks.
 */
public interface AlertViewInterface
{
    void update(int count);

    void setOnClickListener(View.OnClickListener listener);
}
