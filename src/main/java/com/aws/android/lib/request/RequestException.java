package com.aws.android.lib.request;

/**
 * Thrown when a request cannot be built or run.
 */
public class RequestException extends Exception {

    private static final long serialVersionUID = 1L;

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Request request) {
        super(message);
    }
}
