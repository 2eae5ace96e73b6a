/*
 * Colours one stretch of the text with a chosen colour by wrapping it in a ForegroundColorSpan,
 * leaving the rest in the view's normal colour. Every setText(String) or setTextColors call reruns
 * processColors. processColors reads the current text and finds the start of the stretch: just
 * past the first colon when colonMode is on, then the first digit or minus sign when numericMode
 * is on. It then finds the last digit and reapplies the span over that range. The mode setters
 * only take effect on the next such call.
 */
package com.aws.android.view.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.aws.android.lib.R;

public class DualColorTextView extends TextView {

    /**
     * Colour of the span; when the view is built with the one-argument constructor it stays 0
     * until setTextColors is called.
     */
    private int valueColor = 0;
    private boolean numericMode = true;
    private boolean colonMode = false;

    public DualColorTextView(Context context) {
        super(context);
    }

    public DualColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init (attrs);
    }

    public DualColorTextView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        init (attrs);
    }

    public void setTextColors(int valueColor, int otherColor) {
        this.valueColor = valueColor;
        processColors();
    }

    public void setText(String s) {

        super.setText(s);
        processColors();
    }

    public void setNumericMode(boolean numericMode) {
        this.numericMode = numericMode;
    }

    public void setColonMode(boolean colonMode) {
        this.colonMode = colonMode;
    }

    private void init (AttributeSet attrs) {
        TypedArray a = getContext()
                .obtainStyledAttributes(attrs, R.styleable.DualColorTextView);

        // attribute 0 is the value color, attribute 1 the other color; both default to white
        int valueColor = a.getColor(0, -1);
        int otherColor = a.getColor(1, -1);
        a.recycle();
        setTextColors(valueColor, otherColor);

    }

    /**
     * Example with both modes on: "Temp: 72F" gives leftIndex 6 (past ':' at 4, then past the
     * space) and rightIndex 7 (skipping 'F'), so "72" is coloured. With no colon in colonMode, or
     * no digit at all, leftIndex ends past rightIndex and the text is set again without spans.
     */
    private void processColors() {

        String text = this.getText().toString();

        int leftIndex = 0;
        int rightIndex = text.length() - 1;

        if (colonMode) {
            for (; leftIndex < text.length(); leftIndex++) {
                char c = text.charAt(leftIndex);
                if (c == ':') {
                    leftIndex++;
                    break;
                }
            }
        }

        if (numericMode) {
            for (; leftIndex < text.length(); leftIndex++) {
                if (!Character.isDigit(text.charAt(leftIndex))) {
                    if (text.charAt(leftIndex) != '-') {
                        continue;
                    }
                }
                break;
            }
        }

        for (; rightIndex >= 0; rightIndex--) {
            if (!Character.isDigit(text.charAt(rightIndex))) {
                continue;
            }

            break;
        }

        if (leftIndex <= rightIndex) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            ForegroundColorSpan fgcsValue = new ForegroundColorSpan(valueColor);
            ssb.setSpan(fgcsValue, leftIndex, rightIndex + 1, 0);
            // A SpannableStringBuilder is not a String, so this call does not reenter this class's
            // setText(String) and processColors.
            this.setText(ssb);
        } else {
            super.setText(text);
        }
    }
}
