/*
 * Builds a dialog list with two sections: weather layers from the preferences manager as
 * single-choice radio rows, and two Google map options as checkbox rows. SeparatedListAdapter puts
 * both under header rows. Picking a different radio row does several things in order: it stores
 * the layer id on the current location and as the active layer, sends LAYER_SELECTED_EVENT,
 * dismisses the dialog and calls the optional listener. Toggling a checkbox writes a boolean to
 * the default SharedPreferences, keyed by that row's id string. Row callbacks check prefView,
 * which onDestroyView clears, so callbacks that arrive after the view is gone do nothing.
 */
package com.aws.android.fragment.maps;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.data.Layer;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.llb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The dialog for the choosing of a map layer.
 */
public class MapPreferenceFragment extends SherlockDialogFragment {
  	/**
  	 * When no active layer is stored, the radio row with this id is shown as checked.
  	 */
  	private final String NO_LAYER_ID = "0";
	/**
	 * Map layer dialog selection listener to pass layer changed event to a
	 * receiver.
	 */
	public interface OnMapLayerSelectedListener {
		public void onMapLayerSelected();
	}

	View prefView;

	private OnMapLayerSelectedListener listener;

	ListView separatedList;

	public static final String ITEM_TITLE = "title";
	public static final String ITEM_CAPTION = "caption";

