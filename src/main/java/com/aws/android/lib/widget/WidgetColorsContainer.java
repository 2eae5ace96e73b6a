/*
 * Holds the fixed palette of widget backgrounds, each entry pairing a color value with a 1x1
 * preview drawable. The constructor fills the list through createColorList, after which list
 * position i holds the entry for the constant whose value is i. The two lookups read an entry by
 * that position and fall back to a set entry when the index is past the end of the list.
 */
package com.aws.android.lib.widget;

import android.graphics.Color;

import com.aws.android.lib.R;

import java.util.ArrayList;

public class WidgetColorsContainer {

    /**
     * Pairs a color int with a drawable resource id; both stay 0 until their setters are called.
     */
    public class WidgetColor {
        private int color;
        private int iconResource;

        public void setColor(int newColor) {
            color = newColor;
        }

        public void setStandardResource(int newResource) {
            iconResource = newResource;
        }

        public int getColor() {
            return color;
        }

        public int getStandardResource() {
            return iconResource;
        }

    }
    /**
     * Position in this list is the palette index that the COLOR_ constants name.
     */
    ArrayList<WidgetColor> colors;

    /**
     * These values are the palette indexes the picker stores through
     * WidgetDescriptor.setBackgroundColor, so renumbering one changes which swatch a stored index
     * selects.
     */
    public static final int COLOR_BLACK = 0;
    public static final int COLOR_WHITE = 1;
    public static final int COLOR_BLUE = 2;
    public static final int COLOR_GREEN = 3;
    public static final int COLOR_BURNTORANGE = 4;
    public static final int COLOR_MAROON = 5;
    public static final int COLOR_RED_BLACK = 6;
    public static final int COLOR_BLUE_BLACK = 7;
    public static final int COLOR_BLACK_BLUE = 8;
    public static final int COLOR_BROWN = 9;
    public static final int COLOR_FORREST_GREEN = 10;
    public static final int COLOR_LIGHT_BLUE = 11;
    public static final int COLOR_ORANGE = 12;
    public static final int COLOR_PINK = 13;
    public static final int COLOR_PURPLE = 14;
    public static final int COLOR_SEA_BLUE = 15;
    public static final int COLOR_CLEAR = 16;
    public static final int COLOR_YELLOW = 17;
    public static final int COLOR_SUNBURST = 18;

    /**
     * An instance field rather than static; it must equal the highest constant plus one, since the
     * loop below and the picker's getCount both read it. Adding a color means a new constant, a
     * new case and a larger count.
     */
    public final int NUMBER_OF_COLORS = 19;

    public WidgetColorsContainer() {
        colors = new ArrayList<WidgetColor>();
        createColorList();
    }

