/*
 * Base for requests built without a listener, whose subclasses each supply the Command to run.
 */
package com.aws.android.lib.request.requests;

import com.aws.android.lib.data.Command;
import com.aws.android.lib.request.Request;

public abstract class CommandRequest extends Request {

	public CommandRequest() {
		super(null);
	}
	
	public abstract Command getCommandData();
}