	/**
	 * Returns a new two-entry map keyed by ITEM_TITLE and ITEM_CAPTION.
	 */
	public Map<String, ?> createItem(String title, String caption) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(ITEM_TITLE, title);
		item.put(ITEM_CAPTION, caption);
		return item;
	}

	public static MapPreferenceFragment newInstance() {
		MapPreferenceFragment f = new MapPreferenceFragment();

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		prefView = inflater.inflate(R.layout.map_pref_fragment, null);

		getDialog().setTitle(com.aws.android.lib.R.string.map_weather_overlays);

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		TextView header = (TextView) this.prefView
				.findViewById(R.id.MapPrefListHeader);

		header.setText(com.aws.android.lib.R.string.map_weather_overlays);

		ArrayList<WeatherLayerDetails> weatherLayouts = new ArrayList<WeatherLayerDetails>();
		for (Layer layer : PreferencesManager.getManager().getPossibleLayers()) {
			// Row order follows getPossibleLayers, and RadioListAdapter positions index into this
			// list.
			weatherLayouts.add(new WeatherLayerDetails(layer.getName(getActivity()), layer.getDesc(getActivity()), layer.getId()));
		}

		Resources r = getActivity().getResources();
		
		ArrayList<WeatherLayerDetails> googleLayouts = new ArrayList<WeatherLayerDetails>();
		// The third value is a preference key string. CheckBoxListAdapter uses it as the
		// SharedPreferences key for the row's checked state.
		googleLayouts.add(new WeatherLayerDetails(r.getString(com.aws.android.lib.R.string.map_google_physical),
												  r.getString(com.aws.android.lib.R.string.map_google_physical_desc),
												  r.getString(com.aws.android.lib.R.string.overlay_prefs_google_satellite_layer)));
		
		googleLayouts.add(new WeatherLayerDetails(r.getString(com.aws.android.lib.R.string.map_google_traffic),
												  r.getString(com.aws.android.lib.R.string.map_google_traffic_desc),
												  r.getString(com.aws.android.lib.R.string.overlay_prefs_google_traffic_layer)));

		/*
		 * Create the main adapter
		 */
		SeparatedListAdapter adapter = new SeparatedListAdapter(getActivity());
		
		// Weather layers radio button region first 
		adapter.addSection(r.getString(com.aws.android.lib.R.string.map_layer), new RadioListAdapter(getActivity(), R.id.MapPrefListRadioRow, weatherLayouts));
		
        // Sections appear in the order they are added, so the list reads: weather header, weather
        // rows, presentation header, Google rows.
        adapter.addSection(r.getString(com.aws.android.lib.R.string.map_presentation), new CheckBoxListAdapter(getActivity(), R.id.MapPrefListRadioRow, googleLayouts));
        
		separatedList = ((ListView) this.prefView.findViewById(R.id.MapPrefListList));

		separatedList.setAdapter(adapter);

		return prefView;
	}

	/**
	 * Set the map layer selection listener to given.
	 * 
	 * @param listener
	 *            The receiver whom the event has to be passed
	 */
	public void setMapLayerSelectedListener(OnMapLayerSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Row listeners test prefView for null, so clearing it stops them from saving or
		// dismissing once the view is destroyed.
		prefView = null;
	}

	/**
	 * Closes the dialog
	 */
	private void dismissDialog() {
		// The listener is optional; when it is null the dialog just closes.
		dismiss();

		if (listener != null) {
			listener.onMapLayerSelected();
		}
	}

	/**
	 * Adapter for detailed and radio button rows
	 */
	class RadioListAdapter extends ArrayAdapter<WeatherLayerDetails> {
		private ArrayList<WeatherLayerDetails> listRadioButtons;

		/**
		 * -1 means no checked row has been seen yet. The first checked callback, normally fired
		 * when getView checks the active layer's row, only records the position and does not count
		 * as a user selection.
		 */
		private int selectedPosition = -1;

		private String nowActiveLayer;

		public RadioListAdapter(Context context,
				int textViewId,
				ArrayList<WeatherLayerDetails> radioButtons) {

			super(context, textViewId, radioButtons);

			this.listRadioButtons = radioButtons;

			// This is a snapshot of the active layer taken when the adapter is built; it stays
			// null when none is stored.
			Layer layerId = PreferencesManager.getManager().getActiveLayer();

			if (layerId != null) {
				nowActiveLayer = layerId.getId();
			} else {
				nowActiveLayer = null;
			}
		}

		@Override
		public View getView(final int position,
				View convertView,
				ViewGroup parent) {
			
		    View rowView = convertView;
			// The row view is reused when possible. Null is returned if the fragment has already
			// lost its activity.
			if(rowView == null)
			{
				Activity activity = getActivity();
				if (activity == null) {
					return null;
				}

				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		        rowView = inflater.inflate(R.layout.map_pref_row_radio, parent,
						false);
			}

			TextView layoutName = (TextView) rowView
					.findViewById(R.id.MapPrefListRowName);

			layoutName.setText(this.listRadioButtons.get(position).layerName);

			TextView layoutDetails = (TextView) rowView
					.findViewById(R.id.MapPrefListRowDetails);

			layoutDetails.setText(this.listRadioButtons.get(position).layerDetail);

			final RadioButton radioButton = (RadioButton) rowView
					.findViewById(R.id.MapPrefListRowRadio);

			// The listener is attached before the checked state is set at the end of getView.
			// Binding therefore fires it too, and that first fire is caught by the
			// selectedPosition guard.
			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (prefView != null && isChecked) {
								if (selectedPosition != position) {
									if (selectedPosition != -1) {
										// The child index adds 1 for the weather header at list
										// position 0 and subtracts the first visible position. For
										// example, if selectedPosition is 2 and the first visible
										// position is 1, child 2 is list position 3, which is
										// weather row 2.
										int visiblePos = separatedList
												.getFirstVisiblePosition();

										View tmpView = separatedList
												.getChildAt(selectedPosition + 1
														- visiblePos);

										// The child is null when the previously checked row has
										// scrolled off screen; only the stored state changes then.
										if (tmpView != null) {
											RadioButton radioButton = (RadioButton) tmpView
													.findViewById(R.id.MapPrefListRowRadio);

											if (radioButton != null) {
												radioButton
														.setChecked(false);
											}
										}

										nowActiveLayer = listRadioButtons.get(
												position).layerId;

										// The choice is also saved on the current location when
										// one exists.
										Location loc = LocationManager
												.getManager()
												.getCurrentLocation();

										if (loc != null) {
											loc.setMapLayerId(nowActiveLayer);

											LocationManager.getManager()
													.saveLocation(loc);
										}

										PreferencesManager.getManager()
												.setActiveLayer(nowActiveLayer);

										// send an event to notify about layer
										// change
										DataManager
												.getManager()
												.getApp()
												.sendEvent(
														EventType.LAYER_SELECTED_EVENT);

										dismissDialog();
									}

									// Without a previous selection (-1), only this line runs:
									// nothing is saved and the dialog stays open.
									selectedPosition = position;
								}
							}
						}
					});

			// A tap anywhere on the row only checks an unchecked radio. Tapping the already active
			// row therefore saves nothing and does not dismiss.
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (prefView != null) {
						boolean check = radioButton.isChecked();

						if (!check) { // only if was false
							radioButton.setChecked(true);
						}
					}
				}
			});

			// The checked state is set on every bind because rows are reused. When nothing is
			// active, the NO_LAYER_ID row is checked; otherwise the row whose id matches the
			// active layer is checked.
			if ((nowActiveLayer == null && listRadioButtons.get(position).layerId.equals(NO_LAYER_ID))
					|| (nowActiveLayer != null && nowActiveLayer.equals(listRadioButtons
							.get(position).layerId))) {
				radioButton.setChecked(true);
			} else {
				radioButton.setChecked(false);
			}

			return rowView;
		}
	}
	
	/**
	 * Lists on/off map options whose state lives only in the default SharedPreferences.
	 */
	class CheckBoxListAdapter extends ArrayAdapter<WeatherLayerDetails> {
		private ArrayList<WeatherLayerDetails> listCheckboxButtons;

		public CheckBoxListAdapter(Context context,
				int textViewId,
				ArrayList<WeatherLayerDetails> radioButtons) {

			super(context, textViewId, radioButtons);

			this.listCheckboxButtons = radioButtons;
		}

		@Override
		public View getView(final int position,
							View convertView, 
							ViewGroup parent) {

			// A fresh row is inflated on every call; convertView is not reused.
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View rowView = inflater.inflate(R.layout.map_pref_row_checkbox,
					parent, false);

			// the detailed row contains 3 elements: Name, Details and the CheckBox
			TextView layoutName = (TextView) rowView
					.findViewById(R.id.MapPrefListRowName);

			layoutName.setText(this.listCheckboxButtons.get(position).layerName);

			TextView layoutDetails = (TextView) rowView
					.findViewById(R.id.MapPrefListRowDetails);

			layoutDetails.setText(this.listCheckboxButtons.get(position).layerDetail);

			final CheckBox checkBoxButton = (CheckBox) rowView.findViewById(R.id.MapPrefListRowCheckbox);
			// The listener writes and commits only when the new state differs from the saved one.
			// The bind-time setChecked below passes the saved value, so it causes no write.
			checkBoxButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (prefView != null ) {
								
								SharedPreferences sharedPrefs = PreferenceManager
							            .getDefaultSharedPreferences(getContext());
								
								boolean savedValue = sharedPrefs.getBoolean(listCheckboxButtons.get(position).layerId, false);
								
								if (savedValue != isChecked)
								{
									SharedPreferences.Editor editor = sharedPrefs.edit();

									editor.putBoolean(listCheckboxButtons.get(position).layerId, isChecked);
			
									editor.commit();									
								}
							}
						}
					});

			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (prefView != null) {
						// Toggling the checkbox fires the listener above, which persists the new
						// state.
						CheckBox checkButton = (CheckBox) v.findViewById(R.id.MapPrefListRowCheckbox);
						boolean check = checkButton.isChecked();
						checkButton.setChecked(!check);
					}
				}
			});
			
			SharedPreferences sharedPrefs = PreferenceManager
		            .getDefaultSharedPreferences(getContext());
			
			// A key that has never been stored reads as unchecked.
			boolean checked = sharedPrefs.getBoolean(listCheckboxButtons.get(position).layerId, false);
			
			checkBoxButton.setChecked(checked);
			
			return rowView;
		}
	}

	/**
	 * Adapter for separating into sections
	 */
	public class SeparatedListAdapter extends BaseAdapter {
		/**
		 * A LinkedHashMap keeps sections in insertion order, and all position arithmetic below
		 * depends on that. Each section takes its adapter's count plus one header position.
		 */
		public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
		public final ArrayAdapter<String> headers;
		public final static int TYPE_SECTION_HEADER = 0;

		public SeparatedListAdapter(Context context) {
			headers = new ArrayAdapter<String>(context, R.layout.map_pref_sep);
		}

		public void addSection(String section, Adapter adapter) {
			headers.add(section);
			sections.put(section, adapter);
		}

		/**
		 * The loop subtracts each section's size until the position falls inside one. For sections
		 * of 3 and 2 rows, position 0 is header A, 1–3 are A's rows, 4 is header B, and 5–6 are
		 * B's rows. Position 5 becomes 1 after subtracting 4, which gives B's item 0. Positions
		 * past the end return null.
		 */
		@Override
		public Object getItem(int position) {
			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0)
					return (section);

				if (position < size)
					return (adapter.getItem(position - 1));

				position -= size;
			}

			return (null);
		}

		@Override
		public int getCount() {
			int total = 0;

			for (Adapter adapter : this.sections.values())
				total += adapter.getCount() + 1;

			return (total);
		}

		@Override
		public int getViewTypeCount() {
			int total = 1;
			for (Adapter adapter : this.sections.values())
				total += adapter.getViewTypeCount();
			return total;
		}

		@Override
		public int getItemViewType(int position) {
			int type = 1;

			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0)
					return TYPE_SECTION_HEADER;

				if (position < size)
					return type + adapter.getItemViewType(position - 1);

				position -= size;
				type += adapter.getViewTypeCount();
			}

			return -1;
		}

		public boolean areAllItemsSelectable() {
			return (false);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return (false);
		}

		@Override
		public boolean isEnabled(int position) {
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int sectionnum = 0;
			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0) {
					return (headers.getView(sectionnum, convertView, parent));
				}

				if (position < size)
					return (adapter.getView(position - 1, convertView, parent));

				position -= size;
				sectionnum++;
			}

			return (null);
		}

		@Override
		public long getItemId(int position) {
			return (position);
		}

	}

	/**
	 * Class to keep a layer's data about her name, details and identification
	 * string
	 */
	public class WeatherLayerDetails {
		public String layerName;
		public String layerDetail;
		public String layerId;

		public WeatherLayerDetails(String name, String detail, String id) {
			this.layerName = name;
			this.layerDetail = detail;
			this.layerId = id;
		}
	}
}
