package com.aws.android.lib.data;

/**
 * Supplies every field for Location(LocationParser). The single center lat/lon also becomes both
 * bounding-box corners. A station type outside the STATION_TYPE_ID_* values is reported as AWS,
 * and a null or empty map layer id is replaced by a conus-based default on first read.
 */
public interface LocationParser extends Parser {

    /*
     * Get the latitude.
     * 
     * @return latitude from parsed data.
     */
    public abstract double getCenterLat();

    /*
     * Get the longitude.
     * 
     * @return longitude from parsed data.
     */
    public abstract double getCenterLon();

    /*
     * Get the username.
     * 
     * @return username from parsed data.
     */
    public abstract String getUsername();

    /*
     * Get the zip code from the parsed data.
     * 
     * @return zip code from parsed data.
     */
    public abstract String getZipCode();

    /*
     * Get the station ID.
     * 
     * @return station ID from the parsed data.
     */
    public abstract String getStationId();

    /*
     * Get the location name.
     * 
     * @return location name from parsed data.
     */
    public abstract String getLocationName();

    /*
     * Get the location Id.
     * 
     * @return location Id from the parsed data.
     */
    public abstract long getId();

    public abstract String getCity();

    public abstract String getState();

    public abstract String getCountry();

    public abstract String getCityCode();
    
    public abstract String getPulseCityCode();

    /*
     * Get us indicator of Location
     * 
     * @return us indicator of Location.
     */
    public abstract boolean isUs();

    public abstract String getProtectLocationId();

    public abstract int getStationType();

    public abstract int getIndex();

    /*
     * Get alert notification indicator.
     * 
     * @return alert notification indicator.
     */
    public abstract boolean isAlertNotificationActive();

    public abstract String getDma();

    public abstract String getPreferredCameraId();
    
    public abstract String getMapLayerId();
    
    public abstract String getStateAbbr();

}
