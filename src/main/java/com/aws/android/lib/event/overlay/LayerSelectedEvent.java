/*
 * Event signalling a layer selection, carrying only its sender.
 */
package com.aws.android.lib.event.overlay;

import com.aws.android.lib.event.Event;

public class LayerSelectedEvent extends Event { 
	
	public LayerSelectedEvent(Object aSender) {
		super(aSender);		
	}

}
