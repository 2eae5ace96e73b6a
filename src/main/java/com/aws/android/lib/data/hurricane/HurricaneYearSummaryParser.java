/*
 * Read-only source of one storm's season summary: name, type and dates as strings, with the
 * maximum wind, pressure and category as numbers.
 */
package com.aws.android.lib.data.hurricane;

/**
 * Supplies the fields of a HurricaneYearSummary.
 */
public interface HurricaneYearSummaryParser {

    String getType();

    String getName();

    String getStart();

    String getEnd();

    String getMaxWindDate();

    String getMaxPressureDate();

    String getMaxCategoryDate();

    double getMaxWind();

    double getMaxPressure();

    int getMaxCategory();
}
