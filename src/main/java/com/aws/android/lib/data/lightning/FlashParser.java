package com.aws.android.lib.data.lightning;

/**
 * Supplies the fields of a Flash.
 */
public interface FlashParser {

    long getFlashTime();

    long getFlashId();

    double getFlashLat();

    double getFlashLon();
}
