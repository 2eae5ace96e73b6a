package com.aws.android.lib.event.main;

import com.aws.android.lib.event.Event;

/**
 * Sent when a pane is shown; the pane's name travels as the sender.
 */
public class PageCountEvent extends Event {

	public PageCountEvent(String pane) {
		super(pane);
	}
}
