/*
 * Draws a translucent rounded panel with a title, a one-line subtitle and a divider line. In free
 * builds it keeps a strip at the bottom clear for an ad. The constructor sets up the paints and
 * derives the text metrics once. getChildParams turns the same offsets and metrics into margins,
 * so a child placed in a RelativeLayout sits inside the panel below the divider. Title and
 * subtitle are only read in onDraw, and the setters do not request a redraw themselves.
 */
package com.aws.android.lib.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.aws.android.lib.AppType;
import com.aws.android.lib.device.LogImpl;

public class FullscreenDialogBackgroundView extends View {
    
    public static final int BORDER_OFFSET = 15;
    private static final int TEXT_X_OFFSET = 10;
    private static final int TEXT_Y_OFFSET = 4;
    private static final int TEXT_SIZE = 18;
    private static final int DETAILS_OFFSET = 10;
    private static final int BUTTON_OFFSET = 5;
    
    private Paint borderPaint;
    private Paint innerPaint;
    private TextPaint textPaint;
    
    private int textYOffset;
    private int titleHeight;
    private Bitmap bugButton;
    
    private String title = "";
    private String subtitle = "";
 
    
    /**
     * Height in pixels kept clear at the bottom: 50 when AppType reports a free build, else 0.
     * Both the panel rectangle and the child's bottom margin subtract it.
     */
    int adSize;

    public FullscreenDialogBackgroundView(Activity context) {
        super(context);
        adSize = (AppType.isFree(context) ? 50 : 0);
        LogImpl.getLog().error("background constructor");
        
        this.borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setAlpha(200);
        
        this.innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setColor(Color.argb(255, 41, 48, 136));
        innerPaint.setAlpha(150);
        
        this.textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setColor(Color.WHITE);
        
        // Ascent is negative, so subtracting it moves the first baseline below the top padding;
        // e.g. an ascent of -17 gives 4 + 17 = 21.
        this.textYOffset = TEXT_Y_OFFSET - (int)textPaint.getFontMetrics().ascent;
        // Height of the title band: padding above and below plus one line of font spacing.
        this.titleHeight = TEXT_Y_OFFSET * 2 + ((int)textPaint.getFontSpacing());
    }

    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    
    public RelativeLayout.LayoutParams getChildParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Left and right margins are 25 px (15 * 2 - 5). The top clears the border, the title
        // band, the subtitle line and 10 px. The bottom clears the ad strip, 20 px of button
        // spacing, the button bitmap height when one is set, 10 px and one more text line.
        params.setMargins(BORDER_OFFSET * 2 - 5, BORDER_OFFSET + DETAILS_OFFSET + titleHeight + ((int)textPaint.getFontSpacing()),
                          BORDER_OFFSET * 2 - 5, adSize + BUTTON_OFFSET * 4 + (bugButton != null ? bugButton.getHeight() : 0) + DETAILS_OFFSET + ((int)textPaint.getFontSpacing()));
        
        return params;
    }
    
    @Override
    public void onDraw(Canvas canvas) { 
        
        LogImpl.getLog().error("Width: " + getWidth() + " Height: " + getHeight());
        
        // The fill and then the stroke are drawn on the same rectangle, so the border lies over
        // the translucent fill. The bottom edge is raised by adSize.
        canvas.drawRoundRect(new RectF(BORDER_OFFSET, BORDER_OFFSET, getWidth() - BORDER_OFFSET, getHeight() - BORDER_OFFSET - adSize), 5, 5, innerPaint);
        canvas.drawRoundRect(new RectF(BORDER_OFFSET, BORDER_OFFSET, getWidth() - BORDER_OFFSET, getHeight() - BORDER_OFFSET - adSize), 5, 5, borderPaint);
        
        canvas.drawText(title, BORDER_OFFSET + TEXT_X_OFFSET, BORDER_OFFSET + textYOffset, textPaint);
        // Width allowed for the subtitle is the view width minus both borders and a further 24 px;
        // e.g. a 480 px wide view leaves 426 px, and longer text is cut with an ellipsis at the
        // end.
        float windowSize = getWidth() - BORDER_OFFSET * 2 - 24;
        String elipsizedSubtitle = (String) TextUtils.ellipsize(subtitle, textPaint, (float) windowSize, TextUtils.TruncateAt.END);
        // The subtitle baseline is one font spacing below the title baseline.
        canvas.drawText(elipsizedSubtitle, BORDER_OFFSET + TEXT_X_OFFSET, BORDER_OFFSET + textYOffset + textPaint.getFontSpacing(), textPaint);
        
        // The divider sits at the bottom of the title band plus one text line. That is 10 px above
        // the top margin that getChildParams gives the child.
        canvas.drawLine(BORDER_OFFSET + BUTTON_OFFSET, BORDER_OFFSET + titleHeight + textPaint.getFontSpacing(), getWidth() - BORDER_OFFSET - DETAILS_OFFSET, BORDER_OFFSET + titleHeight + textPaint.getFontSpacing(), borderPaint);
    }

}
