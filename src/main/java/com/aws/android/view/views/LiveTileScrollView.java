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
        report(l);
    }

    /**
     * Also tells where the row stands once it is laid out, before any scroll.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        report(getScrollX());
    }

    /**
     * Away from the ends it is the middle. At an end the middle is told first, so that a jump
     * from one end to the other is told as fully as a scroll through the middle; a row that fits
     * is at both ends at once.
     */
    private void report(int l)
    {
        if (scrollListener == null)
            return;

        int end = getChildCount() > 0 ? getChildAt(0).getWidth() - getWidth() : 0;
        scrollListener.onScrollToMiddle();
        if (l <= 0)
            scrollListener.onScrollToBeginning();
        if (l >= end)
            scrollListener.onScrollToEnd();
    }
}
