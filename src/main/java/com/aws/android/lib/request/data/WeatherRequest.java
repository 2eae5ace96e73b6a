package com.aws.android.lib.request.data;

import com.aws.android.lib.data.Location;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.cache.CacheRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base for requests tied to one Location. Holds the unit, language and culture settings that
 * subclasses read when they build their queries.
 */
public abstract class WeatherRequest extends CacheRequest {
	public static final String PARAM_UNITS_KEY = "units";
	public static final String PARAM_UNITS_VAL_ENGLISH = "0";
	public static final String PARAM_UNITS_VAL_METRIC = "1";

	// wind units
	/**
	 * Wind units parameter as seen in AWS query
	 */
	public static final String PARAM_WIND_UNITS_KEY = "wun";
	/**
	 * Wind units (mph) value as seen in AWS query
	 */
	public static final String PARAM_WIND_UNITS_VAL_ENGLISH_S = "0";
	/**
	 * Wind units (mps) value as seen in AWS query
	 */
	public static final String PARAM_WIND_UNITS_VAL_METRIC_S = "1";
	/**
	 * Wind units value; will be used to retrieve wind units before query
	 */
	public static final int PARAM_WIND_UNITS_VAL_ENGLISH = 0;
	public static final int PARAM_WIND_UNITS_VAL_METRIC = 1;
	/**
	 * Allowed values for unitsWind. The isWindStandard, isWindMetric and isWindKnots checks
	 * compare against exactly these values.
	 */
	public static final int PARAM_WIND_UNITS_VAL_KNOTS = 2;

	protected final Location location;
	protected boolean unitsStandard;
	protected int unitsWind;
	@Deprecated
	protected boolean unitsWindStandard;
	protected String language;
	protected String culture;
	
	/**
	 * @param requestListener
	 *            RequestListener to notify upon completion
	 * @param uwLocation
	 *            Location to data
	 */
	public WeatherRequest(final RequestListener requestListener,
			final Location uwLocation) {
		super(requestListener);
		location = uwLocation;

		// Until a setter is called, both general and wind units default to standard (English).
		unitsStandard = true;
		unitsWindStandard = true;
        unitsWind = PARAM_WIND_UNITS_VAL_ENGLISH;
	}

	/**
	 * @return Location to request
	 */
	public Location getLocation() {
		return location;
	}

	/**
	 * @param isStandard
	 *            use standard units
	 */
	public void setUnits(final boolean isStandard) {
		unitsStandard = isStandard;
	}

	/**
	 * @param isStandard
	 *            use standard units
     * @deprecated use {@link #setUnitsWind(int)}
	 */
    @Deprecated
	public void setUnitsWind(final boolean isStandard) {
        if (isStandard) {
            unitsWind = PARAM_WIND_UNITS_VAL_ENGLISH;
        } else {
            unitsWind = PARAM_WIND_UNITS_VAL_METRIC;
        }
	}

	/**
	 * @param units
	 * 			The wind speed units constant
	 */
	public void setUnitsWind(final int units) {
		// The value is not range-checked. Any value other than the three constants makes
		// isWindStandard, isWindMetric and isWindKnots all return false.
		unitsWind = units;
	}

	/**
	 * @param lang
	 *            language to request
	 */
	public void setLanguage(final String lang) {
		language = lang;
	}

	/**
	 * @return language to request
	 */
	public String getLangauage() {
		return language;
	}

	/**
	 * @param cult
	 *            culture to request
	 */
	public void setCulture(final String cult) {
		culture = cult;
	}

	/**
	 * @return culture to request
	 */
	public String getCulture() {
		return culture;
	}

	/**
	 * @return if standard units
	 */
	public boolean isStandard() {
		return unitsStandard;
	}

	/**
	 * @return if standard wind units
	 */
	public boolean isWindStandard() {
		return unitsWind == PARAM_WIND_UNITS_VAL_ENGLISH;
	}

	/**
	 * @return if metric wind units
	 */
	public boolean isWindMetric() {
		return unitsWind == PARAM_WIND_UNITS_VAL_METRIC;
	}

	/**
	 * @return if knots wind units
	 */
	public boolean isWindKnots() {
		return unitsWind == PARAM_WIND_UNITS_VAL_KNOTS;
	}

	/**
	 * Searches all descendants, not only direct children. Returns the element only when exactly
	 * one has this tag; zero or several matches give null.
	 */
	protected Element getElement(final Element element, final String key) {
		Element retVal = null;
		NodeList nl = element.getElementsByTagName(key);
		if (nl != null) {
			if (nl.getLength() == 1) {
				retVal = (Element) nl.item(0);
			}
		}
		return retVal;
	}

	/**
	 * Returns "--" for a null element, an element with no children, or a first child with no
	 * value. Only the first child's value is read.
	 */
	protected String getElementValue(final Element element) {
		String value = "--";
		if (element != null) {
			if (element.getFirstChild() != null) {
				if (element.getFirstChild().getNodeValue() != null) {
					value = element.getFirstChild().getNodeValue();
				}
			}
		}
		return value;
	}
}
