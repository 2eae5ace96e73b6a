package com.aws.android.lib.event;

/**
 * Receives the events published through EventGenerator.
 */
public interface EventReceiver {

	void handleEvent(Event event);
}
