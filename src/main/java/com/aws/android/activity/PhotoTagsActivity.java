/*
 * Lets the user pick up to five photo tags from a fetched list and hands the choice back to the
 * caller. onCreate restores the selection, either from the launching intent's "selected_tags"
 * extra or from saved state, and then queues a PhotoTagsRequest with the activity as listener.
 * When the request completes, onRequestComplete sorts the tags and, through the handler, fills the
 * adapter and shows the selection in the PhotoTagsView. Checking a row adds its tag to that view
 * and unchecking removes it. Tapping a tag in the view unchecks its row, and Back or Home returns
 * selectedPhotoTags with result code 2.
 */
package com.aws.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.photos.PhotoTag;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.photos.PhotoTagsRequest;
import com.aws.android.llb.R;
import com.aws.android.view.photo.PhotoTagsView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Activity class that shows a list of photo tags to allow the user to pick up to five.
 */
public class PhotoTagsActivity extends SpriteFragmentActivity implements
		AdapterView.OnItemClickListener, RequestListener,
		View.OnClickListener {

	ArrayList<PhotoTag> photoTags;
	ArrayList<PhotoTag> selectedPhotoTags;
	TagAdapter adapter;
	ListView listView;
	PhotoTagsView photoTagsView;
	Handler handler = new Handler();
	/**
	 * Cap enforced in onItemClick against the number of tags the PhotoTagsView currently shows.
	 */
	final int MAX_TAGS = 5;
	/**
	 * Cleared in onDestroy so the isValid() reported to the request layer turns false once the
	 * activity is gone.
	 */
	boolean isValid = true;
	static final String SAVED_SELECTED_TAGS = "saved_selected_tags";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Add the home icon :
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_photo_tags);

		adapter = new TagAdapter(this);
		photoTagsView = (PhotoTagsView) findViewById(R.id.tags);
		photoTagsView.setShowX(true);
		photoTagsView.setOnTagClickListener(this);

		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		photoTags = new ArrayList<PhotoTag>();
		// A null bundle means a fresh launch, so the launching intent must carry extras with
		// "selected_tags".
		if (savedInstanceState == null) {
			selectedPhotoTags = getIntent().getExtras().getParcelableArrayList(
					"selected_tags");
		} else {
			selectedPhotoTags = savedInstanceState
					.getParcelableArrayList(SAVED_SELECTED_TAGS);
		}

		PhotoTagsRequest request = new PhotoTagsRequest(this);
		DataManager.getManager().addRequest(request);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the key that onCreate reads back, so a recreated activity keeps the user's
		// picks.
		outState.putParcelableArrayList(SAVED_SELECTED_TAGS, selectedPhotoTags);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("selected_tags", selectedPhotoTags);
		setResult(2, intent);
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isValid = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bSuccess = false;

		// Handle item selection
		switch (item.getItemId()) {
		// Needed to return to launcher:
			case android.R.id.home:
				onBackPressed();
				bSuccess = true;
				break;

			default:
				break;
		}

		return bSuccess;
	}

	private class TagAdapter extends ArrayAdapter<PhotoTag> implements RequestListener {
		PhotoTag[] tags;

		public TagAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_multiple_choice);
		}

		/**
		 * Checks the row if its photo tag is in the selected list.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The checked state is re-derived from selectedPhotoTags on every draw, so it relies
			// on PhotoTag equality in contains().
			View view = super.getView(position, convertView, parent);
			PhotoTag photoTag = getItem(position);
			listView.setItemChecked(position, selectedPhotoTags.contains(photoTag));
			return view;
		}

		@Override
		public void onRequestComplete(Request request) {
			if (request instanceof PhotoTagsRequest) {
				PhotoTagsRequest req = (PhotoTagsRequest) request;
				tags = req.getTags();				
				final ArrayList<PhotoTag> arrayList=new ArrayList<PhotoTag>();
				arrayList.addAll(Arrays.asList(tags));
				Collections.sort(arrayList);

				handler.post(new Runnable() {

					@Override
					public void run() {
						addAll(arrayList);
					}
				});

			}

		}

		@Override
		public boolean isValid() {
			return true;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PhotoTag photoTag = adapter.getItem(position);
		if (listView.isItemChecked(position)) {
			// ListView has already toggled the row before this runs. With five tags shown,
			// checking a sixth row shows the toast and unchecks that row again, so the view never
			// exceeds MAX_TAGS.
			if (photoTagsView.getPhotoTags().size() == MAX_TAGS) {
				Toast.makeText(this, R.string.max_tags_exceeded,
						Toast.LENGTH_LONG).show();
				listView.setItemChecked(position, false);
			} else {
				photoTagsView.addPhotoTag(photoTag);
			}
		} else {
			photoTagsView.removePhotoTag(photoTag);
		}
	}

	@Override
	public void onRequestComplete(Request request) {
		if (request instanceof PhotoTagsRequest) {
			PhotoTagsRequest req = (PhotoTagsRequest) request;
			PhotoTag[] photoTagArray = req.getTags();
			// A null tag array leaves the list empty and the selection undrawn.
			if (photoTagArray != null) {
				final ArrayList<PhotoTag> sortList = new ArrayList<PhotoTag>();
				sortList.addAll(Arrays.asList(photoTagArray));
				// Collections.sort orders the tags by PhotoTag's natural ordering.
				Collections.sort(sortList);
				photoTags = sortList;
				// The handler was created with the activity, so adapter and view updates run on
				// that thread rather than in the request callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						for (PhotoTag photoTag : photoTags) {
							adapter.add(photoTag);
						}
						adapter.notifyDataSetChanged();
						// Runs after the adapter is filled, so the view shows the restored
						// selection only once the list exists.
						photoTagsView.setPhotoTags(selectedPhotoTags);
					}
				});
			}
		}
	}

	@Override
	public boolean isValid() {
		return isValid;
	}

	@Override
	public void onClick(View v) {
		if (v instanceof PhotoTagsView.PhotoTagView) {
			PhotoTagsView.PhotoTagView photoTagView = (PhotoTagsView.PhotoTagView) v;
			PhotoTag photoTag = photoTagView.getPhotoTag();
			if (photoTag != null) {
				// A tag missing from the adapter yields INVALID_POSITION, and no row is touched.
				int position = adapter.getPosition(photoTag);
				if (position != ListView.INVALID_POSITION) {
					listView.setItemChecked(position, false);
				}
			}
		}
	}
}
