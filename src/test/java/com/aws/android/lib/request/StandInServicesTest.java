package com.aws.android.lib.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.aws.android.StandIn;
import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.CmsItemData;
import com.aws.android.lib.data.Command;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.alert.nws.NwsAlert;
import com.aws.android.lib.data.alert.nws.NwsAlerts;
import com.aws.android.lib.data.camera.Camera;
import com.aws.android.lib.data.forecast.Forecast;
import com.aws.android.lib.data.forecast.hourly.HourlyForecast;
import com.aws.android.lib.data.lightning.LxAlertsData;
import com.aws.android.lib.data.live.Live;
import com.aws.android.lib.data.photos.Albums;
import com.aws.android.lib.data.photos.Photo;
import com.aws.android.lib.data.pollen.Pollen;
import com.aws.android.lib.data.uv.UVData;
import com.aws.android.lib.io.Http;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.request.cms.CmsMetaDataRequest;
import com.aws.android.lib.request.photos.PhotoFeaturedAlbumsRequest;
import com.aws.android.lib.request.photos.PhotoQueryByTagRequest;
import com.aws.android.lib.request.photos.PhotoTagsRequest;
import com.aws.android.lib.request.photos.PhotoUploadRequest;
import com.aws.android.lib.request.weather.AlertDetailsDataPulseRequest;
import com.aws.android.lib.request.weather.CameraDataRequest;
import com.aws.android.lib.request.weather.CameraListRequest;
import com.aws.android.lib.request.weather.HourlyForecastDataRequest;
import com.aws.android.lib.request.weather.LiveConditionsDataRequest;
import com.aws.android.lib.request.weather.PollenDataImageRequest;
import com.aws.android.lib.request.weather.PollenDataRequest;
import com.aws.android.lib.request.weather.PulseLightningNearestRequest;
import com.aws.android.lib.request.weather.TenDayForecastDataRequest;
import com.aws.android.lib.request.weather.UVPulseRequest;
import com.aws.android.lib.request.weather.enums.Units;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.WeatherServer;

