package com.talbeza.android.sh_onepiece.vuforia;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import com.talbeza.android.sh_onepiece.vuforia.utils.VuforiaException;
import com.vuforia.CameraDevice;
import com.vuforia.State;
import com.vuforia.Vuforia;

/**
 * Runs Vuforia for one screen: starts the engine, the tracker and the data sets in the
 * background, then the camera; pauses, resumes and stops them with the screen. Each step is
 * delegated to the screen through VuforiaTrackerListener.
 */
public class VuforiaApplicationSession implements Vuforia.UpdateCallbackInterface {
    private static final int INITIALIZATION_FAILURE = 0;
    private static final int TRACKERS_INITIALIZATION_FAILURE = 1;
    private static final int LOADING_TRACKERS_FAILURE = 2;
    private static final int UNLOADING_TRACKERS_FAILURE = 3;
    private static final int TRACKERS_DEINITIALIZATION_FAILURE = 4;

    /** No license key is configured in this app. */
    private static final String LICENSE_KEY = "";

    private final VuforiaTrackerListener listener;
    private Activity activity;
    private InitTask initTask;
    private volatile boolean trackerInitialized = false;
    private volatile boolean dataSetsLoaded = false;
    /** True once the engine, tracker and data sets are ready. */
    private boolean started = false;
    private boolean cameraRunning = false;
    private int camera = 0;

    public VuforiaApplicationSession(VuforiaTrackerListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the engine, then the tracker, then the data sets, off the UI thread; the listener's
     * onInitError hears the outcome.
     *
     * @param screenOrientation the ActivityInfo orientation the screen is held in
     */
    public void initSession(Activity activity, int screenOrientation) {
        this.activity = activity;
        activity.setRequestedOrientation(screenOrientation);
        initTask = new InitTask();
        initTask.execute();
    }

    private class InitTask extends AsyncTask<Void, Void, VuforiaException> {
        @Override
        protected VuforiaException doInBackground(Void... params) {
            Vuforia.setInitParameters(activity, Vuforia.GL_20, LICENSE_KEY);
            int progress;
            do {
                progress = Vuforia.init();
            } while (!isCancelled() && progress >= 0 && progress < 100);
            if (progress < 0) {
                return new VuforiaException(INITIALIZATION_FAILURE, "Vuforia could not start (" + progress + ").");
            }
            if (!listener.initTracker2()) {
                return new VuforiaException(TRACKERS_INITIALIZATION_FAILURE, "The tracker could not start.");
            }
            trackerInitialized = true;
            if (!listener.loadDataSets()) {
                return new VuforiaException(LOADING_TRACKERS_FAILURE, "The target data could not be loaded.");
            }
            dataSetsLoaded = true;
            return null;
        }

        @Override
        protected void onPostExecute(VuforiaException e) {
            if (e == null) {
                Vuforia.registerCallback(VuforiaApplicationSession.this);
                started = true;
            }
            listener.onInitError(e);
        }
    }

    /** Starts the camera and the tracker; does nothing while the camera runs. */
    public void startCamera(int camera) {
        if (cameraRunning) {
            return;
        }
        this.camera = camera;
        if (!CameraDevice.getInstance().init(camera) || !CameraDevice.getInstance().start()) {
            Log.e("PUBLIS", "VuforiaApplicationSession: the camera could not start.");
            return;
        }
        cameraRunning = true;
        listener.startTracker();
        listener.setContinuousFocus();
    }

    private void stopCamera() {
        if (!cameraRunning) {
            return;
        }
        listener.stopTracker();
        CameraDevice.getInstance().stop();
        CameraDevice.getInstance().deinit();
        cameraRunning = false;
    }

    /** Resumes the engine and, once started, the camera and its view. */
    public void resumeSession() {
        Vuforia.onResume();
        if (started) {
            startCamera(camera);
            listener.resumeGLView();
        }
    }

    public void pauseSession() throws VuforiaException {
        if (started) {
            stopCamera();
        }
        Vuforia.onPause();
    }

    /** Stops the camera, frees the data sets and the tracker, and ends the engine. */
    public void stopSession() throws VuforiaException {
        if (initTask != null && initTask.getStatus() != AsyncTask.Status.FINISHED) {
            initTask.cancel(true);
        }
        initTask = null;
        started = false;
        stopCamera();
        boolean unloaded = !dataSetsLoaded || listener.destroyDataSets();
        boolean deinitialized = !trackerInitialized || listener.deinitTracker2();
        dataSetsLoaded = false;
        trackerInitialized = false;
        Vuforia.deinit();
        if (!unloaded) {
            throw new VuforiaException(UNLOADING_TRACKERS_FAILURE, "Failed to destroy the target data.");
        }
        if (!deinitialized) {
            throw new VuforiaException(TRACKERS_DEINITIALIZATION_FAILURE, "Failed to stop the tracker.");
        }
    }

    /** Gives the engine the new screen size while it runs. */
    public void onConfigurationChanged() {
        if (started) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            onSurfaceChanged(metrics.widthPixels, metrics.heightPixels);
        }
    }

    public void onSurfaceCreated() {
        Vuforia.onSurfaceCreated();
    }

    public void onSurfaceChanged(int width, int height) {
        Vuforia.onSurfaceChanged(width, height);
    }

    @Override
    public void Vuforia_onUpdate(State state) {
        listener.onTrackingState(state);
    }
}
