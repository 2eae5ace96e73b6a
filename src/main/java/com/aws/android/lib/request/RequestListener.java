package com.aws.android.lib.request;

/**
 * Told when a request completes, as long as it reports itself valid.
 */
public interface RequestListener {

    void onRequestComplete(Request request);

    boolean isValid();
}
