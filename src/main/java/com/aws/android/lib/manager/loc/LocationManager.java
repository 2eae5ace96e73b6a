/*
 * Keeps the app's locations in three lazily created DataStorage stores: one holds My Location
 * under the fixed id -1 plus its settings, one holds saved locations keyed by their id as a
 * string, and one holds preferences (current location, homescreen location, next-id counter).
 * Listeners are not called directly; every notify method posts a task with a Bundle of ids to the
 * application's main message queue, so setApplication must be called first or only an error is
 * logged. Lists are built by loading My Location, then every saved entry, then insertion-sorting
 * by id or by index. Index 0 is reserved for My Location and saved locations count from 1.
 */
package com.aws.android.lib.manager.loc;

import android.os.Bundle;

import com.aws.android.lib.application.TaskType;
import com.aws.android.lib.application.WBApplication;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.device.Storage;
import com.aws.android.lib.storage.DataStorage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

public class LocationManager {

	private WBApplication wbApp;

	/**
	 * Sentinel ids: -1 is the fixed id of My Location in its own store, and -2 means no homescreen
	 * location is stored.
	 */
	public static final int INVALID_LOCATION_ID = -2;
	public static final int MY_LOCATION_ID = -1;
	private static LocationManager locationManager = null;
	private static final String SAVED_LOCATION_STORAGE_NAME = "SavedLocations";
	private static final String MY_LOCATION_STORAGE_NAME = "MyLocation";
	private static final String LOCATION_PREFERENCES_STORAGE_NAME = "LocationPrefs";

	private static final String KEY_CURRENT_LOCATION = "currentLocation";
	private static final String KEY_HOMESCREEN_LOCATION = "homescreenLocation";
	private static final String KEY_NEXT_LOCATION_ID = "KEY_NEXT_LOCATION_ID";
	private static final String MY_LOCATION_ENABLED_KEY = "MY_LOCATION_ENABLED_KEY";
	private static final String MY_LOCATION_LOCATE_ON_STARTUP = "MY_LOCATION_LOCATE_ON_STARTUP";
	private static final String MY_LOCATION_RUN_IN_BACKGROUND = "MY_LOCATION_RUN_IN_BACKGROUND";
	/**
	 * Written as decimal strings under MY_LOCATION_ENABLED_KEY and parsed back by
	 * isMyLocationEnabled; only ENABLED and NOT_ENABLED are ever written, and NOT_SET is only
	 * returned.
	 */
	public static final int MY_LOCATION_ENABLED = 0;
	public static final int MY_LOCATION_NOT_ENABLED = 1;
	public static final int MY_LOCATION_NOT_SET = 2;

	/**
	 * Each store is created by its getter under its paired lock; reset holds the same lock while
	 * calling the getter, which works because Java monitors are re-entrant.
	 */
	private DataStorage savedLocationStorage;
	private Object savedLocationStorageLock = new Object();
	private DataStorage myLocationStorage;
	private Object myLocationStorageLock = new Object();
	private DataStorage locPrefsStorage;
	private Object locPrefsStorageLock = new Object();

	/**
	 * Raw Vector of LocationChangedListener, null until the first add or a setLocationListeners
	 * call; the notify methods below post to the queue and do not read it.
	 */
	private Vector locationChangedListeners;

	private LocationManager() {
	}

	/**
	 * Creates the shared instance on first call; every caller then works on the same stores and
	 * listener list.
	 */
	public static LocationManager getManager() {
		try {

			if (locationManager == null) {
				locationManager = new LocationManager();
			}
		} catch (Exception e) {
		}

		return locationManager;
	}

	public void setApplication(WBApplication app) {
		wbApp = app;
	}

	/**
	 * Clears the three stores one after another, each under its own lock.
	 */
	public void reset() {
		synchronized (myLocationStorageLock) {
			Storage s = getMyLocationStorage();
			s.reset();
		}
		synchronized (savedLocationStorageLock) {
			getSavedLocationStorage().reset();
		}
		synchronized (locPrefsStorageLock) {
			getLocPrefsStorage().reset();
		}
	}

	private DataStorage getMyLocationStorage() {
		synchronized (myLocationStorageLock) {
			if (myLocationStorage == null) {
				myLocationStorage = new DataStorage(MY_LOCATION_STORAGE_NAME);
			}
			return myLocationStorage;
		}
	}

	private DataStorage getSavedLocationStorage() {
		synchronized (savedLocationStorageLock) {
			if (savedLocationStorage == null) {
				savedLocationStorage = new DataStorage(
						SAVED_LOCATION_STORAGE_NAME);
			}
			return savedLocationStorage;
		}
	}

	private DataStorage getLocPrefsStorage() {
		synchronized (locPrefsStorageLock) {
			if (locPrefsStorage == null) {
				locPrefsStorage = new DataStorage(
						LOCATION_PREFERENCES_STORAGE_NAME);
			}
			return locPrefsStorage;
		}
	}

