/*
 * Fills in server details for a stored Location and saves the result. A static entry point builds
 * one LocationInfo per location and queues a LocationByLatLonPulseRequest with that instance as
 * listener. When that request completes, onRequestComplete stamps the original id on the returned
 * location and chains a StationRequest. When the station request completes, it copies the first
 * station, applies the original id, the username rule and the original coordinates, then saves
 * through LocationManager. The static needsDetailsUpdate and distFrom decide whether a coordinate
 * change is large enough to fetch details again.
 */
package com.aws.android.lib.location;

import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.request.LocationByLatLonPulseRequest;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.StationRequest;

public class LocationInfo implements RequestListener {

    /**
     * Chooses the username rule for locations that are not My Location: true replaces the username
     * with the new location's toString, and false keeps the original.
     */
    private boolean overwriteUserName = false;
    private Location inLocation;
    /**
     * Holds the location returned by the first request between the two callbacks; the station step
     * does nothing if it is still null.
     */
    private Location newLocation;
    /**
     * Captured at construction so the details result is saved over the same stored record.
     */
    private long locID;
    private boolean listenerIsValid = true;

    private LocationInfo(Location inLocation) {
        this.inLocation = inLocation;
        locID = inLocation.getId();
    }


    public void setOverwriteUserName(boolean overwriteUserName) {
        this.overwriteUserName = overwriteUserName;
    }


    public static void getLocationDetails(Location location, boolean overwrite) {
        LocationInfo locationInfo = new LocationInfo(location);
        locationInfo.setOverwriteUserName(overwrite);
        makeRequest(location, locationInfo);
    }


    /**
     * Unlike the two-argument overload, this one ignores a null location, and it keeps the
     * username of an entry that is not My Location.
     */
    public static void getLocationDetails(Location loc) {
        if (loc != null) {
            LocationInfo locationInfo = new LocationInfo(loc);
            makeRequest(loc, locationInfo);
        }
    }


    private static void makeRequest(Location loc, LocationInfo locationInfo) {
        try {
            LogImpl.getLog().info("LocationInfo - Requesting location details for lat: " + loc.getCenterLatitude() + "lon: " + loc.getCenterLongitude());
            LocationByLatLonPulseRequest locationRequest = new LocationByLatLonPulseRequest(locationInfo, loc);
            // Failures while building or queuing the request are only printed, and no callback
            // follows.
            DataManager.getManager().addRequest(locationRequest);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Returns true when there is no current location. Otherwise the distance is truncated to
     * hundredths of a mile and compared with 10: 0.099 miles gives 9 and keeps the data, while 0.1
     * miles gives 10 and reloads.
     */
    public static boolean needsDetailsUpdate(Location curLocation, double lat, double lon) {
        boolean reloadData = false;

        if (curLocation != null){
            final double oldMLLatitude = curLocation.getCenterLatitude();
            final double oldMLLongitude = curLocation.getCenterLongitude();

            //only reload data if we're 1/10 of a mile away from the last position
            final float REFRESH_THRESHOLD = .1f;
            final float milesApartFromCurrentLocation = distFrom((float)lat, (float)lon, (float)oldMLLatitude, (float)oldMLLongitude);
            LogImpl.getLog().info("miles apart from current location = " + milesApartFromCurrentLocation);

            //compare in hundredths of a mile
            final int refThreshInt = (int)(REFRESH_THRESHOLD * 100);
            final int milesApartInt = (int)(milesApartFromCurrentLocation * 100);

            if ( milesApartInt >= refThreshInt ){
                reloadData = true;
            }

            if ( reloadData ){
                LogImpl.getLog().info("Far enough away from last location....reloading data...");
            } else {
                LogImpl.getLog().info("Not far enough away to warrant reloading data.");
            }
        }else {
            reloadData = true;
        }
        return reloadData;
    }


    /**
     * Haversine great-circle distance on a sphere of radius 3958.75 miles. One degree of latitude
     * is about 0.01745 radians, which times the radius gives roughly 69.1 miles.
     */
    public static float distFrom(float lat1, float lng1, float lat2, float lng2) { //in miles
        double earthRadius = 3958.75;
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng/2) * Math.sin(dLng/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double dist = earthRadius * c;

        return new Float(dist).floatValue();
    }


    public void onRequestComplete(Request request) {
        if ( request != null ){
            if ( request instanceof LocationByLatLonPulseRequest ) {
                // A request with an error ends the chain without saving.
                if ( !request.hasError() ) {
                    newLocation = ((LocationByLatLonPulseRequest) request).getLocationDetails();
                    if (newLocation != null) {
                        newLocation.setId(locID);

                        StationRequest sRequest = new StationRequest(this, newLocation);
                        // Personal weather stations are excluded from the lookup, and this same
                        // object receives its result.
                        sRequest.setIncludePersonalWeatherStations(false);

                        DataManager.getManager().addRequest(sRequest);
                    }
                }
            } else if ( request instanceof StationRequest ) {
                if ( !request.hasError() ) {
                    if (newLocation != null) {
                        Location[] stations = ((StationRequest) request).getLocations();
                        // The first station supplies the station id and name; when none is
                        // returned, the location is saved without them.
                        if ( stations != null && stations.length > 0 ) {
                            newLocation.setStationId(stations[0].getStationId());
                            newLocation.setLocationName(stations[0].getLocationName());
                        }

                        newLocation.setId(this.inLocation.getId());

                        if ( LocationManager.getManager().isMyLocation(newLocation) )
                        {
                            // The fixed label overrides both username rules for the My Location
                            // entry.
                            newLocation.setUsername("My Location");
                        }
                        else if ( overwriteUserName ) {
                            newLocation.setUsername(newLocation.toString());
                        } else {
                            newLocation.setUsername(inLocation.getUsername());
                        }
                        // The original coordinates replace the ones the server returned, so the
                        // saved record keeps the position that was requested.
                        newLocation.setCenter(this.inLocation.getCenterLatitude(), this.inLocation.getCenterLongitude());
                        LocationManager.getManager().saveLocation(newLocation);
                    }
                }
            }
        }
    }


    /**
     * Always true, since listenerIsValid is private and never reassigned after its initializer.
     */
    public boolean isValid() {
        return listenerIsValid;
    }

}
