/*
 * Chooses ad site IDs for the screen being shown and assembles the targeting parameters sent with
 * ad requests. One shared instance comes from getAdMarvelRequestBuilder, and its constructor fills
 * two lookup tables once, from the device's screen size at that moment. Each table key joins a
 * screen tag with device, ad size and orientation segments. getSiteId, getTlbSiteId and
 * getSpecificSiteId resolve an ID on each call and read the orientation fresh every time. Weather
 * values and a query string stored by the add and set methods reach the parameter map only when
 * buildTargetParams runs, and getParameters then exposes that map.
 */
package com.aws.android.ad;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.aws.android.AdMarvelHelper;
import com.aws.android.SpriteApplication;
import com.aws.android.fragment.AlertsFragment;
import com.aws.android.fragment.CamerasFragment;
import com.aws.android.fragment.DetailsFragment;
import com.aws.android.fragment.ForecastFragment;
import com.aws.android.fragment.HourlyFragment;
import com.aws.android.fragment.HurricaneCenterFragment;
import com.aws.android.fragment.KindleMapsFragment;
import com.aws.android.fragment.MapsFragment;
import com.aws.android.fragment.NowFragment;
import com.aws.android.fragment.PhotoGridFragment;
import com.aws.android.fragment.PhotoPagerFragment;
import com.aws.android.fragment.PollenFragment;
import com.aws.android.fragment.SparkFragment;
import com.aws.android.fragment.SpotlightFragment;
import com.aws.android.fragment.VideoFragment;
import com.aws.android.fragment.photos.PhotoAlbumsFragment;
import com.aws.android.lib.AppType;
import com.aws.android.lib.DeviceInfo;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

/**
 * A helper class to retrieve the proper Ad Marvel site ID for banner ads and a
 * set of customizable parameters for interstitial ads
 */

public class AdMarvelRequestBuilder {

    /**
     * The lazily created shared instance. Its tables are built from whichever Context is passed on
     * the first successful call, and every later Context is ignored for that purpose.
     */
    private static AdMarvelRequestBuilder adMarvelSiteMap = null;
    /**
     * Site IDs used by getSiteId when the app is not the Llb type. Keys look like
     * "NowFragmentTAB-b-LAND-", and the table is filled once by buildAdSiteIdTable.
     */
    Hashtable<String, String> adSiteIdTable = new Hashtable<String, String>();
    /**
     * Site IDs used by getTlbSiteId for the Llb app type. The key format is the same as
     * adSiteIdTable, and the table is filled once by buildAdSiteIdLlbTable.
     */
    Hashtable<String, String> adSiteIdLlbTable = new Hashtable<String, String>();

    /**
     * Also stored as the NowFragment entry for small and normal screens, so the phone lookup
     * "NowFragmentAP-b-" resolves to this value.
     */
    public static final String DEFAULT_SITE_ID = "16602";

    /**
     * Keys for details of the current location, filled in buildTargetParams only when the matching
     * getter on the current location returns a non-null value.
     */
    private static final String PARAM_DATA_CITY = "wci";
    private static final String PARAM_DATA_STATE = "wst";
    private static final String PARAM_DATA_ZIP = "wzc";
    private static final String PARAM_DATA_COUNTRY = "wco";
    private static final String PARAM_DATA_LAT = "vlat";
    private static final String PARAM_DATA_LON = "vlon";
    /**
     * Keys for details of the first saved location, written only when the location manager reports
     * that location as the user's own.
     */
    private static final String PARAM_USER_CITY = "gci";
    private static final String PARAM_USER_STATE = "gst";
    private static final String PARAM_USER_ZIP = "gzc";
    private static final String PARAM_USER_COUNTRY = "gco";
    private static final String PARAM_CARRIER = "ca";
    /**
     * Keys for the weather values held in the fields below; each is written only when its field
     * has been set to a non-null value.
     */
    private static final String PARAM_FORECAST_ICON = "FC1";
    private static final String PARAM_LANGUAGE = "l";
    private static final String PARAM_TEMPERATURE = "WO1";
    private static final String PARAM_POLLEN = "HO1";
    private static final String PARAM_WIND_SPEED = "WO2";
    private static final String PARAM_HUMIDITY = "WO4";
    private static final String PARAM_UV = "HO2";
    private static final String PARAM_ALERT_TYPE = "WO3";
    // need to add a param for "type" of device it is, tablet, phone, etc
    private static final String PARAM_DMA_KEY = "L1";
    private static final String PARAM_USER_ID = "ui";
    private static final String PARAM_OS_VERSION = "OS_VERSION";

