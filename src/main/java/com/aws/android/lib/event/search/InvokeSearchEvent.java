/*
 * Event signalling that a search should be invoked, carrying only its sender.
 */
package com.aws.android.lib.event.search;

import com.aws.android.lib.event.Event;

public class InvokeSearchEvent extends Event {
	
	public InvokeSearchEvent(Object aSender){
		super(aSender);
	}

}
