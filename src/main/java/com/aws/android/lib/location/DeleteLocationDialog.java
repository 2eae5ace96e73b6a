/*
 * Shows one list row per given location, labelled with its user name and in the list's own order,
 * so a tapped row's position indexes the same location. The tap passes that location's id to the
 * location manager's removeSavedLocation and then dismisses the dialog.
 */
package com.aws.android.lib.location;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aws.android.lib.R;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.manager.loc.LocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the given saved locations; tapping one deletes it and closes the dialog.
 */
public class DeleteLocationDialog extends Dialog {

	public DeleteLocationDialog(Context context, final List<Location> locations) {
		super(context);

		setTitle(getContext().getString(R.string.location_delete));

		ListView view = new ListView(getContext());
		// A cache colour hint of 0 is transparent, so the list does not paint an opaque background
		// while scrolling.
		view.setCacheColorHint(0);

		// The names must stay in the same order as locations, because the click handler indexes
		// locations by row position: row 2 removes locations.get(2).
		ArrayList<String> names = new ArrayList<String>();
		for (Location location : locations) {
			names.add(location.getUsername());
		}

		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				LocationManager.getManager().removeSavedLocation(locations.get(position).getId());
				DeleteLocationDialog.this.dismiss();
			}
		});

		view.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
		setContentView(view);
	}
}
