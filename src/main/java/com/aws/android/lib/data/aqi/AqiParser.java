package com.aws.android.lib.data.aqi;

/**
 * Supplies the current reading of Aqi.
 */
public interface AqiParser {

    AqiReading getCurrentReading();
}
