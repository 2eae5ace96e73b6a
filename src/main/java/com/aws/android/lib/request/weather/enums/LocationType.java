/*
 * Values for the location type parameter. toString and getParamName return the value used in the
 * URL, for example latitudelongitude for LATITUDE_LONGITUDE, while getEnumName returns the Java
 * constant name.
 */
package com.aws.android.lib.request.weather.enums;

import java.io.Serializable;

/** 
 * enum for location type parameter
 */	
public enum LocationType implements Serializable, UrlParam {
    CITY("city"),
    ZIP_CODE("zipcode"),
    LATITUDE_LONGITUDE("latitudelongitude");

    private String data = null;

    LocationType(String dta)  {
        data = dta;
    }

    @Override
    public String getEnumName() {
        return name();
    }

    @Override
    public String toString() {
        return data;
    }

    @Override
    public String getParamName() {
        return data;
    }
}
