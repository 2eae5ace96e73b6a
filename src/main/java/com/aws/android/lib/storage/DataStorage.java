/*
 * Stores Location objects as single delimited strings in a Storage section and keeps an in-memory
 * map of the ones already loaded or saved. serialize turns a Location into 21 fields, each
 * followed by '|', and writes "--" for absent values. loadLocation reads the string back, splits
 * it on '|' and passes the pieces to StorageLocationParser, which Location reads field by field.
 * Fields are found only by position, so the order in serialize and the INDEX_ constants in the
 * parser must stay in step. remove and reset clear the map along with the stored data, so the map
 * does not keep serving entries that were removed from storage.
 */
package com.aws.android.lib.storage;

import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.LocationParser;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.device.Storage;

import java.util.HashMap;

public class DataStorage extends Storage {

  /**
   * serialize puts this separator after every field, and loadLocation passes it to split.
   */
  public static final char DEL = '|';
  public static final String DEL_STR = "" + DEL;

  /**
   * serialize writes this placeholder for a null field; the parser's getters turn it back into
   * null, or into 0 for numeric fields.
   */
  private static final String EMPTY = "--";
  private static final String TRUE = "true";
  private static final String FALSE = "false";

  /**
   * Cache of Location objects by storage id. It holds the same instances passed to saveLocation,
   * so later changes to those objects are seen by loadLocation without another save.
   */
  HashMap<String, Location> locationsMap = new HashMap<String, Location>();

  public DataStorage(String sectionId) {
    super(sectionId);
  }
  
  /**
   * Returns the cached Location if there is one; otherwise it reads the stored string, parses it
   * and caches the result. Returns null when the id is neither cached nor stored, and that miss is
   * not cached, so the next call reads storage again.
   */
  public Location loadLocation(String id){
    Location loc = null;
    loc = locationsMap.get(id);
    if (null == loc) {
      String serData = getString(id);
      if (serData != null) {
        String[] splitData = split(serData, DEL);
        // Example: a stored "Home|--|12345|..." splits into "Home", "--", "12345" and so on, and
        // getStationId then yields null for the "--" at index 1.
        loc = new Location(new StorageLocationParser(splitData));
        locationsMap.put(id, loc);
      }
    }  
    return loc;
  }
  
  /**
   * A null id or location returns false and nothing is written. The map is updated before the
   * write, so the location stays cached even when putKeyValue reports failure.
   */
  public boolean saveLocation(String id, Location loc) {
    boolean result = false;
    if (null != loc && null != id) {
      locationsMap.put(id, loc);
      String serData = serialize(loc);
      result = putKeyValue(id, serData);
    }
    return result;
  }
  
  /**
   * Drops the cache entry first, so a later loadLocation goes to storage instead of returning the
   * removed Location; the result is whatever the base class returns.
   */
  public boolean remove(String id) {
    locationsMap.remove(id);
    return super.remove(id);
  }

  /**
   * Empties the cache too, so a later load cannot return a Location stored before the reset.
   */
  public void reset() {
    locationsMap.clear();
    super.reset();
  }
  
  /**
   * Same as loadLocation, including its null result for unknown ids.
   */
  public Location getLocation(String id){
    return loadLocation(id);
  }

  /**
   * Reads Location fields by fixed position from a split array. Each getter catches its own
   * exceptions, logs them and falls back to a default, so a short or malformed record gives
   * partial data instead of failing the whole load.
   */
  public static class StorageLocationParser implements LocationParser {
    private static final int INDEX_LOCATION_NAME = 0;
    private static final int INDEX_STATION_ID = 1;
    private static final int INDEX_ZIP_CODE = 2;
    private static final int INDEX_USERNAME = 3;
    private static final int INDEX_CENTER_LAT = 4;
    private static final int INDEX_CENTER_LON = 5;
    private static final int INDEX_ID = 6;
    private static final int INDEX_CITY = 7;
    private static final int INDEX_STATE = 8;
    private static final int INDEX_COUNTRY = 9;
    private static final int INDEX_CITY_CODE = 10;
    private static final int INDEX_ISUS = 11;
    private static final int INDEX_PROTECT_LOCATION_ID = 12;
    private static final int INDEX_STATION_TYPE_ID = 13;
    private static final int INDEX_ARRAYINDEX = 14;
    private static final int INDEX_ALERT_NOTIFICATION_ACTIVE = 15;
    private static final int INDEX_DMA = 16;
    private static final int INDEX_CAMERA = 17;
    private static final int INDEX_MAP_LAYER_ID = 18;
    private static final int INDEX_PULSE_CITY_CODE = 19;
    private static final int INDEX_STATE_ABBR = 20;

