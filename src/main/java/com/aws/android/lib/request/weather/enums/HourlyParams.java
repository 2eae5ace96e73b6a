/*
 * Names the query parameters of the hourly forecast request. Each constant stores the lowercase
 * parameter name, which both toString and getParamName return, while getEnumName returns the Java
 * constant name, such as CULTUREINFO for cultureinfo.
 */
package com.aws.android.lib.request.weather.enums;

import java.io.Serializable;

/** 
 * Parameters for hourly forecast call
 */	
public enum HourlyParams implements Serializable, UrlParam {
	LOCATION("location"),
	LOCATION_TYPE("locationtype"),
	KEY("key"),
	ID("id"),
	TIMESTAMP("timestamp"),
	UNITS("units"),
	OFFSET("offset"),		
	LENGTH("length"),		
	METADATA("metadata"),		
	CULTUREINFO("cultureinfo"),
	VERBOSE("verbose");

	private String data = null;
	
	HourlyParams(String dta)  {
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
