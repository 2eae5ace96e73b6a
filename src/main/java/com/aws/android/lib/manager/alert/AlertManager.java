package com.aws.android.lib.manager.alert;

import android.text.TextUtils;

import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.alert.nws.NwsAlert;
import com.aws.android.lib.device.Storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the latest alerts of each location and which of them the user has viewed. The ids of
 * the viewed alerts are kept in the "AlertViewed" store, so an alert that comes again with the
 * next refresh stays viewed.
 */
public class AlertManager {

    private static final String STORAGE_NAME = "AlertViewed";
    private static final char DEL = ',';

    private static AlertManager instance;

    private HashMap<Long, NwsAlert[]> alerts = new HashMap<Long, NwsAlert[]>();
    private Storage viewed;

    private AlertManager() {
        viewed = new Storage(STORAGE_NAME);
    }

    public static synchronized AlertManager getManager() {
        if (instance == null) {
            instance = new AlertManager();
        }
        return instance;
    }

    /**
     * The alerts replace those held for their location; one already viewed is marked read.
     */
    public synchronized void addAlerts(NwsAlert[] newAlerts) {
        if (newAlerts == null || newAlerts.length == 0) {
            return;
        }
        long locId = newAlerts[0].getLocation().getId();
        List<String> viewedIds = getViewedIds(locId);
        List<String> stillViewed = new ArrayList<String>();
        for (NwsAlert alert : newAlerts) {
            if (viewedIds.contains(alert.getId())) {
                alert.markAsRead();
                stillViewed.add(alert.getId());
            }
        }
        alerts.put(locId, newAlerts);
        saveViewedIds(locId, stillViewed);
    }

    /**
     * The alerts held for the location: all of them, or only those not viewed yet.
     */
    public synchronized NwsAlert[] getAlerts(long locId, boolean includeViewed) {
        List<NwsAlert> result = new ArrayList<NwsAlert>();
        NwsAlert[] held = alerts.get(locId);
        if (held != null) {
            for (NwsAlert alert : held) {
                if (includeViewed || !alert.isRead()) {
                    result.add(alert);
                }
            }
        }
        return result.toArray(new NwsAlert[result.size()]);
    }

    public synchronized void markAlertsAsViewedByUser(Location location) {
        NwsAlert[] held = alerts.get(location.getId());
        if (held != null) {
            List<String> ids = new ArrayList<String>();
            for (NwsAlert alert : held) {
                alert.markAsRead();
                ids.add(alert.getId());
            }
            saveViewedIds(location.getId(), ids);
        }
    }

    private List<String> getViewedIds(long locId) {
        String text = viewed.getString(String.valueOf(locId));
        return (text == null) ? new ArrayList<String>() : Arrays.asList(Storage.split(text, DEL));
    }

    private void saveViewedIds(long locId, List<String> ids) {
        viewed.putKeyValue(String.valueOf(locId), TextUtils.join(String.valueOf(DEL), ids));
    }
}