    private String splitData[] = null;
    /**
     * Offset added to every position, so one record can be read out of a larger array; the
     * one-argument constructor leaves it at 0.
     */
    private int startIndex = 0; 
    
    public StorageLocationParser(String[] splitData) {
      super();
      this.splitData = splitData;
    }

    public StorageLocationParser(String[] splitData, int startingIndex) {
      super();
      this.splitData = splitData;
      this.startIndex = startingIndex;
    }

    /**
     * Defaults to true: only the exact text "false" turns alerts off, and a missing field leaves
     * them on.
     */
    public boolean isAlertNotificationActive(){
      boolean active = true;
      try {
        String b = splitData[startIndex + INDEX_ALERT_NOTIFICATION_ACTIVE];
        active = !FALSE.equals(b);
      } catch (Exception e) {
        LogImpl.getLog().error("Failed to read alert notification - " + e.getMessage());
      }
      return  active;
    }
    public String getProtectLocationId() {
      String id = null;
      try {
        String tmp = splitData[startIndex + INDEX_PROTECT_LOCATION_ID];
        if(!EMPTY.equals(tmp)){
          id = tmp;
        }
      } catch (Exception e) {
        LogImpl.getLog().error("Failed to read protect id");
      }
      return id;
    }
    
    public String getLocationName() {
      String name = null;
      try {
          String tmp = splitData[startIndex + INDEX_LOCATION_NAME];
          if(!EMPTY.equals(tmp)){
            name = tmp;
          }
      } catch (Exception e) {
          LogImpl.getLog().error("Failed to read location name");
      }
      return name;
    }

    public String getStationId() {
      String id = null;
      try {
          String tmp = splitData[startIndex + INDEX_STATION_ID];
          if(!EMPTY.equals(tmp)){
            id = tmp;
          }
      } catch (Exception e) {
          LogImpl.getLog().error("Failed to read station name");
      }
      return id;
    }

    public String getZipCode() {
      String zc = null;
      try {
        String tmp = splitData[startIndex + INDEX_ZIP_CODE];
        if(!EMPTY.equals(tmp)){
          zc = tmp;
        }
      } catch (Exception e) {
          LogImpl.getLog().error("Failed to read zip code");
      }
      return zc;
    }

    public String getCityCode() {
      String cc = null;
      try {
        String tmp = splitData[startIndex + INDEX_CITY_CODE];
        if(!EMPTY.equals(tmp)){
          cc = tmp;
        }
      } catch (Exception e) {
          LogImpl.getLog().error("Failed to read city code");
      }
      return cc;
    }

    public String getUsername() {
      String un = null;
      try {
        String tmp = splitData[startIndex + INDEX_USERNAME];
        if(!EMPTY.equals(tmp)){
          un = tmp;
        }
      } catch (Exception e) {
          LogImpl.getLog().error("Failed to read username");
      }
      return un;
    }

    /**
     * The numeric getters return 0 both for "--" and for text the parse rejects, so a stored 0
     * cannot be told apart from a missing value.
     */
    public double getCenterLon() {
      double lon = 0;
      try {
          String tmp = splitData[startIndex + INDEX_CENTER_LON];
          if(!EMPTY.equals(tmp)){
            lon = Double.parseDouble(tmp);
          }
      } catch (Exception e) {
          LogImpl.getLog().error("Failed to read CenterLon");
      }
      return lon;
    }

