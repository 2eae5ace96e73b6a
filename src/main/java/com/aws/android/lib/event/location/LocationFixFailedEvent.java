/*
 * Event signalling that a location fix failed, carrying only its sender.
 */
package com.aws.android.lib.event.location;

import com.aws.android.lib.event.Event;

public  class LocationFixFailedEvent extends Event{
	
	public LocationFixFailedEvent(Object aSender){
		super(aSender);
	}

}
