/*
 * Declares the image operations implementations provide: pixel reads, sub-images, copies, size
 * queries and release of held pixels.
 */
package com.aws.android.lib.device;

public interface ImageInterface
{

	public void getRGB( int[] rgb, int x, int y, int columns, int rows, int offset, int w );
	
	public void release();
	
	public ImageInterface getImage( int width, int height, int x, int y );
	
	public ImageInterface copy();

	public int getWidth();

	public int getHeight();
}