	/**
	 * Calls refresh on each store in turn; the getters create a missing store first.
	 */
	public void refresh() {
		DataStorage ds = getMyLocationStorage();
		if (ds != null) {
			ds.refresh();
		}

		ds = getSavedLocationStorage();
		if (ds != null) {
			ds.refresh();
		}

		ds = getLocPrefsStorage();
		if (ds != null) {
			ds.refresh();
		}
	}

	/**
	 * Returns the field itself, not a copy, so changes through it affect the list the add and
	 * remove methods edit; may be null.
	 */
	public final Vector getChangedListeners() {
		return locationChangedListeners;
	}

	public synchronized void setLocationListeners(Vector locationListeners) {
		locationChangedListeners = locationListeners;
	}

	/**
	 * Null listeners are ignored, and a listener already present (by equals, through contains) is
	 * not added twice.
	 */
	public synchronized void addLocationChangedListener(LocationChangedListener listener) {

		if (listener != null) {
			if (locationChangedListeners == null) {
				locationChangedListeners = new Vector();
			}

			if (!locationChangedListeners.contains(listener)) {
				locationChangedListeners.addElement(listener);
			}
		}
	}

	public synchronized void removeLocationChangedListener(LocationChangedListener listener) {
		if (listener != null && locationChangedListeners != null) {
			locationChangedListeners.removeElement(listener);
		}
	}

	public synchronized void removeAllListeners() {
		if (locationChangedListeners != null) {
			locationChangedListeners.removeAllElements();
		}
	}

	/**
	 * Posts LOCATION_CHANGED_TASK with no bundle; without an application set, only an error is
	 * logged, as in the other notify methods.
	 */
	public void notifyChanged() {

		if (wbApp != null) {
			wbApp.getMainMessageQueue().postForProcessing(
					TaskType.LOCATION_CHANGED_TASK, null, true);
		} else {
			LogImpl.getLog().error(
					"LocationManager: Application is not set!!!");
		}
	}

	/**
	 * Sends ids, not Location objects: locations with ids 3 and 7 go out as LOC_ID_ARRAY [3, 7].
	 * locs must be non-null; an empty list posts an empty array.
	 */
	public void notifyRemoved(ArrayList<Location> locs) {
		if (wbApp != null) {
			Bundle bundle = new Bundle();
			long[] ids = new long[locs.size()];
			for (int i = 0; i < locs.size(); i++) {
				ids[i] = locs.get(i).getId();
			}
			bundle.putLongArray("LOC_ID_ARRAY", ids);

			wbApp.getMainMessageQueue().postForProcessing(
					TaskType.LOCATION_REMOVED_TASK, bundle, true);
		} else {
			LogImpl.getLog().error(
					"LocationManager: Application is not set!!!");
		}
	}

	/**
	 * Only the id is passed, under LOC_ID; loc must be non-null.
	 */
	public void notifyAdded(Location loc) {
		if (wbApp != null) {
			Bundle bundle = new Bundle();
			bundle.putLong("LOC_ID", loc.getId());

			wbApp.getMainMessageQueue().postForProcessing(
					TaskType.LOCATION_ADDED_TASK, bundle, true);
		} else {
			LogImpl.getLog().error(
					"LocationManager: Application is not set!!!");
		}
	}

	public void notifyEdited(Location loc) {
		if (wbApp != null) {
			Bundle bundle = new Bundle();
			bundle.putLong("LOC_ID", loc.getId());

			wbApp.getMainMessageQueue().postForProcessing(
					TaskType.LOCATION_EDITED_TASK, bundle, true);
		} else {
			LogImpl.getLog().error(
					"LocationManager: Application is not set!!!");
		}
	}

	/***
	 * Homescreen Location/*
	 */

	/**
	 * Saves the location as the new Homescreen Location
	 *
	 */
	public void saveHomescreenLocation(long id) {
		// Stores the id as a decimal string and posts a changed task; nothing checks that the id
		// belongs to a stored location.
		Storage storage = getLocPrefsStorage();
		if (storage != null) {
			storage.putKeyValue(KEY_HOMESCREEN_LOCATION, Long.toString(id));
			notifyChanged();
		} else {
			LogImpl.getLog().error("Failed to locPrefsStorage");
		}
	}

