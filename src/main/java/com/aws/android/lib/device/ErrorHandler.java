/*
 * Contract for reporting an error with its source, message and type, and for clearing it.
 */
package com.aws.android.lib.device;

public interface ErrorHandler {

    /**
     * The type codes run from 0 (no error) to 5 (bad input) and are passed as setError's
     * errorType.
     */
    public static final int ERROR_TYPE_NO_ERROR      = 0;
    public static final int ERROR_TYPE_NETWORK       = 1;
    public static final int ERROR_TYPE_PERMISSION    = 2;
    public static final int ERROR_TYPE_EXCEPTION     = 3;
    public static final int ERROR_TYPE_UNKNOWN       = 4;
    public static final int ERROR_TYPE_BAD_INPUT     = 5;

    public void setError(String source, String error, final int errorType);

    public void clearError();
}
