/*
 * An activity that starts hidden, runs a location search and lets the user add a found location.
 * onCreate reads the intent and either posts a LocationSearchPulseRequest through DataManager or,
 * for an ACTION_VIEW suggestion, hands off to AddLocationFromSuggestionActivity. onRequestComplete
 * moves the result onto the handler's thread. There a single location, or one matching
 * suggestionName, goes straight to EditLocationActivity; otherwise the activity becomes visible
 * and lists the results in a dialog that onStart rebuilds. The continueActivity flag makes late
 * callbacks do nothing after Back. The busy dialog must be created by createBusy before setBusy
 * can show it.
 */
package com.aws.android.lib.search;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.aws.android.lib.AppType;
import com.aws.android.lib.R;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.debug.SetBackendActivity;
import com.aws.android.lib.device.Debug;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.location.AddLocationFromSuggestionActivity;
import com.aws.android.lib.location.EditLocationActivity;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.request.LocationSearchPulseRequest;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.StationRequest;
import com.aws.android.lib.view.base.BasicListView;
import com.aws.android.lib.view.base.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchQuery extends Activity implements RequestListener, OnCancelListener {

	public static final String KEY_CALLING_ACTIVITY = "KEY_CALLING_ACTIVITY";
	/**
	 * Set true in onCreate; cleared by Back, after which onRequestComplete ignores every result.
	 */
	private boolean continueActivity = false;
	private LocationSearchPulseRequest request;
	private BasicListView resultsView = null;
	Handler handler = new Handler();
	ProgressDialog busy;
    /**
     * The suggestion text from the intent's data string. It is used to choose a result
     * automatically and becomes the username of a location saved from a station lookup.
     */
    public String suggestionName;
    /**
     * Returned by isValid; turned false in onDestroy.
     */
    private boolean listenerIsValid = true;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity stays hidden until a multi-result list is ready to show.
		setVisible(false);
		continueActivity = true;
		setTheme(R.style.Theme_Transparent);
		setTitle(R.string.search_results_title);
		Intent queryIntent = getIntent();
		String queryAction = queryIntent.getAction();
		// The caller may pass its name in the app_data bundle; without that bundle activityName
		// stays empty, so the suggestion branch below cannot match.
		Bundle callingActivity = queryIntent.getBundleExtra("app_data");
		String activityName = "";
		if (callingActivity != null) {
			activityName = callingActivity.getString(KEY_CALLING_ACTIVITY);
		}
		// An ACTION_SEARCH intent takes priority over the calling-activity check. The query then
		// comes from the SearchManager.QUERY extra, and suggestionName stays unset, so
		// auto-selection happens only for a single result.
		if (Intent.ACTION_SEARCH.equals(queryAction)) {
			// User search string
			createBusy(getString(R.string.app_name), getString(R.string.location_search));
            setBusy(true);
            LogImpl.getLog().debug("SearchQuery - INTENT.ACTION_SEARCH queryAction:" + queryAction);
			doSearchQuery(queryIntent, false);
		} else if (activityName != null && (activityName.compareToIgnoreCase("LocationManagementActivity") == 0 || activityName.compareToIgnoreCase("Sprite") == 0)) {
			// Search started from a suggestion; the data string holds the suggestion
			LogImpl.getLog().debug("SearchQuery - LocationManagementActivity queryAction:" + queryAction + " suggestion:" + queryIntent.getDataString());
			createBusy(getString(R.string.app_name), getString(R.string.location_search));
            setBusy(true);
			// Stored before the search so the results can later be matched against it by prefix.
			suggestionName = queryIntent.getDataString();
            doSearchQuery(queryIntent, true);
		} else if (Intent.ACTION_VIEW.equals(queryAction)) {
			// ACTION_VIEW never searches: the activity always finishes, and it starts the add
			// screen only when a data string is present.
			suggestionName = queryIntent.getDataString();
			// A suggestion was picked - add the location directly.
			if (suggestionName != null) {
				Intent addLocation = new Intent(this, AddLocationFromSuggestionActivity.class);
				addLocation.setPackage(getPackageName());
				addLocation.putExtra(getString(R.string.location_suggestion_name), suggestionName);
				LogImpl.getLog().debug("SearchQuery starting AddLocationFromSuggestionActivity -  Intent.ACTION_VIEW queryAction:" + queryAction + " suggestion:" + queryIntent.getDataString());
				startActivity(addLocation);
			}
			finish();
		}
	}

	@Override
    public void onDestroy(){
		// Checked by isValid from then on; setBusy only posts its dismiss, so the dialogs are also
		// dismissed directly here.
		listenerIsValid = false;
		setBusy(false);
		if (busy != null) {
			busy.dismiss();
		}
		if (dlg != null) {
			dlg.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Invoked when the search activity was already onscreen, but was requested again through a new intent 
	 */
	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		Intent queryIntent = newIntent;
		String queryAction = queryIntent.getAction();
		if (Intent.ACTION_SEARCH.equals(queryAction)) {
			LogImpl.getLog().debug("SearchQuery onNewIntent ACTION_SEARCH doSearchQuery - queryAction:" + queryAction);
			doSearchQuery(queryIntent, false);
		}
	}

	/**
	 * Chooses where the query text comes from: the intent's data string for suggestions, or the
	 * standard search extra for typed searches.
	 */
	private void doSearchQuery(Intent queryIntent, Boolean suggestion) {
		String queryString;
		if (suggestion) {			
			queryString = queryIntent.getDataString();
		} else {
			queryString = queryIntent.getStringExtra(SearchManager.QUERY);
		}
		search(queryString);
	}

	private Dialog dlg;
	private FrameLayout layout;

	/**
	 * Builds a new dialog with a new results list each time. Items set on an earlier list are not
	 * carried over to the new one.
	 */
	private void createControls() {
        dlg = new Dialog(this);
        dlg.setTitle(getString(R.string.search_results_title));
        dlg.getWindow().setBackgroundDrawableResource(R.color.dark_grey);
        dlg.setOnCancelListener(this);
        dlg.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only Back stops the activity, but the listener returns true for every key,
                    // so the dialog consumes all key events.
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                            continueActivity = false;
                            finish();
                            dlg.dismiss();
                    }
                    return true;
            }
        });

        layout = new FrameLayout(this);
        layout.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, 
        		android.view.ViewGroup.LayoutParams.FILL_PARENT));
        layout.setBackgroundColor(Color.TRANSPARENT);
        
        resultsView = new BasicListView(this);
        resultsView.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, 
    			android.view.ViewGroup.LayoutParams.FILL_PARENT));

        resultsView.setCacheColorHint(Color.TRANSPARENT);
        // Each row's click adds that row's location. The dialog is dismissed after the add screen
        // has been started.
        resultsView.setOnItemClickListener(new OnItemClickListener() {

             @Override
             public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
            	 onLocationListClicked(position);
                 dlg.dismiss();
             }
        });        

        layout.addView(resultsView);
   		
        dlg.setContentView(layout);
        dlg.show();
	}
	/**
	 * Any dialog from an earlier start is dismissed first, so only one results dialog exists at a
	 * time.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (dlg != null) {
			dlg.dismiss();
		}
		createControls();
	}

	/**
	 * Checks special inputs before searching. A null query simply finishes, the lowercase literals
	 * open debug features or the backend screen, and an empty string shows an error toast.
	 */
	private void search(String search) {

		if (search == null) {
			finish();
		} else if (search.toLowerCase().equals("123debug")) {
			Debug.getInstance(this).enableDebug(true);
			Toast.makeText(this, "Added debugging menu.", Toast.LENGTH_SHORT).show();
			finish();
		} else if (search.toLowerCase().equals("123debug1")) {
			Intent intent = new Intent(this, SetBackendActivity.class);
			intent.setAction("debugLx");
			startActivity(intent);
			finish();
		} else if (search.toLowerCase().equals("*123")) {
			Intent intent = new Intent(this, SetBackendActivity.class);
			startActivity(intent);
			finish();
		} else if (search.equals("")) {
			Toast.makeText(this, getString(R.string.search_input_error_empty), Toast.LENGTH_LONG).show();
			finish();
		} else {
            // Any other text becomes a location search; its completion arrives in
            // onRequestComplete.
            setBusy(true);
			request = new LocationSearchPulseRequest(this, search);
			request.hide();
            LogImpl.getLog().debug("SearchQuery search() addRequest: " + search);
			DataManager.getManager().addRequest(request);
		}
	}

	@Override
	public void onRequestComplete(Request incRequest) {
		// Results that arrive after Back, or a null request, are dropped.
		if (incRequest == null || !continueActivity) {
			return;
		}
		/*
		 Optional data set to true means the first location found is used
		 to look up its nearest station
		*/
		if (incRequest instanceof LocationSearchPulseRequest) {
            // When the optional data is Boolean true, the search serves only to find the nearest
            // station for the first location. No list is shown in that case.
            if (incRequest.getOptionalData() != null && (Boolean) incRequest.getOptionalData()) {
            	Location[] locs = ((LocationSearchPulseRequest) incRequest).getLocations();
            	if (locs.length > 0 && locs[0] != null) {
					StationRequest stationsRequest = new StationRequest(this, locs[0]);
					stationsRequest.setIncludePersonalWeatherStations(false);
					stationsRequest.hide();
					DataManager.getManager().addRequest(stationsRequest);
            	}
            } else {
            	final LocationSearchPulseRequest request;
            	//Make a copy of the request to provide thread safety to the Handler post callback
            	request = ((LocationSearchPulseRequest) incRequest).copy();            	
                LogImpl.getLog().debug("SearchQuery onRequestComplete");

                // Runs the result handling on the handler's thread, because it creates toasts and
                // changes views.
                handler.post(new Runnable() {
                    
            		@Override
            		public void run() {
                		// On a network error or an empty result the busy dialog is hidden and the
                		// activity ends.
                		if(request.hasError()){
                			Toast.makeText(SearchQuery.this, SearchQuery.this.getString(R.string.network_error), Toast.LENGTH_LONG).show();
                            setBusy(false);
                            finish();
                            return;
                		}
                		
                		Location[] locs = request.getLocations();
                        if(locs == null || locs.length == 0){
                        	Toast.makeText(SearchQuery.this, SearchQuery.this.getString(R.string.search_no_results), Toast.LENGTH_LONG).show();
                            setBusy(false);
                            finish();
                            return;
                        }
                        // Set when a location has been passed to addLocation, which finishes the
                        // activity, so the list does not need to be built.
                        boolean exits = false;
                        if (locs.length == 1) {
                            addLocation(locs[0]);
                            exits = true;
                        } else if (suggestionName != null) {
                            for (Location eachLoc : locs) {
                                if (eachLoc.toString().toLowerCase().startsWith(suggestionName.toLowerCase())) {
                                    addLocation(eachLoc);
                                    exits = true;
                                    break;
                                }
                            }
                        }
                        
                        if (!exits) {
                            ArrayList<Location> exactMatches = new ArrayList<Location>();
                            ArrayList<Location> others = new ArrayList<Location>();  
                            for (Location eachLoc : locs) {
                                // Results that start with the search string are sorted and placed
                                // first, and the rest follow in their returned order. For the
                                // search "spring", "Springfield" and "Springdale" come before
                                // "Palm Springs".
                                if (eachLoc.toString().toLowerCase().startsWith(request.getSearchString().toLowerCase())) {
                                    exactMatches.add(eachLoc);
                                } else {
                                    others.add(eachLoc);
                                }
                            }
                            // sort exact matches
                            Collections.sort(exactMatches, new LocationManager.LocationComparator());
                            // add not exact matches to the end of the list
                            exactMatches.addAll(others);
                            
                            // Add the results to the list
                            List<ListItem> listItems = new ArrayList<ListItem>();
                            // Each row shows the location's text and keeps the Location as its
                            // data, which onLocationListClicked reads back.
                            for (Location eachLoc : exactMatches) {
                                ListItem item = new ListItem(eachLoc.toString(), eachLoc);
                                listItems.add(item);
                            }
                            resultsView.setItems(listItems);
                            
        					if (SearchQuery.this != null) {
        						try {
        							// Shows the hidden activity now that there is a list to choose
        							// from. Any exception thrown here is ignored.
        							SearchQuery.this.setVisible(true);
        						} catch (Exception ex) {
                                }
        					}
                        }
                        // Reached only on the list path, because the single-result and suggestion
                        // paths have already started the add screen.
                        setBusy(false);
            		}
            	});
            }
        } else if (incRequest instanceof StationRequest) {
        	// The station lookup finished. The first returned location is saved with
        	// suggestionName as its username, and the activity ends.
        	Location[] stations = ((StationRequest) incRequest).getLocations();
        	Location suggestedLocation = stations[0];
        	suggestedLocation.setStationId(stations[0].getStationId());
        	suggestedLocation.setUsername(suggestionName);
        	suggestedLocation.setLocationName(stations[0].getLocationName());
        	LocationManager.getManager().saveLocation(suggestedLocation);
        	finish();
        }

	}

	@SuppressWarnings("unused")
    private void startApp() {
		Intent launchApp = new Intent();
		
		if(AppType.isElite(getBaseContext()))
			sendBroadcast(new Intent("com.aws.action.elite.START_SPRITE"));
		else
			sendBroadcast(new Intent("com.aws.action.free.START_SPRITE"));
		
		launchApp.addCategory("com.aws.intent.SPRITE");
		launchApp.putExtra(getString(R.string.requested_pane_key), 0);
		// also broadcast the desired location id
		int locIndex = LocationManager.getManager().getNumOfSavedLocations();
		Location location = LocationManager.getManager().getLocationByUsername(suggestionName);
		if (location != null) {
			launchApp.putExtra(this.getString(R.string.requested_location_key), location.getId());
		}
		launchApp.setData(Uri.parse("abc://" + locIndex + "346232"));
		sendBroadcast(launchApp);
		
		finish();
	}
	
	
	/**
	 * Opens EditLocationActivity with the ADD_LOCATION action and the location under its class's
	 * simple name, then ends this activity. A null location does nothing.
	 */
	private void addLocation(Location location) {

		if (location != null) {
			Intent locationPrefsIntent = new Intent(SearchQuery.this, EditLocationActivity.class);
			locationPrefsIntent.setPackage(getPackageName());
			String sAction = "com.aws.action.llb.ADD_LOCATION";
			locationPrefsIntent.setAction(sAction);
			locationPrefsIntent.putExtra(Location.class.getSimpleName(), location);
			startActivity(locationPrefsIntent);
						
			finish();
		}		
	}
	
	private void onLocationListClicked(int position) {

		// The list position maps to the Location stored as that row's data. Rows with null data
		// are ignored.
		Location selectedLoc = (Location) resultsView.getData(position);
		if (selectedLoc != null) {
			addLocation(selectedLoc);
		}
	}

	/**
	 * Shows or dismisses the busy dialog on the main thread.
	 */
	public void setBusy(boolean busyState) {
		// Posts instead of calling directly, so this can be called from any thread. The busy
		// dialog is shown or hidden later, in posting order.
		handler.post(new SearchQueryBusyTask(this, busyState));
	}

	/**
	 * The dialog can be cancelled, and a cancel calls onCancel, which ends the activity.
	 */
	public void createBusy(String title, String message) {
		busy = new ProgressDialog(this);
		busy.setOnCancelListener(this);
		busy.setTitle(title);
		busy.setMessage(message);
		busy.setIndeterminate(true);
		busy.setCancelable(true);
	}

	public void dataReceived(Data data) {
	}

	/**
	 * Shared by the busy dialog and the results dialog: cancelling either one ends the activity.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also cancels a pending search and blocks late results.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(request!=null)
				request.cancel();
			continueActivity = false;

		}
		// Every key finishes the activity, not just Back.
		finish();
		return true;
	}

    @Override
    public boolean isValid() {
    	return listenerIsValid;
    }
}
