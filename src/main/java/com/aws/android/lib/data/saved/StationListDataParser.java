package com.aws.android.lib.data.saved;

/**
 * Supplies the stations of StationListData.
 */
public interface StationListDataParser {

    StationData[] getStationListData();
}
