/*
 * Holds one hurricane track point: position, time string, wind speed, pressure and type. It copies
 * them once from a HurricanePointParser at construction, and getters only read them back, so
 * values never change afterwards.
 */
package com.aws.android.lib.data.hurricane;

public class HurricanePoint {
	private double lat;
	private double lon;
	private String dateTime = null;
	private double windSpeed;
	private double pressure;
	private String type = null;

	public HurricanePoint(HurricanePointParser parser)
	{
		lat = parser.getLat();
		lon = parser.getLon();
		dateTime = parser.getDateTime();
		windSpeed = parser.getWindSpeed();
		pressure = parser.getPressure();
		type = parser.getType();
	}

	public double getLat() {
		return(lat);
	}

	public double getLon() {
		return(lon);
	}

	public String getDateTime() {
		return(dateTime);
	}

	public double getWindSpeed() {
		return(windSpeed);
	}

	public double getPressure() {
		return(pressure);
	}

	public String getType() {
		return(type);
	}

}
