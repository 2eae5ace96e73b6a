/*
 * Holds nine decoded bitmaps (four edges, four corners and a middle tile) and paints them over a
 * view's full bounds. The middle tile is repeated across the whole area, the edges are tiled along
 * each side, and the corners are stamped on top. There are two lazily built shared instances: one
 * plain and one using the title-bar corner images at the top, with every other image taken from
 * the same resource ids. The static fields are never cleared here, so the first Resources passed
 * in decides what is decoded and later calls reuse those bitmaps.
 */
package com.aws.android.lib.view.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.aws.android.lib.BmpHelper;
import com.aws.android.lib.R;

public class NinePatch {
    
    /**
     * Plain and title variants, each built on first request and then reused.
     */
    private static NinePatch instance = null;
    private static NinePatch titleInstance = null;
    
    private Bitmap left;
    private Bitmap top;
    private Bitmap right;
    private Bitmap bottom;
    private Bitmap topLeft;
    private Bitmap topRight;
    private Bitmap bottomRight;
    private Bitmap bottomLeft;
    private Bitmap middle;
    
    /**
     * Returns the cached plain instance and decodes its bitmaps only on the first call; later res
     * arguments are ignored.
     */
    public static NinePatch getInstance(Resources res) {
        if(instance == null) {
            instance = new NinePatch(
                    res, 
                    R.drawable.bg_left,
                    R.drawable.bg_top,
                    R.drawable.bg_right,
                    R.drawable.bg_bottom,
                    R.drawable.bg_top_left,
                    R.drawable.bg_top_right,
                    R.drawable.bg_bottom_right,
                    R.drawable.bg_bottom_left,
                    R.drawable.bg_middle
                    );
        }
        return instance;
    }
    
    /**
     * Same as getInstance but with the top corners swapped for the title versions. It is cached
     * separately, so both variants can be in use at once.
     */
    public static NinePatch getTitleInstance(Resources res) {
        if(titleInstance == null) {
            titleInstance = new NinePatch(
                    res, 
                    R.drawable.bg_left,
                    R.drawable.bg_top,
                    R.drawable.bg_right,
                    R.drawable.bg_bottom,
                    R.drawable.bg_top_left_for_title,
                    R.drawable.bg_top_right_for_title,
                    R.drawable.bg_bottom_right,
                    R.drawable.bg_bottom_left,
                    R.drawable.bg_middle
                    );
        }
        return titleInstance;
    }
    
    /**
     * Private, so only the two cached factories create instances. Each id is decoded with
     * BmpHelper's low-memory options.
     */
    private NinePatch(Resources res, 
            int idLeft, 
            int idTop, 
            int idRight, 
            int idBottom, 
            int idTopLeft, 
            int idTopRight, 
            int idBottomRight, 
            int idBottomLeft, 
            int idMiddle) {
        
        left = BitmapFactory.decodeResource(res, idLeft, BmpHelper.getLowMemOptions());
        top = BitmapFactory.decodeResource(res, idTop, BmpHelper.getLowMemOptions());
        right = BitmapFactory.decodeResource(res, idRight, BmpHelper.getLowMemOptions());
        bottom = BitmapFactory.decodeResource(res, idBottom, BmpHelper.getLowMemOptions());
        
        topLeft = BitmapFactory.decodeResource(res, idTopLeft, BmpHelper.getLowMemOptions());
        topRight = BitmapFactory.decodeResource(res, idTopRight, BmpHelper.getLowMemOptions());
        bottomRight = BitmapFactory.decodeResource(res, idBottomRight, BmpHelper.getLowMemOptions());
        bottomLeft = BitmapFactory.decodeResource(res, idBottomLeft, BmpHelper.getLowMemOptions());
        
        middle = BitmapFactory.decodeResource(res, idMiddle, BmpHelper.getLowMemOptions());
        
    }
    
    /**
     * Order matters: the middle fills everything, the edges cover its border, and the corners go
     * last so they cover the spots where edges overlap.
     */
    public void onDraw(Canvas canvas, ViewGroup view) {
        drawMiddle(canvas, view);
        drawLeft(canvas, view);
        drawRight(canvas, view);
        drawTop(canvas, view);
        drawBottom(canvas, view);
        drawCorners(canvas, view);
    }
    
    private void drawMiddle(Canvas canvas, ViewGroup view) {
        float y = 0;
        float x = 0;
        // Rows start at y = 0 and continue while the tile's top is still inside the view, so the
        // last row and column may overhang and be clipped; e.g. a 100 px tile on a 250 px high
        // view draws rows at 0, 100 and 200.
        while(y < view.getHeight()) {
            while(x < view.getWidth()) {
                canvas.drawBitmap(middle, x, y, null);
                x += middle.getWidth();
            }
            // x is reset so each row starts again at the left edge.
            x = 0;
            y += middle.getHeight();
        }
    }
    
    private void drawTop(Canvas canvas, ViewGroup view) {
        float x = 0;
        while(x < view.getWidth()) {
            canvas.drawBitmap(top, x, 0, null);
            x += top.getWidth();
        }
    }

    private void drawBottom(Canvas canvas, ViewGroup view) {
        // Aligned so the bitmap's lower edge meets the view's bottom; if the bitmap is taller than
        // the view, y goes negative.
        float y = view.getHeight() - bottom.getHeight();
        float x = 0;
        while(x < view.getWidth()) {
            canvas.drawBitmap(bottom, x, y, null);
            x += bottom.getWidth();
        }
    }
    
    private void drawLeft(Canvas canvas, ViewGroup view) {
        float y = 0;
        while(y < view.getHeight()) {
            canvas.drawBitmap(left, 0, y, null);
            y += left.getHeight();
        }
    }
    
    private void drawRight(Canvas canvas, ViewGroup view) {
        // Aligned flush with the view's right side, using the right bitmap's own width.
        float x = view.getWidth() - right.getWidth();
        float y = 0;
        while(y < view.getHeight()) {
            canvas.drawBitmap(right, x, y, null);
            y += right.getHeight();
        }
    }

    private void drawCorners(Canvas canvas, ViewGroup view) {
        canvas.drawBitmap(topLeft, 0, 0, null);
        // The corners are pinned to the view's four corners, shifted in by the bitmap size on the
        // right and bottom sides.
        canvas.drawBitmap(topRight, view.getWidth() - topRight.getWidth(), 0, null);
        canvas.drawBitmap(bottomLeft, 0, view.getHeight() - bottomLeft.getHeight(), null);
        canvas.drawBitmap(bottomRight, view.getWidth() - topRight.getWidth(), view.getHeight() - bottomLeft.getHeight(), null);
    }
}
