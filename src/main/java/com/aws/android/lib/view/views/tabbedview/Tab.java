package com.aws.android.lib.view.views.tabbedview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aws.android.lib.device.Util;

/**
 * The Tab class is a all the information needed to make a Tab, i.e. name, the
 * TextView that is the tab's identifier, and the content View that will be
 * shown when the tab is selected. The actual tab drawing is created by calling
 * getTab() and passing the width of the tabs. The tab shape creation is all
 * handled internally.
 */
public class Tab {

	private View contentView;

	/**
	 * Unscaled height in dp units; callers that have a Context multiply it by the screen density
	 * before use.
	 */
	private final int TEXT_TAB_HEIGHT = 32;

	private int tabHeight;

	private int topMargin = 0;

	private int tabColor = Color.argb(255, 41, 48, 136);
	private boolean selected;
	LinearLayout tabLayout = null;
	private int selectedBorderColor = Color.WHITE;
	Context context;
	private int unselectedBorderColor = Color.BLACK;

	/**
	 * The identifier is a View that represents the tab. This maybe an
	 * ImageView, or TextView or any other future defined View. The View will be
	 * drawn in this tab's location
	 */
	private View tabIdentifier = null;

	/**
	 * The width of the identifier View in pixels.
	 */
	private int tabIdentifierWidth = 0;

	/**
	 * Leaves the identifier and content null. An identifier must be set with setIdentifier or
	 * setIdentifierText before getTab is called. The height stays at the raw 32 pixels until then.
	 */
	public Tab(Context con) {
		tabIdentifier = null;
		contentView = null;
		context = con;
		tabHeight = TEXT_TAB_HEIGHT;
		selected = false;
	}

	/**
	 * Constructor that takes an ImageView as the tab identifier and the content
	 * View that will be shown when the tab is selected.
	 *
	 * @param tabId
	 *            The ImageView that represents the tab identifier, will be
	 *            drawn at the tab's location, centered.
	 * @param _content
	 *            The view that will be shown when the tab is selected
	 */
	public Tab(ImageView tabId, View _content, Context contextSet) {
		tabIdentifier = tabId;
		// Measuring with 0, 0 means an unspecified size, so the view reports its natural width and
		// height, which then become the tab's size.
		tabIdentifier.measure(0, 0);
		tabIdentifierWidth = tabIdentifier.getMeasuredWidth();
		tabHeight = tabIdentifier.getMeasuredHeight();
		contentView = _content;
		context = contextSet;
		selected = false;
	}

	/**
	 * Message to create the Tab with a text String as a TextView for the the
	 * tab's color. The size of the text is optimize for the given text string.
	 *
	 * @param tabId
	 *            Text string that will show the tabs name
	 * @param _content
	 *            The view to show when the tab is selected
	 */
	public Tab(String tabId, View _content, Context contextSet) {
		context = contextSet;
		TextView tabText = new TextView(context);
		tabText.setText(tabId);

		Paint p = new Paint();
		// Text width with the default Paint text size, scaled by density. For example, 40 px of
		// text at density 2 gives 80.
		tabIdentifierWidth = (int) (p.measureText(tabId) * Util
				.getScreenDensity(contextSet));
		tabHeight = (int) (TEXT_TAB_HEIGHT * Util.getScreenDensity(contextSet));
		topMargin = (int) (10 * Util.getScreenDensity(contextSet));
		tabIdentifier = tabText;
		contentView = _content;
		selected = false;
	}

	/**
	 * Sets the new ImageView identifier.
	 *
	 * @param tabId
	 */
	public void setIdentifier(ImageView tabId) {
		tabIdentifier = tabId;
		tabIdentifier.measure(0, 0);
		tabIdentifierWidth = tabIdentifier.getMeasuredWidth();
		tabHeight = tabIdentifier.getMeasuredHeight();
	}

	/**
	 * Sets the new text identifier.
	 * <p/>
	 * Note that the text must be less than half the width of the tab as the
	 * text identifier must be centered in the tab or undetermined display
	 * results will happen.
	 *
	 * @param tabId
	 *            new text to use for creating the identifier
	 */
	public void setIdentifierText(String tabId) {
		Paint p = new Paint();
		tabIdentifierWidth = (int) (p.measureText(tabId) * Util
				.getScreenDensity(context));
		tabHeight = (int) (TEXT_TAB_HEIGHT * Util.getScreenDensity(context));
		topMargin = (int) (10 * Util.getScreenDensity(context));
		TextView textTabIdentifier = new TextView(context);
		textTabIdentifier.setText(tabId);
		tabIdentifier = textTabIdentifier;
	}