    public double getCenterLat() {
      double lat = 0;
      try {
          String tmp = splitData[startIndex + INDEX_CENTER_LAT];
          if(!EMPTY.equals(tmp)){
            lat = Double.parseDouble(tmp);
          }
      } catch (Exception e) {
          LogImpl.getLog().error("Failed to read CenterLat");
      }
      return lat;
    }

    public long getId() {
      long id = 0;
      try {
          String tmp = splitData[startIndex + INDEX_ID];
          if(!EMPTY.equals(tmp)){
            id = Long.parseLong(tmp);
          }
      } catch (Exception e) {
          LogImpl.getLog().error("Failed to read id");
      }
      return id;
    }

    public String getCity() {
      String city = null;
      try {
          String tmp = splitData[startIndex + INDEX_CITY];
          if(!EMPTY.equals(tmp)){
            city = tmp;
          }
      } catch (Exception e) {
          LogImpl.getLog().error("Failed to read city");
      }
      return city;
    }
    
    public String getCountry() {
      String country = null;
      try {
          String tmp = splitData[startIndex + INDEX_COUNTRY];
          if(!EMPTY.equals(tmp)){
              country = tmp;
          }
      } catch (Exception e) {
          LogImpl.getLog().error("Failed to read country");
      }
      return country;
    }
    
    public String getState() {
      String state = null;
      try {
          String tmp = splitData[startIndex + INDEX_STATE];
          if(!EMPTY.equals(tmp)){
              state = tmp;
          }
      } catch (Exception e) {
          LogImpl.getLog().error("Failed to read st - " + e.getMessage());
      }
      return state;
    }

    /**
     * Unlike the alert flag, only the exact text "true" counts here; a missing or different field
     * means false.
     */
    public boolean isUs() {
        boolean st = false;
        try {
            String tmp = splitData[startIndex + INDEX_ISUS];
            if ((tmp != null) && tmp.equals(TRUE)) {
                st = true; 
            }
        } catch (Exception e) {
            LogImpl.getLog().error("Failed to read us - " + e.getMessage());
        }
        return st;
    }
    
    /**
     * serialize always writes this field as a number, never "--"; the EMPTY check still covers
     * records that hold it.
     */
    public int getStationType() {
        int type = 0;
        try {
            String tmp = splitData[startIndex + INDEX_STATION_TYPE_ID];
            if(!EMPTY.equals(tmp)){
              type = Integer.parseInt(tmp);
            }
        } catch (Exception e) {
            LogImpl.getLog().error("Failed to read type - " + e.getMessage());
        }
        return type;
    }

    public int getIndex() {
        int type = 0;
        try {
            String tmp = splitData[startIndex + INDEX_ARRAYINDEX];
            if(!EMPTY.equals(tmp)){
              type = Integer.parseInt(tmp);
            }
        } catch (Exception e) {
            LogImpl.getLog().error("Failed to read index - " + e.getMessage());
        }
        return type;
    }
    
    public String getDma() {
      String id = null;
      try {
        String tmp = splitData[startIndex + INDEX_DMA];
        if(!EMPTY.equals(tmp)){
          id = tmp;
        }
      } catch (Exception e) {
          LogImpl.getLog().error("Failed to read type - " + e.getMessage());
      }
      return id;
    }

    /**
     * Checks the bounds instead of relying on the catch, and returns "" when the record has fewer
     * than startIndex + 18 fields. The raw text is returned without the "--" check.
     */
    public String getPreferredCameraId() {
      String id = "";
      try {
        if (startIndex + INDEX_CAMERA < splitData.length) {
          id = splitData[startIndex + INDEX_CAMERA];
        }
      } catch (Exception e) {
        LogImpl.getLog().error("Failed to read type - " + e.getMessage());
      }
      return id;
    }
    
    public String getMapLayerId() {
      String id = "";
      try {
        // As with the camera field, a short record gives "" and otherwise the raw text comes back,
        // so a stored "--" is returned as "--" rather than null.
        if (startIndex + INDEX_MAP_LAYER_ID < splitData.length) {
          id = splitData[startIndex + INDEX_MAP_LAYER_ID];
        }
      } catch (Exception e) {
        LogImpl.getLog().error("Failed to read type - " + e.getMessage());
      }
      return id;
    }
    
