/*
 * Lists the cameras for the current location and plays the chosen camera's images in a loop.
 * setupViews must run first because the other methods use the child views it looks up. Request
 * answers and the camera list arrive off the main thread and are posted through handler, so the
 * selection and frame state change on the main looper. Choosing a camera requests its URL list and
 * still image; once all images have come, framesReady turns true and play starts the frame timer.
 * resumed, playing and isAnimated together decide whether that timer runs, and valid turning false
 * in onDestroyView makes late posts do nothing.
 */
package com.aws.android.fragment.cameras;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aws.android.lib.application.DataManager;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.camera.Camera;
import com.aws.android.lib.device.ImageImpl;
import com.aws.android.lib.device.ImageInterface;
import com.aws.android.lib.device.LogImpl;
import com.aws.android.lib.manager.loc.LocationManager;
import com.aws.android.lib.request.Request;
import com.aws.android.lib.request.RequestException;
import com.aws.android.lib.request.RequestListener;
import com.aws.android.lib.request.weather.CameraDataRequest;
import com.aws.android.llb.R;
import com.aws.android.view.views.ImageSwitchView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The nearby cameras: a list to choose one from, and the chosen camera's images played in a loop
 * with play/pause, progress and the time they were loaded. A swipe or tap on the image goes to the
 * next or previous camera. The chosen camera and the play state are kept in the saved state.
 */
