/*
 * Holds the maps API key as a mutable static string.
 */
package com.aws.android.lib.maps;

public class MapKey 
{
	public static String MAP_KEY = "YOUR_MAP_API_KEY";
}
