/*
 * Builds a SeekBar for the map layer opacity inside a vertical layout. When the finger lifts, it
 * writes the progress to PreferencesManager and sends LAYER_RESET_EVENT so the layer redraws. It
 * keeps the preference value read at construction so OpacityDialog can restore it on cancel.
 */
package com.aws.android.lib.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.manager.prefs.PreferencesManager;

public class OpacitySliderView extends LinearLayout
  {
  private SeekBar opacitySlider;
  
  private int initialOpacityValue;
  
  public OpacitySliderView(Context context)
    {
    super(context);
    this.setOrientation(LinearLayout.VERTICAL);
    this.setBackgroundColor(Color.TRANSPARENT);
        
    
    // store initial value
    initialOpacityValue = PreferencesManager.getManager().getMapLayerOpacity();
    
    LinearLayout sliderWrapper = new LinearLayout(context);
    sliderWrapper.setMinimumWidth(250);
    sliderWrapper.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    sliderWrapper.setOrientation(LinearLayout.HORIZONTAL);
    this.addView(sliderWrapper);
    
    
    // Seekbar
    opacitySlider = new SeekBar(context);
    opacitySlider.setPadding(2, 2, 2, 2);
    opacitySlider.setVisibility(View.VISIBLE);
    // Progress runs from 0 to 255, and that number is stored directly as the map layer opacity.
    opacitySlider.setMax(255);
    opacitySlider.setClickable(true);
    opacitySlider.setMinimumWidth(250);
    opacitySlider.setOnTouchListener(new OnTouchListener()
        {

      
        public boolean onTouch(View v, MotionEvent event)
          {
          // Saving only on ACTION_UP writes the preference and resets the layer once per drag
          // instead of on every move event.
          if(event.getAction() == MotionEvent.ACTION_UP)
            {
            // save selection
            PreferencesManager.getManager().setMapLayerOpacity(opacitySlider.getProgress());     
            
            // invalidate the entire layer
            DataManager.getManager().getApp().sendEvent(EventType.LAYER_RESET_EVENT);
            }
          
          // Returning false leaves the touch unconsumed, so the SeekBar still handles it and moves
          // its thumb.
          return false;
          }
        
        });

    // The 0.9 weight lets the slider take most of the wrapper's spare width.
    opacitySlider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.9f));
    
    // set current opacity setting
    if(initialOpacityValue > 0) 
      opacitySlider.setProgress(initialOpacityValue);
    
    sliderWrapper.addView(opacitySlider);
    

    }
  
  
  public int getOpacity()
    {
    if(opacitySlider != null)
      return opacitySlider.getProgress();
    else
      return 0;
    }
  
  /**
   * This moves only the slider; the touch listener does not run, so neither the preference nor the
   * layer changes.
   */
  public void setOpacity(int opacity)
    {
    opacitySlider.setProgress(opacity);
    }
  
  
  public int getInitialOpacity()
    {
    return initialOpacityValue;
    }
  }
