package com.aws.android.fragment.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aws.android.fragment.SpriteFragment;
import com.aws.android.llb.R;
import com.aws.android.view.views.MapStaticView;

/**
 * This class is used for controlling the Map Static screen.
 */
public class StaticMapsFragment extends SpriteFragment {

	/**
	 * The map the panes built on this one show.
	 */
	protected MapStaticView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_maps_static, null);

		// The static_map view in fragment_maps_static must be a MapStaticView, or this cast
		// throws.
		mapView = (MapStaticView) view.findViewById(R.id.static_map);

		return view;
	}
}
