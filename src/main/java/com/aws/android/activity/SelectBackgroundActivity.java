/*
 * Lists the available backgrounds, each row showing its description and a preview, and stores the
 * tapped row's position as the chosen background index. The adapter reads its entries from
 * LLBBackgroundHelper. After saving the choice, the activity finishes and sends
 * ACTION_BACKGROUND_SELECTED through LocalBroadcastManager, so receivers in the same process can
 * redraw.
 */
package com.aws.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.aws.android.data.Background;
import com.aws.android.data.LLBBackgroundHelper;
import com.aws.android.lib.AppType;
import com.aws.android.llb.R;
import com.aws.android.view.views.TextView;

public class SelectBackgroundActivity extends SherlockListActivity implements
		AdapterView.OnItemClickListener {

	public static final String ACTION_BACKGROUND_SELECTED = "backgroundSelected";

	private class BackgroundAdapter extends ArrayAdapter<Background> {

		/**
		 * Filled only when AppType.isLlb is true; getCount and getView index it by list position.
		 */
		Background bgArray[];

		public BackgroundAdapter(final Context context,
				final int resource, final int textViewResourceId) {
			super(context, resource, textViewResourceId);
			if (AppType.isLlb(context)) {
				bgArray = LLBBackgroundHelper.getBackgrounds();
			}
		}

		@Override
		public int getCount() {
			return (bgArray.length);
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// A row is inflated only when no recycled view is offered; otherwise the recycled
			// view's text and image are overwritten.
			if (convertView == null) {
				convertView = View.inflate(SelectBackgroundActivity.this,
						R.layout.select_background_row, null);
			}

			final TextView tv = (TextView) convertView
					.findViewById(R.id.bg_description);
			final ImageView img = (ImageView) convertView
					.findViewById(R.id.bg_thumbnail);

			final Background theme = bgArray[position];

			tv.setText(getString(theme.description));
			// Image backgrounds show their thumbnail fully opaque; the others show imageResource
			// as the view's background at alpha 112 of 255.
			if (theme.isImage) {
				img.setImageResource(theme.thumbnailResource);
				img.setBackgroundDrawable(null);
				img.setAlpha(255);
			} else {
				img.setImageDrawable(null);
				img.setBackgroundResource(theme.imageResource);
				img.setAlpha(112);
			}

			return (convertView);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to this activity's views.
		setTheme(R.style.DarkAppTheme);
		super.onCreate(savedInstanceState);

		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.bg_action_bar));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.select_background);

		final ListAdapter adapter = new BackgroundAdapter(this,
				R.layout.select_background_row, R.id.bg_description);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			// Other items return false, so they are reported as not handled.
			result = false;
		}
		return result;
	}

	public void onItemClick(final AdapterView<?> l, final View v,
			final int position, final long id) {
		// The row position is stored as the index, so the list order must match the helper's
		// background order.
		LLBBackgroundHelper.setBackgroundIndex(this, position);

		// Broadcast intent to tell all running activities to update
		// what's displayed.
		final Intent intent = new Intent(ACTION_BACKGROUND_SELECTED);
		// finish does not stop this method, so the broadcast below is still sent after the
		// activity is marked to close.
		finish();

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
