package com.aws.android.lib.data.alert.nws;

/**
 * Supplies the alerts of NwsAlerts.
 */
public interface NwsAlertsParser {

    NwsAlert[] getAlerts();

    boolean supportsAlerts();

    boolean supportsAlertsIsValid();
}
