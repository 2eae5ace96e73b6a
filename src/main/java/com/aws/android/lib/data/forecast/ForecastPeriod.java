/*
 * One forecast period for a location, with separate day and night text, titles and image
 * references. The hi and low temperatures are kept as the parser's strings. getHi and getLow parse
 * those strings on each call and return Integer.MIN_VALUE when a value is missing or unparseable,
 * which Forecast's min and max scans depend on. The formatted getters add a degree sign and C or
 * F. copy() builds a period on a copied Location, and copyTo transfers every field, including the
 * public shown flag.
 */
package com.aws.android.lib.data.forecast;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;

/**
 * ForecastPeriod Class
 */
public class ForecastPeriod extends WeatherData {
	/**
	 * Formatted temperature strings get C or F appended depending on the metric flag
	 */
	private static final String DEGREE = "\u00B0", C ="C", F="F", KNOTS="knots", KPH = "km/h", MPH="mph";

	/**
	 * The wind unit text comes from windUnits, not from windDataInMetric. This flag is only stored
	 * and copied.
	 */
	private boolean temperatureDataInMetric = false, windDataInMetric = false;


	private long dateTime;
	private String title;
	private boolean hasDay, hasNight;
	private String hi, low;
	private String dayForecast, dayDetailedForecast, dayTitle, dayImageUrl, dayImageName;
	private Integer dayImageId;
	private String nightForecast, nightDetailedForecast, nightTitle, nightImageUrl, nightImageName;
	private Integer nightImageId;
	// 1 = km/h, 2 = knots, anything else = mph
	private int windUnits;
	
	/**
	 * Not set by the parser. It starts false, callers may set it, and copyTo carries it across.
	 */
	public boolean shown = false;


	/**
	 * Leaves the image ids null. copyTo calls intValue() on both ids, so an instance built only
	 * with this constructor throws NullPointerException when copied.
	 */
	public ForecastPeriod(Location loc) {
		super(loc);
	}

	public ForecastPeriod(ForecastPeriodParser parser, Location loc) {
		super(loc);
		this.dateTime= 	parser.getDateTime();
		this.title = parser.getTitle();
		this.hasDay = parser.hasDay();
		this.hasNight = parser.hasNight();
		this.hi = parser.getHi();
		this.low = parser.getLow();
		this.dayForecast = parser.getDayForecast();
		this.dayDetailedForecast = parser.getDayDetailedForecast();
		this.dayTitle = parser.getDayTitle();
		this.dayImageUrl = parser.getDayImageUrl();
		// The parser's int ids are boxed here, so copyTo can rely on them being non-null for
		// parsed periods.
		this.dayImageId = new Integer(parser.getDayImageId());
		this.dayImageName = parser.getDayImageName();
		this.nightForecast = parser.getNightForecast();
		this.nightDetailedForecast = parser.getNightDetailedForecast();
		this.nightTitle = parser.getNightTitle();
		this.nightImageUrl = parser.getNightImageUrl();
		this.nightImageId = new Integer(parser.getNightImageId());
		this.nightImageName = parser.getNightImageName();
		this.temperatureDataInMetric = parser.isTemperatureDataInMetric();
		this.windDataInMetric = parser.isWindDataInMetric();
		this.windUnits = parser.getWindUnits();
	}

	/**
	 * Returns the same flag as isHasDay.
	 */
	public boolean isDay() {
		return hasDay;
	}

	/**
	 * For example, "72" gives 72, while null, "72.5" or "abc" give Integer.MIN_VALUE, because the
	 * parse failure is swallowed.
	 */
	public int getHi() {
		int result = Integer.MIN_VALUE;
		try {
			if (hi!=null)
				result = Integer.parseInt(hi);
		}
		catch (Exception e) {
		}
		return result;
	}
	
	public String getHiString() {
		return hi;
	}

	/**
	 * For example, "72" with the metric flag off gives "72°F", and a null hi gives "".
	 */
	public String getHiAsFormattedString() {
		return hi != null? hi + getFormattedTemperatureUnit(): "";
	}
	