    public String getPulseCityCode() {
      String p = null;
      try {
          String tmp = splitData[startIndex + INDEX_PULSE_CITY_CODE];
          if(!EMPTY.equals(tmp)){
             p = tmp;
          }
      } catch (Exception e) {
          LogImpl.getLog().error("Failed to read pulse city code");
      }
      return p;
    }
    
    public String getStateAbbr() {
      String p = null;
      try {
          String tmp = splitData[startIndex + INDEX_STATE_ABBR];
          if(!EMPTY.equals(tmp)){
             p = tmp;
          }
      } catch (Exception e) {
          LogImpl.getLog().error("Failed to read pulse city code");
      }
      return p;
    }
  }
  
  // NOTE: order is important. 
  public static String serialize(Location loc ) {
      // Every field is followed by DEL, so the result ends with '|'. The trailing numbers give the
      // parser index each line must match. A new field belongs at the end with a matching INDEX_
      // constant, because inserting one in the middle would shift the positions of strings already
      // stored.
      StringBuffer sb = new StringBuffer();
      
      sb.append( null == loc.getLocationName() ? EMPTY + DEL_STR : loc.getLocationName() + DEL_STR); // 0
      sb.append( null == loc.getStationId() ? EMPTY + DEL_STR : loc.getStationId() + DEL_STR); //1
      sb.append( null == loc.getZipCode() ? EMPTY + DEL_STR : loc.getZipCode() + DEL_STR); //2
      sb.append( null == loc.getUsername() ? EMPTY + DEL_STR : loc.getUsername() + DEL_STR); // 3
      sb.append( null == loc.getCenterLatitudeAsString() ? EMPTY + DEL_STR : loc.getCenterLatitudeAsString() + DEL_STR); //4
      sb.append( null == loc.getCenterLongitudeAsString() ? EMPTY + DEL_STR : loc.getCenterLongitudeAsString() + DEL_STR); // 5
      sb.append( null == loc.getIdAsString() ? EMPTY + DEL_STR : loc.getIdAsString() + DEL_STR); //6
      sb.append( null == loc.getCity() ? EMPTY + DEL_STR : loc.getCity() + DEL_STR); //7
      sb.append( null == loc.getState() ? EMPTY + DEL_STR : loc.getState() + DEL_STR); // 8
      sb.append( null == loc.getCountry() ? EMPTY + DEL_STR : loc.getCountry() + DEL_STR); // 9
      sb.append( null == loc.getCityCode() ? EMPTY + DEL_STR : loc.getCityCode() + DEL_STR); // 10
      // Booleans are written as "true" or "false", the exact strings isUs and
      // isAlertNotificationActive compare against.
      sb.append( loc.isUs() ? TRUE + DEL_STR : FALSE + DEL_STR); // 11
      sb.append( null == loc.getProtectLocationId() ? EMPTY + DEL_STR : loc.getProtectLocationId() + DEL_STR); // 12
      sb.append( String.valueOf(loc.getStationType()) + DEL_STR); // 13
      sb.append( null == loc.getIndexAsString()  ? EMPTY + DEL_STR : loc.getIndexAsString() + DEL_STR); // 14
      sb.append( loc.isAlertNotificationActive() ? TRUE + DEL_STR : FALSE + DEL_STR); //15
      sb.append( null == loc.getDma() ? EMPTY + DEL_STR : loc.getDma() + DEL_STR); // 16
      sb.append( loc.getPreferredCameraId() + DEL_STR); //17
      sb.append( null == loc.getMapLayerId() ? EMPTY + DEL_STR : loc.getMapLayerId() + DEL_STR); //18
      sb.append( null == loc.getPulseCityCode() ? EMPTY + DEL_STR : loc.getPulseCityCode() + DEL_STR); //19
      sb.append( null == loc.getStateAbbr() ? EMPTY + DEL_STR : loc.getStateAbbr() + DEL_STR); //20
      
      String data = sb.toString();
      
      return data;
  }
}
