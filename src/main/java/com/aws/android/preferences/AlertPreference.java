/*
 * Builds a fixed preference row for one location: a RelativeLayout with a details button pinned
 * right, a checkbox to its left, and the location text filling the space on the left. The
 * constructor creates and wires every view once. getView returns that same layout on each call and
 * ignores convertView, so the row always keeps its own widgets.
 */
package com.aws.android.preferences;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.aws.android.lib.R;
import com.aws.android.view.views.TextView;

public class AlertPreference extends Preference {
	private TextView textView;
	private CheckBox checkBox;
	private Button detailsButton;
	private RelativeLayout layout;
	
	public AlertPreference(Context context, String location) {
		super(context);
		layout = new RelativeLayout(context);
		layout.setPadding(5,5,5,5);
		
		detailsButton = new Button(context);
		// Ids 1 and 2 exist so that sibling views can refer to each other in LEFT_OF rules: the
		// checkbox is placed against id 1 and the text against id 2.
		detailsButton.setId(1);
		detailsButton.setText(R.string.alert_details);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		detailsButton.setLayoutParams(rllp);
		layout.addView(detailsButton);
		
		
		checkBox = new CheckBox(context);
		checkBox.setId(2);
		rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.LEFT_OF, detailsButton.getId());
		rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Aligning to both the top and the bottom of the parent stretches the checkbox to the
		// row's height, so it lines up with the button.
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		checkBox.setLayoutParams(rllp);
		layout.addView(checkBox);
		
		textView = new TextView(context);
		textView.setTextSize(20);
		// FILL_PARENT height, together with the top and bottom rules, makes the text span the
		// whole row height.
		rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
		rllp.addRule(RelativeLayout.LEFT_OF, checkBox.getId());
		rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		textView.setLayoutParams(rllp);
		textView.setText(location);
		layout.addView(textView);
		
	}
	
	@Override
	public View getView(View convertView, ViewGroup parent) {
		return layout;		
	}

	
}
