package com.aws.android.lib.request.data;

import com.aws.android.lib.data.Data;

/**
 * Receives posted data and the time it was cached.
 */
public interface DataListener {

    void dataReceived(Data data, long timestamp);
}