	/**
	 * Returns the ID of the currently saved Homescreen Location
	 *
	 * @return Homescreen Location ID
	 */
	public long getHomescreenLocationId() {
		// A missing or unparsable value yields INVALID_LOCATION_ID (-2).
		long locationID = LocationManager.INVALID_LOCATION_ID;
		Storage storage = getLocPrefsStorage();
		if (storage != null) {
			String locationIDStr = storage
					.getString(KEY_HOMESCREEN_LOCATION);

			if (locationIDStr != null) {
				try {
					locationID = Long.parseLong(locationIDStr);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}
		} else {
			LogImpl.getLog().error("Failed to locPrefsStorage");
		}
		return locationID;
	}

	public Location getHomescreenLocation() {
		Location loc;

		long locationID = LocationManager.getManager()
				.getHomescreenLocationId();
		// Falls back to My Location when no homescreen id is stored; getLocation returns null for
		// an id no longer stored and getMyLocation returns null without valid coordinates, so the
		// result may be null.
		if (locationID == LocationManager.INVALID_LOCATION_ID)// could not find
																// location
		{
			loc = LocationManager.getManager().getMyLocation();
		} else {
			loc = LocationManager.getManager().getLocation(locationID);
		}
		return loc;
	}

	/**
	 * Hands out the next saved-location id and stores it, so the counter only moves forward while
	 * it is kept. Trace: stored 5 with startID 3 gives 6; stored 5 with startID 9 gives 9; no
	 * stored value, or an unparsable one, gives 1 whatever startID is, and 1 is then stored.
	 */
	public long getNextLocationId(long startID) {
		long nextID;
		Storage storage = getLocPrefsStorage();
		if (storage != null) {
			nextID = 1;
			String locationIDStr = storage.getString(KEY_NEXT_LOCATION_ID);

			if (locationIDStr != null) {
				try {
					nextID = Long.parseLong(locationIDStr);
					if (nextID < startID) {
						nextID = startID;
					} else {
						nextID = nextID + 1;
					}
				} catch (Exception e) {
					/*
					 * We'll just use nextID = 1. No need to print a stack
					 * trace. The empty catch clause should be okay since the
					 * only possible Exception is a NumberFormat (from
					 * parseLong().
					 */
				}

			}
			storage.putKeyValue(KEY_NEXT_LOCATION_ID, Long.toString(nextID));
		} else {
			nextID = MY_LOCATION_ID;
			LogImpl.getLog().error("Failed to locPrefsStorage");
		}
		return nextID;
	}

	/*******************************************************************************
	 * Current Location/*
	 */

	/**
	 * Saves the given locationID to the
	 * KEY_CURRENT_LOCATION key
	 *
	 * @param id
	 *            the location ID
	 */
	public void saveCurrentLocation(long id) {
		Storage storage = getLocPrefsStorage();
		if (storage != null) {

			boolean notifyIfSame = false;

			// getNumOfSavedLocations counts My Location too, so with exactly one location in
			// total, selecting it again still posts the notices.
			if (getNumOfSavedLocations() == 1) {
				notifyIfSame = true;
			}

			// The old current location must be read before the new id is written, or the
			// comparison below would always see the new id; this read can itself store a fallback
			// id through getCurrentLocation.
			Location currentLoc = getCurrentLocation();

			storage.putKeyValue(KEY_CURRENT_LOCATION, Long.toString(id));

			// Notifies when there was no current location, the id changed, or only one location
			// exists, posting a changed task and then LOCATION_SELECTED_TASK.
			if (currentLoc == null || currentLoc.getId() != id
					|| notifyIfSame) {
				notifyChanged();
				if (wbApp != null) {
					wbApp.getMainMessageQueue().postForProcessing(
							TaskType.LOCATION_SELECTED_TASK, null, true);
				} else {
					LogImpl.getLog().error(
							"LocationManager: Application is not set!!!");
				}
			}
		} else {
			LogImpl.getLog().error("Failed to locPrefsStorage");
		}
	}

	/**
	 * Writes the current id without posting any task; getCurrentLocation uses it to keep its
	 * fallback choice, so reading the current location never posts tasks.
	 */
	private void saveCurrentLocationWithoutNotify(long id) {
		Storage storage = getLocPrefsStorage();
		if (storage != null) {
			storage.putKeyValue(KEY_CURRENT_LOCATION, Long.toString(id));
		} else {
			LogImpl.getLog().error("Failed to locPrefsStorage");
		}
	}

	/**
	 * gets the CurrentLocationID from the key.
	 *
	 * @return the CurrentLocationID
	 */
	public long getCurrentLocationId() {
		// A missing or unparsable value yields MY_LOCATION_ID (-1).
		long locationID = MY_LOCATION_ID;
		Storage storage = getLocPrefsStorage();
		if (storage != null) {

			String locationIDStr = storage.getString(KEY_CURRENT_LOCATION);

			if (locationIDStr != null) {
				try {
					locationID = Long.parseLong(locationIDStr);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}

		} else {
			LogImpl.getLog().error("Failed to locPrefsStorage");
		}
		return locationID;
	}

	/**
	 * Gets the current location from the Current Location Key, else returns the
	 * first saved location. If non of these exist, null is returned
	 *
	 * @return the CurrentLocation
	 */
	public Location getCurrentLocation() {
		Location currentLoc = null;
		long currentLocationID = getCurrentLocationId();
		// Only non-negative ids are looked up, so a stored -1 goes to the fallback; because that
		// list is sorted by id, a valid My Location (id -1) comes first anyway. Trace: ids -1, 2,
		// 5 return My Location and -1 is written back.
		if (currentLocationID >= 0) {
			currentLoc = getLocation(currentLocationID);
		}

		if (currentLoc == null) {
			// CurrentLocation doesn't exist or could not be properly retrieved
			// so get the first saved location instead
			Location[] savedLocations = getSavedLocations();
			if (savedLocations != null && savedLocations.length > 0) {
				currentLoc = savedLocations[0];
			}
			if (currentLoc != null) {
				// set the current location to the first saved location
				saveCurrentLocationWithoutNotify(currentLoc.getId());
			}
		}
		return currentLoc;
	}

	/**
	 * Compares the provided Location to the current location in order to
	 * determine if they are the same
	 *
	 * @param loc
	 *            The location you wish to test
	 * @return true if Location == current Location, else false
	 */
	public boolean isCurrentLocation(Location loc) {
		boolean isCurrentLoc = false;
		// Matches by id only; the lookup may store a fallback current id as a side effect.
		if (loc != null) {
			Location currentLoc = LocationManager.getManager()
					.getCurrentLocation();
			if (currentLoc != null) {
				if (loc.getId() == currentLoc.getId()) {
					isCurrentLoc = true;
				}
			}

		}
		return isCurrentLoc;
	}

	/*
	 * ##################################################################################################
	 * MY LOCATION Methods
	 * ##################################################################################################
	 */

	/**
	 * Saves the MyLocation. This is never checked against if it is enabled or
	 * not. Use isMyLocationEnable to check if enabled or not before use.
	 *
	 * @param myLocation
	 */
	public void saveMyLocation(Location myLocation) {
		DataStorage dataStorage = getMyLocationStorage();
		if (dataStorage != null) {
			// The passed object is changed in place: id forced to -1, protect id "@", index 0,
			// then stored under key "-1". An edited notice is posted even on a first save, never
			// an added one; myLocation must be non-null.
			myLocation.setId(MY_LOCATION_ID);
			myLocation.setProtectLocationId("@");
			myLocation.setIndex(0);
			dataStorage.saveLocation(String.valueOf(myLocation.getId()),
					myLocation);
			notifyEdited(myLocation);
		}
	}

	/**
	 * Gets MyLocation if it has valid coordinates.
	 *
	 * @return MyLocation if its coordinates are valid, else null.
	 */
	public Location getMyLocation() {
		// Returns null when nothing is stored under "-1", when isLatLonValid is false, or when
		// loading throws; the "@" protect id is set again on each read.
		Location myLocation = null;
		try {
			DataStorage dataStorage = getMyLocationStorage();
			if (dataStorage != null) {
				myLocation = (Location) dataStorage
						.getLocation(String.valueOf(MY_LOCATION_ID));
				if (myLocation != null) {
					if (!myLocation.isLatLonValid()) {
						myLocation = null;
					} else {
						myLocation.setProtectLocationId("@");
					}
				}
			}
		} catch (Exception e) {

		}
		return myLocation;
	}

	public void setLocateOnStartup(boolean enable) {
		// These flags live in the My Location store as "1" or "0", so resetting that store clears
		// them.
		DataStorage dataStorage = getMyLocationStorage();
		if (dataStorage != null) {
			if (enable) {
				dataStorage.putKeyValue(MY_LOCATION_LOCATE_ON_STARTUP, "1");
			} else {
				dataStorage.putKeyValue(MY_LOCATION_LOCATE_ON_STARTUP, "0");
			}
		}
	}

	public boolean getlocateOnStartup() {
		// True unless the stored value is exactly "0", so a missing key means enabled.
		boolean enabled = true;
		DataStorage dataStorage = getMyLocationStorage();
		if (dataStorage != null) {
			String enableValue = dataStorage
					.getString(MY_LOCATION_LOCATE_ON_STARTUP);

			if ("0".equals(enableValue)) {
				enabled = false;
			}

		}
		return enabled;
	}

	public void setRunMyLocationInBackground(boolean enable) {
		DataStorage dataStorage = getMyLocationStorage();
		if (dataStorage != null) {
			if (enable) {
				dataStorage.putKeyValue(MY_LOCATION_RUN_IN_BACKGROUND, "1");

			} else {
				dataStorage.putKeyValue(MY_LOCATION_RUN_IN_BACKGROUND, "0");
			}
		}
	}

	public boolean getRunMyLocationInBackground() {
		// Same default as getlocateOnStartup: anything but "0", including no value, reads as true.
		boolean enabled = true;

		DataStorage dataStorage = getMyLocationStorage();
		if (dataStorage != null) {
			String enableValue = dataStorage
					.getString(MY_LOCATION_RUN_IN_BACKGROUND);
			if ("0".equals(enableValue)) {
				enabled = false;
			}
		}
		return enabled;
	}

	/*
	 * Enables My Location, creating it if it is not already set, or disables
	 * it and removes it if it was set.
	 */
	public void setMyLocationEnabled(boolean enable) {
		try {
			DataStorage dataStorage = getMyLocationStorage();
			if (dataStorage != null) {
				// Enabling writes "0" (MY_LOCATION_ENABLED) and creates a new My Location only
				// when getMyLocation returns null, so a stored one with invalid coordinates is
				// replaced too; saveMyLocation posts an edited notice, then a changed notice
				// follows.
				if (enable) {
					dataStorage.putKeyValue(MY_LOCATION_ENABLED_KEY,
                            String.valueOf(MY_LOCATION_ENABLED));

					Location myLocation = LocationManager
							.getManager().getMyLocation();

					if (myLocation == null) {
						myLocation = new Location();
						myLocation.setAlertNotificationActive(true);
						LocationManager.getManager()
								.saveMyLocation(myLocation);

						notifyChanged();
					}

				} else {
					// Disabling writes "1", then posts the removal notice with id -1 before
					// deleting the entry, then a changed notice; nothing is posted when no valid
					// My Location exists. Exceptions anywhere in this method are swallowed.
					dataStorage.putKeyValue(MY_LOCATION_ENABLED_KEY,
                            String.valueOf(MY_LOCATION_NOT_ENABLED));

					Location myLocation = LocationManager.getManager()
							.getMyLocation();

					if (myLocation != null) {
						ArrayList<Location> deleted = new ArrayList<Location>();
						deleted.add(myLocation);
						notifyRemoved(deleted);

						dataStorage.remove(String.valueOf(MY_LOCATION_ID));
						notifyChanged();
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Checks if MyLocation is enabled or not
	 *
	 * @return MY_LOCATION_ENABLED, MY_LOCATION_NOT_ENABLED, MY_LOCATION_NOT_SET
	 */
	public int isMyLocationEnabled() {
		// Returns the stored integer as parsed, so "0" gives MY_LOCATION_ENABLED; a missing or
		// unparsable value gives MY_LOCATION_NOT_SET.
		try {
			DataStorage dataStorage = getMyLocationStorage();
			if (dataStorage != null) {
				String myLocationEnabled = dataStorage
						.getString(MY_LOCATION_ENABLED_KEY);

				if (myLocationEnabled != null) {
					return Integer.parseInt(myLocationEnabled);
				}
			}
		} catch (Exception e) {

		}
		return MY_LOCATION_NOT_SET;

	}

	/**
	 * Stricter than getMyLocation: also rejects exactly (0, 0), so a location at latitude 0 and
	 * longitude 0 gives false even when isLatLonValid accepts it.
	 */
	public boolean isMyLocationValid() {
		boolean retStatus = false;
		LocationManager locMgr = LocationManager.getManager();
		Location myLocationTmp = locMgr.getMyLocation();

		if (myLocationTmp != null) { // is there a my location?
			if ((myLocationTmp.getCenterLatitude() != 0)
					|| (myLocationTmp.getCenterLongitude() != 0)) {
				retStatus = true;
			}
		}
		return retStatus;
	}

	/**
	 * Checks whether the provided location is equal to MyLocation or not
	 *
	 * @param loc
	 *            The location you wish to check
	 * @return true if equal, else false
	 */
	public boolean isMyLocation(Location loc) {
		// Decides by id alone, so any Location carrying id -1 counts.
		boolean isMyLoc = false;
		if (loc != null) {
			if (loc.getId() == MY_LOCATION_ID) {
				isMyLoc = true;
			}
		}
		return isMyLoc;
	}

	/**
	 * Checks if MyLocation is set as current location.
	 *
	 * @return true if after checking my location to be current location, else
	 *         false
	 */
	public boolean isCurrentLocationIsMyLocation() {
		boolean isMyLocAsCurrent = false;
		// Goes through getCurrentLocation, so it can store a fallback id; a stored -1 still yields
		// true when My Location is valid, through the id-sorted fallback.
		Location currentLoc = LocationManager.getManager()
				.getCurrentLocation();

		if (currentLoc != null) {
			if (currentLoc.getId() == MY_LOCATION_ID) {
				isMyLocAsCurrent = true;
			}
		}
		return isMyLocAsCurrent;
	}

	/*
	 * ##################################################################################################
	 * SAVED LOCATION Methods
	 * ##################################################################################################
	 */

	public void removeSavedLocation(long id) {
		DataStorage dataStorage = getSavedLocationStorage();
		if (dataStorage != null) {
			// An id with no matching location removes nothing and posts nothing.
			Location loc = getManager().getLocation(id);
			ArrayList<Location> deletedLocations = new ArrayList<Location>();
			if (loc != null) {
				deletedLocations.add(loc);
				// Deleted before the list is reread, so the removed entry is not reindexed and
				// saved again.
				dataStorage.remove(String.valueOf(id));

				Location myLocation = getMyLocation();
				boolean isMyLocationEnabled = false;
				if (myLocation != null) {
					isMyLocationEnabled = true;
				}
				// Re-reads the list in index order, so the remaining locations keep their order.
				// When My Location is present, it takes position 0 and saved locations get 1, 2,
				// and so on. When it is absent, saved locations still start at 1, which keeps slot
				// 0 reserved. Each save below posts an edited notice.
				Location[] locations = getSavedLocations(SORT_BY_INDEX);

				for (int i = 0; i < locations.length; i++) {
					if (locations[i] != null) {
						if (isMyLocationEnabled) {
							locations[i].setIndex(i); // 0 is taken by my
														// location
						} else {
							locations[i].setIndex(i + 1);
						}
						getManager().saveLocation(locations[i]);
					}
				}

				// The removal notice goes out after the reindex saves, so listeners receive the
				// edited notices first.
				notifyRemoved(deletedLocations);
			}
		}

	}

	/**
	 * Batch form of removeSavedLocation: ids not found are skipped, then one reindex pass and one
	 * removal notice listing every id that was found. idList must be non-null; an empty list still
	 * reindexes and posts an empty id array.
	 */
	public void removeSavedLocations(ArrayList<Long> idList) {
		DataStorage dataStorage = getSavedLocationStorage();
		if (dataStorage != null) {
			ArrayList<Location> deletedLocations = new ArrayList<Location>();
			for (long id : idList) {
				Location loc = getManager().getLocation(id);
				if (loc != null) {
					deletedLocations.add(loc);
					dataStorage.remove(String.valueOf(id));
				}
			}

			Location myLocation = getMyLocation();
			boolean isMyLocationEnabled = false;
			if (myLocation != null) {
				isMyLocationEnabled = true;
			}
			// With My Location present it sorts first at index 0 and is re-saved through
			// saveMyLocation; remaining indexes 0, 2, 5 become 0, 1, 2. Without it, saved indexes
			// 2, 5 become 1, 2.
			Location[] locations = getSavedLocations(SORT_BY_INDEX);

			for (int i = 0; i < locations.length; i++) {
				if (locations[i] != null) {
					if (isMyLocationEnabled) {
						locations[i].setIndex(i); // 0 is taken by my
													// location
					} else {
						locations[i].setIndex(i + 1);
					}
					getManager().saveLocation(locations[i]);
				}
			}

			notifyRemoved(deletedLocations);
		}
	}

	/**
	 * Saves the location. If id = -1 then saveMyLocation is called
	 *
	 * @param loc
	 *            The location you wish to save
	 */
	public void saveLocation(Location loc) {
		// Id -1 is routed to the My Location store instead of the saved store.
		if (loc.getId() == MY_LOCATION_ID) {
			saveMyLocation(loc);
		} else {
			DataStorage dataStorage = getSavedLocationStorage();

			if (dataStorage != null) {

				// Decided before an id is assigned: a location with id 0 normally finds no match,
				// counts as new and is announced as added.
				boolean isNewLoc = getManager().getLocation(loc.getId()) == null;

				// Make sure location is in list
				long id = getSavedLocationsId(loc);
				// The caller's object gets the chosen id written into it.
				loc.setId(id);

				// Index -1 marks it unset: an existing location with the same id keeps its index,
				// and a new one goes to the end. Trace: no locations at all gives 1; My Location
				// plus two saved gives count 3 and index 3; two saved without My Location gives 2
				// + 1 = 3.
				if (loc.getIndex() == -1) {
					// new location add to end.
					// check if location already exists so we don't reset the
					// index.
					Location sameLoc = getManager().getLocation(
							loc.getId());
					if (sameLoc != null) {
						loc.setIndex(sameLoc.getIndex());
					} else {
						if (isNewLoc) {
							if (getManager().getNumOfSavedLocations() == 0) {
								loc.setIndex(1);
							} else {
								Location myLocation = getMyLocation();
								if (myLocation != null) {
									loc.setIndex(getManager()
											.getNumOfSavedLocations());
								} else {
									loc.setIndex(getManager()
											.getNumOfSavedLocations() + 1);
								}
							}
						}
					}
				}

				// Stored under its id as a string, so saving again with the same id overwrites
				// that entry.
				dataStorage.saveLocation(String.valueOf(id), loc);
				if (isNewLoc) {
					notifyAdded(loc);
				} else {
					notifyEdited(loc);
				}
			}

		}
	}

	/**
	 * Keeps a non-zero id; id 0 means assign one, with a floor one above the highest listed id (My
	 * Location's -1 never raises it) that the stored counter can push higher. Trace: ids 2 and 5
	 * with counter 4 give floor 6 and id 6; counter 8 gives 9.
	 */
	private long getSavedLocationsId(Location loc) {
		long id;
		if (loc.getId() != 0) {
			id = loc.getId();
		} else {
			// Allocate an ID above the highest saved location ID
			Location[] locs = getSavedLocations();
			long lastId = 0;

			if (locs != null) {
				for (int i = 0; i < locs.length; i++) {
					long currId = locs[i].getId();
					if (currId > lastId) {
						lastId = currId;
					}
				}
			}

			id = getNextLocationId(lastId + 1);
		}

		return id;
	}

	/**
	 * Returns the first match in id order, or null; index 0 normally finds My Location, since
	 * saveMyLocation sets that index.
	 */
	public Location getLocationByIndex(int index) {
		Location retLoc = null;
		Location[] savedLocations = getSavedLocations();
		if (savedLocations != null) {
			for (int i = 0; i < savedLocations.length; i++) {
				Location tempLoc = savedLocations[i];
				if (tempLoc.getIndex() == index) {
					retLoc = tempLoc;
					break;
				}
			}
		}
		return retLoc;
	}

	/**
	 * Exact, case-sensitive match over a list that includes My Location; each location's
	 * getUsername must be non-null or equals throws.
	 */
	public Location getLocationByUsername(String username) {
		Location retLoc = null;
		if (username != null) {
			Location[] savedLocations = getSavedLocations();
			if (savedLocations != null) {
				for (int i = 0; i < savedLocations.length; i++) {
					Location tempLoc = savedLocations[i];
					String locUsername = tempLoc.getUsername();
					if (locUsername.equals(username)) {
						retLoc = tempLoc;
						break;
					}
				}
			}
		}
		return retLoc;
	}

	/**
	 * Despite the name, the result includes My Location when it is valid. Entries that fail to
	 * load are logged and skipped, and sorting by ascending id makes the store's key order
	 * irrelevant.
	 */
	public Location[] getSavedLocations() {
		Vector locationList = new Vector();
		Location myLocation = getMyLocation();
		if (myLocation != null) {
			locationList.addElement(myLocation);
		}

		DataStorage dataStorage = getSavedLocationStorage();
		if (dataStorage != null) {
			Enumeration keys = dataStorage.keys();

			String key;
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				try {
					Location loc = (Location) dataStorage.getLocation(key);
					if (loc != null) {
						locationList.addElement(loc);
					}
				}

				catch (Exception e) {
					LogImpl.getLog().error(
							"Failed to load location - " + key + " - " + e.getMessage());
				}
			}

		}
		locationList = sort(locationList);
		Location[] result = new Location[locationList.size()];
		for (int i = 0; i < locationList.size(); i++) {
			result[i] = (Location) locationList.elementAt(i);
		}
		return result;

	}

	/**
	 * Insertion sort: each element goes before the first one with a strictly larger id, so equal
	 * ids keep input order. Trace: ids 5, -1, 3 build [5], then [-1, 5], then [-1, 3, 5]. Cost
	 * grows with the square of the count.
	 */
	public static Vector sort(Vector locations) {
		Vector result = new Vector();

		for (int i = 0; i < locations.size(); i++) {
			Location temp = (Location) locations.elementAt(i);

			boolean added = false;
			for (int j = 0; j < result.size(); j++) {
				Location toCompare = (Location) result.elementAt(j);
				{
					// Sort by ID
					if (temp.getId() < toCompare.getId()) {
						added = true;
						result.insertElementAt(temp, j);
						break;
					}
				}

			}

			if (!added) {
				result.addElement(temp);
			}
		}
		return result;
	}

	/**
	 * Same loading as getSavedLocations(), ordered by the given mode.
	 */
	public Location[] getSavedLocations(int sort) {
		Vector locationList = new Vector();
		Location myLocation = getMyLocation();
		if (myLocation != null) {
			locationList.addElement(myLocation);
		}

		DataStorage dataStorage = getSavedLocationStorage();
		if (dataStorage != null) {
			Enumeration keys = dataStorage.keys();

			String key;
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				try {
					Location loc = (Location) dataStorage.getLocation(key);
					if (loc != null) {
						locationList.addElement(loc);
					}
				}

				catch (Exception e) {
					LogImpl.getLog().error(
							"Failed to load location - " + key + " - " + e.getMessage());
				}
			}

		}
		locationList = sort(locationList, sort);
		Location[] result = new Location[locationList.size()];
		for (int i = 0; i < locationList.size(); i++) {
			result[i] = (Location) locationList.elementAt(i);
		}
		return result;

	}

	/**
	 * Only SORT_BY_INDEX compares anything; any other value appends each element and returns the
	 * input order. Equal indexes keep input order.
	 */
	public static Vector sort(Vector locations, int sort) {
		Vector result = new Vector();

		for (int i = 0; i < locations.size(); i++) {
			Location temp = (Location) locations.elementAt(i);

			boolean added = false;
			for (int j = 0; j < result.size(); j++) {
				Location toCompare = (Location) result.elementAt(j);

				// Sort by INDEX
				if (sort == SORT_BY_INDEX) {
					if (temp.getIndex() < toCompare.getIndex()) {
						added = true;
						result.insertElementAt(temp, j);
						break;
					}
				}
			}

			if (!added) {
				result.addElement(temp);
			}
		}

		return result;
	}

	/**
	 * Counts My Location too when valid, and loads and sorts every stored entry on each call.
	 */
	public int getNumOfSavedLocations() {
		Location[] savedStations = getSavedLocations();
		return savedStations != null ? savedStations.length : 0;
	}

	public final static int SORT_BY_INDEX = 0;

	/**
	 * Gets Location based on provided locationID
	 *
	 * @param id
	 *            The ID of location you wish to retrieve
	 * @return The location with the specified location ID, or null if cannot be
	 *         found
	 */
	public Location getLocation(long id) {
		Location loc = null;
		// Id -1 is read from the My Location store; other ids are found by loading and scanning
		// every saved entry, not by key lookup.
		if (id == MY_LOCATION_ID) {
			loc = getMyLocation();
		} else {
			DataStorage dataStorage = getSavedLocationStorage();
			if (dataStorage != null) {
				Enumeration keys = dataStorage.keys();

				String key;
				while (keys.hasMoreElements()) {
					key = (String) keys.nextElement();
					try {
						loc = (Location) dataStorage.getLocation(key);
						if (loc != null) {
							if (loc.getId() == id) {
								return loc;
							}
						}
					} catch (Exception e) {
						LogImpl.getLog().error(
								"Failed to load location - " + key + " - " + e.getMessage());
					}
				}
			}
			// Reset because loc still holds the last entry loaded; without it a miss would return
			// that unrelated location.
			loc = null;
		}

		return loc;
	}

	/**
	 * Swaps the indexes of the locations provided
	 *
	 * @param location1ID
	 *            the first location ID
	 * @param location2ID
	 *            the second location ID
	 * @return true if successful, else false
	 */
	public boolean swapLocations(long location1ID, long location2ID) {
		// Exchanges the two indexes and saves both, each save posting a notice, so indexes 1 and 3
		// become 3 and 1; if either id is not found nothing is saved and false is returned.
		boolean retStatus = false;
		Location loc1 = LocationManager.getManager()
				.getLocation(location1ID);
		Location loc2 = LocationManager.getManager()
				.getLocation(location2ID);

		if (loc1 != null && loc2 != null) {
			int index1 = loc1.getIndex();
			loc1.setIndex(loc2.getIndex());
			loc2.setIndex(index1);
			LocationManager.getManager().saveLocation(loc1);
			LocationManager.getManager().saveLocation(loc2);

			retStatus = true;
		}

		return retStatus;
	}

	/**
	 * Orders US locations first, but only when My Location is enabled, valid and in the US;
	 * otherwise by city name, then by toString.
	 */
	public static class LocationComparator implements Comparator<Location> {
		public LocationComparator() {

		}

		public int compare(Location obj1, Location obj2) {

			// 999 marks the order as undecided; it stays so when both or neither location is US,
			// or when My Location is missing or outside the US, and the city comparison then
			// decides. The manager's stores are read again on every comparison.
			int retStatus = 999;
			Location myLoc = null;

			if (LocationManager.getManager().isMyLocationEnabled() == LocationManager.MY_LOCATION_ENABLED) {
				myLoc = LocationManager.getManager().getMyLocation();
			}

			if (myLoc != null && myLoc.isUs()) {
				// Prioritize US locations
				if (obj1.isUs() && !obj2.isUs()) {
					retStatus = -1;
				} else if (!obj1.isUs() && obj2.isUs()) {
					retStatus = 1;
				}
			}

			if (retStatus == 999) {
				String firstCityName = obj1.getCity();
				String secondCityName = obj2.getCity();

				// Plain String.compareTo on city names, so both cities must be non-null and case
				// matters.
				retStatus = firstCityName.compareTo(secondCityName);

				if (retStatus == 0) {
					retStatus = obj1.toString().compareTo(obj2.toString());
				}

			}

			return retStatus;
		}

	}
}
