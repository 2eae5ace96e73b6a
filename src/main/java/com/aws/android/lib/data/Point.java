/*
 * Holds an unchangeable coordinate pair that can travel in a Parcel. writeToParcel writes x then y
 * and CREATOR reads them back in that same order, so the two must change together.
 */
package com.aws.android.lib.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pair of coordinates; Location keeps latitude in x and longitude in y. Two points are equal
 * when both coordinates are.
 */
public class Point implements Parcelable {

    private double x;
    private double y;

    public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
        public Point createFromParcel(Parcel in) {
            return new Point(in.readDouble(), in.readDouble());
        }

        public Point[] newArray(int size) {
            return new Point[size];
        }
    };

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public static Point getCenter(Point a, Point b) {
        // Averages each coordinate. For example, (0,0) and (2,4) give (1,2), and (0,170) with
        // (0,-170) give (0,0).
        return new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Point)) {
            return false;
        }
        Point p = (Point) o;
        // With Double.compare, NaN equals NaN while 0.0 and -0.0 differ, which matches the hashes
        // built from Double.hashCode.
        return Double.compare(x, p.x) == 0 && Double.compare(y, p.y) == 0;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(x).hashCode() * 31 + Double.valueOf(y).hashCode();
    }

    @Override
    public String toString() {
        // For example, Point(1,2) prints as "1.0,2.0".
        return x + "," + y;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(x);
        dest.writeDouble(y);
    }
}
