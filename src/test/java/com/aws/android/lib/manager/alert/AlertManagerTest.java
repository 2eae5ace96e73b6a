/*
 * Checks that AlertManager remembers which alert ids a user has viewed for a location. An alert
 * that comes back in a later batch stays viewed, while new ids count as unviewed.
 */
package com.aws.android.lib.manager.alert;

import static org.junit.Assert.assertEquals;

import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.alert.nws.NwsAlert;
import com.aws.android.lib.device.AndroidContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlertManagerTest {

    /**
     * Anonymous subclass whose initializer sets alertId directly, which getId then reports.
     */
    private static NwsAlert alert(Location location, final String id) {
        return new NwsAlert(location) {
            {
                alertId = id;
            }
        };
    }

    @Test
    public void viewedAlertStaysViewedWhenItComesAgain() {
        AndroidContext.setApplicationContext(RuntimeEnvironment.getApplication());
        AlertManager manager = AlertManager.getManager();
        Location location = new Location();
        location.setId(4711);

        manager.addAlerts(new NwsAlert[] { alert(location, "A1"), alert(location, "B2") });
        // false asks for unviewed alerts only, and both alerts are new.
        assertEquals(2, manager.getAlerts(4711, false).length);
        manager.markAlertsAsViewedByUser(location);
        assertEquals(0, manager.getAlerts(4711, false).length);

        // a refresh brings A1 again, drops B2 and adds C3
        manager.addAlerts(new NwsAlert[] { alert(location, "A1"), alert(location, "C3") });
        NwsAlert[] unviewed = manager.getAlerts(4711, false);
        assertEquals(1, unviewed.length);
        assertEquals("C3", unviewed[0].getId());
        // After the refresh, A1 is viewed and C3 is not, so false returns C3 alone. true returns
        // both current alerts, since B2 is gone.
        assertEquals(2, manager.getAlerts(4711, true).length);
    }
}