	/**
	 * For example, "72" gives "72°", with no C or F.
	 */
	public String getHiAsFormattedStringNoUnits() {
		return hi != null? hi + DEGREE: "";
	}

	public String getLowString() {
		return low;
	}
	
	public String getLowAsFormattedString() {
		return low != null ? low + getFormattedTemperatureUnit() : "";
	}
	
	public String getLowAsFormattedStringNoUnits() {
		return low != null ? low + DEGREE : "";
	}

	/**
	 * Same rule as getHi: a null or non-integer low gives Integer.MIN_VALUE.
	 */
	public int getLow() {
		int result = Integer.MIN_VALUE;
		try {
			if (low!=null)
				result = Integer.parseInt(low);
		}
		catch (Exception e) {
		}
		return result;
	}

	public long getDateTime() {
		return dateTime;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the same value for every instance.
	 */
	public int hashCode() {
		return "ForecastPeriod".hashCode();
	}

	/**
	 * String fields are assigned by reference, while both image ids are reboxed. Both ids must
	 * therefore be non-null on this instance.
	 */
	public void copyTo(ForecastPeriod fp) {
		fp.dateTime = dateTime;
		fp.title = getTitle();
		fp.dayImageUrl = getDayImageUrl();
		fp.dayImageId = new Integer(getDayImageId().intValue());
		fp.dayImageName=dayImageName;
		fp.dayDetailedForecast = this.dayDetailedForecast;
		fp.dayForecast = this.dayForecast;
		fp.dayTitle=this.dayTitle;
		fp.nightImageUrl = getNightImageUrl();
		fp.nightImageId = new Integer(getNightImageId().intValue());
		fp.nightImageName=nightImageName;
		fp.nightDetailedForecast = this.nightDetailedForecast;
		fp.nightForecast = this.nightForecast;
		fp.nightTitle=this.nightTitle;
		fp.hasDay = this.hasDay;
		fp.hasNight = this.hasNight;
		fp.hi = this.hi;
		fp.low = this.low;
		fp.temperatureDataInMetric = this.temperatureDataInMetric;
		fp.windDataInMetric = this.windDataInMetric;
		fp.windUnits = this.windUnits;
		fp.shown = shown;
	}


	public Data copy() {
		ForecastPeriod fp = new ForecastPeriod((Location)(location.copy()));
		copyTo(fp);
		return fp;
	}

	/**
	 * Returns the day text, the same value as getDayForecast. getDetailedForecast likewise matches
	 * getDayDetailedForecast.
	 */
	public String getForecast() {
		return dayForecast;
	}

	public String getDetailedForecast() {
		return dayDetailedForecast;
	}

	public boolean isHasNight() {
		return hasNight;
	}

	public String getNightForecast() {
		return nightForecast;
	}

	public String getNightDetailedForecast() {
		return nightDetailedForecast;
	}

	public String getNightTitle() {
		return nightTitle;
	}

	public String getNightImageUrl() {
		return nightImageUrl;
	}
	
	public Integer getNightImageId() {
		return nightImageId;
	}

	public boolean isHasDay() {
		return hasDay;
	}

	public String getDayForecast() {
		return dayForecast;
	}

	public String getDayDetailedForecast() {
		return dayDetailedForecast;
	}

	public String getDayTitle() {
		return dayTitle;
	}

	public String getDayImageUrl() {
		return dayImageUrl;
	}
	
	public Integer getDayImageId() {
		return dayImageId;
	}

	public String getNightImageName() {
		return nightImageName;
	}

	public String getDayImageName() {
		return dayImageName;
	}

	public String getFormattedTemperatureUnit() {
		return new StringBuilder().append(DEGREE).append(temperatureDataInMetric ? C: F).toString();
	}
	
	/**
	 * windUnits 1 gives "km/h", 2 gives "knots", and any other value, such as 0 from the
	 * Location-only constructor, gives "mph".
	 */
	public String getFormattedWindUnit() {
		return windUnits == 1 ? KPH : 
			windUnits == 2 ? KNOTS : MPH;
	}
	

}
