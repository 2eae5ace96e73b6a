/*
 * Sends forecast requests through DataManager to StandIn's server and checks the parsed data
 * handed to listeners. setUp points the app at the server, sets units and clears the cache before
 * the test. The test checks ten-day values for Atlanta. It checks that hourly requests at
 * different offsets come back apart, and that repeating the first one returns its start again. It
 * also checks that a place without data yields no periods.
 */
package com.aws.android.lib.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aws.android.StandIn;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.forecast.Forecast;
import com.aws.android.lib.data.forecast.hourly.HourlyForecast;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.request.weather.HourlyForecastDataRequest;
import com.aws.android.lib.request.weather.TenDayForecastDataRequest;
import com.aws.android.lib.request.weather.enums.Units;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's requests against the stand-in weather server, joined as the app joins them:
 * DataManager.addRequest, RequestManager, then RequestResponseProcessor or the request's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandIn.App.class)
public class StandInServicesTest {

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
        PreferencesManager.getManager().setUnits(true);
        // Cleared so each answer comes from the server, not from an earlier test's data.
        DataManager.getManager().clearCache();
    }

    @Test
    public void tenDayAndHourlyForecastsKeepEachOffsetApart() throws Exception {
        Location atlanta = StandIn.use(33.75, -84.39, true);
        Forecast forecast = StandIn.post(Forecast.class, new TenDayForecastDataRequest(null, atlanta));
        assertEquals(10, forecast.getForecastPeriods().length);
        // Day 1 of the sample ten-day forecast: high 84, low 65.
        assertEquals(84, forecast.getForecastPeriods()[1].getHi());
        assertEquals(65, forecast.getForecastPeriods()[1].getLow());

        // Offset 0 with 48 periods, then offset 24 with 24 periods. So the later answer's first
        // hour must come after hour 23 of the first answer.
        HourlyForecast first = StandIn.post(HourlyForecast.class,
                new HourlyForecastDataRequest(null, atlanta, Units.ENGLISH, 0, 48));
        HourlyForecast later = StandIn.post(HourlyForecast.class,
                new HourlyForecastDataRequest(null, atlanta, Units.ENGLISH, 24, 24));
        assertEquals(48, first.getPeriods().length);
        assertEquals(24, later.getPeriods().length);
        assertTrue(later.getPeriods()[0].getForecastDate().after(first.getPeriods()[23].getForecastDate()));
        // Asking for offset 0 again must give the first answer's start, not the offset-24 one.
        HourlyForecast again = StandIn.post(HourlyForecast.class,
                new HourlyForecastDataRequest(null, atlanta, Units.ENGLISH, 0, 48));
        assertEquals(first.getPeriods()[0].getForecastDate(), again.getPeriods()[0].getForecastDate());

        // The point 10,10 has no sample data, and its forecast arrives with null periods rather
        // than an empty array.
        Forecast none = StandIn.post(Forecast.class, new TenDayForecastDataRequest(null, StandIn.use(10, 10, false)));
        assertNull(none.getForecastPeriods());
    }
}
