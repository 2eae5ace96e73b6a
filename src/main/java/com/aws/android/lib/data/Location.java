/*
 * Holds one place the app deals with: its coordinates and bounding box, address parts, station and
 * user settings. It also converts between latitude/longitude and pixel positions on a zoomable
 * Mercator map grid. Instances are filled from a LocationParser, from a Parcel, through setters,
 * or from grid coordinates through getLocation, and copy makes a field-by-field clone. Sending a
 * Location through a Parcel only works while writeToParcel and the Parcel constructor handle the
 * fields in the same order. The pixel conversions use the pow, series exponent and inverse-sine
 * approximations defined here, and call java.lang.Math only for sine and the natural log.
 */
package com.aws.android.lib.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Location extends Data implements Parcelable {
    /**
     * Center, upper-left and lower-right store latitude in x and longitude in y. setCenter
     * collapses both corners onto the center, while setBoundingBox derives the center from the
     * corners.
     */
    private Point center;
    private Point upperLeft;
    private Point lowerRight;
    private String stationId;
    private String zipCode;
    private String city;
    private String state;
    private String cityCode;
    private String pulseCityCode;
    private String country;
    private String locationName = "";
    private String username;
    private String dma;
    private String preferredCameraId = "";
    private long id = 0;
    private boolean us;
    private String protectLocationId;
    private int stationType;
    /**
     * Defaults to -1 until set by setIndex, a parser or a parcel.
     */
    private int index = -1;
    private boolean alertNotificationActive = true;
    private String mapLayerId;
    private String stateAbbr;

    /**
     * Side length in pixels of one map tile. At zoom z the whole grid is 256 * 2^z pixels wide and
     * tall.
     */
    private static final double TILESIZE = 256;
    /**
     * Truncated value of pi used by all the projection math here instead of Math.PI.
     */
    private static final double PI = 3.141592654;
    private static final long serialVersionUID = -6642613979892802267L;

    // ## Constructors ##
    public Location() {
        // All three points start at (0, 0), which isLatLonValid treats as invalid.
        center = new Point(0, 0);
        upperLeft = new Point(0, 0);
        lowerRight = new Point(0, 0);
        username = null;
        pulseCityCode = null;

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field needs
     * the same change in both, or every later value is read into the wrong field.
     */
    public Location(Parcel in) {
        center = (Point) in.readParcelable(Point.class.getClassLoader());
        upperLeft = (Point) in.readParcelable(Point.class.getClassLoader());
        lowerRight = (Point) in.readParcelable(Point.class.getClassLoader());
        zipCode = in.readString();
        stationId = in.readString();
        locationName = in.readString();
        username = in.readString();
        id = in.readLong();

        city = in.readString();
        state = in.readString();
        country = in.readString();
        cityCode = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false.
        us = in.readByte() != 0;
        protectLocationId = in.readString();
        stationType = in.readInt();
        index = in.readInt();
        alertNotificationActive = in.readByte() != 0;
        dma = in.readString();
        preferredCameraId = in.readString();
        mapLayerId = in.readString();
        pulseCityCode = in.readString();
        stateAbbr = in.readString();

    }

    public Location(LocationParser locationParser) {
        // The parser supplies only a center, so both corners are set to it and isPoint returns
        // true for such a location.
        center = new Point(locationParser.getCenterLat(), locationParser
                .getCenterLon());
        upperLeft = new Point(locationParser.getCenterLat(), locationParser
                .getCenterLon());
        lowerRight = new Point(locationParser.getCenterLat(), locationParser
                .getCenterLon());
        zipCode = locationParser.getZipCode();
        stationId = locationParser.getStationId();
        locationName = locationParser.getLocationName();
        username = locationParser.getUsername();
        id = locationParser.getId();

        city = locationParser.getCity();
        state = locationParser.getState();
        country = locationParser.getCountry();
        cityCode = locationParser.getCityCode();
        pulseCityCode = locationParser.getPulseCityCode();
        us = locationParser.isUs();
        protectLocationId = locationParser.getProtectLocationId();
        stationType = locationParser.getStationType();
        index = locationParser.getIndex();
        alertNotificationActive = locationParser.isAlertNotificationActive();
        dma = locationParser.getDma();
        preferredCameraId = locationParser.getPreferredCameraId();
        mapLayerId = locationParser.getMapLayerId();
        stateAbbr = locationParser.getStateAbbr();
    }

    public Location(Point center) {
        this.center = center;
    }

    @Override
    public Data copy() {
        // Starts from the no-arg constructor and then overwrites every field, so the clone refers
        // to the same Point and String objects as the source; only the primitives are independent.
        Location copy = new Location();
        copy.center = (this.center);
        copy.lowerRight = this.lowerRight;
        copy.upperLeft = this.upperLeft;
        copy.stationId = this.stationId;
        copy.zipCode = this.zipCode;
        copy.city = this.city;
        copy.state = this.state;
        copy.cityCode = this.cityCode;
        copy.pulseCityCode = this.pulseCityCode;
        copy.country = this.country;
        copy.locationName = this.locationName;
        copy.username = username;
        copy.id = this.id;
        copy.us = this.us;
        copy.protectLocationId = this.protectLocationId;
        copy.stationType = this.stationType;
        copy.index = this.index;
        copy.alertNotificationActive = this.alertNotificationActive;
        copy.dma = this.dma;
        copy.preferredCameraId = this.preferredCameraId;
        copy.mapLayerId = this.mapLayerId;
        copy.stateAbbr = this.stateAbbr;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        // Any argument that is not a Location, including null, is never equal.
        return (o instanceof Location ? equals((Location) o) : false);
    }

    /**
     * Two locations match when their centers are equal or, failing that, when both have non-null
     * station ids that are equal. For example, different coordinates with the same station id
     * "ABC" still compare equal.
     */
    public boolean equals(Location l) {
        boolean rc = false;

        if (l != null) {
            if (center.equals(l.center)) {
                rc = true;
            } else if ((stationId != null) && (l.stationId != null)) {
                rc = stationId.equals(l.stationId);
            }
        }

        return rc;
    }

    public int getStationType() {
        return stationType;
    }

    public void setStationType(int stationType) {
        this.stationType = stationType;
    }

    /**
     * Maps the numeric type to its label. STATION_TYPE_ID_UNK, STATION_TYPE_ID_MAD and any other
     * value fall back to the AWS label.
     */
    public String getStationTypeAsString() {
        String aString = null;
        switch (stationType) {
            case Location.STATION_TYPE_ID_AWS:
                aString = Location.STATION_TYPE_STRING_AWS;
                break;
            case Location.STATION_TYPE_ID_NWS:
                aString = Location.STATION_TYPE_STRING_NWS;
                break;
            case Location.STATION_TYPE_ID_PWS:
                aString = Location.STATION_TYPE_STRING_PWS;
                break;
            default:
                aString = Location.STATION_TYPE_STRING_AWS;
                break;
        }
        return aString;
    }

    public String getProtectLocationId() {
        return protectLocationId;
    }

    public void setProtectLocationId(String protectLocationId) {
        this.protectLocationId = protectLocationId;
    }

    /**
     * True when both corners coincide, as after setCenter or the parser constructor.
     */
    public boolean isPoint() {
        return (upperLeft.equals(lowerRight));
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getZipCode() {
        return zipCode;
    }

    public boolean isAlertNotificationActive() {
        return alertNotificationActive;
    }

    public void setAlertNotificationActive(boolean alertNotificationActive) {
        this.alertNotificationActive = alertNotificationActive;
    }

    /**
     * Valid means exactly five characters that Integer.parseInt accepts. For example, "30301"
     * passes while "3030" and "3030A" fail; parseInt also takes a leading sign, so "-1234" passes
     * too.
     */
    public boolean isZipCodeValid() {
        boolean rc = false;

        if (zipCode != null && zipCode.length() == 5) {
            try {
                Integer.parseInt(zipCode);
                rc = true;
            } catch (Exception e) {
                // Do nothing, we're ok.
            }
        }

        return rc;
    }

    /**
     * Zero in either coordinate counts as unset, so a real point on the equator or the prime
     * meridian is also reported invalid.
     */
    public boolean isLatLonValid() {
        return (getCenterLatitude() != 0 && getCenterLongitude() != 0);
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCenterLatitudeAsString() {
        return String.valueOf(center.getX());
    }

    public String getCenterLongitudeAsString() {
        return String.valueOf(center.getY());
    }

    public double getCenterLatitude() {
        return center.getX();
    }

    public double getCenterLongitude() {
        return center.getY();
    }

    /**
     * Pixel row of the center on the grid for this zoom; see convertLatitudeToPixelsJ2ME.
     */
    public int getPixelSpaceCenterLatitude(int zoom) {
        return convertLatitudeToPixelsJ2ME(center.getX(), zoom);
    }

    public int getPixelSpaceCenterLongitude(int zoom) {
        return convertLongitudeToPixelsJ2ME(center.getY(), zoom);
    }

    /**
     * Replaces the center with a new Point and collapses the bounding box onto it, so isPoint
     * becomes true.
     */
    public void setCenter(double lat, double lon) {

        this.center = new Point(lat, lon);
        upperLeft = new Point(lat, lon);
        lowerRight = new Point(lat, lon);
    }

    /**
     * Arguments come lower-right first. The center is derived from the two corners by
     * Point.getCenter, replacing any earlier center.
     */
    public void setBoundingBox(double lowerRightLat, double lowerRightLon, double upperLeftLat,
            double upperLeftLon) {
        lowerRight = new Point(lowerRightLat, lowerRightLon);
        upperLeft = new Point(upperLeftLat, upperLeftLon);
        center = Point.getCenter(upperLeft, lowerRight);
    }

    public Point getUpperLeft() {
        return upperLeft;
    }

    public Point getLowerRight() {
        return lowerRight;
    }

    public int hashCode() {
        // equals() matches on the center or on the station id, so any two locations can be
        // linked through equal ones; only a constant hash agrees with it.
        return 0;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * Method that returns a location object based on the current x and Y grid
     * location
     * 
     * @param x
     *            x position in grid system
     * @param y
     *            y position in grid system
     * @param zoom
     *            the zoom factor
     * @return the location as calculated from the x and y. This does not include
     *         the name of the location.
     */
    public static Location getLocation(int x, int y, int zoom) {
        // y selects the latitude row and x the longitude column; every other field keeps its
        // default.
        Location location = new Location();
        location.setCenter(convertPixelsToLatitudeJ2ME(y, zoom),
                convertPixelsToLogitudeJ2ME(x, zoom));
        return location;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getIndexAsString() {
        return String.valueOf(index);
    }

    /**
     * Linear column mapping: the grid is 256 * 2^zoom pixels wide, with longitude 0 at its middle.
     * At zoom 1, lon 0 gives 256, lon 180 gives 512 and lon -180 gives 0; the cast truncates
     * toward zero.
     */
    public static int convertLongitudeToPixelsJ2ME(double lon, int zoom) {
        double xPxl = (pow(2, (zoom - 1)) * TILESIZE)
                + ((((pow(2, zoom)) * TILESIZE)) / (360)) * (lon);
        return (int) (xPxl);

    }

    /**
     * Mercator row: y = edge - atanh(sin lat) * W / (2 * PI), where W = 256 * 2^zoom and edge = W
     * / 2. Latitude 0 therefore maps to the middle row, and rows get smaller going north.
     */
    public static int convertLatitudeToPixelsJ2ME(double lat, int zoom) {
        // This Mercator Projection
        double sinlat = Math.sin(PI * lat / 180);

        // Clamping sin(lat) to ±0.9999 keeps (1 + sinlat) / (1 - sinlat) finite and above zero, so
        // the log never sees 0 and the division never hits zero near the poles.
        if (sinlat < -.9999) {
            sinlat = -.9999;
        }

        if (sinlat > .9999) {
            sinlat = .9999;
        }

        double yPxl = (pow(2, (zoom - 1)) * TILESIZE)
                + 0.5
                * (logIdentity((1 + sinlat) / (1 - sinlat)))
                * ((-1 * (pow(2, zoom)) * TILESIZE) / 2
                        / PI);
        // Truncates toward zero; for example, at zoom 1 latitude 0 gives row 256.
        return (int) (yPxl);
    }

    /**
     * Inverts convertLatitudeToPixelsJ2ME. 4 * PI * yVal equals 2 * atanh(sin lat), so e raised to
     * it is (1 + s) / (1 - s), and (e - 1) / (e + 1) recovers s = sin lat. The inverse sine of s
     * gives radians, which are then converted to degrees; y equal to edge gives asinVal 0.
     */
    public static double convertPixelsToLatitudeJ2ME(int y, int zoom) {
        double edge = pow(2, (zoom - 1)) * TILESIZE;
        double yVal = (edge - y) / (TILESIZE * (pow(2, zoom)));
        double pi = 4 * PI * yVal;

        double eAmount = eToTheX(pi);
        double asinVal = (eAmount - 1) / (1 + eAmount);
        double phi = asinChebyshevPade(asinVal);
        return phi / PI * 180;

    }

    /**
     * Inverse of convertLongitudeToPixelsJ2ME, without truncation. At zoom 1, x = 384 gives (384 -
     * 256) / 512 * 360 = 90 degrees.
     */
    public static double convertPixelsToLogitudeJ2ME(int x, int zoom) {
        double edge = pow(2, (zoom - 1)) * TILESIZE;
        double xVal = (x - edge) / (TILESIZE * pow(2, zoom));
        double xLon = xVal * 360;
        return xLon;

    }

    /**
     * Polynomial approximation of the inverse sine in terms of sqrt(1 - x). x must not exceed 1,
     * or Math.sqrt returns NaN.
     */
    public static double asinTaylor(double x) {
        double alpha0 = 1.5707288;
        double alpha1 = -0.2121144;
        double alpha2 = 0.0742610;
        double alpha3 = -0.0187293;

        return (PI / 2) - Math.sqrt(1 - x)
                * (alpha0 + alpha1 * x + alpha2 * pow(x, 2) + alpha3
                    * pow(x, 3));

    }

    /**
     * Evaluates a sixth-degree polynomial that uses x for the linear term and t = 2x - 1 for the
     * higher powers.
     */
    public static double asinChebyshev(double x) {
        double t = 2 * x - 1;
        double a0 = -0.09902914304;
        double a1 = 1.2353074360;
        double a2 = 0.2237105937;
        double a3 = -0.1746904021;
        double a4 = -0.4249117619;
        double a5 = 0.3087064694;
        double a6 = 0.4401081267;

        return a0 + a1 * x + a2 * pow(t, 2) + a3 * pow(t, 3) + a4 * pow(t, 4)
                + a5 * pow(t, 5) + a6 * pow(t, 6);
    }

    /**
     * Approximation of inverse sine using a Chebyshev-Pade rational
     * function.
     */
    public static double asinChebyshevPade(double x) {
        // Ratio of two cubics in x and t = 2x - 1. convertPixelsToLatitudeJ2ME passes it the
        // recovered sine value and treats the result as radians.
        double t = 2 * x - 1;
        double b0 = 0.5689111419;
        double b1 = 0.2644381021;
        double b2 = 0.4212611542;
        double b3 = 0.1475622352;
        double a0 = 2.0060222740;
        double a1 = 2.3436852220;
        double a2 = 0.3316406750;
        double a3 = 0.02607135626;

        return (b0 - b1 * x - b2 * pow(t, 2) + b3 * pow(t, 3))
                / (a0 - a1 * x + a2 * pow(t, 2) + a3 * pow(t, 3));
    }

    /**
     * Series ln(1 + y) = y - y^2/2 + y^3/3 - ..., with y = x - 1, summed up to the y^39 term. It
     * converges only for 0 < x <= 2; for example, x = 1 gives 0.
     */
    public static double log(double x) {
        double y = x - 1;
        double sum = y;
        boolean positive = false;

        for (int n = 2; n < 40; n++) {
            double num = pow(y, n);
            num = num / n;

            if (positive) {
                sum += num;
            } else {
                sum -= num;
            }
            if (!positive) {
                positive = true;
            } else {
                positive = false;
            }
        }
        return sum;
    }

    // Natural log of x.
    private static double logIdentity(double x) {
        // x must be positive. For example, x = 1 gives a result of 0.
        return Math.log(x);
    }

    /**
     * Sums 1 + x + x^2/2! + ... + x^9/9!, so x = 0 gives exactly 1, and the omitted terms weigh
     * more as |x| grows.
     */
    public static double eToTheX(double x) {
        double sum = 1 + x;
        for (int i = 2; i < 10; i++) {
            double num = pow(x, i);
            double dem = factorial(i);
            sum += (num / dem);
        }
        return sum;
    }

    /**
     * N! in int arithmetic: 0 or a negative N gives 1, and N above 12 overflows int. eToTheX only
     * asks for 2 through 9.
     */
    public static int factorial(int N) {
        int answer = 1;
        for (int x = N; x > 0; x--) {
            answer = answer * x;
        }
        return answer;
    }

    /**
     * Multiplies base by itself exponet times, and an exponent of 0 or below returns 1. For
     * example, pow(2, 3) = 8 and pow(2, -1) = 1.
     */
    public static double pow(double base, int exponet) {
        double returnNumber = 1;

        for (int x = 1; x <= exponet; x++) {
            returnNumber = returnNumber * base;
        }

        return returnNumber;

    }

    /**
     * The location name to display to user. Falls back to the location
     * name, then the station id, then an empty string.
     * 
     * @return The locationName to display.
     */
    public String getUsername() {
        // At each step a non-null but empty value counts as unset.
        if (username != null && username.length() > 0) {
            return username;
        }

        if (locationName != null && locationName.length() > 0) {
            return locationName;
        }

        if (stationId != null && stationId.length() > 0) {
            return stationId;
        }

        return "";
    }

    /**
     * Drops every '|' character, so "Home|Work" becomes "HomeWork". username must not be null,
     * since length() is called on it.
     */
    public void setUsername(String username) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < username.length(); i++) {
            if (username.charAt(i) != '|') {
                sb.append(username.charAt(i));
            }
        }
        this.username = sb.toString();
    }

    /**
     * @return the city
     */
    public String getCity() {
        return city;
    }

    /**
     * @param city
     *            the city to set
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * @return the country
     */
    public String getCountry() {
        return country;
    }

    /**
     * @param country
     *            the country to set
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * @return the us
     */
    public boolean isUs() {
        return us;
    }

    /**
     * Is the location in the lower 48 (conus)
     * 
     * @return true if is the us and it is not in Alaska or Hawaii
     */
    public boolean isConus() {
        // Alaska and Hawaii are judged by zip code alone, so a US location without a valid
        // five-digit zip counts as conus.
        return (us && (isAlaska() == false) && (isHawaii() == false));
    }

    /**
     * Desc: is the location in Alaska if a zip code
     * 
     * return: true if is in Alaska and has a zip code.
     */
    public boolean isAlaska() {
        // Alaska zip codes 995xx to 999xx
        boolean result = false;
        boolean zipValid = isZipCodeValid();
        if (zipValid) {
            // isZipCodeValid has already confirmed that the value parses, so parseInt cannot throw
            // here.
            int zipNumVal = Integer.parseInt(zipCode);
            if ((zipNumVal >= 99500) && (zipNumVal <= 99999)) {
                result = true;
            }

        }
        return result;
    }

    /**
     * Desc: is the location in Hawaii if a zip code
     * 
     * return: true if is in Hawaii and has a zip code.
     */
    public boolean isHawaii() {
        boolean result = false;
        boolean zipValid = isZipCodeValid();

        if (zipValid) {
            // Hawaii zip codes run from 967xx to 969xx; for example, "96813" gives true.
            int zipNumVal = Integer.parseInt(zipCode);
            if ((zipNumVal >= 96700) && (zipNumVal <= 96999)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * @param us
     *            the us to set
     */
    public void setUs(boolean us) {
        this.us = us;
    }

    /**
     * @return the state
     */
    public String getState() {
        return state;
    }

    /**
     * @param state
     *            the state to set
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * @return the cityCode
     */
    public String getCityCode() {
        return cityCode;
    }

    public String getPulseCityCode() {
        return pulseCityCode;
    }

    /**
     * @param cityCode
     *            the cityCode to set
     */
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setPulseCityCode(String pulseCityCode) {
        this.pulseCityCode = pulseCityCode;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getIdAsString() {
        return String.valueOf(id);
    }

    /**
     * @return the dma
     */
    public String getDma() {
        return dma;
    }

    /**
     * @param dma
     *            the dma to set
     */
    public void setDma(String dma) {
        this.dma = dma;
    }

    public String getPreferredCameraId() {
        return preferredCameraId;
    }

    public void setPreferredCameraId(String preferredCameraId) {
        this.preferredCameraId = preferredCameraId;
    }

    /**
     * Fills an empty id with the default on first read and stores it. From then on the value
     * travels with copy and writeToParcel, and it no longer follows later changes to us or
     * zipCode.
     */
    public String getMapLayerId() {

        if (mapLayerId == null || mapLayerId.equals("")) {
            mapLayerId = getDefaultMapLayerId();
        }
        return mapLayerId;

    }

    public void setMapLayerId(String mapLayerId) {
        this.mapLayerId = mapLayerId;
    }

    @Override
    public String toString() {

        // US locations show "city, state" only when both are known, otherwise "". Other locations
        // use the fullest of "city, state, country", "city, country" or "city", so city "Paris"
        // with country "France" and no state gives "Paris, France".
        String result = "";
        if (isUs()) {
            if ((city != null) && (state != null)) {
                result = city + ", " + state;
            }
        } else {
            if ((city != null) && (state != null) && (country != null)) {
                result = city + ", " + state + ", " + country;
            } else if ((city != null) && (country != null)) {
                result = city + ", " + country;
            } else if (city != null) {
                result = city;
            }
        }
        return result;

    }

    // Returns the center point for debugging.
    public String toDebugString() {
        return center.toString();
    }

    /**
     * Makes the same choice as setDefaultMapLayer: one id for conus locations and another for
     * everything else.
     */
    private String getDefaultMapLayerId() {

        String defaultMapLayerId = "47";
        if (isConus()) {
            defaultMapLayerId = "52";
        }

        return defaultMapLayerId;
    }

    /**
     * Unlike getMapLayerId, this overwrites any map layer id already set.
     */
    public void setDefaultMapLayer() {

        if (isConus()) {
            setMapLayerId("52");
        } else {
            setMapLayerId("47");
        }
    }

    /**
     * @return the stateAbbr, falling back to the state when not set
     */
    public String getStateAbbr() {
        // Copies state into stateAbbr on first read, so a null state yields null. Once a non-empty
        // state has been copied in, a later setState no longer changes the result.
        if ((stateAbbr == null) || ("".equals(stateAbbr))) {
            stateAbbr = state;
        }
        return stateAbbr;
    }

    /**
     * @param stateAbbr
     *            the stateAbbr to set
     */
    public void setStateAbbr(String stateAbbr) {
        this.stateAbbr = stateAbbr;
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format that the Parcel constructor reads back; keep the two in
     * step.
     */
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        dest.writeParcelable(center, parcelableFlags);
        dest.writeParcelable(upperLeft, parcelableFlags);
        dest.writeParcelable(lowerRight, parcelableFlags);
        dest.writeString(zipCode);
        dest.writeString(stationId);
        dest.writeString(locationName);
        dest.writeString(username);
        dest.writeLong(id);

        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(cityCode);
        dest.writeByte((byte) (us ? 1 : 0));
        dest.writeString(protectLocationId);
        dest.writeInt(stationType);
        dest.writeInt(index);
        dest.writeByte((byte) (alertNotificationActive ? 1 : 0));
        dest.writeString(dma);
        dest.writeString(preferredCameraId);
        dest.writeString(mapLayerId);
        dest.writeString(pulseCityCode);
        dest.writeString(stateAbbr);

    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Location objects from a
     * parcel.
     */
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    /**
     * Protect location id meaning no alert notifications.
     */
    public static final String PROTECT_LOCATION_ID_NO_ALERTS = "#";

    /**
     * Station types
     */
    public static final String STATION_TYPE_STRING_AWS = "AWS";
    public static final String STATION_TYPE_STRING_NWS = "NWS";
    public static final String STATION_TYPE_STRING_PWS = "PWS";
    public static final int STATION_TYPE_ID_AWS = 1;
    public static final int STATION_TYPE_ID_NWS = 2;
    public static final int STATION_TYPE_ID_PWS = 4;
    /**
     * Types 0 and 5 have no label of their own, and getStationTypeAsString reports them as AWS.
     */
    public static final int STATION_TYPE_ID_UNK = 0;
    public static final int STATION_TYPE_ID_MAD = 5;

    /**
     * Conversion factor for getting int values from double values.
     */
    public static final double CONVERT_FACTOR = 1000000;

}
