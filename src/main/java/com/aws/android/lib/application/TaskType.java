package com.aws.android.lib.application;

/**
 * The TaskType enumeration defines the list 
 * of possible task types.
 */
public enum TaskType {
    // Data for a completed request was received and cached.
    DATA_RECEIVED_TASK,
    /**
     * Posted once per null data element; listeners receive null data with cache time 0.
     */
    DATA_NOT_AVAILABLE_TASK,
    LOCATION_SELECTED_TASK,
    LOCATION_CHANGED_TASK,
    LOCATION_EDITED_TASK,
    LOCATION_REMOVED_TASK,
    LOCATION_ADDED_TASK,
    LOCATION_SPINNER_UPDATE_TASK,
    AD_REFRESH_TASK,
    EVENT_TASK,
    UNKNOWN_TASK;

    /**
     * Same ordinal mapping as EventType.getEventType; UNKNOWN_TASK must stay last.
     */
    public static TaskType getTaskType(int i) {
        if((i >= 0) && (i <= UNKNOWN_TASK.ordinal())) {
            return values()[i];
        } else {
            return UNKNOWN_TASK;
        }
    }
};
