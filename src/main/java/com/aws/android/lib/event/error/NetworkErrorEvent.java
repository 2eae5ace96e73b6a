/*
 * Error event that carries its sender and a command-failed flag, which stays false until a caller
 * sets it.
 */
package com.aws.android.lib.event.error;

import com.aws.android.lib.event.Event;

public class NetworkErrorEvent extends Event {
	
	private boolean commandFailed = false;
	
	public NetworkErrorEvent(Object aSender) {
		super(aSender);
	}

	public boolean isCommandFailed() {
		return commandFailed;
	}

	public void setCommandFailed(boolean commandFailed) {
		this.commandFailed = commandFailed;
	}

}
