/*
 * Wraps a map image for a Location, taking the image from MapDataParser.getMap() and handing the
 * location to WeatherData.
 */
package com.aws.android.lib.data.image.map;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;
import com.aws.android.lib.device.ImageInterface;

public class MapData extends WeatherData
{
	private ImageInterface image;

	public MapData(MapDataParser mdp, final Location l)
	{
		super(l);
		image = mdp.getMap();
	}

	/**
	 * Private, so only code inside MapData can build one directly from an existing image.
	 */
	private MapData(final Location l, final ImageInterface map)
	{
		super(l);
		this.image = map;
	}

	@Override
    public Data copy()
	{
		return this;
	}

	@Override
    public int hashCode()
	{
		final String className = "MapData";

		return className.hashCode();
	}

	public ImageInterface getImage()
	{
		return image;
	}
}
