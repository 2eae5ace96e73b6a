package com.aws.android.lib.event.main;

import com.aws.android.lib.event.Event;

/** Indicates data refresh for current locations.
 */
public class DataRefreshEvent extends Event {

	/**
	 * Has no payload beyond the sender; receivers tell it apart by type.
	 */
	public DataRefreshEvent(Object aSender) {
		super(aSender);
	}

}
