package com.aws.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aws.android.data.LLBBackgroundHelper;
import com.aws.android.fragment.alerts.AlertListView;
import com.aws.android.lib.ActivePane;
import com.aws.android.lib.application.RequestResponseProcessor;
import com.aws.android.lib.data.Data;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.WeatherData;
import com.aws.android.lib.data.alert.nws.NwsAlerts;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.event.Event;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.EventReceiver;
import com.aws.android.lib.event.location.LocationFixEvent;
import com.aws.android.lib.event.location.LocationFixFailedEvent;
import com.aws.android.lib.manager.alert.AlertManager;
import com.aws.android.lib.manager.loc.LocationChangedListener;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.request.data.DataListener;
import com.aws.android.llb.R;

import java.util.ArrayList;

/**
 * The AlertsFragment displays the alert info for the currently selected location.
 */
public class AlertsFragment extends SpriteFragment implements DataListener, EventReceiver, LocationChangedListener {

    private static final int TEXT_SIZE = 20;

    private AlertListView alertList;
    private View layout;
    private Context context;
    private final Handler handler = new Handler();
    private TextView loading;
    private TextView noAlerts;
    private NwsAlerts currentAlerts;
    private ArrayList<String> titles;
    private ArrayList<String> expireTimes;

    /**
     * Called to have the fragment instantiate its user interface view.
     * 
     * @param inflater the LayoutInflater object that can be used to inflate any views in the fragment
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here
     * 
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Create the view for the fragment
        layout = View.inflate(inflater.getContext(), R.layout.fragment_alerts, null);

        // Find the children views
        loading = (TextView) layout.findViewById(R.id.loading);
        noAlerts = (TextView) layout.findViewById(R.id.no_alerts);
        alertList = (AlertListView) layout.findViewById(R.id.alertList);

        // Monitor any changes to the alert data
        RequestResponseProcessor.getInstance().addListener(NwsAlerts.class, this);
        // The listener is registered before the update is requested, so the response is delivered
        // to this fragment.
        RequestResponseProcessor.getInstance().updateData(null);

        // Update location when it is changed/added/deleted
        LocationManager.getManager().addLocationChangedListener(this);
        // Location fixes and failures change the loading text
        EventGenerator.getGenerator().addEventReceiver(this);
        
        return layout;
    }

    /**
     * Called when the Fragment is visible to the user and actively running.
     * This is generally tied to Activity.onResume of the containing Activity's lifecycle.
     */
    @Override
    public void onResume() {

        layout.setBackgroundResource(LLBBackgroundHelper.getBackgroundDarkAlpha(getActivity()));
    
        // Set the active pane
        ActivePane.setActivePane(getClass().getSimpleName());

        super.onResume();
    }

    /**
     * Called when the view previously created by onCreateView() has been detached from the fragment.  
     * The next time the fragment needs to be displayed, a new view will be created.  
     * This is called after onStop() and before onDestroy().
     */
    @Override
    public void onDestroyView() {

        // Stop testing for data changed
        RequestResponseProcessor.getInstance().removeListener(NwsAlerts.class, this);
        LocationManager.getManager().removeLocationChangedListener(this);
        EventGenerator.getGenerator().removeEventReceiver(this);

        super.onDestroyView();
    }

    /**
     * Sets the message in preparation for display.
     */
    private void setMessage() {

        // Show the locating message while my location has no fix yet, otherwise the loading message
        Location currentLocation = LocationManager.getManager().getCurrentLocation();

        // With no current location, or one without a username, the plain loading text is shown.
        if (currentLocation == null || currentLocation.getUsername() == null) {

            loading.setText(com.aws.android.lib.R.string.loading);
            
        } else {
            
            // My location with a center of exactly 0,0 is treated as not fixed yet.
            final boolean isLocating = LocationManager.getManager().isMyLocation(currentLocation) && (currentLocation.getCenterLatitude() == 0 && currentLocation.getCenterLongitude() == 0);

            if (isLocating) {
                
                if (failedLocating){
                    
                    loading.setText(com.aws.android.lib.R.string.failed_to_locate);
                    
                } else {
                    
                    loading.setText(com.aws.android.lib.R.string.locating_loading);
                }
            }
        }
    }

