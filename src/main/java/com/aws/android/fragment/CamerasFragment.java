package com.aws.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.aws.android.fragment.cameras.CamerasView;
import com.aws.android.lib.ActivePane;
import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.camera.Camera;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.manager.loc.LocationChangedListener;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestException;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.weather.CameraListRequest;
import com.aws.android.llb.R;

public class CamerasFragment extends SpriteFragment implements LocationChangedListener, RequestListener {

    private CamerasView camerasView;
    private Camera[] cameras;
    private CheckBox showThisCamera;
    /**
     * This flag is reported through isValid(). It is true from onCreateView until onDestroyView.
     */
    private boolean listenerIsValid;

    /**
     * Creates the main content of the pane.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is valid to be displayed
        listenerIsValid = true;

        // Inflate the fragment view
        camerasView = (CamerasView) inflater.inflate(R.layout.fragment_cameras, null);
        camerasView.setupViews();
        // savedInstanceState is null on first creation and is passed on unchanged.
        camerasView.onRestoreInstanceState(savedInstanceState);
        
        // The camera list is requested before the location listener is added, so the first list is
        // for the location current at creation.
        loadCameras();

        // Receive location changes
        LocationManager.getManager().addLocationChangedListener(this);

        return camerasView;
    }

    @Override
    public void onDestroyView() {
        // Indicate this fragment is no longer being used
        camerasView.onDestroyView();
        listenerIsValid = false;
        LocationManager.getManager().removeLocationChangedListener(this);
        super.onDestroyView();
    }

    /**
     * Called when the Fragment is visible to the user and actively running.
     * This is generally tied to Activity.onResume of the containing Activity's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Set the active pane
        ActivePane.setActivePane(getClass().getSimpleName());

        camerasView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        camerasView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        camerasView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Requests the camera list for the current location.
     */
    private void loadCameras() {

        Location curLoc = LocationManager.getManager().getCurrentLocation();
        
        // With no current location nothing is requested, and the view keeps whatever cameras it
        // last had.
        if (curLoc != null) {

            try {
                // Request cameras
                CameraListRequest cr = new CameraListRequest(this, curLoc);
                DataManager.getManager().addRequest(cr);
                
            } catch (RequestException e) {
                LogImpl.getLog().error("CamerasFragment: " + e.getMessage());
            }
        }
    }

    /**
     * Called when a camera checkbox is clicked.
     * 
     * @param view the clicked view
     */
    public void onCheckboxClick(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        int id = view.getId();
    }

    /**
     * Called when the request completes, either successfully or with error.
     *
     * @param request the request
     */
    @Override
    public void onRequestComplete(Request request) {

        // Requests that fail leave the previously shown cameras in place.
        if (request instanceof CameraListRequest
                && !request.hasError()) {
            
            cameras = ((CameraListRequest) request).getCameras();

            camerasView.setUpCameras(cameras);
        }
    }

    @Override
    public boolean isValid() {
        return listenerIsValid;
    }

    @Override
    public void onLocationChanged( Location newLocation ) {
        
        camerasView.onLocationChange(newLocation);
        
        loadCameras();
    }

    @Override
    public void onLocationAdded( Location newLocation ) {
    }

    @Override
    public void onLocationRemoved( long[] removedIndeces ) {
        // Removing a location can change the current one, so the list is reloaded and the view is
        // moved to the new current location.
        loadCameras();
        
        Location curLoc = LocationManager.getManager().getCurrentLocation();
        camerasView.onLocationChange(curLoc);
    }

    @Override
    public void onLocationEdited( Location updatedLocation ) {
        
    }
}
