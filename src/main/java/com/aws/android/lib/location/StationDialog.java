/*
 * Dialog that lists weather stations as "name - toString" rows in a ListView. Tapping a row
 * records its position and dismisses the dialog, after which getSelectedStation returns that
 * station.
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

import java.util.ArrayList;

public class StationDialog extends Dialog{

	private Location[] stations;
	/**
	 * Stays -1 until a row is tapped, so getSelectedStation returns null when the dialog is
	 * dismissed without a choice.
	 */
	private int selected = -1;
	
	public StationDialog(Context context, Location[] stationArray) {
		super(context);
		
		stations = stationArray;
		
		setTitle(getContext().getString(R.string.weather_stations));
		
		ListView view = new ListView(getContext());
        // A zero cache color hint keeps the list from drawing a solid background while scrolling.
        view.setCacheColorHint(0);

		ArrayList<String> stationStrings = new ArrayList<String>();

		for (int i = 0; i < stationArray.length; i++) {
			stationStrings.add(stationArray[i].getLocationName() + " - " + stationArray[i].toString());
		}

		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				selected = position;
				StationDialog.this.dismiss();
			}
		});
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, stationStrings);
		view.setAdapter(adapter);
		setContentView(view);
	}
	
	public Location getSelectedStation() {
		// The bounds check also yields null when no array was given.
		if (stations != null && selected >= 0 && selected < stations.length) {
			return stations[selected];
		} else {
			return null;
		}
	}
}
