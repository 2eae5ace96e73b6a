/*
 * Lets the user pick, from a single-choice dialog, which saved location drives the homescreen. The
 * dialog is built once in the constructor from LocationManager's saved locations. The entry for
 * the device's own location shows a fixed label instead of its username, and the entry whose
 * username equals the current homescreen location's is preselected. Choosing an item only moves
 * the index; Save persists the chosen location's id and notifies the change listener, while Cancel
 * discards the choice.
 */
package com.aws.android.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.aws.android.lib.data.Location;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.llb.R;

import java.util.Vector;

public class TNCLocationPreference extends DialogPreference implements DialogInterface.OnClickListener {
	private Location[] savedLocations;
	private int selectedLocation;
	private Dialog dialog;
	
	public TNCLocationPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		String locationUsername = "";
		Location locOngoingAlerts = LocationManager.getManager().getHomescreenLocation();
		if (locOngoingAlerts != null) {
			locationUsername = locOngoingAlerts.getUsername();
		}
		selectedLocation = 0;
		savedLocations = LocationManager.getManager().getSavedLocations();
		Vector<String> names = new Vector<String>();
		for(int i=0; i<savedLocations.length; i++) {
			if (LocationManager.getManager().isMyLocation(savedLocations[i])) {
				names.add(context.getString(R.string.location_user));
				
			} else {
				names.add(savedLocations[i].getUsername());
			}				
			// Matching is by username, so the last matching index wins if two saved locations
			// share one.
			if(savedLocations[i].getUsername().equals(locationUsername))
				selectedLocation = i;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
		.setTitle(getContext().getString(R.string.prefs_ongoing_dialog_title))
		.setSingleChoiceItems(names.toArray(new String[0]), selectedLocation, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				selectedLocation = whichButton;
			}
		}).setPositiveButton(R.string.save, this).setNegativeButton(R.string.cancel, null);
		
		dialog = builder.create();

	}
	
	public void onClick(DialogInterface dialog, int which) {
		if (savedLocations != null) {
			// The index is checked against the array captured at construction before it is used.
			if (selectedLocation >= 0 && selectedLocation < savedLocations.length) {
				Location loc = savedLocations[selectedLocation];
				if (loc != null) {
					LocationManager.getManager().saveHomescreenLocation(loc.getId());
					// The listener receives null, so it learns only that a change happened, not
					// the new value.
					callChangeListener(null);
				}
			}
		}
	}

	protected void onClick() {
		dialog.show();
	}
}
