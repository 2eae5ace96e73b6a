/*
 * Stores one air quality reading: a numeric index value, its category, the main pollutant, a
 * colour string and the per-pollutant strings no2, so2, co, pm and ozone. Values are taken as-is
 * from an AqiReadingParser; nothing is parsed or checked here.
 */
package com.aws.android.lib.data.aqi;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;

/**
 * Container for AQI Reading model
 */
public class AqiReading extends WeatherData {

    private int aqiValue;
    private String aqiCategory;
    private String pollutantName;
    private String colorString;
    private String no2;
    private String so2;
    private String co;
    private String pm;
    private String ozone;

    public AqiReading(AqiReadingParser a, Location l) {
        super(l);

        this.aqiValue = a.getAqiValue();
        this.aqiCategory = a.getAqiCategory();
        this.pollutantName = a.getPollutantName();
        this.colorString = a.getColorString();
        this.no2 = a.getNo2();
        this.so2 = a.getSo2();
        this.co = a.getCo();
        this.pm = a.getPm();
        this.ozone = a.getOzone();
    }

    /**
     * Lets copy start from a copied Location and then assign each field itself.
     */
    private AqiReading(Location l) {
        super(l);
    }

    public int getAqiValue() {
        return this.aqiValue;
    }

    public String getAqiCategory() {
        return this.aqiCategory;
    }

    public String getPollutantName() {
        return this.pollutantName;
    }

    public String getColorString() {
        return this.colorString;
    }

    public String getNo2() {
        return this.no2;
    }

    public String getSo2() {
        return this.so2;
    }

    public String getCo() {
        return this.co;
    }

    public String getPm() {
        return this.pm;
    }

    public String getOzone() {
        return this.ozone;
    }

    @Override
    public Data copy() {
        // The copy gets its own Location; the strings are assigned by reference, and since String
        // is immutable neither reading can change the other's values.
        AqiReading ar = new AqiReading((Location) this.location.copy());
        ar.aqiValue = this.getAqiValue();
        ar.aqiCategory = this.getAqiCategory();
        ar.pollutantName = this.getPollutantName();
        ar.colorString = this.getColorString();
        ar.no2 = this.getNo2();
        ar.so2 = this.getSo2();
        ar.co = this.getCo();
        ar.pm = this.getPm();
        ar.ozone = this.getOzone();
        return ar;
    }

    /**
     * Every reading hashes to the same value, whatever its fields hold.
     */
    @Override
    public int hashCode() {
        return "AqiReading".hashCode();
    }
}
