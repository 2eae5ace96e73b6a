/*
 * Offers a single-choice dialog of notification sounds and stores the chosen sound's name and URI
 * in the default shared preferences. The constructor builds two parallel lists: names for display,
 * and URIs for playback and storage. They start with an off entry whose URI is empty and a
 * default-sound entry, followed by each notification ringtone from RingtoneManager's cursor.
 * Tapping the preference shows the prebuilt dialog, tapping an item previews its sound, and the
 * positive button writes both values at the shared index.
 */
package com.aws.android.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.aws.android.llb.R;

import java.util.Vector;

public class AlertSoundPreference extends DialogPreference implements DialogInterface.OnClickListener {
	
	private Dialog dialog;
	private Vector<String> toneNames;
	private Vector<String> toneUris;
	private int selectedRingtone;
	
	public AlertSoundPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The stored name, not the URI, is what restores the selection below. When nothing is
		// stored, the off label is used, which matches entry 0.
		String currentPreference = prefs.getString(context.getString(R.string.prefs_alert_sound_name), context.getString(com.aws.android.lib.R.string.off));
		
		toneNames = new Vector<String>();
		toneUris = new Vector<String>();
		
		toneNames.add(context.getString(com.aws.android.lib.R.string.off));
		toneUris.add("");
		
		toneNames.add(context.getString(com.aws.android.lib.R.string.default_sound));
		toneUris.add(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
		
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		RingtoneManager ringtongManager = new RingtoneManager((Activity) context);
		
		ringtongManager.setType(RingtoneManager.TYPE_NOTIFICATION);
		
		Cursor cursor = ringtongManager.getCursor();
		
		while(cursor.moveToNext()) {
			toneNames.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
			// Each URI is the row's base URI joined with "/" and the row id. For example, a base
			// ending in media with id 12 becomes that base plus "/12".
			toneUris.add(cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" 
					+ cursor.getString(RingtoneManager.ID_COLUMN_INDEX));
		}
		
		selectedRingtone = 0;
		// If two tones share a title, the last match wins; if nothing matches, index 0, the off
		// entry, stays selected.
		for(int i=0; i!= toneNames.size(); i++) {
			if(currentPreference.equals(toneNames.get(i))) selectedRingtone = i;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
		.setTitle(getContext().getString(R.string.prefs_alert_sound_dialog_title))
		.setSingleChoiceItems(toneNames.toArray(new String[0]), selectedRingtone, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				selectedRingtone = whichButton;
				// An empty URI marks the off entry, so nothing is played for it.
				if(!toneUris.get(selectedRingtone).equals("")) {
					Uri uri = Uri.parse(toneUris.get(selectedRingtone));
					Ringtone ringtoneChoosen = RingtoneManager.getRingtone(getContext(), uri);
					if(ringtoneChoosen!=null)
						ringtoneChoosen.play();
				}
			}
		}).setPositiveButton(R.string.ok, this);

		
		dialog = builder.create();
	}
	
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		
		SharedPreferences.Editor editor = prefs.edit();
		// Both values are read at the same index, which keeps the stored name and URI in step.
		editor.putString(getContext().getString(R.string.prefs_alert_sound_uri), toneUris.get(selectedRingtone));
		editor.putString(getContext().getString(R.string.prefs_alert_sound_name), toneNames.get(selectedRingtone));
		
		editor.commit();

	}
	
	protected void onClick() {

		dialog.show();
	}

}
