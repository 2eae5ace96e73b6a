/*
 * Read-only source of one polygon alert: its texts, times and ids, a colour given as separate red,
 * green and blue parts, and the points of its outline.
 */
package com.aws.android.lib.data.alert.nws.polygons;

import com.aws.android.lib.data.Point;

/**
 * Supplies the fields of a PolygonAlert.
 */
public interface PolygonAlertParser {

    String getType();

    String getDescription();

    String getMessage();

    long getTimeExpires();

    long getTimePosted();

    long getId();

    int getTypeId();

    int getBlue();

    int getGreen();

    int getRed();

    Point[] getPoints();
}
