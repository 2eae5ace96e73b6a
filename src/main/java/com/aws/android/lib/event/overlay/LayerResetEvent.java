/*
 * Event signalling a layer reset, carrying only its sender.
 */
package com.aws.android.lib.event.overlay;

import com.aws.android.lib.event.Event;

public class LayerResetEvent extends Event {
		
	public LayerResetEvent(Object aSender) {
		super(aSender);		
	}
}
