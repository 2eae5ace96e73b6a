package com.aws.android.lib.data.pollen;

import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;

/**
 *	Holds the Pollen Data for a location.
 */
public class Pollen extends WeatherData {

	/**
	 * Pollen level as number, e.g. 11
	 */
	private double pollenLevelAsIndex;

	/**
	 * Pollen technical discussion, e.g. Medium pollen on Sat.
	 */
	private String techDiscussion;

	/**
	 * Predominant pollen on the day, e.g. JUNE GRASS
	 */
	private String predominantPollen;
	
	/**
	 * Constructs pollen object with the given pollen data and location.
	 * 
	 * @param pp pollen parser object
	 * @param loc location
	 */
	public Pollen(PollenParser pp, Location loc) {
		super(loc);
		// All three values are stored as the parser returns them.
		this.pollenLevelAsIndex = pp.getPollenLevelAsIndex();
		this.techDiscussion = pp.getTechDiscussion();
		this.predominantPollen = pp.getPredominantPollen();
	}

	/**
	 * Constructs a empty pollen object.
	 * 
	 * @param location location
	 */
	public Pollen(Location location) {
		// The level stays 0.0 and both strings stay null until something assigns them, as copy
		// does.
		super(location);
	}

	public double getPollenLevelAsIndex() {
		return pollenLevelAsIndex;
	}

	public String getTechDiscussion() {
		return techDiscussion;
	}

	public String getPredominantPollen() {
		return predominantPollen;
	}

	/**
	 * Creates a copy of pollen object
	 * 
	 * @return copy
	 */
	public Data copy() {

		Pollen pollen;
		// A null location is allowed; the copy then also gets null instead of calling copy on it.
		if (location != null) {
			pollen = new Pollen((Location) location.copy());
		} else {
			pollen = new Pollen(null);
		}

		// The strings are immutable, so copying their references gives an independent copy.
		pollen.pollenLevelAsIndex = getPollenLevelAsIndex();
		pollen.predominantPollen = getPredominantPollen();
		pollen.techDiscussion = getTechDiscussion();

		return pollen;
	}

	@Override
	public int hashCode() {
		// Every Pollen instance shares one hash code, independent of its contents.
		return "Pollen".hashCode();
	}
}
