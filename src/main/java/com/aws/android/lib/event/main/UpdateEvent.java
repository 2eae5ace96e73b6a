package com.aws.android.lib.event.main;

import com.aws.android.lib.event.Event;

/** Indicates that a general update should occur.  This is different from the data refresh
 *  event which actually refreshes all of the data.
 */
public class UpdateEvent extends Event {
	
	private boolean resetUI = false;

	/**
	 * Leaves resetUI false; use the two-argument form to ask for a reset.
	 */
	public UpdateEvent(Object aSender) {
		super(aSender);
	}
	
	public UpdateEvent(Object aSender, boolean resetUI) {
		this(aSender);
		this.resetUI = resetUI;
	}
	
	
	public boolean resetUI() {
		return resetUI;
	}
}
