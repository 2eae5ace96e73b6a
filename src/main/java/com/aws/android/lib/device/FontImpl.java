/*
 * Font object whose metrics all report 0. The factory makes a new instance on each call and
 * ignores its arguments, and the face, size and style fields are final zeros, so every getter
 * returns 0.
 */
package com.aws.android.lib.device;

public class FontImpl implements FontInterface
{
	private final int face = 0;
	private final int size = 0;
	private final int style = 0;
	
	/**
	 * The parameters are not stored.
	 */
	private FontImpl(final int face, final int style, final int size)
	{
		
	}
	
	public static FontInterface getFont(final int face, final int style, final int size)
	{
		return new FontImpl(face, style, size);
	}

	public int charWidth(final char ch)
	{
		return 0;
	}


	public int getBaselinePosition()
	{
		return 0;
	}


	public int getHeight()
	{
		return 0;
	}


	public int stringWidth(final String str)
	{
		return 0;
	}


	public int getSize()
	{
		return this.size;
	}


	public int getStyle()
	{
		return this.style;
	}


	public int getFace()
	{
		return this.face;
	}
}
