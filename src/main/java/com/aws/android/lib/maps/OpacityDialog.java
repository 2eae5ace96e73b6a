/*
 * Preference dialog that shows an OpacitySliderView for the map layer opacity. Because the slider
 * saves each change as the user lets go, cancelling writes back the opacity recorded when the
 * slider was built and sends a layer reset event, so the map redraws with the old value.
 */
package com.aws.android.lib.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.aws.android.lib.R;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.manager.prefs.PreferencesManager;

public class OpacityDialog extends DialogPreference
  {
  private OpacitySliderView sliderView;

  Context context;
  
  
  
  public OpacityDialog(Context context, AttributeSet attrs)
    {
    super(context, attrs);
    this.context = context;
    }

  
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
    // The cast throws ClassCastException unless the preference was created with an Activity
    // context.
    sliderView = new OpacitySliderView((Activity)context);
    
    builder.setTitle(R.string.opacity_dialog_title);
    builder.setView(sliderView);
    }
  

  
  
  protected void onDialogClosed (boolean positiveResult)
    {
    if(positiveResult == false)
      {
      // reset to initial value
      PreferencesManager.getManager().setMapLayerOpacity(sliderView.getInitialOpacity());
      DataManager.getManager().getApp().sendEvent(EventType.LAYER_RESET_EVENT);
      }
    
    super.onDialogClosed(positiveResult);
    }
  
  
  }
