/*
 * A card with a title, an icon and a body whose content is fixed when it is inflated from XML. The
 * first two DetailsElementView styled attributes give a row count and a type: "text", the default,
 * builds that many label and value rows, while "image" adds one square picture. setData, setTitle,
 * setTitleIcon and setImageResource then fill in the parts that the chosen type created.
 */
package com.aws.android.fragment.details;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aws.android.llb.R;
import com.aws.android.view.views.TextView;

public class DetailsElementView extends FrameLayout {

	private TextView[] label;
	private TextView[] value;
	private TextView titleView;
	private ImageView icon;
	private LinearLayout elementLayout = (LinearLayout) findViewById(R.id.element);
	private ImageView image;

	public DetailsElementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.details_element, this);

		titleView = (TextView) findViewById(R.id.title);
		elementLayout = (LinearLayout) findViewById(R.id.element);
		icon = (ImageView) findViewById(R.id.icon);

		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
					R.styleable.DetailsElementView);
			// Index 0 is the row count, 0 if absent, which builds no rows; index 1 is the type.
			int rows = typedArray.getInteger(0, 0);
			String type = typedArray.getString(1);
			if (type == null) {
				type = "text";
			}

			if (type.equals("text")) {
				label = new TextView[rows];
				value = new TextView[rows];
				View rowView;
				for (int i = 0; i < rows; i++) {
					rowView = View.inflate(getContext(),
							R.layout.details_element_row, null);
					label[i] = (TextView) rowView.findViewById(R.id.label);
					value[i] = (TextView) rowView.findViewById(R.id.value);
					// Each row's id is its index, from 0 to rows - 1.
					rowView.setId(i);
					elementLayout.addView(rowView);
				}
			} else if (type.equals("image")) {
				// image exists only for this type, so setImageResource relies on the type being
				// "image".
				image = new ImageView(context);
				int width = getResources().getDimensionPixelSize(
						com.aws.android.lib.R.dimen.condWidth);
				int vPad = getResources().getDimensionPixelSize(
						com.aws.android.lib.R.dimen.paddingSmall);
				// A square of condWidth pixels with a small top margin, centered horizontally.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						width, width);
				layoutParams.setMargins(0, vPad, 0, 0);
				layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
				image.setLayoutParams(layoutParams);
				elementLayout.addView(image);
			}

			// Recycling returns the TypedArray to the framework, so it must not be used after this
			// line.
			typedArray.recycle();
		}
	}

	/**
	 * Fills rows in order until labels or rows run out or a null label is met, so labels {"A",
	 * null, "C"} fill only row 0. values must be at least as long as the labels that get filled,
	 * and label is created only for the "text" type.
	 */
	public void setData(String title, String[] labels, String[] values) {
		titleView.setText(title);
		for (int i = 0; i < labels.length && i < label.length; i++) {
			if (labels[i] != null) {
				label[i].setText(labels[i]);
				value[i].setText(values[i]);
			} else {
				break;
			}
		}
	}

	public void setTitleIcon(Drawable drawable) {
		icon.setImageDrawable(drawable);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	public void setImageResource(int resId) {
		image.setImageResource(resId);
	}
}
