package com.aws.android.lib.application;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Vector;

/**
 * Hands tasks to the subscribed handlers: each gets a Message with what = the task's ordinal
 * and obj = the bundle.
 */
public class WBMessageQueue {

    private Vector<Handler> handlers = new Vector<Handler>();

    public void subscribe(Handler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /**
     * With async the message is queued on each handler's thread; otherwise it is handled at once
     * on the calling thread.
     */
    public void postForProcessing(TaskType task, Bundle bundle, boolean async) {
        for (Handler handler : new Vector<Handler>(handlers)) {
            Message msg = Message.obtain(handler, task.ordinal(), bundle);
            if (async) {
                handler.sendMessage(msg);
            } else {
                handler.dispatchMessage(msg);
            }
        }
    }
}
