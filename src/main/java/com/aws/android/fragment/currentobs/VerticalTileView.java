/*
 * A vertical ScrollView that inflates its own tile layout into itself when constructed and keeps
 * the LinearLayout with id tilesView in the package-visible field ll.
 */
package com.aws.android.fragment.currentobs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.aws.android.llb.R;

public class VerticalTileView extends ScrollView {
	LinearLayout ll;

	public VerticalTileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.vertical_tile_scroll_view, this);
		ll = (LinearLayout) findViewById(R.id.tilesView);
	}
}
