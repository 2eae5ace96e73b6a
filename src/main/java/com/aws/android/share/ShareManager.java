package com.aws.android.share;

import java.util.Stack;

/**
 * The panes that can tell what to share, the last pushed on top. The main activity's share action
 * asks the top one and, when none is pushed, shares something of its own.
 */
public class ShareManager {

    /**
     * Told what to share, on any thread; values that could not be had are null.
     */
    public interface ShareListener {
        void onShareInfo(String subject, String text, String link);
    }

    public interface ShareHandler {
        void requestShareInfo(ShareListener listener);
    }

    private static final ShareManager instance = new ShareManager();

    private final Stack<ShareHandler> handlers = new Stack<ShareHandler>();

    public static ShareManager getInstance() {
        return instance;
    }

    public void push(ShareHandler handler) {
        handlers.push(handler);
    }

    public void pop() {
        if (!handlers.isEmpty())
            handlers.pop();
    }

    /**
     * Asks the handler on top to tell the listener what to share; false, and the listener is not
     * told, when no handler is pushed.
     */
    public boolean requestShareInfo(ShareListener listener) {
        if (handlers.isEmpty())
            return false;
        handlers.peek().requestShareInfo(listener);
        return true;
    }
}
