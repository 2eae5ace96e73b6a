package com.aws.android.lib.event.location;

import com.aws.android.lib.event.Event;

import java.util.EnumSet;

/**
 * This event's purpose is for the action bar calling fragment to notify that it should handle change the
 * Home button state.
 */
public class LocationActionBarEvent extends Event {
    public EnumSet<Flags> flags;

    public enum Flags {
        ControlHomeButtonByFragment,

        Unknown;

        public static Flags getFlags(int s) {
            // Negative or out-of-range values map to Unknown. For example, 0 gives
            // ControlHomeButtonByFragment and 7 gives Unknown.
            return (s >= 0) && (s <= Flags.Unknown.ordinal()) ? Flags.values()[s] : Unknown;
        }
    }

    public LocationActionBarEvent(Object aSender, EnumSet<Flags> flags) {
        super(aSender);
        // The set is stored as passed, and it may be null.
        this.flags = flags;
    }

}
