/*
 * Shows a seek bar in a dialog for choosing the map layer opacity, starting from the value stored
 * in the preferences manager. Only when the user lifts their finger is the new value written back
 * and a layer reset event broadcast; changes during the drag are ignored.
 */
package com.aws.android.fragment.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.llb.R;

/**
 * The dialog for the map layer transparency choosing.
 */
public class MapOpacityDialogFragment extends SherlockDialogFragment implements SeekBar.OnSeekBarChangeListener
{
    SeekBar mSeekBar;
	View prefView;
	
	public static MapOpacityDialogFragment newInstance()
	{
		MapOpacityDialogFragment f = new MapOpacityDialogFragment();
		
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		prefView = inflater.inflate(R.layout.map_pref_opacity_fragment, null);

		getDialog().setTitle(com.aws.android.lib.R.string.map_weather_overlays_transparency);
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    
		TextView header = (TextView)this.prefView.findViewById(R.id.MapPrefOpacityHeader);
		
	    header.setText(com.aws.android.lib.R.string.map_weather_overlays_transparency);

	    mSeekBar = (SeekBar) prefView.findViewById(R.id.seekBarOpacity);
	    
	    mSeekBar.setOnSeekBarChangeListener(this);
	    
	    // The range is set before the stored value is applied because setProgress clamps to the
	    // current maximum. The default maximum is 100, so a stored value such as 200 would
	    // otherwise show as 100.
	    mSeekBar.setMax(255);

	    mSeekBar.setProgress(PreferencesManager.getManager().getMapLayerOpacity());
	    
		return prefView;
	}

	// OnSeekBarChangeListener callback methods
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
	    // Saving here rather than in onProgressChanged writes the preference once per drag, not
	    // once per step.
	    PreferencesManager.getManager().setMapLayerOpacity(mSeekBar.getProgress());
		
		// Tells the rest of the app that the stored opacity has changed.
		DataManager.getManager().getApp().sendEvent(EventType.LAYER_RESET_EVENT);
	}
}
