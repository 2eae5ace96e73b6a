/*
 * Turns a location suggestion name into a saved location through two chained requests. onCreate
 * reads the name from the launching intent, shows a cancellable busy dialog and queues a hidden
 * location search. onRequestComplete copies the first search hit and queues a station lookup for
 * it. When the lookup returns, it fills the copy with the first station's id and name and opens
 * EditLocationActivity with it. That screen's result, a cancel of the busy dialog, or the error
 * dialog each end this activity.
 */
package com.aws.android.lib.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.AppType;
import com.aws.android.lib.R;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.application.EventType;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.request.LocationSearchPulseRequest;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.StationRequest;

public class AddLocationFromSuggestionActivity extends Activity implements RequestListener, DialogInterface.OnCancelListener {

    /**
     * Built by createBusy and null until then, so setBusy and onDestroy check it before use.
     */
    ProgressDialog busy;
    /**
     * Bound to the looper of the thread that constructs the activity; setBusy posts its dialog
     * changes through it.
     */
    Handler handler = new Handler();
    /**
     * Returned by isValid and cleared in onDestroy.
     */
    boolean listenerIsValid = true;
    public String locationName;
    /**
     * Copy of the first search hit, set in the search callback and completed in the station
     * callback before addLocation passes it on.
     */
    private Location newLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent suggestionIntent = getIntent();
        locationName = suggestionIntent.getStringExtra(getString(R.string.location_suggestion_name));
        DataManager dm = DataManager.getManager();
        // Makes a command request first when the data manager has none yet.
        if (!dm.hasCommandRequest()) {
            AndroidCommand.makeCommandRequest(getBaseContext());
        }
        LocationSearchPulseRequest request = new LocationSearchPulseRequest(this, locationName);
        Boolean searchSuggestion = true;
        request.hide();
        request.setOptionalData(searchSuggestion);
        createBusy(getString(R.string.app_name), getString(R.string.location_search));
        setBusy(true);
        // A failure to queue is only printed; the busy dialog shown just above stays up.
        try {
            DataManager.getManager().getRequestManager().addRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the listener flag so isValid reports false. The dialog is also dismissed
        // directly, because the dismissal posted by setBusy runs only later.
        setBusy(false);
        listenerIsValid = false;
        if (busy != null)
            busy.dismiss();
        super.onDestroy();
    }


    @Override
    public void onRequestComplete(Request request) {
        // Two request types arrive in sequence: first the location search, then the station lookup
        // that the search result starts.
        if (request instanceof LocationSearchPulseRequest) {
            Location[] locs = ((LocationSearchPulseRequest) request).getLocations();
            // A null result ends the activity without a message, while an empty array or a null
            // first entry shows the error dialog instead.
            if (locs == null) {
                setBusy(false);
                finish();
            }else if (locs.length > 0 &&  locs[0]!=null) {
                // Only the first match is used, and the copy, not the search result, is what later
                // receives the station data.
                newLocation= (Location) locs[0].copy();
                StationRequest stationsRequest = new StationRequest(this, locs[0]);
                stationsRequest.hide();
                stationsRequest.setIncludePersonalWeatherStations(false);
                DataManager.getManager().addRequest(stationsRequest);
            } else {
                showErrorMessage();
            }
        } else if (request instanceof StationRequest) {
            Location[] stations = ((StationRequest) request).getLocations();
            if(stations!=null && stations.length>0){
                // The first station supplies the station id and location name, while the username
                // stays the suggestion name read from the intent.
                newLocation.setStationId(stations[0].getStationId());
                newLocation.setUsername(locationName);
                newLocation.setLocationName(stations[0].getLocationName());
                addLocation();
            }
            else {
                showErrorMessage();
            }
        }
    }

