package com.aws.android.lib.device;

/**
 * Drawing surface interface. Anchor values come from the methods at the end rather than from
 * constants, so a caller needs an instance to get them. Pass those values as the anchor argument
 * of drawString, drawImage and drawChar. A translate or setClip call affects every later drawing
 * call on the same surface.
 */
public interface GraphicsInterface
{
    /**
     * <code>setColor</code>
     *
     * @param c R,G,B value for requested color
     */
    void setColor(int c);


    /**
     * <code>drawString</code>
     *
     * @param str Text to be drawn
     * @param x   X-Coordinate where text shall begin
     * @param y   Y-Coordinate on the surface during the drawing
     */
    void drawString(String str, int x, int y, int anchor);


    /**
     * <code>drawRect</code>
     * 
     * @param x
     *          X-Coordinate of the rectangal starting point
     * @param y
     *          Y-Coordinate of the rectangal starting point
     * @param width
     *          The width of the rectangle
     * @param height
     *          The height of the rectangle
     */
    void drawRect(int x, int y, int width, int height);

    /**
     * <code>drawRoundRect</code>
     * 
     * @param x
     *          X-Coordinate of the rectangal starting point
     * @param y
     *          Y-Coordinate of the rectangal starting point
     * @param width
     *          The width of the rectangle
     * @param height
     *          The height of the rectangle
     * @param arcWidth
     *          the horizontal diameter of the arc at the four corners
     * @param arcHeight
     *          the vertical diameter of the arc at the four corners
     */
    void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);
    /**
     * <code>drawImage</code>
     *
     * @param image
     *          The image that shall be drawn
     * @param x   X-Coordinate where image shall begin
     * @param y   Y-Coordinate on the surface during the drawing
     */
    void drawImage(ImageInterface image, int x, int y, int anchor);
    /**
     * <code>fillRect</code>
     * 
     * @param x
     *          X-Coordinate of the rectangal starting point
     * @param y
     *          Y-Coordinate of the rectangal starting point
     * @param width
     *          The width of the rectangle
     * @param height
     *          The height of the rectangle
     */
    void fillRect(int x, int y, int width, int height);

    /**
     * <code>fillRoundRect</code>
     * 
     * @param x
     *          X-Coordinate of the rectangal starting point
     * @param y
     *          Y-Coordinate of the rectangal starting point
     * @param width
     *          The width of the rectangle
     * @param height
     *          The height of the rectangle
     * @param arcWidth
     *          the horizontal diameter of the arc at the four corners
     * @param arcHeight
     *          the vertical diameter of the arc at the four corners
     */
    void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);
    
    /**
     * <code>getClipHeight</code>
     * 
     * @return the height of the clip
     */
    int getClipHeight();

    /**
     * <code>setClip</code>
     * 
     * @param x
     *          X-Coordinate of the clipping rectangle starting point
     * @param y
     *          Y-Coordinate of the clipping rectangle starting point
     * @param width
     *          Horizontal component of the clipping rectangle
     * @param height
     *          Vertical component of the clipping rectangle
     */
    void setClip(int x, int y, int width, int height);

    /**
     * <code>setFont</code>
     * 
     * @param font
     *          The font to be used for any subsequent text drawing operations
     */
    void setFont(FontInterface font);

    /**
     * drawChar
     * 
     * @param character
     *          the Character to be drawn
     * @param x
     *          X-Coordinate of the drawing surface
     * @param y
     *          Y-Coordinate of the drawing surface
     * @param anchor
     *          the anchor for the ecompassing rectangle
     */
    void drawChar(char character, int x, int y, int anchor);

    /**
     * <code>drawLine</code>
     * 
     * @param x1
     *          X-Coordinate of the line's starting point
     * @param y1
     *          Y-Coordinate of the line's starting point
     * @param x2
     *          X-Coordinate of the line's end point
     * @param y2
     *          Y-Coordinate of the line's end point
     */
    void drawLine(int x1, int y1, int x2, int y2);

    /**
     * <code>translate</code>
     * 
     * @param x
     *          the horizontal component by which to translate the drawing
     *          surface
     * @param y
     *          the vertical component by which to translate the drawing surface
     */
    void translate(int x, int y);


    /**
     * <code>getClipWidth</code>
     * 
     * @return the width of the clip
     */
    int getClipWidth();

    /**
     * <code>getClipX</code>
     * 
     * @return X coordinate of the clipping rectangle starting point
     */
    int getClipX();

    /**
     * <code>getClipY</code>
     * 
     * @return Y coordinate of the clipping rectangle starting point
     */
    int getClipY();

    /**
     * <code>getColor</code>
     * 
     * @return the color
     */
    int getColor();

    /**
     * Anchor value for the bottom of the image or rectangle.
     */
    int BOTTOM();
    
    /**
     * Anchor value for the left side of the image or rectangle.
     */
    int LEFT();

    /**
     * Anchor value for the right side of the image or rectangle.
     */
    int RIGHT();

    /**
     * Anchor value for the top of the image or rectangle.
     */
    int TOP();
    
    /**
     * Anchor value for horizontal centering along the x position.
     */
    int HCENTER();

    /**
     * Anchor value for vertical centering along the y position.
     */
    int VCENTER();
}
