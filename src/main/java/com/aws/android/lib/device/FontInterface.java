/*
 * Font contract: numeric codes for face, size and style, plus getters and text-measuring methods.
 * All constants are implicitly static and final.
 */
package com.aws.android.lib.device;

public interface FontInterface
{
	public int FACE_MONOSPACE = 0;
	public int FACE_PROPORTIONAL = 1;
	public int FACE_SYSTEM = 2;
	/**
	 * Size codes rise as the size falls: 0 is large and 2 is small.
	 */
	public int SIZE_LARGE = 0;
	public int SIZE_MEDIUM = 1;
	public int SIZE_SMALL = 2;
    /**
     * Style plain.
     */
    public int STYLE_PLAIN       = 0;
    /**
     * Style bold.
     */
    public int STYLE_BOLD        = 1;
    /**
     * Style italic.
     */
    public int STYLE_ITALIC      = 2;
    /**
     * Style underlined.
     */
    public int STYLE_UNDERLINED  = 3;
	
	int getSize();
	int getStyle();
	int getFace();
	int charWidth(final char ch);
	int getBaselinePosition();
	int getHeight();
	int stringWidth(final String str);
}