    /**
     * Defers the show or dismiss to the handler's thread; if no dialog has been created yet, the
     * posted runnable does nothing.
     */
    public void setBusy(final boolean busyState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (busyState) {
                    if (busy != null)
                        busy.show();
                } else if (busy != null) {
                    busy.dismiss();                }
            }
        });
    }

    /**
     * The dialog is cancellable and reports a cancel to onCancel, which finishes the activity.
     */
    public void createBusy(String title, String msg) {
        busy = new ProgressDialog(this);
        busy.setOnCancelListener(this);
        busy.setTitle(title);
        busy.setMessage(msg);
        busy.setIndeterminate(true);
        busy.setCancelable(true);
    }

    /**
     * The action is chosen by app type, checked in the order llb, elite, free; if none match, the
     * intent carries no action and targets EditLocationActivity only by class. The location
     * travels as an extra keyed by the Location class's simple name. Request code 676 matches the
     * check in onActivityResult.
     */
    private void addLocation() {
    	if(newLocation != null){
            Intent locationPrefsIntent = new Intent(this, EditLocationActivity.class);
            locationPrefsIntent.setPackage(getPackageName());
            if (AppType.isLlb(this)) {
                locationPrefsIntent.setAction("com.aws.action.llb.ADD_LOCATION");
            } else if (AppType.isElite(getBaseContext())) {
                locationPrefsIntent.setAction("com.aws.action.elite.ADD_LOCATION");
            } else if (AppType.isFree(getBaseContext())) {
                locationPrefsIntent.setAction("com.aws.action.free.ADD_LOCATION");
            }
            locationPrefsIntent.putExtra(Location.class.getSimpleName(), newLocation);
            startActivityForResult(locationPrefsIntent, 676 );

    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either result finishes the activity; only the OK path also dismisses the busy dialog
        // first, and onDestroy dismisses it in both cases.
        if (requestCode == 676 ) {
            if (resultCode == Activity.RESULT_OK) {
                setBusy(false);
                finish();
            } else {
                finish();
            }
        }
    }

    private void startApp() {

        Intent launchApp = new Intent();
        if (AppType.isLlb(getBaseContext())) {
            launchApp.setAction("com.aws.action.llb.START_SPRITE");
        } else if (AppType.isElite(getBaseContext())) {
            launchApp.setAction("com.aws.action.elite.START_SPRITE");
        } else if (AppType.isFree(getBaseContext())) {
            launchApp.setAction("com.aws.action.free.START_SPRITE");
        }
        launchApp.addCategory("com.aws.intent.SPRITE");
        launchApp.putExtra(getString(R.string.requested_pane_key), 0);
        if (newLocation != null) {
            int locIndex = LocationManager.getManager().getNumOfSavedLocations();
            Location location =  LocationManager.getManager().getLocationByUsername(locationName);
            if(location !=null){
            	launchApp.putExtra(getString(R.string.requested_location_key),location.getId());
            }
            launchApp.setData(Uri.parse("abc://" + locIndex + "346232"));

        } else {
            launchApp.setData(Uri.parse("abc://0346232"));
        }

        setBusy(false);
        sendBroadcast(launchApp);
        finish();
    }

    /**
     * The dialog is configured here but created and shown through runOnUiThread, so it reaches the
     * UI thread whichever thread calls this.
     */
    private void showErrorMessage() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.error));
        dialogBuilder.setMessage(getString(R.string.failed_loading_suggestion));
        dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean retval = false;
                switch (keyCode) {
                    // Back is consumed on both press and release but acts only on release, so one
                    // press sends the invoke-search event and finishes just once.
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            DataManager.getManager().getApp().sendEvent(EventType.INVOKE_SEARCH_EVENT);
                            finish();
                        }
                        retval = true;
                        break;
                    default:
                        break;
                }
                return retval;
            }
        });
        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // OK enables my-location on the location manager before closing the dialog and
                // finishing.
                LocationManager.getManager().setMyLocationEnabled(true);
                dialog.dismiss();
                finish();
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog errorDialog = dialogBuilder.create();
                if (errorDialog != null) errorDialog.show();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }


    /**
     * Reports true until onDestroy clears the flag.
     */
    @Override
    public boolean isValid() {
        return listenerIsValid;
    }
}
