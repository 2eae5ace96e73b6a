package com.aws.android.lib.location;

import android.os.Bundle;

import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.manager.loc.LocationManager;

public class LocationUtils
{

    /**
     * Coordinates arrive in microdegrees, e.g. 40712800 becomes 40.7128. An unknown id or a
     * missing manager does nothing.
     */
    public static void updateLocationLatLon ( long inLocationId, long inLatitudeMicrodegrees, long inLongitudeMicrodegrees )
    {

        LocationManager locs = LocationManager.getManager();
        if ( null != locs )
        {
            Location curLocation = locs.getLocation(inLocationId);
            if ( null != curLocation )
            {
                final double newLatitude = (double) inLatitudeMicrodegrees / (double) 1000000;
                final double newLongitude = (double) inLongitudeMicrodegrees / (double) 1000000;

                if ( LocationInfo.needsDetailsUpdate(curLocation, newLatitude, newLongitude) )
                {
                    curLocation.setCenter(newLatitude, newLongitude);
                    LocationInfo.getLocationDetails(curLocation);
                }
                else
                {
                    curLocation.setCenter(newLatitude, newLongitude);
                }

                //save the location coordinates.
                LocationManager.getManager().saveLocation(curLocation);

                //tell my locations to update.
                EventGenerator gen =  EventGenerator.getGenerator();
                if (gen != null) {
                    Bundle savedLocationBundle = new Bundle();
                    savedLocationBundle.putLong("LOC_ID", curLocation.getId());

                    // Sent only when an EventGenerator exists, even though delivery goes through
                    // the app.
                    DataManager.getManager().getApp().sendEvent(EventType.SAVED_LOCATION_UPDATED_EVENT, savedLocationBundle);
                }
            }
        }
    }
    /*:::  This function calculates the distance between two points                    :::*/
    /*:::                                                                              :::*/
    /*:::  Passed to function:                                                          :::*/
    /*:::    lat1, lon1 = Latitude and Longitude of point 1 (in decimal degrees)       :::*/
    /*:::    lat2, lon2 = Latitude and Longitude of point 2 (in decimal degrees)       :::*/
    /*:::    unit = the unit you desire for results                                    :::*/
    /*:::           where: 'M' is statute miles (default)                              :::*/
    /*:::                  'K' is kilometers                                           :::*/
    /*:::                  'N' is nautical miles                                       :::*/
    public static double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
  	  // Spherical law of cosines. Degrees of arc times 60 give nautical miles, and times 1.1515
  	  // statute miles: one degree is about 69.09 mi, or 111.2 km with 'K'. Any other unit
  	  // character returns miles.
  	  double theta = lon1 - lon2;
  	  double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
  	  dist = Math.acos(Math.min(1.0, dist));
  	  dist = rad2deg(dist);
  	  dist = dist * 60 * 1.1515;
  	  if (unit == 'K') {
  		dist = dist * 1.609344;
  	  } else if (unit == 'N') {
  	  	dist = dist * 0.8684;
  	    }
  	  return (dist);
	}

    /*:::  This function converts decimal degrees to radians             :::*/
    public static double deg2rad(double deg) {
		  return (deg * Math.PI / 180.0);
	}

	/*:::  This function converts radians to decimal degrees             :::*/
	public static double rad2deg(double rad) {
		  return (rad * 180.0 / Math.PI);
	}
}
