package com.aws.android.lib.event;

/**
 * Base of the events EventGenerator hands to its receivers; receivers tell events apart by type.
 */
public abstract class Event {

	protected Object sender;

	public Event(Object aSender) {
		sender = aSender;
	}
}
