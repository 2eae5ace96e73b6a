package com.aws.android.view.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller of the Now tiles that tells its listener when it reaches either end or
 * leaves them.
 */
public class LiveTileScrollView extends HorizontalScrollView
{
    public interface LiveTileScrollListener
    {
        void onScrollToBeginning();

        void onScrollToEnd();

        void onScrollToMiddle();
    }

    private LiveTileScrollListener scrollListener;

    public LiveTileScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setScrollListener(LiveTileScrollListener listener)
    {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null)
            return;

        int end = getChildCount() > 0 ? getChildAt(0).getWidth() - getWidth() : 0;
        if (l <= 0)
            scrollListener.onScrollToBeginning();
        else if (l >= end)
            scrollListener.onScrollToEnd();
        else
            scrollListener.onScrollToMiddle();
    }
}
