/*
 * Inflates the gust_view layout into itself when created from XML, adding no behaviour beyond
 * RelativeLayout.
 */
package com.aws.android.view.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.aws.android.llb.R;

public class GustView extends RelativeLayout {
	public GustView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.gust_view, this);
	}
}
