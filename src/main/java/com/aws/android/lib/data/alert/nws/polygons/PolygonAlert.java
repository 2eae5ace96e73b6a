/*
 * Holds one polygon-shaped alert read from a PolygonAlertParser: its type, times, text, an RGB
 * colour split into three ints and the polygon's Point vertices. There are no setters, so fields
 * stay as the parser gave them.
 */
package com.aws.android.lib.data.alert.nws.polygons;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Point;

public class PolygonAlert
	extends Data
{
	private String type;
	private long expireTime;
	private long postedTime;
	private String description;
	private long id;
	private String message;
	private int typeId;

	private int blue;
	private int green;
	private int red;

	private Point[] points;

	public PolygonAlert(PolygonAlertParser ap)
	{
		type = ap.getType();
		expireTime = ap.getTimeExpires();
		postedTime = ap.getTimePosted();
		description = ap.getDescription();
		id = ap.getId();
		message = ap.getMessage();
		typeId = ap.getTypeId();

		blue = ap.getBlue();
		green = ap.getGreen();
		red = ap.getRed();

		points = ap.getPoints();
	}

	/**
	 * Returns this same instance rather than a new object, so every caller of copy shares it.
	 */
	public Data copy() { return this; }

	public int hashCode()
	{
		return "PolygonAlert".hashCode();
	}

	public String getType() { return type; }
	public long getExpireTime() { return expireTime; }
	public long getPostedTime() { return postedTime; }
	public String getDescription() { return description; }
	public long getId() { return id; }
	public String getMessage() { return message; }
	public int getTypeId() { return typeId; }

	public int getBlue() { return blue; }
	public int getGreen() { return green; }
	public int getRed() { return red; }

	public Point[] getPoints() { return points; }
}
