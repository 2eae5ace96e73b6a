/*
 * Supplies the fixed fonts and colors used to draw the UI; ResourceManager creates one Theme as
 * its only theme and hands it out through getTheme. Every getter returns a constant or another
 * getter's result, so a Theme holds no state of its own. Fonts are built once, when the class
 * loads, through FontImpl.getFont, and colors are plain 0xRRGGBB integers.
 */
package com.aws.android.lib.manager.resource;

import com.aws.android.lib.device.FontImpl;
import com.aws.android.lib.device.FontInterface;

public class Theme
  {
  /**
   * These fonts are static, so all Theme instances share them; some pairs, such as
   * HEADING_TWO_FONT and SUBTITLE_FONT, are built from the same arguments.
   */
  private static FontInterface HEADING_FONT = FontImpl.getFont( 2, 1, 1 );
  private static FontInterface HEADING_TWO_FONT = FontImpl.getFont( 2, 0, 1 );
  private static FontInterface PLAIN_FONT = FontImpl.getFont( 1, 0, 2 );
  private static FontInterface BOLD_FONT = FontImpl.getFont( 1, 1, 2 );
  private static FontInterface UNDERLINE_FONT = FontImpl.getFont( 1, 3, 2 );
  private static FontInterface TITLE_FONT = FontImpl.getFont( 2, 1, 0 );
  private static FontInterface SUBTITLE_FONT = FontImpl.getFont( 2, 0, 1 );
  private static FontInterface SUBSUBTITLE_FONT = FontImpl.getFont( 2, 0, 2 );
  private static FontInterface TEXT_FONT = FontImpl.getFont( 1, 0, 2 );

  private static final int HEADING_TWO_FOREGROUND   =  0x000000;
  private static final int HEADING_TWO_BACKGROUND   =  0xeef2fb;
  private static final int HEADING_THREE_FOREGROUND =  0x000000;
  private static final int HEADING_THREE_BACKGROUND =  0xffffff;

  public FontInterface getHeadingFont()
    {
    return HEADING_FONT;
    }
  public FontInterface getSubHeadingFont()
    {
    return HEADING_TWO_FONT;
    }
  public FontInterface getPlainFont()
    {
    return PLAIN_FONT;
    }
  public FontInterface getBoldFont()
    {
    return BOLD_FONT;
    }
  public FontInterface getUnderlineFont()
    {
    return UNDERLINE_FONT;
    }
  /**
   * Input and button elements reuse the heading font, so changing HEADING_FONT changes all three.
   */
  public FontInterface getInputElementFont()
    {
    return HEADING_FONT;
    }
  public FontInterface getButtonElementFont()
    {
    return HEADING_FONT;
    }

  /**
   * We will use this color for the main lines.
   *
   * @return int
   */
  public int getLineColor()
    {
    return 0x2084e2;
    }

  public int getTextColor()
    {
    return 0x000000;
    }

  public int getScreenBackground()
    {
    return 0xffffff;
    }

  public int getDefaultForeground()
    {
    return 0x000000;
    }

  public int getDefaultBackground()
    {
    return 0xffffff;
    }

  public int getDefaultSelectedForeground()
    {
    return 0xffffff;
    }

  public int getDefaultSelectedBackground()
    {
    return 0x000000;
    }

  public int getListElementEven()
    {
    return 0xffffff;
    }

  public int getListElementOdd()
    {
    // List rows alternate between white for even rows and the light tint 0xeef2fb for odd rows;
    // the same tint is used for the heading-two, tab and location-update backgrounds.
    return 0xeef2fb;
    }

  public int getHeadingForeground()
    {
    return 0x000000;
    }

  public int getHeadingBackground()
    {
    // The dark red 0x800000 here is also the selected background for list items and buttons, so a
    // change here should usually be mirrored there.
    return 0x800000;
    }

  public int getHeadingTwoForeground()
    {
    // Only the heading-two and heading-three colors read the named constants; the other getters
    // return literals, so editing the constants affects these four getters alone.
    return HEADING_TWO_FOREGROUND;
    }

  public int getHeadingTwoBackground()
    {
    return HEADING_TWO_BACKGROUND;
    }

  public int getHeadingThreeForeground()
    {
    return HEADING_THREE_FOREGROUND;
    }

  public int getHeadingThreeBackground()
    {
    return HEADING_THREE_BACKGROUND;
    }

  public int getListItemForeground()
    {
    return 0x000000;
    }

  public int getListItemBackground()
    {
    return 0xffffff;
    }

  public int getListItemSelectedForeground()
    {
    return 0xffffff;
    }

  public int getListItemSelectedBackground()
    {
    return 0x800000;
    }

  public int getInputItemForeground()
    {
    return 0x000000;
    }

  public int getInputItemBackground()
    {
    return 0xffffff;
    }

  public int getInputItemSelectedForeground()
    {
    return 0x000000;
    }

  public int getInputItemSelectedBackground()
    {
    // A selected input keeps black text on a blue background, unlike list items and buttons, which
    // switch to white text on dark red.
    return 0x0000ff;
    }

  public int getInputItemCursor()
    {
    return 0x000000;
    }

  public int getInputItemCursorEdit()
    {
    // The cursor is black normally and turns red in edit mode.
    return 0xff0000;
    }

  public int getTabBackground()
    {
    return 0xeef2fb;
    }

  public int getScrollForeground()
    {
    return 0x78a7d4;
    }

  public int getScrollBackground()
    {
    return 0xc6e7ff;
    }

  public int getImageScreenBackground()
    {
    return 0xf5f8fc;

    }

  public int getButtonForeground()
    {
    return 0x000000;
    }

  public int getButtonBackground()
    {
    // The button background follows getScreenBackground, so changing the screen color changes
    // buttons too.
    return getScreenBackground();
    }

  public int getButtonSelectedForeground()
    {
    return 0xffffff;
    }

  public int getButtonSelectedBackground()
    {
    return 0x800000;
    }

  public int getLocUpdateTitle()
    {
    return 0x000000;
    }

  public int getLocUpdateValue()
    {
    // Location-update values are dark grey, to set them apart from their black titles.
    return 0x404040;
    }

  public int getLocUpdateBackground()
    {
    return 0xeef2fb;
    }
  }
