package com.aws.android.lib.data.live;

/**
 * Wind class which wraps information about a wind data object.
 * 
 */
public class Wind
{
	private double windDirection = 0.0;
	private double windSpeed = 0.0;
		
	/**
	 * Both values are set only here and have no setters, so a Wind never changes after
	 * construction.
	 */
	public Wind(double windDirection, double windSpeed)
	{
		this.windDirection = windDirection;
		this.windSpeed = windSpeed;
	}
	
	/**
	 * Returns the wind direction.
	 * 
	 * @return Wind Direction.
	 */
	public double getWindDirection()
	{
		return this.windDirection;
	}

	/**
	 * Returns Wind speed as a double.
	 * 
	 * @return Wind Speed.
	 */
	public double getWindSpeed()
	{
		return this.windSpeed;
	}
}