	/**
	 * Returns the height of the tab in pixels.
	 *
	 * @return Height of this tab in pixels
	 */
	public int getTabHeight() {
		return tabHeight;
	}

	/**
	 * Returns the tab view, drawn for the given width.
	 *
	 * @param width
	 *            The width of the tab in pixels
	 * @return A group of view objects that represent the actual Tab.
	 */
	public View getTab(int width) {

		// The layout is reused across calls. Its old children are removed first so the same
		// identifier view can be added again without already having a parent.
		if (tabLayout != null)
			tabLayout.removeAllViews();
		else
			tabLayout = new LinearLayout(context);

		// the main tab border
		Bitmap tabBMP = Bitmap.createBitmap(width, tabHeight,
				Bitmap.Config.ARGB_8888);

		Canvas tabCanvas = new Canvas(tabBMP);

		Paint tabPaint = new Paint();
		tabPaint.setAntiAlias(true);
		tabPaint.setStyle(Paint.Style.STROKE);
		tabPaint.setStrokeWidth(2);
		tabPaint.setAlpha(200);

		// the tab fill coloring
		Paint tabColorPaint = new Paint();
		tabColorPaint.setAntiAlias(true);
		tabColorPaint.setStyle(Paint.Style.FILL);
		tabColorPaint.setAlpha(150);
		tabColorPaint.setColor(tabColor);

		LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, tabHeight);
		tabLayout.setLayoutParams(tabParams);

		// Colors are read only here, so setSelected and setTabColors take effect on the next
		// getTab call.
		if (selected)
			tabPaint.setColor(selectedBorderColor);
		else
			tabPaint.setColor(unselectedBorderColor);

		int left = 0, bottom = 0;
		// For example, at density 1.5 this is 7 (7.5 truncated).
		final int MARGIN = (int) (5 * Util.getScreenDensity(context));
		// The fill starts MARGIN pixels left of the bitmap and ends MARGIN pixels short of the
		// right edge. Its top is MARGIN pixels down, leaving a gap above the tab.
		RectF filledSectionDimen = new RectF(left - MARGIN, bottom + MARGIN,
				width - MARGIN, tabHeight);
		tabCanvas.drawRoundRect(filledSectionDimen, 5, 5, tabColorPaint);

		// Draws the border around the whole tab.
		RectF tabDimensions = new RectF(left, bottom + MARGIN, width - MARGIN,
				tabHeight);

		tabCanvas.drawRoundRect(tabDimensions, 5, 5, tabPaint);

		BitmapDrawable tabBG = new BitmapDrawable(tabBMP);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.topMargin = topMargin;
		// Centers the identifier, then shifts it left by MARGIN. For example, with width 200,
		// identifier width 60 and MARGIN 5, the result is 100 - 30 - 5 = 65. It goes negative when
		// the identifier is wider than the tab.
		final int identMarginCentering = (width / 2 - tabIdentifierWidth / 2)
				- MARGIN;
		param.leftMargin = identMarginCentering;
		tabLayout.addView(tabIdentifier, param);
		tabLayout.setBackgroundDrawable(tabBG);

		return tabLayout;
	}

	/**
	 * Return the specific object's content View. i.e. View associated with the
	 * selected tab.
	 *
	 * @return The associated View of this tab.
	 */
	public View getContent() {
		return contentView;
	}

	/**
	 * Set the tabs border based on the selected border color. You may set the
	 * border color before or after this method is call.
	 */
	public void setSelected(boolean select) {
		selected = select;
	}

	/**
	 * set the colors to use for this tab.
	 *
	 * @param fillColor
	 *            Color to fill the tab with, ideally transparent color, Use
	 *            Color.argb(alpha, red, green, blue) for best results
	 * @param highlightedBorderColor
	 *            Border color to use if the tab is highlighted (tab selected)
	 * @param normalBorderColor
	 *            Border color to use if the tab is not selected
	 */
	public void setTabColors(int fillColor, int highlightedBorderColor,
			int normalBorderColor) {
		tabColor = fillColor;
		selectedBorderColor = highlightedBorderColor;
		unselectedBorderColor = normalBorderColor;
	}
}