    /**
     * getSiteId and getTlbSiteId treat any value other than AD_TYPE_REGULAR as interstitial, while
     * getSpecificSiteId compares against each constant exactly.
     */
    public static final int AD_TYPE_REGULAR = 0;
    public static final int AD_TYPE_INTERSTITIAL = 1;

    /**
     * Weather targeting values set through the add methods. They are never cleared here, so a
     * value stays in effect for every later buildTargetParams call until it is replaced.
     */
    private String alertType;
    private String pollenLevel;

    private String uvLevel;

    private String windSpeed;
    private String forecastIcon;
    private String temperature;
    private String humidity;
    /**
     * Raw "name=value&name=value" text that buildTargetParams splits into extra parameters.
     */
    private String query;

    /**
     * Parameter map rebuilt in place by buildTargetParams and handed out as the same instance by
     * getParameters.
     */
    private HashMap<String, Object> oasParams;
    private String strippedUserID = null;
    /**
     * Key segments joined in the order tag, device (AP, NG or TAB), ad size (B or I), then an
     * optional LAND. PORT appears in no key built in this class.
     */
    private final String AP = "AP-";
    private final String NG = "NG-";
    private final String TAB = "TAB-";
    private final String B = "b-";
    private final String I = "i-";
    private final String PORT = "PORT-";
    private final String LAND = "LAND-";

    // site IDs for the Tablet App
    public static final String PHONE_SITE_ID_RECT = "77372";
    public static final String TABLET_SITE_ID_RECT = "77373";
    public static final String PHONE_SITE_ID = "77371";
    public static final String TABLET_SITE_ID = "77374";
    /**
     * Only stored and returned here; no lookup in this class reads it.
     */
    private String lastSiteIdRequested;


    /**
     * Both tables must be filled before any lookup, because the getters only read them and never
     * rebuild them. A device's table therefore reflects its screen size at construction time.
     */
    private AdMarvelRequestBuilder(Context context) {
        buildAdSiteIdTable(context);
        buildAdSiteIdLlbTable(context);
        oasParams = new HashMap<String, Object>();
    }

    /**
     * Creates the instance on first use. If construction throws, the exception is swallowed and
     * the field stays null, so this call returns null and the next call tries again.
     */
    public static AdMarvelRequestBuilder getAdMarvelRequestBuilder(Context context) {
        try {
            if (adMarvelSiteMap == null)
                adMarvelSiteMap = new AdMarvelRequestBuilder(context);

        } catch (Exception e) {

        }

        return adMarvelSiteMap;
    }

    /**
     * Gets the relevant Ad Site Id depending on whether it is a regular/interstitial ad, the active tag and screen size
     *
     * @param c      the Context
     * @param adType one of {@link #AD_TYPE_REGULAR} or {@link #AD_TYPE_INTERSTITIAL}
     * @param tag    the name of the currently visible pane
     * @return the ad site id relevant to the current ad info
     */
    public String getSiteId(Context c, int adType, String tag) {
        // A null result is possible and means no table entry matched either the specific key or
        // the generic key.
        String siteId = null;
        String device = AP;

       // The Llb app type uses a separate table and device rule, so it skips everything below.
       if (AppType.isLlb(c)) {
            siteId = getTlbSiteId(c, adType, tag);
        } else {

            // The device segment starts as AP. It becomes TAB only on Google devices with a large
            // or extra-large stored screen size, and NG on every non-Google device whatever its
            // size.
            if (DeviceInfo.isGoogle()) {
                int screenSize = PreferencesManager.getScreenSize();
                if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
                        || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    device = TAB;
                }
            } else
                device = NG;

            // An empty orientation segment means portrait or any state that isLandscape rejects,
            // so in that case the first key equals the generic key.
            String orientation = "";
            if (DeviceInfo.isLandscape(c))
                orientation = LAND;

            String adSize;
            if (adType == AD_TYPE_REGULAR)
                adSize = B;
            else
                adSize = I;

            // For example, a regular ad on NowFragment on a landscape phone first tries
            // "NowFragmentAP-b-LAND-". The phone table holds no LAND keys, so that lookup misses.
            String key = tag + device + adSize + orientation;
            siteId = adSiteIdTable.get(key);

            // Try something more generic
            if (siteId == null) {
                // Drops the orientation segment. In the phone example this tries
                // "NowFragmentAP-b-", which yields DEFAULT_SITE_ID.
                key = tag + device + adSize;
                siteId = adSiteIdTable.get(key);

                // The error is logged with the generic key only, not the orientation-specific key
                // tried first.
                if (siteId == null)
                    LogImpl.getLog().error("AdView::getSiteId - could not find the site id for key " + key);
            }
        }

