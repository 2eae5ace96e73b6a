/*
 * Event whose flag, fixed at construction and read through isOn, says whether progress shows.
 */
package com.aws.android.lib.event.main;

import com.aws.android.lib.event.Event;

public class ProgressBarEvent extends Event {
	
	private boolean flag = false;
	
	public ProgressBarEvent(Object aSender,boolean flag) {
		super(aSender);
		this.flag=flag;
	}
	
	public boolean isOn(){
		return flag;
	}

}