public class CamerasView extends FrameLayout implements RequestListener,
        CameraControlView.CameraControlListener, ImageSwitchView.ImageSwitchViewListener {

    private static final String KEY_CAMERA = "camera_id";
    private static final String KEY_PLAYING = "camera_playing";
    /**
     * Milliseconds between frames; at 500, a camera with 10 images loops once every five seconds.
     */
    private static final int FRAME_DELAY = 500;

    /**
     * Bound to the main looper so callbacks from request threads can post here and change views on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ListView list;
    private ImageSwitchView image;
    private CameraControlView controls;
    private TextView message;

    /**
     * Never null: it starts empty and is replaced by a new array in setUpCameras and
     * onLocationChange, so loops over it need no null check.
     */
    private Camera[] cameras = new Camera[0];
    /**
     * Index into cameras of the chosen camera, or -1 while none is chosen; releaseCameras resets
     * it.
     */
    private int selected = -1;
    /** The camera to choose again when the list comes back after a restore. */
    private String restoreId;
    /**
     * The user's play/pause choice; it lasts through pauses and restores, while resumed follows
     * the lifecycle.
     */
    private boolean playing = true;
    private boolean resumed;
    /**
     * Turns false in onDestroyView and never back, so runnables posted after that return at once.
     */
    private boolean valid = true;
    /** The chosen camera's images have all come. */
    private boolean framesReady;
    private Date loadedAt;
    /**
     * Index of the frame on screen; updateView shows it again.
     */
    private int frame;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // Wraps to the first image after the last: with 5 images, frame 4 goes to (4 + 1) % 5
            // = 0.
            showFrame((frame + 1) % cameras[selected].getMaxImageCount());
            // Re-posts itself, so the loop runs until play, showCamera, releaseCameras or onPause
            // removes it.
            handler.postDelayed(this, FRAME_DELAY);
        }
    };

    public CamerasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupViews() {
        list = (ListView) findViewById(R.id.camera_list);
        image = (ImageSwitchView) findViewById(R.id.camera_image);
        controls = (CameraControlView) findViewById(R.id.camera_controls);
        message = (TextView) findViewById(R.id.camera_message);

        image.setListener(this);
        controls.setListener(this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showCamera(position);
            }
        });
        // The loading message stays until setUpCameras gets the list.
        showMessage(R.string.camera_loading);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Only the id is kept here; it is matched when setUpCameras gets the new list, since
            // the cameras are not loaded at restore time.
            restoreId = savedInstanceState.getString(KEY_CAMERA);
            // With nothing saved, playing stays on.
            playing = savedInstanceState.getBoolean(KEY_PLAYING, true);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // The id, not the index, is saved, so the same camera is found again even if the list
        // comes back in another order.
        if (selected >= 0)
            outState.putString(KEY_CAMERA, cameras[selected].getId());
        outState.putBoolean(KEY_PLAYING, playing);
    }

    public void onResume() {
        resumed = true;
        play();
    }

    public void onPause() {
        resumed = false;
        // Stops the frame loop but keeps playing as it is, so onResume starts the loop again.
        handler.removeCallbacks(nextFrame);
    }

    public void onDestroyView() {
        valid = false;
        // Drops every pending post, including setUpCameras and imagesCame runnables still waiting
        // to run.
        handler.removeCallbacksAndMessages(null);
        releaseCameras();
    }

    /**
     * Lists the cameras (called from the request's thread) and shows the one chosen before, else
     * the nearest.
     */
    public void setUpCameras(final Camera[] found) {
        // The list is handled on the main looper, and the valid check drops it if the view was
        // destroyed meanwhile.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!valid)
                    return;
                releaseCameras();
                List<Camera> kept = new ArrayList<Camera>();
                List<String> names = new ArrayList<String>();
                // A null array or null entries just give fewer rows; names and cameras skip the
                // same entries, so a row position is also the index into cameras.
                for (int i = 0; found != null && i < found.length; i++) {
                    if (found[i] != null) {
                        kept.add(found[i]);
                        names.add(found[i].getName() + " (" + found[i].getCity() + ", " + found[i].getState() + ")");
                    }
                }
                cameras = kept.toArray(new Camera[kept.size()]);
                list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, names));
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (cameras.length == 0) {
                    showMessage(R.string.camera_none);
                    return;
                }
                // Falls back to the first camera when restoreId is null or matches none; restoreId
                // is cleared after that, so a later list does not reuse it.
                int chosen = 0;
                for (int i = 0; i < cameras.length; i++) {
                    if (cameras[i].getId().equals(restoreId))
                        chosen = i;
                }
                restoreId = null;
                showCamera(chosen);
            }
        });
    }

    /**
     * Forgets the cameras of the old location until its list comes.
     */
    public void onLocationChange(Location location) {
        // Dropping the old cameras and the adapter empties the list while the new location's
        // cameras load.
        releaseCameras();
        cameras = new Camera[0];
        restoreId = null;
        list.setAdapter(null);
        showMessage(R.string.camera_loading);
    }

    private void releaseCameras() {
        // The timer is stopped before the images are released, so nextFrame cannot run against
        // released images.
        handler.removeCallbacks(nextFrame);
        for (Camera camera : cameras)
            camera.releaseImages();
        selected = -1;
        framesReady = false;
    }

    private void showMessage(int text) {
        image.clearImage();
        message.setText(text);
        message.setVisibility(View.VISIBLE);
        // The progress bar and button are reset too, because every caller shows a message when
        // framesReady is false.
        controls.resetProgressBar();
        controls.refreshButton();
    }

    /**
     * Chooses the camera and loads its images: the list of their URLs with the still image first,
     * then the images one by one.
     */
    private void showCamera(int index) {
        // Loop state is reset first so no frame of the previous camera is shown, and framesReady
        // false keeps isAnimated false until this camera's images are all in.
        handler.removeCallbacks(nextFrame);
        selected = index;
        framesReady = false;
        frame = 0;
        list.setItemChecked(index, true);
        showMessage(R.string.camera_loading);
        if (cameras.length > 1)
            image.fadeArrowsInOut();

        Camera camera = cameras[index];
        camera.releaseImages();
        try {
            // Before layout the width is 0, and Integer.MIN_VALUE is passed to the request
            // instead.
            int width = image.getWidth() > 0 ? image.getWidth() : Integer.MIN_VALUE;
            // This view is the listener, so every answer comes back through onRequestComplete.
            DataManager.getManager().addRequest(new CameraDataRequest(this, LocationManager.getManager().getCurrentLocation(), camera, width));
        } catch (RequestException e) {
            LogImpl.getLog().error("CamerasView: " + e.getMessage());
            showMessage(com.aws.android.lib.R.string.camera_no_image);
        }
    }

    @Override
    public void onRequestComplete(final Request request) {
        // Requests complete off the main thread, so imagesCame is posted to the handler's looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                imagesCame((CameraDataRequest) request);
            }
        });
    }

    private void imagesCame(CameraDataRequest request) {
        Camera camera = request.getCamera();
        // Drops answers for a camera that is no longer chosen, for example camera 2's answer after
        // a swipe to camera 3, and any answer after all of the images have come.
        if (!valid || selected < 0 || camera != cameras[selected] || framesReady)
            return;
        if (request.hasError()) {
            showMessage(com.aws.android.lib.R.string.camera_no_image);
            return;
        }
        // No images yet means this is the first answer, carrying the URL list and the still image.
        if (camera.getImageCount() == 0) {
            // the URLs and the still image have come: the still shows while the images load
            if (camera.getStaticImage() != null)
                image.setImage(bitmap(camera.getStaticImage()));
            // The loading message stays only when there is no still image to show.
            message.setVisibility(camera.getStaticImage() != null ? View.GONE : View.VISIBLE);
            // The same request is queued again to fetch the images; later answers with fewer than
            // getMaxImageCount images return at the check below.
            if (camera.getMaxImageCount() > 0)
                DataManager.getManager().addRequest(request);
            return;
        }
        if (camera.getImageCount() < camera.getMaxImageCount())
            return;

        framesReady = true;
        // loadedAt is when the full set arrived; every frame shows it as its time stamp.
        loadedAt = new Date();
        message.setVisibility(View.GONE);
        controls.setProgressMax(camera.getMaxImageCount());
        showFrame(0);
        play();
    }

    private static Bitmap bitmap(ImageInterface image) {
        return ((ImageImpl) image).getBitmap();
    }

    private void play() {
        handler.removeCallbacks(nextFrame);
        // The timer runs only when the view is resumed, the user has not paused, and there is more
        // than one image.
        if (resumed && playing && isAnimated())
            handler.postDelayed(nextFrame, FRAME_DELAY);
        // The button is refreshed even when no timer starts, so it matches the new state.
        controls.refreshButton();
    }

    private void showFrame(int index) {
        frame = index;
        image.setImage(bitmap(cameras[selected].getImage(index)));
        controls.setProgress(index);
        controls.setTimeStamp(loadedAt);
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public boolean isAnimated() {
        // False while images are still loading and for a camera with just one image.
        return framesReady && cameras[selected].getMaxImageCount() > 1;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void pauseClicked() {
        playing = false;
        play();
    }

    @Override
    public void playClicked() {
        playing = true;
        play();
    }

    @Override
    public void updateView() {
        if (framesReady)
            showFrame(frame);
    }

    @Override
    public boolean nextCamera() {
        // False at the last camera, with no wrap to the first, so the caller knows nothing
        // changed.
        if (selected < 0 || selected >= cameras.length - 1)
            return false;
        showCamera(selected + 1);
        return true;
    }

    @Override
    public boolean prevCamera() {
        // False at the first camera or when none is chosen.
        if (selected <= 0)
            return false;
        showCamera(selected - 1);
        return true;
    }

    @Override
    public void onAnimationOutFinish() {
    }

    @Override
    public void onAnimationInFinish() {
    }
}