    /**
     * Resets the alerts display to loading.
     */
    public void reset() {
        // The data that comes next is shown, even if it is the same as before
        currentAlerts = null;
        // Views are only touched inside the posted runnable, so reset() can be called from any
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setMessage();
                // The list and the no-alerts text are hidden, leaving only the loading message
                // until data arrives.
                alertList.setVisibility(View.INVISIBLE);
                noAlerts.setVisibility(View.INVISIBLE);
                loading.setVisibility(View.VISIBLE);
            }
        });
    }

    boolean failedLocating = false;
    
    /**
     * Handles received events.
     * 
     * @param event the received event
     */
    @Override
    public void handleEvent(Event event) {

        if (event instanceof LocationFixFailedEvent) {

            failedLocating = true;
            handler.post(new Runnable() {

                @Override
                public void run() {

                    setMessage();
                }});

        } else if (event instanceof LocationFixEvent) {
            
            failedLocating = false;
            // Once a location fix arrives, the locating text is replaced with the plain loading
            // text on the handler's thread.
            handler.post(new Runnable() {
                
                @Override
                public void run() {

                    loading.setText(com.aws.android.lib.R.string.loading);
                }});
        }
    }

    /**
     * Marks the alerts of the location passed in as viewed and asks for
     * its alert notification to be cleared.
    * @param loc the Location object if current location null then return
    */
    private void clearAlertsNotification(Location loc) {
        if (loc != null) {
            // Clear the alert count for the current location
            LogImpl.getLog().info("AlertView - marking all alerts as viewed and clearing notification");
            AlertManager alertManager = AlertManager.getManager();
            // If getManager() returns null, marking is skipped but the clear broadcast below is
            // still sent.
            if (alertManager != null) {
                alertManager.markAlertsAsViewedByUser(loc);
            }

            // Ask for the notification of this location to be cleared
            long locId = loc.getId();
            Intent nIntent = new Intent("com.aws.action.llb.ALERTS_CLEAR_NOTIFICATION");
            // The location id is passed as a long extra named "location".
            nIntent.putExtra("location", locId);
            getActivity().sendBroadcast(nIntent);
        }
    }

    /**
     * The processed data.
     * 
     * @param data the data
     * @param timestamp the data timestamp
     */
    @Override
    public void dataReceived(final Data data, final long timestamp) {

        // Data types other than NwsAlerts are ignored. instanceof is already false for null.
        if (data == null || !(data instanceof NwsAlerts))
            return;

        // See if this is new data
        boolean newData = true;
        // This is an identity check: only the very same object counts as old data.
        if (currentAlerts != null && data == currentAlerts) {
            newData = false;
        }

        currentAlerts = (NwsAlerts) data;

        // See if it is the current location
        Location currentLocation = LocationManager.getManager().getCurrentLocation();
        
        // If this is a new alert and we have a location...
        if (currentLocation != null && newData) {
            
            // The manager holds the alerts shown, so that marking them viewed reaches them
            AlertManager.getManager().addAlerts(currentAlerts.getAlerts());

            // Clear the alerts for the location
            clearAlertsNotification(currentLocation);

            // If the data location matches this location and a location was found...
            final boolean matchesLocation = ((WeatherData) data).getLocation().equals(currentLocation) && (currentLocation.getCenterLatitude() != 0 || currentLocation.getCenterLongitude() != 0);

            // Data for another location, or for my location while it is still at 0,0, leaves the
            // display unchanged.
            if (matchesLocation) {
                
                // Update the views
                layout.post(new Runnable() {
                    @Override
                    public void run() {
                        
                        // The view changes run through layout.post, so they happen on the UI
                        // thread whatever thread delivered the data.
                        loading.setVisibility(View.INVISIBLE);
                        
                        if (((NwsAlerts)data).getAlertCount() == 0){
                            alertList.setVisibility(View.INVISIBLE);
                            noAlerts.setVisibility(View.VISIBLE);
                        } else {
                            noAlerts.setVisibility(View.INVISIBLE);
                            alertList.dataReceived(data, timestamp);

                            if (alertList.getVisibility() == View.INVISIBLE)
                                alertList.setVisibility(View.VISIBLE);
                        }

                        // When alerts are not supported for the location, the no-alerts view uses
                        // the alerts_no_intl text instead.
                        if (((NwsAlerts)data).supportsAlerts()){
                            noAlerts.setText(com.aws.android.lib.R.string.no_alerts);
                        } else {
                            noAlerts.setText(com.aws.android.lib.R.string.alerts_no_intl);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onLocationRemoved( long[] locIds ) {
        // Removing locations can change the current location, so alert data is requested again.
        RequestResponseProcessor.getInstance().updateData(null);
    }

    @Override
    public void onLocationAdded( Location newLocation ) {}

    @Override
    public void onLocationChanged( Location newLocation ) {
        // The new location's alerts are on their way
        reset();
    }

    @Override
    public void onLocationEdited( Location updatedLocation ) {}
}
