/*
 * A FrameLayout whose background is painted from a shared NinePatch of tiled bitmaps. It picks the
 * corner set made for a title bar when the first BgPanel styleable attribute is true, or when
 * setWithTitle(true) is called. Every constructor routes through init, which reads that flag and
 * selects the matching shared instance.
 */
package com.aws.android.lib.view.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.aws.android.lib.R;

public class BgPanel extends FrameLayout {
    
    private NinePatch ninePatch;

    public BgPanel(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        init(context, attrs);
    }

    public BgPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BgPanel(Context context) {
        super(context);
        init(context, null);
    }
    
    /**
     * Switches the bitmap set after construction. The view is not invalidated here, so the change
     * shows at the next draw.
     */
    public void setWithTitle(boolean withTitle) {
        if(withTitle) {
            ninePatch = NinePatch.getTitleInstance(getResources());
        } else {
            ninePatch = NinePatch.getInstance(getResources());
        }
    }
    
    private void init(Context context, AttributeSet attrs) {
        // FrameLayout skips onDraw by default; clearing this flag lets the nine-patch be painted.
        setWillNotDraw(false);
        boolean withTitle = false;
        TypedArray a;
        if(attrs != null) {
            a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.BgPanel,
                    0, 0);
            try {
                // Index 0 is the first attribute of the BgPanel styleable; when it is absent the
                // value stays false.
                withTitle = a.getBoolean(0, false);
            } finally {
                // The TypedArray is recycled even if reading the value throws.
                a.recycle();
            }
        }
        if(withTitle) {
            ninePatch = NinePatch.getTitleInstance(getResources());
        } else {
            ninePatch = NinePatch.getInstance(getResources());
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // The background is painted first, so whatever the superclass draws lands on top of it.
        ninePatch.onDraw(canvas, this);
        super.onDraw(canvas);
    }
    
    
    
}
