/*
 * Horizontally scrolling view that inflates its tile layout into itself on construction and keeps
 * the inner LinearLayout with id tilesView in the package-visible field ll.
 */
package com.aws.android.fragment.currentobs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.aws.android.llb.R;

public class HorizontalTileView extends HorizontalScrollView {
	LinearLayout ll;

	public HorizontalTileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.horizontal_tile_scroll_view, this);
		ll = (LinearLayout) findViewById(R.id.tilesView);
	}
}
