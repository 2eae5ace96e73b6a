/*
 * Callback contract for location events: one location changed, added or edited, or a set of
 * location ids removed.
 */
package com.aws.android.lib.manager.loc;

import com.aws.android.lib.data.Location;

public interface LocationChangedListener {
    public void onLocationChanged(Location location);

    public void onLocationRemoved(long[] ids);

    public void onLocationAdded(Location location);

    public void onLocationEdited(Location location);
}
