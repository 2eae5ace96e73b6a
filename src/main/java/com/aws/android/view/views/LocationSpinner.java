/*
 * Rebuilds its entries from LocationManager in syncLocations and listens to itself for picks.
 * Adapter positions below locations.length are the saved locations in the same order; the position
 * after them opens LocationManagementActivity, and the previous pick, kept in selected, is put
 * back.
 */
package com.aws.android.view.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.aws.android.activity.LocationManagementActivity;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.llb.R;

/**
 * The location picker of the action bar: My Location and the saved locations in their order, with
 * the current one selected, and last the way into the saved-locations screen. Choosing another
 * location makes it the current location.
 */
public class LocationSpinner extends Spinner implements AdapterView.OnItemSelectedListener
{
    private Location[] locations = new Location[0];
    private int selected = 0;

    public LocationSpinner(Context context)
    {
        super(context);
        setOnItemSelectedListener(this);
    }

    /**
     * Reads the locations again and selects the current one.
     */
    public void syncLocations()
    {
        LocationManager manager = LocationManager.getManager();
        locations = manager.getSavedLocations(LocationManager.SORT_BY_INDEX);
        Location current = manager.getCurrentLocation();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.sherlock_spinner_item);
        adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        // Falls back to the first entry when no saved location has the current id.
        selected = 0;
        for (int i = 0; i < locations.length; i++)
        {
            adapter.add(locations[i].getUsername());
            if (current != null && locations[i].getId() == current.getId())
                selected = i;
        }
        // With no saved locations the list stays empty, with no manage entry either.
        if (locations.length > 0)
            adapter.add(getContext().getString(R.string.locations_manage));
        setAdapter(adapter);
        setSelection(selected);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        if (position >= locations.length)
        {
            // Putting the old selection back keeps the spinner showing a location while the
            // management screen opens.
            if (position != selected)
            {
                setSelection(selected);
                getContext().startActivity(new Intent(getContext(), LocationManagementActivity.class));
            }
            return;
        }
        selected = position;
        Location current = LocationManager.getManager().getCurrentLocation();
        // The selection made in syncLocations comes back through here for the location that is
        // already current, and this check keeps it from being saved again.
        if (current == null || current.getId() != locations[position].getId())
            LocationManager.getManager().saveCurrentLocation(locations[position].getId());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
