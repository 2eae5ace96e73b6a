/*
 * Holds one background choice as resource ids plus flags: the description string matched against
 * the stored preference, the image and thumbnail drawables, and light and dark alpha overlays.
 */
package com.aws.android.data;

public class Background 
{
	public int description, imageResource, thumbnailResource, lightAlphaResource, darkAlphaResource;
	public boolean isImage;
	public boolean isScalable;
	
	public Background(int description, int imageResource, int thumbnailResource, int lightAlphaResource, int darkAlphaResource, boolean isImage, boolean isScalable) 
	{
		this.description = description;
		this.imageResource = imageResource;
		this.thumbnailResource = thumbnailResource;
		this.lightAlphaResource = lightAlphaResource;
		this.darkAlphaResource = darkAlphaResource;
		this.isImage = isImage;
		this.isScalable = isScalable;
	}
}