        return siteId;
    }


    /**
     * Picks an ID from fixed constants by tag and ad type, without consulting either table. Tags
     * are compared case-insensitively, and any tag or ad type not matched below gets
     * PHONE_SITE_ID.
     */
    public String getSpecificSiteId(Context c, String tag, int adType) {
        String adSize = null;
        // Spotlight gets the rectangle ID whatever the ad type.
        if (tag.equalsIgnoreCase("SpotlightActivity")) {
            adSize = PHONE_SITE_ID_RECT;
        } else if (tag.equalsIgnoreCase("HurricaneCenterActivity")
                && (adType == AD_TYPE_REGULAR)) {
            // HurricaneCenterActivity with an ad type that is neither constant matches neither
            // branch and falls through to PHONE_SITE_ID.
            adSize = PHONE_SITE_ID;
        } else if (tag.equalsIgnoreCase("HurricaneCenterActivity")
                && (adType == AD_TYPE_INTERSTITIAL)) {
            adSize = PHONE_SITE_ID_RECT;
        } else if (tag.equalsIgnoreCase("PhotoFragment")
                && (adType == AD_TYPE_INTERSTITIAL)) {
            // A regular ad on PhotoFragment is not matched here and ends up with PHONE_SITE_ID.
            adSize = PHONE_SITE_ID_RECT;    
	    /* CMS site IDs depend on device type and orientation */
        } else if (tag.equalsIgnoreCase("CmsMetaData")) {
            // A tablet that reports neither landscape nor portrait falls to the phone ID, as does
            // every non-tablet device.
            if (DeviceInfo.isTablet(c) && DeviceInfo.isLandscape(c)) {
                adSize = TABLET_SITE_ID_RECT;
            } else if (DeviceInfo.isTablet(c) && DeviceInfo.isPortrait(c)) {
                adSize = TABLET_SITE_ID;
            } else {
                adSize = PHONE_SITE_ID;
            }
        } else {
            adSize = PHONE_SITE_ID;
        }

        return adSize;
    }

    /**
     * The same key search as getSiteId, but against adSiteIdLlbTable. The device segment here
     * depends only on the stored screen size, so non-Google devices are not given NG.
     */
    public String getTlbSiteId(Context c, int adType, String tag) {
        String siteId = null;
        String device = AP;

        // The screen size is read from preferences on every call, while the table was filled from
        // DeviceInfo at construction. Keys match only when the two sources agree on the size
        // class.
        int screenSize = PreferencesManager.getScreenSize();
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
                || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            device = TAB;
        }


        String orientation = "";
        if (DeviceInfo.isLandscape(c))
            orientation = LAND;

        String adSize;
        if (adType == AD_TYPE_REGULAR)
            adSize = B;
        else
            adSize = I;

        // For example, SpotlightFragment on a portrait tablet tries "SpotlightFragmentTAB-b-"
        // twice, because the orientation segment is empty. That key is never stored, since
        // Spotlight has only a LAND entry, so the result is null.
        String key = tag + device + adSize + orientation;
        siteId = adSiteIdLlbTable.get(key);

        // Try something more generic
        if (siteId == null) {
            key = tag + device + adSize;
            siteId = adSiteIdLlbTable.get(key);

            if (siteId == null) {
                LogImpl.getLog().error(
                        "AdView::getSiteId - could not find the site id for key " + key);
            }
        }
        return siteId;
    }

    /**
     * Exactly one branch runs. Small and normal screens get portrait-only AP entries, large and
     * extra-large screens get TAB entries with LAND variants, and any other size leaves the table
     * empty.
     */
    private void buildAdSiteIdLlbTable(Context c) {

        {
            // The phone set has no LAND keys, so landscape phone lookups always succeed through
            // the generic key. Spotlight, HurricaneCenter and PhotoGrid have no phone entries at
            // all.
            if (DeviceInfo.isNormal(c) || DeviceInfo.isSmall(c)) {
                adSiteIdLlbTable.put(NowFragment.class.getSimpleName() + AP
                        + B, PHONE_SITE_ID);
                adSiteIdLlbTable.put(AlertsFragment.class.getSimpleName() + AP
                        + B, PHONE_SITE_ID);
                adSiteIdLlbTable.put(CamerasFragment.class.getSimpleName() + AP
                        + B, PHONE_SITE_ID);
                adSiteIdLlbTable.put(ForecastFragment.class.getSimpleName() + AP
                        + B, PHONE_SITE_ID);
                adSiteIdLlbTable.put(HourlyFragment.class.getSimpleName() + AP
                        + B, PHONE_SITE_ID);
                adSiteIdLlbTable.put(MapsFragment.class.getSimpleName() + AP + B,
                        PHONE_SITE_ID);
                adSiteIdLlbTable.put(DetailsFragment.class.getSimpleName() + AP
                        + B, PHONE_SITE_ID);
                adSiteIdLlbTable.put(PollenFragment.class.getSimpleName() + AP
                        + B, PHONE_SITE_ID);
                adSiteIdLlbTable.put(VideoFragment.class.getSimpleName() + AP + B,
                        PHONE_SITE_ID);
                adSiteIdLlbTable.put(SparkFragment.class.getSimpleName() + AP + B,
                        PHONE_SITE_ID);
                adSiteIdLlbTable.put(
                        PhotoAlbumsFragment.class.getSimpleName() + AP + B, PHONE_SITE_ID);
                adSiteIdLlbTable.put(
                        PhotoPagerFragment.class.getSimpleName() + AP + B, PHONE_SITE_ID);

            } else if (DeviceInfo.isLarge(c) || DeviceInfo.isXLarge(c)) {

                // Generic tablet keys, used in portrait and as the fallback whenever a landscape
                // key is missing.
                adSiteIdLlbTable.put(NowFragment.class.getSimpleName() + TAB + B,
                        TABLET_SITE_ID);
                adSiteIdLlbTable.put(AlertsFragment.class.getSimpleName() + TAB
                        + B, TABLET_SITE_ID);
                adSiteIdLlbTable.put(CamerasFragment.class.getSimpleName() + TAB
                        + B, TABLET_SITE_ID);
                adSiteIdLlbTable.put(ForecastFragment.class.getSimpleName() + TAB
                        + B, TABLET_SITE_ID);
                adSiteIdLlbTable.put(HourlyFragment.class.getSimpleName() + TAB
                        + B, TABLET_SITE_ID);
                adSiteIdLlbTable.put(MapsFragment.class.getSimpleName() + TAB + B,
                        TABLET_SITE_ID);
                adSiteIdLlbTable.put(DetailsFragment.class.getSimpleName() + TAB
                        + B, TABLET_SITE_ID);
                adSiteIdLlbTable.put(PollenFragment.class.getSimpleName() + TAB
                        + B, TABLET_SITE_ID);
                adSiteIdLlbTable.put(VideoFragment.class.getSimpleName() + TAB + B,
                        TABLET_SITE_ID);
                adSiteIdLlbTable.put(SparkFragment.class.getSimpleName() + TAB + B,
                        TABLET_SITE_ID);
                adSiteIdLlbTable.put(
                        PhotoAlbumsFragment.class.getSimpleName() + TAB + B, "71374");
                adSiteIdLlbTable.put(
                        PhotoPagerFragment.class.getSimpleName() + TAB + B, TABLET_SITE_ID);

                // Landscape tablet keys all map to TABLET_SITE_ID_RECT. Spotlight, HurricaneCenter
                // and PhotoGrid appear only here, so they resolve only in landscape.
                adSiteIdLlbTable.put(NowFragment.class.getSimpleName() + TAB + B
                        + LAND, TABLET_SITE_ID_RECT);
                adSiteIdLlbTable.put(AlertsFragment.class.getSimpleName() + TAB
                        + B + LAND, TABLET_SITE_ID_RECT);
                adSiteIdLlbTable.put(CamerasFragment.class.getSimpleName() + TAB
                        + B + LAND, TABLET_SITE_ID_RECT);
                adSiteIdLlbTable.put(ForecastFragment.class.getSimpleName() + TAB
                        + B + LAND, TABLET_SITE_ID_RECT);
                adSiteIdLlbTable.put(HourlyFragment.class.getSimpleName() + TAB
                        + B + LAND, TABLET_SITE_ID_RECT);
                adSiteIdLlbTable.put(MapsFragment.class.getSimpleName() + TAB + B
                        + LAND, TABLET_SITE_ID_RECT);
                adSiteIdLlbTable.put(DetailsFragment.class.getSimpleName() + TAB
                        + B + LAND, TABLET_SITE_ID_RECT);
                adSiteIdLlbTable.put(PollenFragment.class.getSimpleName() + TAB
                        + B + LAND, TABLET_SITE_ID_RECT);
                adSiteIdLlbTable.put(VideoFragment.class.getSimpleName() + TAB + B
                        + LAND, TABLET_SITE_ID_RECT);
                adSiteIdLlbTable.put(SparkFragment.class.getSimpleName() + TAB + B
                        + LAND, TABLET_SITE_ID_RECT);
                adSiteIdLlbTable
                        .put(PhotoAlbumsFragment.class.getSimpleName() + TAB + B
                                + LAND, TABLET_SITE_ID_RECT);
                adSiteIdLlbTable
                        .put(PhotoPagerFragment.class.getSimpleName() + TAB + B
                                + LAND, TABLET_SITE_ID_RECT);
                adSiteIdLlbTable
                        .put(SpotlightFragment.class.getSimpleName() + TAB + B
                                + LAND, TABLET_SITE_ID_RECT);
                adSiteIdLlbTable
                        .put(HurricaneCenterFragment.class.getSimpleName() + TAB + B
                                + LAND, TABLET_SITE_ID_RECT);
                adSiteIdLlbTable
                        .put(PhotoGridFragment.class.getSimpleName() + TAB + B
                                + LAND, TABLET_SITE_ID_RECT);
            }

        }
    }

    /**
     * The outer test splits small and normal screens from all other sizes. A screen that is none
     * of Kindle, large or extra-large inside the first branch leaves the table empty, so every
     * getSiteId call then returns null.
     */
    private void buildAdSiteIdTable(Context c) {

        if (!DeviceInfo.isNormal(c) && !DeviceInfo.isSmall(c)) {

            // Kindle entries use the NG segment, which matches getSiteId because a Kindle is
            // treated there as non-Google. These entries are keyed by KindleMapsFragment rather
            // than MapsFragment.
            if (DeviceInfo.isKindle()) {
                adSiteIdTable.put(NowFragment.class.getSimpleName() + NG + B,
                        "68291");
                adSiteIdTable.put(AlertsFragment.class.getSimpleName() + NG + B,
                        "68302");
                adSiteIdTable.put(CamerasFragment.class.getSimpleName() + NG + B,
                        "68290");
                adSiteIdTable.put(ForecastFragment.class.getSimpleName() + NG + B,
                        "68292");
                adSiteIdTable.put(HourlyFragment.class.getSimpleName() + NG + B,
                        "68294");
                adSiteIdTable.put(KindleMapsFragment.class.getSimpleName() + NG
                        + B, "68301");
                adSiteIdTable.put(DetailsFragment.class.getSimpleName() + NG + B,
                        "68289");
                adSiteIdTable.put(PollenFragment.class.getSimpleName() + NG + B,
                        "68295");
                adSiteIdTable.put(VideoFragment.class.getSimpleName() + NG + B,
                        "68298");
                adSiteIdTable.put(SparkFragment.class.getSimpleName() + NG + B,
                        "68303");
                adSiteIdTable
                        .put(PhotoAlbumsFragment.class.getSimpleName() + NG + B,
                                "71149");
                adSiteIdTable
                        .put(PhotoPagerFragment.class.getSimpleName() + NG + B,
                                "68300");
                adSiteIdTable.put(HurricaneCenterFragment.class.getSimpleName()
                        + NG + B, "68310");
                adSiteIdTable.put(SpotlightFragment.class.getSimpleName() + NG
                        + B, "68299");
                adSiteIdTable.put(PhotoGridFragment.class.getSimpleName() + NG
                        + B, "69712");

                // Kindle landscape keys, each tried before the generic NG key of the same tag.
                adSiteIdTable.put(NowFragment.class.getSimpleName() + NG + B
                        + LAND, "64861");
                adSiteIdTable.put(AlertsFragment.class.getSimpleName() + NG + B
                        + LAND, "64873");
                adSiteIdTable.put(CamerasFragment.class.getSimpleName() + NG + B
                        + LAND, "64862");
                adSiteIdTable.put(ForecastFragment.class.getSimpleName() + NG + B
                        + LAND, "64863");
                adSiteIdTable.put(HourlyFragment.class.getSimpleName() + NG + B
                        + LAND, "64865");
                adSiteIdTable.put(KindleMapsFragment.class.getSimpleName() + NG
                        + B + LAND, "64872");
                adSiteIdTable.put(DetailsFragment.class.getSimpleName() + NG + B
                        + LAND, "64860");
                adSiteIdTable.put(PollenFragment.class.getSimpleName() + NG + B
                        + LAND, "64866");
                adSiteIdTable.put(VideoFragment.class.getSimpleName() + NG + B
                        + LAND, "64869");
                adSiteIdTable.put(SparkFragment.class.getSimpleName() + NG + B
                        + LAND, "64874");
                adSiteIdTable.put(
                        PhotoAlbumsFragment.class.getSimpleName() + NG + B + LAND,
                        "71148");
                adSiteIdTable.put(
                        PhotoPagerFragment.class.getSimpleName() + NG + B + LAND,
                        "64871");
                adSiteIdTable.put(SpotlightFragment.class.getSimpleName() + NG
                        + B + LAND, "64870");
                adSiteIdTable.put(HurricaneCenterFragment.class.getSimpleName()
                        + NG + B + LAND, "68311");
                adSiteIdTable.put(PhotoGridFragment.class.getSimpleName() + NG
                        + B + LAND, "69713");
            } else if (DeviceInfo.isLarge(c) || DeviceInfo.isXLarge(c)) {

                // site IDs for the Tablet App

                adSiteIdTable.put(NowFragment.class.getSimpleName() + TAB + B,
                        "68249");
                adSiteIdTable.put(AlertsFragment.class.getSimpleName() + TAB + B,
                        "68261");
                adSiteIdTable.put(CamerasFragment.class.getSimpleName() + TAB + B,
                        "68248");
                adSiteIdTable.put(ForecastFragment.class.getSimpleName() + TAB + B,
                        "68250");
                adSiteIdTable.put(HourlyFragment.class.getSimpleName() + TAB + B,
                        "68252");
                adSiteIdTable.put(MapsFragment.class.getSimpleName() + TAB + B,
                        "68260");
                adSiteIdTable.put(DetailsFragment.class.getSimpleName() + TAB + B,
                        "68247");
                adSiteIdTable.put(PollenFragment.class.getSimpleName() + TAB + B,
                        "68253");
                adSiteIdTable.put(VideoFragment.class.getSimpleName() + TAB + B,
                        "68257");
                adSiteIdTable.put(SparkFragment.class.getSimpleName() + TAB + B,
                        "68262");
                adSiteIdTable
                        .put(PhotoAlbumsFragment.class.getSimpleName() + TAB + B,
                                "71147");
                adSiteIdTable
                        .put(PhotoPagerFragment.class.getSimpleName() + TAB + B,
                                "68259");
                adSiteIdTable
                        .put(HurricaneCenterFragment.class.getSimpleName() + TAB + B,
                                "68255");
                adSiteIdTable.put(
                        SpotlightFragment.class.getSimpleName() + TAB + B,
                        "68258");

                // Landscape tablet keys, each with its own ID, tried before the generic TAB key.
                adSiteIdTable.put(NowFragment.class.getSimpleName() + TAB + B
                        + LAND, "64836");
                adSiteIdTable.put(AlertsFragment.class.getSimpleName() + TAB + B
                        + LAND, "64848");
                adSiteIdTable.put(CamerasFragment.class.getSimpleName() + TAB + B
                        + LAND, "64837");
                adSiteIdTable.put(ForecastFragment.class.getSimpleName() + TAB + B
                        + LAND, "64838");
                adSiteIdTable.put(HourlyFragment.class.getSimpleName() + TAB + B
                        + LAND, "64840");
                adSiteIdTable.put(MapsFragment.class.getSimpleName() + TAB + B
                        + LAND, "64847");
                adSiteIdTable.put(DetailsFragment.class.getSimpleName() + TAB + B
                        + LAND, "64835");
                adSiteIdTable.put(PollenFragment.class.getSimpleName() + TAB + B
                        + LAND, "64841");
                adSiteIdTable.put(VideoFragment.class.getSimpleName() + TAB + B
                        + LAND, "64844");
                adSiteIdTable.put(SparkFragment.class.getSimpleName() + TAB + B
                        + LAND, "64849");
                adSiteIdTable
                        .put(PhotoAlbumsFragment.class.getSimpleName() + TAB + B
                                + LAND, "71146");
                adSiteIdTable
                        .put(PhotoPagerFragment.class.getSimpleName() + TAB + B
                                + LAND, "64846");
                adSiteIdTable.put(
                        SpotlightFragment.class.getSimpleName() + TAB + B
                                + LAND, "64845");
                adSiteIdTable
                        .put(HurricaneCenterFragment.class.getSimpleName() + TAB + B
                                + LAND, "65560");
                adSiteIdTable
                        .put(PhotoGridFragment.class.getSimpleName() + TAB + B
                                + LAND, "69711");
            }
        } else {
            // Phone entries cover only the generic AP keys, so any landscape lookup on a phone
            // falls back to these keys.
            adSiteIdTable.put(NowFragment.class.getSimpleName() + AP + B,
                    DEFAULT_SITE_ID);
            adSiteIdTable.put(AlertsFragment.class.getSimpleName() + AP + B,
                    "16611");
            adSiteIdTable.put(CamerasFragment.class.getSimpleName() + AP + B,
                    "16603");
            adSiteIdTable.put(ForecastFragment.class.getSimpleName() + AP + B,
                    "16604");
            adSiteIdTable.put(HourlyFragment.class.getSimpleName() + AP + B,
                    "16606");
            adSiteIdTable.put(MapsFragment.class.getSimpleName() + AP + B,
                    "16610");
            adSiteIdTable.put(DetailsFragment.class.getSimpleName() + AP + B,
                    "16601");
            adSiteIdTable.put(PollenFragment.class.getSimpleName() + AP + B,
                    "16607");
            adSiteIdTable.put(VideoFragment.class.getSimpleName() + AP + B,
                    "16609");
            adSiteIdTable.put(SparkFragment.class.getSimpleName() + AP + B,
                    "54175");
            adSiteIdTable.put(PhotoAlbumsFragment.class.getSimpleName() + AP + B,
                    "71144");
            adSiteIdTable.put(PhotoPagerFragment.class.getSimpleName() + AP + B,
                    "54177");

        }

    }

    /**
     * Builds the targeting parameters sent with ad requests
     */
    public void buildTargetParams() {

        // Reads the current location once, so every value taken from it below comes from the same
        // object.
        Location currentLocation = LocationManager.getManager()
                .getCurrentLocation();
        // Clearing first means nothing from an earlier build survives unless it is written again
        // in this run.
        oasParams.clear();

        // Always written, even when no location or weather value is available.
        oasParams.put("APP_VERSION", SpriteApplication.currentVersion);

        if (currentLocation != null) {
            // These are put without null checks, so a missing zip code or DMA is stored as a null
            // value, which HashMap permits.
            oasParams.put("POSTAL_CODE", currentLocation.getZipCode());
            oasParams.put(
                    "GEOLOCATION",
                    currentLocation.getCenterLatitudeAsString() + ","
                            + currentLocation.getCenterLongitudeAsString());
            oasParams.put("DMA", currentLocation.getDma());
        }

        // add OS Version
        oasParams.put(PARAM_OS_VERSION, Build.VERSION.RELEASE);

        // whether the Medialets SDK has been initialized
        oasParams.put("medialetsInitialized", AdMarvelHelper.medialetsInitialized ? "true" : "false");

        // Writes the same location data again under the short keys, this time skipping null
        // values.
        if (currentLocation != null) {
            if (currentLocation.getCity() != null) {
                oasParams.put(PARAM_DATA_CITY, currentLocation.getCity());
            }
            if (currentLocation.getStateAbbr() != null) {
                oasParams.put(PARAM_DATA_STATE, currentLocation.getStateAbbr());
            }
            if (currentLocation.getZipCode() != null) {
                oasParams.put(PARAM_DATA_ZIP, currentLocation.getZipCode());
            }
            if (currentLocation.getCountry() != null) {
                // A location for which isUs is true is sent as "USA" rather than its stored
                // country value.
                oasParams.put(PARAM_DATA_COUNTRY,
                        currentLocation.isUs() ? "USA"
                                : currentLocation.getCountry());
            }
            if (currentLocation.getCenterLatitudeAsString() != null) {
                oasParams.put(PARAM_DATA_LAT,
                        currentLocation.getCenterLatitudeAsString());
            }
            if (currentLocation.getCenterLongitudeAsString() != null) {
                oasParams.put(PARAM_DATA_LON,
                        currentLocation.getCenterLongitudeAsString());
            }
            if (currentLocation.getDma() != null) {
                oasParams.put(PARAM_DMA_KEY, currentLocation.getDma());
            }
        }

        // Only the first saved location is used, and only when it is the user's own location. An
        // empty array skips this block.
        Location[] locations = LocationManager.getManager().getSavedLocations();
        if (locations.length > 0
                && LocationManager.getManager().isMyLocation(locations[0])) {
            Location location = locations[0];
            if (location.getCity() != null) {
                oasParams.put(PARAM_USER_CITY, location.getCity());
            }
            if (location.getStateAbbr() != null) {
                oasParams.put(PARAM_USER_STATE, location.getStateAbbr());
            }
            if (location.getZipCode() != null) {
                oasParams.put(PARAM_USER_ZIP, location.getZipCode());
            }
            if (location.getCountry() != null) {
                oasParams.put(PARAM_USER_COUNTRY,
                        location.isUs() ? "USA" : location.getCountry());
            }
        }

        // The carrier name comes from the application context's telephony service, so it does not
        // depend on the Context given to the constructor.
        TelephonyManager tm = (TelephonyManager) DataManager.getManager()
                .getApp().getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getNetworkOperatorName() != null) {
            oasParams.put(PARAM_CARRIER, tm.getNetworkOperatorName());
        }

        if (forecastIcon != null) {
            oasParams.put(PARAM_FORECAST_ICON, forecastIcon);
        }

        // Humidity, temperature, UV, alert type, wind speed and forecast icon are sent whenever
        // they are non-null, including an empty string.
        if (humidity != null)
            oasParams.put(PARAM_HUMIDITY, humidity);
        if (temperature != null)
            oasParams.put(PARAM_TEMPERATURE, temperature);

        // Pollen
        if ((pollenLevel != null) && (!(pollenLevel.equals("")))) {
            // Unlike the other weather values, an empty pollen string is skipped.
            oasParams.put(PARAM_POLLEN, pollenLevel);
        }
        // UV
        if (uvLevel != null) {
            oasParams.put(PARAM_UV, uvLevel);
        }

        if (alertType != null) {
            oasParams.put(PARAM_ALERT_TYPE, alertType);
        }
        if (windSpeed != null) {
            oasParams.put(PARAM_WIND_SPEED, windSpeed);
        }

        // adding query
        if (query != null) {
            // For example, "a=1&b=2&c&d=" adds a→1 and b→2. "c" splits into one part and is
            // skipped, and so is "d=", because split drops the trailing empty value. In "e=1=2"
            // only the first value is kept, so e→1.
            String[] para = query.split("&");
            if ((para != null) && (para.length > 0)) {
                for (String str : para) {
                    String[] params = str.split("=");
                    if ((params != null) && (params.length > 1)) {
                        // Query pairs are written after the fixed parameters, so a name such as
                        // "ca" or "APP_VERSION" in the query replaces the value set above.
                        oasParams.put(params[0], params[1]);
                    }
                }

            }

        }

        // add the language param
        if (Locale.getDefault().getISO3Language() != null) {
            // Written last, so a query pair named "l" is replaced by the locale's language code.
            oasParams.put(PARAM_LANGUAGE, Locale.getDefault().getLanguage());
        }
    }

    /**
     * Returns the live map rather than a snapshot, so the next buildTargetParams call clears and
     * refills what a caller holds.
     */
    public final HashMap<String, Object> getParameters() {
        return oasParams;
    }

    /**
     * Each add method only stores its value. The value reaches the map at the next
     * buildTargetParams call, and passing null keeps that parameter out of later builds.
     */
    public void addTemperature(String temperature) {
        this.temperature = temperature;

    }

    public void addHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void addWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;

    }

    public void addPollen(String pollen) {
        this.pollenLevel = pollen;
    }

    public void addUv(String uVIndex) {
        this.uvLevel = uVIndex;
    }

    public void addAlertType(String alertString) {
        this.alertType = alertString;
    }

    // Add the forecast icon to the map
    public void addForecastIcon(String icForecast) {
        this.forecastIcon = icForecast;
    }

    public void setLastSiteIdRequested(String requestedSiteId) {
        lastSiteIdRequested = requestedSiteId;

    }

    /**
     * Takes effect only at the next buildTargetParams call. Setting null stops the query's extra
     * parameters from being added.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    public String getLastSiteIdRequested() {
        return this.lastSiteIdRequested;
    }

    public String getQuery() {
        return this.query;
    }

}
