package com.aws.android.lib.synchronizedupdate;

import android.content.Context;
import android.os.PowerManager;

import com.aws.android.lib.device.AndroidContext;
import com.aws.android.lib.device.LogImpl;

/**
 * Provides a global, reference-counted wake lock shared by the application.
 */
public class GlobalWakeLock {

    /**
     * Neither method touches the wake lock below; only acquireB and releaseB do.
     */
    public static void acquire() {
        // intentionally does nothing
    }
    
    /**
     * The wake lock used throughout the application. 
     */
    static PowerManager.WakeLock wakeLock = null;

    /**
     * Get a wake lock, if we have none, initialize it.
     */
    public static void acquireB() {
        // The lock is built lazily on first use and rebuilt after releaseB has dropped it.
        if(wakeLock == null) {
            Context ctx = AndroidContext.getApplicationContext();
            // Before the application context is set no lock is created, and the acquire below is
            // skipped without error.
            if(ctx != null) { //only aquire if application ctx has been initialized
                LogImpl.getLog().debug("GlobalWakeLock - Constructing wake lock.");
                // construct the static wake lock
                PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, GlobalWakeLock.class.toString());
                // With reference counting, each acquireB needs a matching releaseB, and the lock
                // stays held until the count is back to zero.
                wakeLock.setReferenceCounted(true);
            }
        }
        if(wakeLock!=null) {
            LogImpl.getLog().debug("GlobalWakeLock - acquiring wake lock.");
            wakeLock.acquire();
        }
    }
    
    public static void release() {
        // intentionally does nothing
    }
    
    /**
     * Release the wake lock and drop it once it is no longer held.
     */
    public static void releaseB() {
        if(wakeLock != null) {
            LogImpl.getLog().debug("GlobalWakeLock - releasing wake lock.");
            wakeLock.release();
            // At a count of zero the lock is dropped, so the next acquireB constructs a fresh one.
            if(!wakeLock.isHeld()) {
                LogImpl.getLog().debug("GlobalWakeLock - wake lock not held anymore, destoying.");
                wakeLock = null;
            }
        }
    }
}
