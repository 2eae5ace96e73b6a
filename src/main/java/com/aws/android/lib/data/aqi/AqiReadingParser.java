/*
 * Read-only source of one air-quality reading: the index as an int, the rest, including each
 * pollutant's level, as strings.
 */
package com.aws.android.lib.data.aqi;

/**
 * Supplies the fields of an AqiReading.
 */
public interface AqiReadingParser {

    int getAqiValue();

    String getAqiCategory();

    String getPollutantName();

    String getColorString();

    String getNo2();

    String getSo2();

    String getCo();

    String getPm();

    String getOzone();
}
