package com.aws.android.view.views;

/**
 * The colour of value text, set once by the activities.
 */
public class TextColor
{
    private static int valueColor;

    public static void setValueColor(int color)
    {
        valueColor = color;
    }
}
