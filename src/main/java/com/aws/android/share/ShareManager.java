package com.aws.android.share;

import java.util.Stack;

/**
 * The panes that can tell what to share, the last pushed on top.
 */
public class ShareManager {

    public interface ShareListener {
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
}
