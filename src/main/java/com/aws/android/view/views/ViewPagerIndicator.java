package com.aws.android.view.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aws.android.llb.R;

/**
 * A class to show a paging indicator
 */
public class ViewPagerIndicator extends LinearLayout {
        
    /** Drawable to display when a page is 'on' (active). */
    private Drawable onIndicator;
                
    /** Drawable to display when a page is 'off' (inactive). */
    private Drawable offIndicator;
    
    /** The number of indicators in this paging indicator */
    private int pageCount = 0;
    
    /** The current page. */
    private int currentPage = 0;

    /**
     * ViewPagerIndicator constructor
     * @param context The application context
     * @param attrs The attributes used to define the layout
     */
    public ViewPagerIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.onIndicator = context.getResources().getDrawable(R.drawable.page_indicator_on);
        this.offIndicator = context.getResources().getDrawable(R.drawable.page_indicator_off);
        super.setBackgroundResource(R.color.lightTransparent);
    }
    
    /**
     * Set the total number of pages. Removes all views, adds a new view for
     * each page, and sets the selected page to 0.
     * 
     * @param count The number of pages to set for this paging indicator.
     */
    public void setPageCount(final int count) {
        // Old indicators are removed first so the child count always equals count.
        // setPageIndicator walks every child and casts each one to ImageView, so it relies on
        // these being the only children.
        super.removeAllViews();
                
        this.pageCount = count;        

        // One LayoutParams instance is shared by every indicator, so changing it later changes the
        // spacing of all of them.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = this.getContext().getResources().getDimensionPixelSize(R.dimen.indicator_padding);
        lp.setMargins(margin, margin, margin, margin);
        

        // Add the indicators using the 'off' indicator.
        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(this.getContext());
            iv.setImageDrawable(offIndicator);
            iv.setLayoutParams(lp);
            super.addView(iv);
        }
        
        // A count of zero or less adds nothing, so no page is selected then.
        if (count > 0) {
            setPageIndicator(0);
        }
    }
    
    /**
     * Define which page to display as the selected ('on') page
     * @param page The page to set as active
     */
    public void setPageIndicator(final int page) {
        // The page is stored without a range check. A value outside 0 to childCount-1 leaves every
        // indicator 'off'.
        this.currentPage = page;
        for (int i = 0; i < super.getChildCount(); i++) {
            ImageView iv = (ImageView) super.getChildAt(i);
            if (i == page) {
                iv.setImageDrawable(onIndicator);
            } else {
                iv.setImageDrawable(offIndicator);
            }
        }
    }
    
    /**
     * The get indicator method.
     * @return The current page selected for this indicator
     */
    public int getPageIndicator() {
        return currentPage;
    }
    

    /**
     * The get pageCount method.
     * @return The total number of pages in this indicator
     */
    public int getPageCount() {
        return pageCount;
    }

    
}