    /**
     * Each call appends NUMBER_OF_COLORS entries; the constructor calls it once on an empty list,
     * which is what lines positions up with the constants.
     */
    public void createColorList() {
        for (int i = 0; i < NUMBER_OF_COLORS; i++) {
            WidgetColor color = new WidgetColor();
            // Entries are added even when no case matches, so positions stay aligned; such an
            // entry keeps color 0 and resource 0.
            switch (i) {
            case COLOR_BLACK: // black
                color.setColor( Color.BLACK);
                color.setStandardResource(R.drawable.widget_1x1_black);
                break;
            case COLOR_WHITE: // white
                color.setColor( Color.WHITE);
                color.setStandardResource(R.drawable.widget_1x1_white);
                break;
            case COLOR_BLUE: // blue
                color.setColor( Color.BLUE);
                color.setStandardResource(R.drawable.widget_1x1_blue);
                break;
            // Same rgb value as COLOR_FORREST_GREEN; the two differ only in their preview
            // drawable.
            case COLOR_GREEN: // forest green
                color.setColor(Color.rgb(0x22,0x8B,0x22));
                color.setStandardResource(R.drawable.widget_1x1_green);
                break;
            case COLOR_BURNTORANGE: // burnt orange
                color.setColor(Color.rgb(0xFF,0x41,0x00));
                color.setStandardResource(R.drawable.widget_1x1_burnt_orange);
                break;
            case COLOR_MAROON: // maroon
                color.setColor(Color.rgb(0xA5,0x2A,0x2A));
                color.setStandardResource(R.drawable.widget_1x1_maroon);
                break;
            case COLOR_RED_BLACK: // fire brick (red/black)
                color.setColor(Color.rgb(0xB2,0x22,0x22));
                color.setStandardResource(R.drawable.widget_1x1_red_black);
                break;
            case COLOR_BLUE_BLACK: // dodger blue (blue/black)
                color.setColor(Color.rgb(0x1E,0x90,0xFF));
                color.setStandardResource(R.drawable.widget_1x1_blue_black);
                break;
            case COLOR_BLACK_BLUE: // navy blue (black/blue)
                color.setColor(Color.rgb(0x00,0x00,0x80));
                color.setStandardResource(R.drawable.widget_1x1_black_blue);
                break;
            case COLOR_BROWN: // saddle brown (brown)
                color.setColor(Color.rgb(0x8B,0x45,0x13));
                color.setStandardResource(R.drawable.widget_1x1_brown);
                break;
            case COLOR_FORREST_GREEN: // forest green
                color.setColor(Color.rgb(0x22,0x8B,0x22));
                color.setStandardResource(R.drawable.widget_1x1_forrest_green);
                break;
            case COLOR_LIGHT_BLUE: // deep sky blue (light blue)
                color.setColor(Color.rgb(0x00,0xBF,0xFF));
                color.setStandardResource(R.drawable.widget_1x1_light_blue);
                break;
            case COLOR_ORANGE: // orange
                color.setColor(Color.rgb(0xFF,0xA5,0x00));
                color.setStandardResource(R.drawable.widget_1x1_orange);
                break;
            case COLOR_PINK: // hot pink (pink)
                color.setColor(Color.rgb(0xFF,0x69,0xB4));
                color.setStandardResource(R.drawable.widget_1x1_pink);
                break;
            case COLOR_PURPLE: // dark violet (purple)
                color.setColor(Color.rgb(0x94,0x00,0xD3));
                color.setStandardResource(R.drawable.widget_1x1_purple);
                break;
            case COLOR_SEA_BLUE: // powder blue (sea blue)
                color.setColor(Color.rgb(0xAE,0xE0,0xE6));
                color.setStandardResource(R.drawable.widget_1x1_sea_blue);
                break;
            // Despite the constant name this is an opaque color, since Color.rgb sets alpha to
            // full.
            case COLOR_CLEAR: // azure (clear)
                color.setColor(Color.rgb(0xF0,0xFF,0xFF));
                color.setStandardResource(R.drawable.widget_1x1_clear);
                break;
            case COLOR_YELLOW: // yellow
                color.setColor( Color.YELLOW);
                color.setStandardResource(R.drawable.widget_1x1_yellow);
                break;
            case COLOR_SUNBURST: // dark orange (sunburst)
                color.setColor(Color.rgb(0xFF,0x8C,0x00));
                color.setStandardResource(R.drawable.widget_1x1_sunburst);
                break;
            default:
                break;
            }
            colors.add(color);
        }
    }

    public int getColorsInfo(int index) {
        int colorResult;
        // Any index at or past the list size, such as 19, falls back to the COLOR_WHITE entry's
        // color.
        if (index<colors.size()) {
            colorResult = colors.get(index).getColor();
        } else {
            colorResult = colors.get(COLOR_WHITE).getColor();  // set to white, if no color is found
        }
        return colorResult;
    }

    public int getColorsStandardResource(int index) {
        int colorResource;
        // An index at or past the list size falls back to the COLOR_CLEAR entry's drawable
        // instead, so the two lookups use different defaults.
        if (index<colors.size()) {
            colorResource = colors.get(index).getStandardResource();
        } else {
            colorResource = colors.get(COLOR_CLEAR).getStandardResource();  // set to clear, if no color is found
        }
        return colorResource;
    }
}
