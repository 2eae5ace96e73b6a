/*
 * Gives a constant's Java name and its URL parameter name.
 */
package com.aws.android.lib.request.weather.enums;

/**
 * param interface 
 */	
public interface UrlParam {
	public String getEnumName();
	public String getParamName();
}
