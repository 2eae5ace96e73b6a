package com.aws.android.lib.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aws.android.lib.AndroidEclairFunctionLoader;
import com.aws.android.lib.AppType;
import com.aws.android.lib.R;
import com.aws.android.lib.activity.DialogActivity;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.device.Util;
import com.aws.android.lib.event.Event;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.manager.prefs.PreferencesManager;
import com.aws.android.lib.request.LocationByLatLonPulseRequest;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestException;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.StationRequest;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class EditLocationActivity extends DialogActivity implements RequestListener {
	protected final int SUCCESS_RETURN_CODE = 1;
	private ScrollView scroll;

	private Location[] stations;
	private StationRequest stationRequest;
	private String stationName, stationID;
	private String ongoingName;
	private Location station;
	private Button stationButton;
	private Button saveButton, cancelButton;
	private EditText locationNameEdit;
	private LinearLayout layout;
	
	public CheckBox   enableAlerts;	
	private boolean continueActivity;
	private boolean listenerIsValid = true;
	Handler handler = new Handler();
	private LocationByLatLonPulseRequest detailsRequest;
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(getString(R.string.menu_edit_location));
		// Must be true before readIntention starts any request, or onRequestComplete would ignore
		// the results.
		continueActivity = true;
		createControls();
		
		// Runs after createControls because the init methods write into the widgets and may call
		// setBusy, which uses the busy dialog made in createControls.
		readIntention();		
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// isValid reports false from here on.
		listenerIsValid = false;
	}
	/**
	 * Creates widgets and fills their data.
	 */
	private void createControls() {	
		
		// scroll view
		scroll = new ScrollView(this);
		scroll.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		
		// disable fading scrollbar in landscape
		if (Util.getScreenHeight(this) < Util.getScreenWidth(this) && Integer.parseInt(Build.VERSION.SDK) >= 5) {
			// Reached only in landscape (height below width) on API level 5 or higher, the only
			// case in which AndroidEclairFunctionLoader is called. Build.VERSION.SDK is a string,
			// hence the parseInt.
			AndroidEclairFunctionLoader.setScrollBarsFading(scroll, false);
		}
		
		// main layout container
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layout.setPadding(10, 10, 10, 10);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);
		scroll.addView(layout);
		
		// Location name label
		TextView locNameLabel = new TextView(this);
		locNameLabel.setText(getString(R.string.location_name));
		layout.addView(locNameLabel);
		
		// Location name edit
		locationNameEdit = new EditText(this);
		locationNameEdit.setSingleLine();
		layout.addView(locationNameEdit);		
		
		// Station and alert controls
		createStationControls();
		createAlertControl();
		
		// Buttons layout
		createButtons();

		setContentView(scroll);		
	
		createBusy(getString(R.string.app_name), getString(R.string.location_get_details));
	}
	
	/**
	 * Adds station related UI controls in the layout
	 */
	private void createStationControls() {
		// Station label
		TextView stationText = new TextView(this);
		stationText.setText(getString(R.string.weather_station));
		layout.addView(stationText);

		// station button
		stationButton = new Button(this);
		stationButton.setText("");
		// This width is in raw pixels and is not scaled by density.
		stationButton.setMinimumWidth(120);

		// draw Android style spinner icon
		Drawable expandSymbol = getResources().getDrawable(R.drawable.style_spinner_android);
				
		// The arrow is a 25 dp square. At density 1.5 that is 37 px, because the int cast
		// truncates 37.5.
		expandSymbol.setBounds(new Rect(0, 0,
				(int) ( 25 * getResources().getDisplayMetrics().density),
				(int) ( 25 * getResources().getDisplayMetrics().density)));
		
		
		// Set the expand drawable (arrow) to the button end
		stationButton.setCompoundDrawables(null, null, expandSymbol, null);
		
		// Listener to show station dialog
		stationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showStationDialog();
			}
		});
		// add the station button in the layout
		layout.addView(stationButton);		
	}
	
	private void createAlertControl(){

		//Enable alerts
		enableAlerts = new CheckBox(this);
		enableAlerts.setText(getString(R.string.enable_alerts));
	
		// The checkbox is always created but only added to the layout outside the clock widget
		// app, so enableAlerts is never null after createControls.
		if (!AppType.isClockWidget(getBaseContext())) {
			// Get notification preference.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Alerts count as enabled when the preference has never been set.
			boolean alertsEnabled = prefs.getBoolean(getString(R.string.prefs_alert_notification), true);
			
			if (alertsEnabled) {
				// createControls runs before readIntention, so location is still null here during
				// onCreate. initForAdd and initForEdit set the final checked state.
				if(location != null) {
					enableAlerts.setChecked(location.isAlertNotificationActive());
				} else {
					enableAlerts.setChecked(false);
				}
				enableAlerts.setEnabled(true);
			} else {
				enableAlerts.setChecked(false);
				// If notification is not activated for app, disable checkbox.
				enableAlerts.setEnabled(false);
			}

			layout.addView(enableAlerts);
		}
	}
	
	/**
	 * Shows a dialog with all stations available for the current location.
	 */
	private void showStationDialog() {
		// A null or empty station list shows an error dialog instead of the station dialog.
		if (stations != null && stations.length != 0) {
			final StationDialog stationDialog = new StationDialog(this, stations);
			stationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// A dismissal without a selection returns null and leaves the current station
					// unchanged.
					station = stationDialog.getSelectedStation();
					
					if(station != null) {
						stationName = station.getLocationName();
						stationID = station.getStationId();
						stationButton.setText(station.getLocationName());
					}
				}
			});
			// Handle the KEY_BACK from the dialog backbutton
			stationDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				    boolean consumed = false;
				    switch (keyCode) {
				    case KeyEvent.KEYCODE_BACK:
				        stationDialog.dismiss();
				        // BACK closes only the station dialog. The activity stays open with a
				        // cancelled result set.
				        setResult(Activity.RESULT_CANCELED);				        
				        consumed = true;
				        break;
				    }
				    return consumed;
				}
			});

			stationDialog.show();
		} else {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(getString(R.string.error));
			dlg.setMessage(getString(R.string.location_station_error));
			dlg.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			dlg.create().show();
		}
	}
	
	
	/**
	 * Shows a dialog with all saved locations so one can be deleted.
	 */
	private void showDeleteLocationDialog() {
		// The saved locations are copied into a list for DeleteLocationDialog. Nothing is shown
		// when none are saved.
		Location[] locations = LocationManager.getManager().getSavedLocations();
		if (locations != null && locations.length > 0) {
			List<Location> inLocation=new ArrayList< Location>();
			for (int i=0;i<locations.length;i++)
			{
				inLocation.add(locations[i]);
			}
			
			final DeleteLocationDialog locationDialog = new DeleteLocationDialog(this,inLocation);
			// Handle the KEY_BACK from the dialog backbutton
			locationDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				    boolean consumed = false;
				    switch (keyCode) {
				    case KeyEvent.KEYCODE_BACK:
				    	locationDialog.dismiss();
				        setResult(Activity.RESULT_CANCELED);				        
				        consumed = true;
				        break;
				    }
				    return consumed;
				}
			});

			locationDialog.show();
		} 
	}	

	/**
	 * Creates save and cancel buttons.
	 */
	private void createButtons() {
		final int BUTTON_WIDTH    = 80;
		// The margin is 10 dp. At density 2.0 it is 20 px on each side of a button.
		final int BUTTON_V_MARGIN = (int) (10  * getResources().getDisplayMetrics().density);
		LinearLayout horizLayout = new LinearLayout( this );
		horizLayout.setOrientation( LinearLayout.HORIZONTAL );
		horizLayout.setPadding(10, 10, 10, 10);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		horizLayout.setLayoutParams(params);
		
		LinearLayout.LayoutParams buttonPar = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT );
		buttonPar.setMargins(BUTTON_V_MARGIN, 0, BUTTON_V_MARGIN, 0);
		
		saveButton = new Button( this );
		saveButton.setText(getString(R.string.save));
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// close current Activity if calling saveLocation is successful 
				if(saveLocation()) {
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		});
		// The minimum width is 80 dp. At density 1.5 that is 120 px.
		saveButton.setMinimumWidth((int)(BUTTON_WIDTH * getResources().getDisplayMetrics().density));
		horizLayout.addView( saveButton,buttonPar);
		
		TextView textSpace = new TextView( this );
		horizLayout.addView( textSpace );
		

		cancelButton = new Button( this );
		cancelButton.setText(getString(R.string.cancel));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		cancelButton.setMinimumWidth((int) (BUTTON_WIDTH * getResources().getDisplayMetrics().density));
		horizLayout.addView( cancelButton,buttonPar);
		layout.addView( horizLayout );
	}

	/**
	 * Determines if the activity was invoked to add a Location
	 */
	private boolean isAddIntention() {
		String action = getIntent().getAction();
		// Matches any action string containing ADD_LOCATION. readIntention tests add first, so an
		// action containing both names is treated as add.
		return action != null && action.contains("ADD_LOCATION");
	}
	
	/**
	 * Determines if the activity was invoked to edit a Location
	 */
	private boolean isEditIntention() {
		String action = getIntent().getAction();
		return action != null && action.contains("EDIT_LOCATION");
	}

	/**
	 * Initializes activity based on action that caused it to be invoked
	 */
	private void readIntention() {
		// An action matching neither name leaves the form empty and starts no request.
		if (isAddIntention()) {
			// Adding a new Location
			initForAdd();
		} else if (isEditIntention()) {
			// Editing an exisitng Location
			initForEdit();
		}
	}

	/**
	 * Performs activity specific initialization for adding a new Location
	 */
	private void initForAdd() {
		// activity invoked to add a Location with a given location object 
		location = (Location)getIntent().getExtras().getParcelable(
				Location.class.getSimpleName());	
		// The extras must carry a Location stored under the class's simple name.
		Assert.assertTrue(location!=null);
		String locationName = location.toString();
		// A location with a city is used as is. One without a city first gets its details through
		// LocationByLatLonPulseRequest, and the name and station request are set up when that
		// result arrives.
		if (location.getCity() != null) {
			// location object has required information
			
			// check if we have a contact name
			String contactName = getIntent().getExtras().getString(getString(R.string.location_contact_name_key));
			if (contactName != null) {
				// The name becomes, for example, "Home (Contact)" when a contact name is passed.
				locationName += " (" + contactName + ")";
			}			
			locationNameEdit.setText(locationName);
			locationNameEdit.selectAll();
			
			// initialize the station related widgets
			if(isAddIntention())
			{
				stationRequest = new StationRequest(this, location);
				stationRequest.setIncludePersonalWeatherStations(false);
				DataManager.getManager().addRequest(stationRequest);
			}
			initAlertControl();
		} else {
			// location object has no city
			// Get details for it
			try {
				setBusy(true);
				detailsRequest = new LocationByLatLonPulseRequest(this, (Location)location.copy());
				DataManager.getManager().addRequest(detailsRequest);
			} catch (RequestException re) {
				re.printStackTrace();
			}			
		}
		
		if(enableAlerts != null) {
			if (location.isAlertNotificationActive()) {
				enableAlerts.setChecked(true);
			} else {
				enableAlerts.setChecked(false);
			}
		} else {				
			enableAlerts.setChecked(false);
		}
	}

	/**
	 * Performs activity specific initialization for editing a Location
	 */
	private void initForEdit() {
		// activity invoked to edit a Location with given location id 
		long locationID = 0;
		String locationName = "";

		// get location id from Intent extras 
		if (getIntent().getExtras() != null) {
			locationID = getIntent().getExtras().getLong(
					getString(R.string.location_id_key));
		}
		
		// get the location object for the given location id
		if ((locationID != 0) 
				&& (LocationManager.getManager() != null)) {
			
			// A location already set on the activity is kept instead of being reloaded.
			if (location == null) {
				location = LocationManager.getManager().getLocation(locationID); 
			}
			if (location != null) {
				// append location name
				locationName += location.getUsername();
				if (LocationManager.getManager().isMyLocation(location)) {
					if(locationNameEdit != null) {
						// the user's own location cannot be renamed or have its station changed
						locationName = getString(R.string.location_user);
						locationNameEdit.setEnabled(false);
						locationNameEdit.setFocusable(false);
						stationButton.setEnabled(false);
					}
				}
			}
		}
		
		// set the location name; blank if no location was found
		locationNameEdit.setText(locationName);
		
		if (location != null) {
			stationID = location.getStationId();
			stationName = location.getLocationName();
			stationButton.setText(location.getLocationName());
		}
		
		if(location != null && enableAlerts != null) {
			if (location.isAlertNotificationActive()) {
				enableAlerts.setChecked(true);
			} else {
				enableAlerts.setChecked(false);
			}
		} else {				
			// With no location found, alerts default to checked.
			enableAlerts.setChecked(true);
		}

		
		if(location != null)	{
			// Get the list of stations near/corresponding to given location
			stationRequest = new StationRequest(this, (Location)location.copy());
			stationRequest.setIncludePersonalWeatherStations(false);
			DataManager.getManager().addRequest(stationRequest);
		}
	}
	

	@Override
	public void onRequestComplete(final Request request) {

	    	// Completion callbacks are posted to handler, which was created with the activity, so
	    	// widget updates run on the thread that created it. Once BACK has cleared
	    	// continueActivity, late results are dropped.
	    	if(request != null && continueActivity) {
	    		if(request instanceof LocationByLatLonPulseRequest) {
					handler.post(new Runnable() {
						public void run() {
							if(!request.hasError()) {
					    		if(location != null) {
					    			location = ((LocationByLatLonPulseRequest)request).getLocationDetails();
					    		}
					    		
					    		String locationName = location.toString();
					    		if (locationName != null) {
					    			// check if we have a contact name
					    			String contactName = getIntent().getExtras().getString(
					    					getString(R.string.location_contact_name_key));
					    			if (contactName != null) {
					    				locationName += " (" + contactName + ")";
					    			}			
					    			locationNameEdit.setText(locationName);
					    			locationNameEdit.selectAll();
					    			if(isAddIntention())
					    			{
					    				// initialize the station related widgets
					    				stationRequest = new StationRequest(EditLocationActivity.this, location);
					    				stationRequest.setIncludePersonalWeatherStations(false);
					    				DataManager.getManager().addRequest(stationRequest);
					    			}
					    			initAlertControl();
					    		} 
							}
							// A pending StationRequest keeps the busy indicator shown, because the
							// StationRequest completion branch dismisses it. Without a station
							// request, the details result dismisses it here.
							if(stationRequest == null) {
								// if stationRequest is invoked then do not dismiss the busy
								setBusy(false);
							}
						}
					});
	    		} else if (request instanceof StationRequest){
					handler.post(new Runnable() {
						public void run() {
							setBusy(false);
							if(!request.hasError()) {
					    		stations = ((StationRequest)request).getLocations();
					    		if (stations != null && stations.length > 0) {
					    			if(isAddIntention())
					    			{
					    				// When adding, the first returned station becomes the
					    				// default station and the button label. The user can still
					    				// change it through the station dialog.
					    				location.setStationId(stations[0].getStationId());
					    				location.setLocationName(stations[0].getLocationName());
					    				stationButton.setText(stations[0].getLocationName());
					    			} else if (isEditIntention() && (location.getStationId() == null || location.getStationId().length() == 0)) {
					    				location.setStationId(stations[0].getStationId());
					    			}
					    		} else {
					    			// An empty or missing station list closes the activity after
					    			// the toast, so the user never reaches save without stations.
					    			Toast.makeText(EditLocationActivity.this, R.string.failed_to_load_stations, Toast.LENGTH_LONG).show();
					    			finish();
					    		}
							}
						}
					});	    			
	    		}
			}
	}

	public void handleEvent(Event event) {
	}

	/**
	 * Saves current location into location manager.
	 * 
	 * @return true if the location was saved, false otherwise.
	 * false indicates the location was not saved because the name is reserved,
	 * the saved location quota is reached, the name is empty, or the name
	 * is already used by another saved location
	 */
	private boolean saveLocation() {
		boolean success = false;
		
		// if new Location is being added then check for the reserved name
		// and if the user has Location quota available
		if (isAddIntention()) {
			// The name used for the user's own location is reserved and cannot be given to a new
			// location.
			if (locationNameEdit.getText().toString().equals(getString(R.string.location_user))) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setTitle(getString(R.string.error));
				dlg.setMessage(getString(R.string.location_error_reserved));
				dlg.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				dlg.create().show();
				return success;
			}			
			// The free app limits how many locations can be saved. Choosing save in this dialog
			// opens the delete dialog so one location can be removed first.
			if ( AppType.isFree(getBaseContext()) && LocationManager.getManager().getNumOfSavedLocations() >=
					PreferencesManager.getManager().getNumberOfSavedStationsAllowed()) { 
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setTitle(getString(R.string.error));
				dlg.setMessage(getString(R.string.location_count_reached_message));
				dlg.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showDeleteLocationDialog();
						dialog.dismiss();						
					}
				});			
				dlg.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();						
					}
				});
				dlg.create().show();
				return success;
			}
		}
		
		// check the new entered location name for an empty string
		if (locationNameEdit.getText().toString().compareToIgnoreCase("") == 0) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(getString(R.string.error));
			dlg.setMessage(getString(R.string.location_string_empty));
			dlg.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			dlg.create().show();
		} else {
			if ( locationNameEdit.getText() != null ){
				// If the name is already used by another saved location, ask the user
				// whether to replace that location and do not save now.
				Location[] locations = LocationManager.getManager().getSavedLocations();
				// A name clash blocks saving. When adding, any saved location with the same name
				// clashes. When editing, only a location whose name differs from the edited
				// location's current name clashes, so keeping the same name is allowed.
				for (final Location loc : locations) {

					if (locationNameEdit.getText().toString().equals(loc.getUsername()) && ( isAddIntention() || (
							isEditIntention() && 
							location != null &&
							!location.getUsername().equals(loc.getUsername())))) {
						AlertDialog.Builder dlg = new AlertDialog.Builder(this);
						dlg.setTitle(getString(R.string.error));
						dlg.setMessage(getString(R.string.location_error_used));
						dlg.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Yes removes the clashing location and runs saveLocation again.
								// The removed entry no longer matches the name, so the retry
								// passes the clash check and finishes on success.
								LocationManager.getManager().removeSavedLocation(loc.getId());
								location.setIndex(-1);

								dialog.dismiss();
								if (saveLocation()) {
									setResult(Activity.RESULT_OK);
									finish();
								}
							}
						});
						dlg.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						});
						dlg.create().show();
						// Returns false while the dialog is open, so the save button leaves the
						// activity open until the user answers.
						return success;
					}
				}
				if (location != null) {
					location.setUsername(locationNameEdit.getText().toString());
				}
			}
			
			// apply the selected station name and id to the Location object
			if (stationName != null && location != null) {
				location.setLocationName(stationName);
			}
			
			if (stationID != null && location != null) {
				location.setStationId(stationID);
			}
			
			// Set and save Alerts enabled/disabled status in user's Location object
			if(location != null) {
				if (enableAlerts.isChecked()) {
					location.setAlertNotificationActive(true);
				} else {
					location.setAlertNotificationActive(false);
				}
				
			    // Save the Location
			    LocationManager.getManager().saveLocation(location);
			    
			    // notify user; an added location becomes the current one
		    	if (isAddIntention()) {
				    LocationManager.getManager().saveCurrentLocation(location.getId());
				    Toast.makeText (this, getString(R.string.location_saved) + " " +
				    		location.getUsername(), Toast.LENGTH_LONG).show();
		    	} else {
		    		Toast.makeText(this, getString(R.string.location_updated) + " " +
				    		location.getUsername(), Toast.LENGTH_LONG).show();
		    	}
			} else {
				Toast.makeText(this, "Location doesn't exist" , Toast.LENGTH_LONG).show();
			}
			// Reaching this point counts as success even when location was null, so the save
			// button still finishes the activity.
			success = true;
		}
		return success;
	}

	ProgressDialog		busy;
	private Location    location;
	/**
	 * Sets busy state.
	 * 
	 * @param busyState
	 *            True to show busy indicator, false otherwise.
	 */
	public void setBusy(final boolean busyState) {
		// Posting lets callers on any thread change the indicator. A failure to show or dismiss is
		// swallowed.
		handler.post(new Runnable() {
			public void run() {
				try {
					if (busyState)
						busy.show();
					else
						busy.dismiss();
				} catch (Exception ex) {
					// ignore failures showing or dismissing the dialog
				}
			}
		});
	}
	/**
	 * Creates a busy indicator.
	 * 
	 * @param title
	 *            Title for busy indicator.
	 * @param message
	 *            Message for busy indicator.
	 */
	public void createBusy(String title, String message) {

		// create a busy indicator with title and message
		busy = new ProgressDialog(this);
		busy.setTitle(title);
		busy.setMessage(message);
		busy.setIndeterminate(true);
		// The busy indicator can be dismissed with BACK.
		busy.setCancelable(true);
	}
	
	/**
	 * Placeholder for initializing the Alert notification checkbox; currently does nothing.
	 */
	private void initAlertControl() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false; // initialize

		switch (keyCode) {
		// BACK cancels any pending station and details requests, marks the result cancelled, and
		// clears continueActivity so their results are ignored. It then passes the key to the
		// default back handling.
		case KeyEvent.KEYCODE_BACK: { // BACK pressed
			// any previous invoked requests should be cancelled
			if (stationRequest != null) {
				stationRequest.cancel();
			}
			if(detailsRequest != null) {
				detailsRequest.cancel();
			}
			setResult(Activity.RESULT_CANCELED);
			continueActivity = false;
			consumed = super.onKeyDown(keyCode, event);
			break;
		}

		default: {
			// Every other key gets the default handling.
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		}

		return consumed;
	}
	
	public Location getLocation() {
		return location;
	}
	@Override
	public boolean isValid() {
		// Reports false once onDestroy has run.
		return listenerIsValid;
	}	
}
