/*
 * Shows a dialog for choosing a colour: a hue ring picks the base colour, a strip running from
 * black through that hue to white refines it, and a filled circle previews the result. onCreate
 * converts the dp sizes to pixels, builds the paints and calls createView to lay out the caption,
 * preview, hidden halo, ring bitmap and strip. onTouchEvent turns touch positions into colours
 * with interpColor, writes them into mCenterPaint, centerHighlightPaint and the middle stop of
 * detailedColors, and calls updateView to copy those paints into the drawables. The colour reaches
 * the listener when a touch that began on the preview also ends on it, or when Back is pressed.
 */
package com.aws.android.lib.color;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aws.android.lib.R;
import com.aws.android.lib.device.Util;

public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private OnColorChangedListener mListener;
    private Paint mPaint;
    private Paint mCenterPaint;
    private Paint centerHighlightPaint;
    private Paint shaderPaint;
    /**
     * Hue stops around the ring: red, magenta, blue, cyan, green, yellow and red again, so angle
     * fractions 0 and 1 give the same colour and the ring has no seam.
     */
    private int[] mColors;
    /**
     * Three stops for the strip: black, the current hue, and white; only the middle slot changes,
     * on ring touches.
     */
    private int[] detailedColors;
    /**
     * True while the current gesture began inside the preview circle.
     */
    private boolean mTrackingCenter;
    /**
     * Whether the halo around the preview is shown.
     */
    private boolean mHighlightCenter;
    private Shader colorShader;
    private RelativeLayout colorPickerView;
    private ShapeDrawable selectionCircleDrawable;
    private ShapeDrawable selectionHighlightCircle;
    private ShapeDrawable detailedGradientDrawable;
    private ImageView colorSelectionCircle;
    private ImageView colorSelectionHighlight;
    private ImageView colorGradientCircle;
    private ImageView colorGradientRectangle;
    /**
     * These sizes are in dp until onCreate multiplies each one by the screen density in place,
     * e.g. 48 at density 2.0 becomes 96 px.
     */
    private int circleRadius= 48;
    private int circleMargin= 16;
    private int selectorOffset= 7;
    private int detailedGradientHeight= 32;
    private int detailedGradientWidth= 240;
    private int dialogSize= 320;
    private int gradientStrokeWidth= 32;
    private int gradientRadius= 160;
    private int mInitialColor;
    public ColorPickerDialog(Context context,
                             OnColorChangedListener listener,
                             int initialColor) {
        super(context);

        mListener = listener;
        mInitialColor = initialColor;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     OnColorChangedListener l = new OnColorChangedListener() {
            public void colorChanged(int color) {
                mListener.colorChanged(color);
                dismiss();
            }
        };
        mColors = new int[] {
            0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
            0xFFFFFF00, 0xFFFF0000
        };
        // The cast truncates, e.g. selectorOffset 7 at density 1.5 gives 10.5, which becomes 10
        // px.
        circleRadius = (int) ((float) circleRadius * (float) Util.getScreenDensity(getContext()));
        circleMargin = (int) ((float) circleMargin * Util.getScreenDensity(getContext()));
        selectorOffset = (int) ((float) selectorOffset * Util.getScreenDensity(getContext()));
        detailedGradientHeight = (int) ((float) detailedGradientHeight * Util.getScreenDensity(getContext()));
        detailedGradientWidth = (int) ((float) detailedGradientWidth * Util.getScreenDensity(getContext()));
        dialogSize = (int) ((float) dialogSize * Util.getScreenDensity(getContext()));
        gradientStrokeWidth = (int) ((float) gradientStrokeWidth * Util.getScreenDensity(getContext()));
        gradientRadius = (int) ((float) gradientRadius * Util.getScreenDensity(getContext()));
        
        // The sweep is centred 100 dp in on each axis, the middle of the 200 dp bitmap that
        // createView draws the ring into.
        Shader s = new SweepGradient(((Util.getScreenDensity(getContext())*100)), ((Util.getScreenDensity(getContext())*100)),
                mColors, null);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setShader(s);
        // STROKE style draws the oval as a ring gradientStrokeWidth wide instead of a filled disc.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(gradientStrokeWidth);

        mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The preview starts with the caller's colour, and that same colour is the middle stop of
        // the strip below.
        mCenterPaint.setColor(mInitialColor);
        mCenterPaint.setStrokeWidth(5);
        
        centerHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerHighlightPaint.setColor(mInitialColor);
        centerHighlightPaint.setStrokeWidth(3);
        centerHighlightPaint.setStyle(Paint.Style.STROKE);
        
        detailedColors = new int[3];
        detailedColors[0]= Color.BLACK;
        detailedColors[1]= mCenterPaint.getColor();
        detailedColors[2]= Color.WHITE;
        
        colorShader = new LinearGradient(0, 2 , detailedGradientWidth, detailedGradientHeight, detailedColors, null, Shader.TileMode.CLAMP);
        shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shaderPaint.setStyle(Paint.Style.FILL);
        shaderPaint.setShader(colorShader);
        
        colorPickerView = new RelativeLayout(getContext());
        
        createView();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dialogSize, dialogSize);
        setContentView(colorPickerView, params);

        setTitle("Pick a Color");
        
    }
    
    /**
     * Back reports the colour currently previewed and then dismisses; every key returns true, so
     * other keys are consumed without any action.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       if(keyCode == KeyEvent.KEYCODE_BACK) {
            mListener.colorChanged(mCenterPaint.getColor());
            this.dismiss();
        }
       
        return true;
    }
    
    private void createView() {
    	// removeAllViews lets the layout be rebuilt without duplicate children; the caption's id
    	// 65 and the ring's id 2 are the anchors for the BELOW rules.
    	colorPickerView.removeAllViews();
    	
    	TextView colorTapText = new TextView(getContext());
    	colorTapText.setId(65);
    	colorTapText.setText(R.string.tap_to_select);
    	RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	textLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	textLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	textLayout.setMargins(circleMargin / 2, 0, 0, 0);
    	colorPickerView.addView(colorTapText, textLayout);
        
    	colorSelectionCircle = new ImageView(getContext());
    	selectionCircleDrawable = new ShapeDrawable(new OvalShape());
    	selectionCircleDrawable.setIntrinsicHeight(circleRadius);
    	selectionCircleDrawable.setIntrinsicWidth(circleRadius);
    	selectionCircleDrawable.getPaint().set(mCenterPaint);
    	colorSelectionCircle.setImageDrawable(selectionCircleDrawable);

    	RelativeLayout.LayoutParams circleLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	circleLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	circleLayout.addRule(RelativeLayout.BELOW, colorTapText.getId());
    	// The preview sits selectorOffset further in than the halo so it lands centred inside it:
    	// at density 1, the halo is 62 px wide at margin 16 and the circle 48 px at margin 23,
    	// leaving 7 px on each side.
    	circleLayout.setMargins(circleMargin + selectorOffset, circleMargin + selectorOffset, 0, 0);
    	colorPickerView.addView(colorSelectionCircle, circleLayout);
    	
    	colorSelectionHighlight = new ImageView(getContext());
    	selectionHighlightCircle = new ShapeDrawable(new ArcShape(0f, 360f));
    	selectionHighlightCircle.setIntrinsicHeight(circleRadius + 2 * selectorOffset);
    	selectionHighlightCircle.setIntrinsicWidth(circleRadius + 2 * selectorOffset);
    	selectionHighlightCircle.getPaint().set(centerHighlightPaint);
    	// The halo starts GONE; updateView later switches it between VISIBLE and INVISIBLE.
    	colorSelectionHighlight.setVisibility(View.GONE);

    	RelativeLayout.LayoutParams circleHighlightLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	circleHighlightLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	circleHighlightLayout.addRule(RelativeLayout.BELOW, colorTapText.getId());
    	circleHighlightLayout.setMargins(circleMargin, circleMargin, 0, 0);
    	colorSelectionHighlight.setImageDrawable(selectionHighlightCircle);
    	colorPickerView.addView(colorSelectionHighlight, circleHighlightLayout);
    	
    	colorGradientCircle = new ImageView(getContext());
    	colorGradientCircle.setId(2);
    	// The ring is painted once into a fixed 200 dp bitmap, so it never changes after this
    	// point; only the preview, halo and strip are redrawn.
    	int viewSize = (int)(200 * Util.getScreenDensity(getContext()));
    	Bitmap circleGradientBitmap = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.ARGB_8888);
    	Canvas c = new Canvas(circleGradientBitmap);
        c.drawOval(new RectF(gradientStrokeWidth, gradientStrokeWidth, gradientRadius, gradientRadius), mPaint);
    	colorGradientCircle.setImageBitmap(circleGradientBitmap);

    	RelativeLayout.LayoutParams gradientCircleLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	gradientCircleLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
    	colorPickerView.addView(colorGradientCircle, gradientCircleLayout);
    	
    	colorGradientRectangle = new ImageView(getContext());
    	detailedGradientDrawable = new ShapeDrawable();
    	detailedGradientDrawable.setIntrinsicHeight(detailedGradientHeight);
    	detailedGradientDrawable.setIntrinsicWidth(detailedGradientWidth);
    	detailedGradientDrawable.getPaint().set(shaderPaint);
    	colorGradientRectangle.setImageDrawable(detailedGradientDrawable);
    	
    	RelativeLayout.LayoutParams gradientRectangleLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	gradientRectangleLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	gradientRectangleLayout.addRule(RelativeLayout.BELOW, colorGradientCircle.getId());
    	colorPickerView.addView(colorGradientRectangle, gradientRectangleLayout);
    }

    /**
     * ShapeDrawable paints are filled by set() copies, so colour changes made in onTouchEvent show
     * only after this method copies them across again and invalidates.
     */
    private void updateView() {
    	if (colorSelectionCircle != null && selectionCircleDrawable != null) {
        	selectionCircleDrawable.getPaint().set(mCenterPaint);
        	colorSelectionCircle.postInvalidate();
    	}
    	
    	if (mHighlightCenter && colorSelectionHighlight != null && selectionHighlightCircle != null) {
    		
    		selectionHighlightCircle.getPaint().set(centerHighlightPaint);
    		colorSelectionHighlight.setVisibility(View.VISIBLE);
    	} else {
        	colorSelectionHighlight.setVisibility(View.INVISIBLE);
    	}
    	
    	if (detailedGradientDrawable != null && colorGradientRectangle != null) {
        	// A LinearGradient keeps the colours it was built with, so a new shader is needed
        	// after detailedColors[1] changes.
        	colorShader = new LinearGradient(0, 0 , detailedGradientWidth, detailedGradientHeight, detailedColors, null, Shader.TileMode.CLAMP);
        	shaderPaint.setShader(colorShader);
	    	detailedGradientDrawable.getPaint().set(shaderPaint);
	    	colorGradientRectangle.postInvalidate();
    	}
    }
    
    /**
     * Linear blend of one channel with rounding, e.g. s=0, d=255, p=0.5 gives 0 + round(127.5) =
     * 128.
     */
    private int ave(int s, int d, float p) {
        return s + java.lang.Math.round(p * (d - s));
    }

    /**
     * Maps a fraction of the way along the stops to a blended colour, clamping at either end.
     * Example with the seven ring stops: unit 0.25 gives p=1.5, so i=1 and the fraction is 0.5,
     * halfway from magenta to blue, which yields 0xFF800080.
     */
    private int interpColor(int colors[], float unit) {
    	int retValue;
        if (unit <= 0) {
           retValue = colors[0];
        } else if (unit >= 1) {
           retValue = colors[colors.length - 1];
        } else {

	        float p = unit * (colors.length - 1);
	        int i = (int)p;
	        p -= i;
	
	        // now p is just the fractional part [0...1) and i is the index
	        int c0 = colors[i];
	        // i+1 stays in range because unit is below 1 here, which keeps p below colors.length -
	        // 1.
	        int c1 = colors[i+1];
	        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
	        int r = ave(Color.red(c0), Color.red(c1), p);
	        int g = ave(Color.green(c0), Color.green(c1), p);
	        int b = ave(Color.blue(c0), Color.blue(c1), p);
	
	        retValue = Color.argb(a, r, g, b);
	    }
        return retValue;
    }
    
    public boolean onTouchEvent(MotionEvent event) {

        // Touches are matched against the visible screen rectangles of the preview, the ring and
        // the strip, tested in that order.
        Rect selectionBounds = new Rect();
        colorSelectionCircle.getGlobalVisibleRect(selectionBounds);
        Rect circleBounds = new Rect();
        colorGradientCircle.getGlobalVisibleRect(circleBounds);
        Rect rectBounds = new Rect();
        colorGradientRectangle.getGlobalVisibleRect(rectBounds);
        
        boolean inCenter = false;
        if(selectionBounds != null) {
        	inCenter = selectionBounds.contains((int)event.getX(), (int)event.getY());
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	// Whether the gesture began on the preview decides how every later move and the
        	// release are handled.
        	mTrackingCenter = inCenter;
        	if (inCenter) {
            	mHighlightCenter = true;
            	updateView();
            	break;
        	}
        	// a touch outside the selection circle is handled like a move
            
        case MotionEvent.ACTION_MOVE:
            // While the finger is tracking the preview, moving only shows or hides the halo as it
            // leaves or re-enters the circle.
            if (mTrackingCenter) {
    	        if (mHighlightCenter != inCenter) {
    	            mHighlightCenter = inCenter;
    	            updateView();
    	        }
            }
            else {
	        	if (circleBounds.contains((int)event.getX(), (int)event.getY())) {
	        		float x_center = circleBounds.exactCenterX();
	        		float y_center = circleBounds.exactCenterY();
		            // atan2 gives -π to π; dividing by 2π gives -0.5 to 0.5, and negatives get 1
		            // added to land in 0 to 1. Example: straight above the centre gives -π/2, then
		            // -0.25, then 0.75, which falls halfway between green and yellow (0xFF80FF00).
		            float a = (float) (java.lang.Math.atan2(event.getY() - y_center, event.getX() - x_center));
		            a = a / (2*3.1415926f);
		            if (a < 0) {
		                a += 1;
		            }
		            mCenterPaint.setColor(interpColor(mColors, a));
		            centerHighlightPaint.setColor(interpColor(mColors, a));
		            if (detailedColors != null && detailedColors.length > 2) {
		            	// The new hue becomes the middle of the strip, so the strip offers shades
		            	// of the hue just picked.
		            	detailedColors[1] = mCenterPaint.getColor();
		            }
		            updateView();
		        } else if (rectBounds.contains((int)event.getX(), (int)event.getY())) {
		        	// Horizontal fraction across the strip, e.g. 60 px from the left edge of a 240
		        	// px strip gives 0.25, halfway from black to the hue; strip picks leave
		        	// detailedColors unchanged.
		        	float a = (float) ((event.getX() - rectBounds.left) / detailedGradientWidth);
		        	centerHighlightPaint.setColor(interpColor(detailedColors, a));
		            mCenterPaint.setColor(interpColor(detailedColors, a));
		            updateView();
		        }
            }
            break;
        case MotionEvent.ACTION_UP:
            // Only a gesture that started on the preview reports a colour, and only if it also
            // ends there; the listener is called but the dialog is not dismissed here.
            if (mTrackingCenter) {
                if (inCenter) {
                    mListener.colorChanged(mCenterPaint.getColor());
                }
                mTrackingCenter = false;	// so we draw w/o halo
                mHighlightCenter = false;
                updateView();
            }
            break;
        }
        return true;
    }
}
