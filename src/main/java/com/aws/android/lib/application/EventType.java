/*
 * Lists the kinds of application event and maps an integer back to its constant. Out-of-range
 * values become EVENT_UNKNOWN.
 */
package com.aws.android.lib.application;

/**
 * Defines the type of Event.
 * Types include refresh, error display
 */
public enum EventType {
    
    UPDATE_EVENT,
    INVOKE_SEARCH_EVENT,
    NETWORK_UNAVAILABLE_EVENT,
    LOCATION_FIX_EVENT,
    LOCATION_FIX_FAILED_EVENT,
    LOCATION_ACTION_BAR_EVENT,
    LOCATION_SELECTED_EVENT,
    SAVED_LOCATION_UPDATED_EVENT,
    LOCATION_FIX_DONE_EVENT,
    PROGRESS_BAR_EVENT,
    PAGE_COUNT_EVENT,
    SAVE_SELECTED_LOCATION_EVENT,
    LAYER_SELECTED_EVENT,
    LAYER_RESET_EVENT,
	DATA_REFRESH_EVENT,
	LOCATION_REARRANGED_EVENT,
    ACTIVITY_CIRCLE_ON_EVENT,
    ACTIVITY_CIRCLE_OFF_EVENT,
    BLOCK_BANNER_AD,
    UNBLOCK_BANNER_AD,
    CLEAR_PHOTO_CACHE,
    EVENT_UNKNOWN;
    
    /**
     * Treats the integer as an ordinal. Example: 0 gives UPDATE_EVENT, while -1 or 22 give
     * EVENT_UNKNOWN, which is itself ordinal 21.
     */
    public static EventType getEventType(int i) {
        if((i >= 0) && (i <= EVENT_UNKNOWN.ordinal())) {
            return values()[i];
        } else {
            return EVENT_UNKNOWN;
        }
    }
}; // End of EventType