/**
 * The app's requests against the stand-in weather server, joined as the app joins them:
 * DataManager.addRequest, RequestManager, then RequestResponseProcessor or the request's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandIn.App.class)
public class StandInServicesTest {

    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.pointApp();
        PreferencesManager.getManager().setUnits(true);
        PreferencesManager.getManager().setWindUnits(0);
        DataManager.getManager().clearCache();
    }

    @Test
    public void commandDownloadsFromTheConfiguredUrlIsAdoptedAndRenewsAfter12Hours() throws Exception {
        RequestManager rm = DataManager.getManager().getRequestManager();
        rm.setCommand(null);
        Live live = StandIn.post(Live.class, new LiveConditionsDataRequest(null, StandIn.use(33.75, -84.39, true)));
        assertEquals(76, live.getTemp(), 0);

        Command command = rm.getCommand();
        String liveUrl = "http://127.0.0.1:" + server.port() + "/live";
        assertEquals(liveUrl, command.get("DirectLiveParser"));
        assertTrue(command.isValid());
        // kept for the next start: command.txt, RemoteConfig YES
        assertTrue(AndroidCommand.lastCommand);
        assertEquals("YES", PreferencesManager.getManager().getObject("RemoteConfig"));
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(Http.getAsString(server.configUrl()),
                new String(Files.readAllBytes(new File(app.getFilesDir(), AndroidCommand.COMMAND_FILE).toPath()), "UTF-8"));
        PreferencesManager.getManager().setObject("DirectLiveParser", null);
        assertEquals(liveUrl, AndroidCommand.getPreviouslyParsedCommand(app).get("DirectLiveParser"));

        PreferencesManager.getManager().setCommandUpdateTime(System.currentTimeMillis() - 12 * 3600000L - 1000);
        assertFalse(command.isValid());
        DataManager.getManager().getCommand();
        for (int i = 0; i < 200 && !command.isValid(); i++) {
            Thread.sleep(100);
        }
        assertTrue(command.isValid());
    }

    @Test
    public void liveConditionsInEitherUnitsAndNoneForAPlaceTheServerDoesNotKnow() throws Exception {
        Location atlanta = StandIn.use(33.75, -84.39, true);
        Live live = StandIn.post(Live.class, new LiveConditionsDataRequest(null, atlanta));
        assertEquals("Partly Cloudy", live.getDescription());
        assertEquals(3, live.getConditionsImageId());
        assertEquals(9, live.getWindSpeed(), 0);

        PreferencesManager.getManager().setUnits(false);
        PreferencesManager.getManager().setWindUnits(1);
        DataManager.getManager().clearCache();
        live = StandIn.post(Live.class, new LiveConditionsDataRequest(null, atlanta));
        assertEquals(24.4, live.getTemp(), 0);
        assertEquals(14.5, live.getWindSpeed(), 0);

        live = StandIn.post(Live.class, new LiveConditionsDataRequest(null, StandIn.use(10, 10, false)));
        assertNull(live.getDescription());
        assertTrue(Double.isNaN(live.getTemp()));
    }

    @Test
    public void tenDayAndHourlyForecastsKeepEachOffsetApart() throws Exception {
        Location atlanta = StandIn.use(33.75, -84.39, true);
        Forecast forecast = StandIn.post(Forecast.class, new TenDayForecastDataRequest(null, atlanta));
        assertEquals(10, forecast.getForecastPeriods().length);
        assertEquals(84, forecast.getForecastPeriods()[1].getHi());
        assertEquals(65, forecast.getForecastPeriods()[1].getLow());

        HourlyForecast first = StandIn.post(HourlyForecast.class,
                new HourlyForecastDataRequest(null, atlanta, Units.ENGLISH, 0, 48));
        HourlyForecast later = StandIn.post(HourlyForecast.class,
                new HourlyForecastDataRequest(null, atlanta, Units.ENGLISH, 24, 24));
        assertEquals(48, first.getPeriods().length);
        assertEquals(24, later.getPeriods().length);
        assertTrue(later.getPeriods()[0].getForecastDate().after(first.getPeriods()[23].getForecastDate()));
        HourlyForecast again = StandIn.post(HourlyForecast.class,
                new HourlyForecastDataRequest(null, atlanta, Units.ENGLISH, 0, 48));
        assertEquals(first.getPeriods()[0].getForecastDate(), again.getPeriods()[0].getForecastDate());

        Forecast none = StandIn.post(Forecast.class, new TenDayForecastDataRequest(null, StandIn.use(10, 10, false)));
        assertNull(none.getForecastPeriods());
    }

    @Test
    public void alertsUvPollenAndLightningByPlace() throws Exception {
        Location atlanta = StandIn.use(33.75, -84.39, true);
        NwsAlert[] alerts = StandIn.post(NwsAlerts.class, new AlertDetailsDataPulseRequest(null, atlanta)).getAlerts();
        assertEquals(2, alerts.length);
        assertEquals("Severe Thunderstorm Warning", alerts[0].getTitle());
        assertEquals(12, alerts[0].getAlertType());
        assertEquals(12, StandIn.post(UVData.class, new UVPulseRequest(null, atlanta)).getUvReadings().length);
        Pollen pollen = StandIn.post(Pollen.class, new PollenDataRequest(null, atlanta));
        assertEquals(9.8, pollen.getPollenLevelAsIndex(), 0);
        assertEquals("Oak, Pine, Grass", pollen.getPredominantPollen());
        assertNotNull(StandIn.run(new PollenDataImageRequest(null)).getImage());
        LxAlertsData lightning = StandIn.post(LxAlertsData.class, new PulseLightningNearestRequest(null, atlanta));
        assertEquals(3, lightning.getAlertRank());
        assertEquals("Lightning 6 mi NE, 4 min ago", lightning.getAlertMessage());

        Location denver = StandIn.use(39.74, -104.99, true);
        assertNull(StandIn.post(NwsAlerts.class, new AlertDetailsDataPulseRequest(null, denver)).getAlerts());
        assertEquals(0, StandIn.post(LxAlertsData.class, new PulseLightningNearestRequest(null, denver)).getAlertRank());
        assertNull(StandIn.post(UVData.class, new UVPulseRequest(null, StandIn.use(51.5, -0.12, false))));
    }

    @Test
    public void locationSearchReverseGeocodeAndStations() throws Exception {
        Location[] found = StandIn.run(new LocationSearchPulseRequest(null, "lon")).getLocations();
        assertEquals(1, found.length);
        assertEquals("London", found[0].getCity());
        assertEquals("lon", found[0].getPulseCityCode());
        assertFalse(found[0].isUs());
        assertEquals(0, StandIn.run(new LocationSearchPulseRequest(null, "Atlantis")).getLocations().length);

        assertEquals("Sydney", StandIn.run(new LocationByLatLonPulseRequest(null, StandIn.use(-33.8, 151.2, false)))
                .getLocationDetails().getCity());
        Location denver = StandIn.run(new LocationDetailsRequest(null, StandIn.use(39.74, -104.99, true))).getLocationDetails();
        assertEquals("80202", denver.getZipCode());
        assertTrue(denver.isUs());

        Location atlanta = StandIn.use(33.75, -84.39, true);
        assertEquals(3, StandIn.run(new StationRequest(null, atlanta)).getLocations().length);
        StationRequest official = new StationRequest(null, atlanta);
        official.setIncludePersonalWeatherStations(false);
        Location[] stations = StandIn.run(official).getLocations();
        assertEquals(2, stations.length);
        assertEquals("ATLMD", stations[0].getStationId());
    }

    @Test
    public void camerasNearAPlaceAndTheirImages() throws Exception {
        Location atlanta = StandIn.use(33.75, -84.39, true);
        Camera[] cameras = StandIn.run(new CameraListRequest(null, atlanta)).getCameras();
        assertEquals(2, cameras.length);
        assertEquals("Downtown Skyline", cameras[0].getName());

        Camera camera = StandIn.run(new CameraDataRequest(null, atlanta, cameras[1], 200)).getCamera();
        assertEquals(3, camera.getImageUrls().length);
        assertNotNull(camera.getStaticImage());
        StandIn.Wait wait = new StandIn.Wait();
        DataManager.getManager().addRequest(new CameraDataRequest(wait, atlanta, camera));
        for (int i = 0; i < 3; i++) {
            wait.next();
        }
        assertEquals(3, camera.getImageCount());

        assertNull(StandIn.run(new CameraListRequest(null, StandIn.use(10, 10, false))).getCameras());
    }

    @Test
    public void cmsMenuListsShownItemsWithIcons() throws Exception {
        CmsItemData[] items = StandIn.run(new CmsMetaDataRequest(null, null)).getCmsMetaData().getMetaDataList()
                .toArray(new CmsItemData[0]);
        assertEquals(2, items.length);
        assertEquals("Outdoor Sports", items[1].title);
        assertNotNull(Http.getAsImage(items[1].iconUrllgGrayScale));
    }

    @Test
    public void photoTagsAlbumsAndAnUploadFoundByItsTag() throws Exception {
        assertEquals(6, StandIn.run(new PhotoTagsRequest(null)).getTags().length);
        Location atlanta = StandIn.use(33.75, -84.39, true);
        Albums albums = StandIn.run(new PhotoFeaturedAlbumsRequest(null, 2, atlanta)).getAlbums();
        assertEquals("Sunsets", albums.getAlbumsArray()[0].getName());
        assertEquals(2, albums.getAlbumsArray()[1].getPhotos().length);

        String id = StandIn.run(new PhotoUploadRequest.Builder(null).setDescription("Hail on the porch")
                .setLocation("Atlanta, GA").setTags("hail").setUserName("Tester").setExtension("png")
                .setPhotoData(Base64.getEncoder().encodeToString(new byte[]{1, 2, 3})).build()).getPhotoId();
        assertNotNull(id);
        Photo[] tagged = StandIn.run(new PhotoQueryByTagRequest(null, atlanta, "hail")).getPhotos();
        assertEquals(1, tagged.length);
        assertEquals(id, tagged[0].getPhotoId());
        assertEquals("Hail on the porch", tagged[0].getComment());
        assertNotNull(Http.getAsImage(tagged[0].getPhotoUrl()));
    }
}
