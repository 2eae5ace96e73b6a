/*
 * Values for the units parameter. toString and getParamName give the lowercase URL value, such as
 * metric, and getEnumName gives the constant name, such as METRIC.
 */
package com.aws.android.lib.request.weather.enums;

import java.io.Serializable;

/** 
 * enum for units parameter
 */	
public enum Units implements Serializable, UrlParam {
	ENGLISH("english"),
	METRIC("metric");

	private String data = null;
	
	Units(String dta)  {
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
