/*
 * Wraps an array of StationData taken from a StationListDataParser, giving bounds-checked access
 * by index, a length, and a copy that copies each element.
 */
package com.aws.android.lib.data.saved;

import com.aws.android.lib.data.Data;

/**
 * Saved station information list object.
 */
public class StationListData extends Data {
	private StationData[] stationData;
	
	public StationListData(StationListDataParser sdlp) {
		stationData = sdlp.getStationListData();
	}
	
	private StationListData(StationData[] stationData) {
		this.stationData = stationData;
	}
	
	public StationData getStationData(int index) {
		// A missing array, a negative index or an index past the end gives null instead of
		// throwing; for example, index 3 on a three-element list returns null.
		return stationData != null && index >= 0 && index < stationData.length ? stationData[index] : null;
	}
	
	public int length() {
		return stationData == null ? 0 : stationData.length;
	}

	public Data copy() {
		// A null array copies to a list whose array is also null, so length still reports 0.
		if (stationData == null) {
			return new StationListData((StationData[]) null);
		}
		StationData [] temp = new StationData[stationData.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = (StationData)stationData[i].copy();
		}
		return new StationListData(temp);
	}

	@Override
	public int hashCode() {
		return "StationListData".hashCode();
	}
}
