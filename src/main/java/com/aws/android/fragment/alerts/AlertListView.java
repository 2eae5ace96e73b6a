/*
 * Turns weather alert data into an expandable list in which each alert is one group row showing
 * its title and one child row showing its expiry time and message. dataReceived builds parallel
 * group and child map lists, wraps them in the inner adapter and posts setAdapter through a
 * Handler. The adapter ignores the layouts given to its base class and builds every row in code.
 * Each group row carries a share button that packs the current location, the alert title and its
 * expiry line into an Intent for FacebookActivity.
 */
package com.aws.android.fragment.alerts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;

import com.aws.android.activity.FacebookActivity;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.alert.nws.NwsAlert;
import com.aws.android.lib.data.alert.nws.NwsAlerts;
import com.aws.android.lib.device.DateTimeHelper;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.request.data.DataListener;
import com.aws.android.llb.R;
import com.aws.android.view.views.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertListView extends ExpandableListView implements DataListener
{
	/**
	 * Built in dataReceived and only attached inside the posted runnable, so this field carries
	 * the adapter from the data callback to the UI step.
	 */
	private SimpleExpandableListAdapter mAdapter;

	/**
	 * Keys shared by the group maps, the child maps and the adapter: NAME holds the title in a
	 * group map but the full expiry-plus-message text in a child map.
	 */
	static private final String NAME = "NAME";
	static private final String IS_EVEN = "IS_EVEN";
	static private final String EXPIRES = "EXPIRES";

	/**
	 * Bound to the looper of the thread that constructs the view, so posted work runs there
	 * whichever thread delivers data.
	 */
	private final Handler handler = new Handler();

	public AlertListView(Context context, AttributeSet attr)
	{
		super(context, attr);

		// A cache colour hint of 0 stops the list drawing an opaque background while scrolling,
		// and the transparent selector hides the press highlight.
		setCacheColorHint(0);
		setSelector(android.R.color.transparent);
		setGroupIndicator(getResources().getDrawable(R.drawable.group_indicator));
	}

	@SuppressWarnings("unchecked")
	public void dataReceived(Data data, long cachedTime)
	{
		// Any other Data type is ignored and leaves the current adapter in place.
		if (data instanceof NwsAlerts)
		{
			NwsAlerts alerts = ((NwsAlerts) data);
			List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
			List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();

			final NwsAlert[] alertArray;

			alertArray = alerts.getAlerts();

			if (alertArray != null)
			{
				// Index i is the same in groupData and childData, because each pass adds exactly
				// one group map and one child list.
				for (int i = 0; i < alertArray.length; i++)
				{
					NwsAlert alert = alertArray[i];
					Map<String, String> curGroupMap = new HashMap<String, String>();
					groupData.add(curGroupMap);
					curGroupMap.put(NAME, alert.getTitle());

					List<Map<String, String>> children = new ArrayList<Map<String, String>>();
					Map<String, String> curChildMap = new HashMap<String, String>();
					children.add(curChildMap);

					// Child text is the expires string, a space, the long-formatted timeout, a
					// newline and then the alert message.
					String alertMessage = "";
					alertMessage += getContext().getString(com.aws.android.lib.R.string.expires) + " ";
					alertMessage += DateTimeHelper.getLongDateTime(alert.getAlertTimeoutUtc()) + "\n";
					alertMessage += alert.getMessage();
					curChildMap.put(NAME, alertMessage);

					// The expiry line is stored again without the message so the share button can
					// send it on its own.
					String expires = getContext().getString(com.aws.android.lib.R.string.expires) + " "
							+ DateTimeHelper.getLongDateTime(alert.getAlertTimeoutUtc());
					curChildMap.put(EXPIRES, expires);

					childData.add(children);
				}

				// The layout ids and from/to arrays only satisfy the base constructor, since
				// getGroupView and getChildView are overridden and build their own views.
				mAdapter = new AlertListAdapter(getContext(), groupData, android.R.layout.simple_expandable_list_item_1,
						new String[] { NAME }, new int[] { android.R.id.text1 }, childData, R.layout.alert_text_view_item,
						new String[] { NAME, EXPIRES }, new int[] { android.R.id.text1 });

			}

			handler.post(new Runnable()
			{
				public void run()
				{

					setAdapter(mAdapter);

					// A lone alert is opened automatically so its text shows without a tap; this
					// must follow setAdapter, since the group has to exist first.
					if (alertArray != null && alertArray.length == 1)
					{
						expandGroup(0);
					}

				}
			});

		}
	}

	/**
	 * Keeps its own references to the row data so the overridden view builders and the click
	 * handler can read maps by group position.
	 */
	class AlertListAdapter extends SimpleExpandableListAdapter
	{
		Context myContext;
		List<? extends Map<String, ?>> groupData;
		List<? extends List<? extends Map<String, ?>>> childData;

		public AlertListAdapter(Context context, List<? extends Map<String, ?>> groupData, int expandedGroupLayout,
				String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo)
		{
			super(context, groupData, expandedGroupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
			myContext = context;
			this.groupData = groupData;
			this.childData = childData;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent)
		{
			// convertView is ignored, so a fresh layout is built on every call.
			RelativeLayout l = new RelativeLayout(myContext);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			final TextView tv = new TextView(myContext);

			int padding = getResources().getDimensionPixelSize(com.aws.android.lib.R.dimen.paddingMedium);
			tv.setPadding(padding, padding, padding, padding);

			// Each group holds exactly one child map, so index 0 is read whatever childPosition
			// is.
			List<Map<String, String>> childInfo = (List<Map<String, String>>) (List) childData.get(groupPosition);
			tv.setText(childInfo.get(0).get(NAME));
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimensionPixelSize(com.aws.android.lib.R.dimen.textSizeNormal));

			l.addView(tv, params);
			return l;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			RelativeLayout l = new RelativeLayout(myContext);

			int padding = getContext().getResources().getDimensionPixelSize(com.aws.android.lib.R.dimen.paddingMedium);
			l.setPadding(0, padding, 0, padding);
			l.setBackgroundColor(Color.DKGRAY);
			l.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));

			final Button postAlert = new Button(myContext);
			// Id 15 is the anchor named by the title's LEFT_OF rule below, which stops long titles
			// from running under the button; both values must change together.
			postAlert.setId(15);
			postAlert.setBackgroundResource(android.R.drawable.ic_menu_share);
			postAlert.setBackgroundResource(R.drawable.custom_menu_share);
			// A focusable button inside a list row would take focus from the row and block its
			// expand and collapse clicks.
			postAlert.setFocusable(false);
			int dim = getResources().getDimensionPixelSize(com.aws.android.lib.R.dimen.alertButtonHeight);
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(dim, dim);
			buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
			buttonParams.setMargins(0, 0, getResources().getDimensionPixelSize(com.aws.android.lib.R.dimen.paddingSmall), 0);
			postAlert.setLayoutParams(buttonParams);
			l.addView(postAlert);

			TextView textView = new TextView(myContext);
			textView.setPadding(getResources().getDimensionPixelSize(R.dimen.alertLeftMargin), 0, 0, 0);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimensionPixelSize(com.aws.android.lib.R.dimen.textSizePlus1));
			textView.setText((CharSequence) groupData.get(groupPosition).get(NAME));
			textView.setTextColor(0xFFFFAE00);

			RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
			tvParams.addRule(RelativeLayout.LEFT_OF, 15);
			textView.setLayoutParams(tvParams);
			l.addView(textView);

			// groupPosition is final and captured, so the click reads this row's maps at click
			// time.
			postAlert.setOnClickListener(new OnClickListener()
			{
				public void onClick(View arg0)
				{
					Location location = LocationManager.getManager().getCurrentLocation();
					// The same city and state also fill the %city% and %state% placeholders in the
					// link template below.
					String cityState = location.getCity() + ", " + location.getState();

					List<Map<String, String>> childInfo = (List<Map<String, String>>) (List) childData.get(groupPosition);
					Map<String, String> groupInfo = (Map<String, String>) groupData.get(groupPosition);

					String name = getResources().getString(R.string.app_name);
					String expires = childInfo.get(0).get(EXPIRES);
					String link = getResources().getString(R.string.facebook_post_link_url);
					link = link.replace("%state%", location.getState());
					link = link.replace("%city%", location.getCity());
					String alert = groupInfo.get(NAME);
					String picture = getResources().getString(R.string.facebook_post_picture_url);

					// setPackage limits delivery to this app's own package.
					Intent intent = new Intent(AlertListView.this.getContext(), FacebookActivity.class);
					intent.setPackage(AlertListView.this.getContext().getPackageName());
					intent.putExtra("name", name);
					intent.putExtra("location", cityState);
					intent.putExtra("expires", expires);
					intent.putExtra("link", link);
					intent.putExtra("alert", alert);
					intent.putExtra("picture", picture);

					PreferencesManager.getManager().getObject("GaAccount");

					AlertListView.this.getContext().startActivity(intent);
				}
			});

			return l;
		}

		/**
		 * Every position is reported as disabled, and areAllItemsEnabled agrees with that.
		 */
		public boolean isEnabled(int position)
		{
			return false;
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			return false;
		}
	}

}
