/*
 * Keeps the temperature and the unit apart so that either setter can redraw the whole text. Each
 * setter shows its new value joined to the other part's last value, which stays "" until its own
 * setter runs.
 */
package com.aws.android.fragment.view;

import android.content.Context;
import android.util.AttributeSet;

import com.aws.android.view.views.TextView;

/**
 * The large temperature of the Now pane followed by its unit.
 */
public class TemperatureView extends TextView
{
    private String temperature = "";
    private String unit = "";

    public TemperatureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setTemperature(String temperature)
    {
        this.temperature = temperature;
        // For example, setTemperature("72") after setTempUnit("°F") shows "72°F"; if the unit is
        // set first, it shows alone until a temperature arrives.
        setText(temperature + unit);
    }

    public void setTempUnit(String unit)
    {
        this.unit = unit;
        setText(temperature + unit);
    }
}
