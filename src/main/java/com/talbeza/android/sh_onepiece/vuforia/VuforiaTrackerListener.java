package com.talbeza.android.sh_onepiece.vuforia;

import com.talbeza.android.sh_onepiece.vuforia.utils.VuforiaException;
import com.vuforia.State;

/**
 * What VuforiaApplicationSession asks of its screen: set up, start, stop and tear down the
 * tracker and its data sets, and hear how the start went.
 */
public interface VuforiaTrackerListener {
    /** Creates the object tracker; false when it could not be made. */
    boolean initTracker2();

    /** Loads and activates the target data sets; runs off the UI thread. */
    boolean loadDataSets();

    boolean startTracker();

    boolean stopTracker();

    /** Deactivates and destroys the loaded data sets. */
    boolean destroyDataSets();

    boolean deinitTracker2();

    /** Start finished: null when the session runs, otherwise why it could not start. */
    void onInitError(VuforiaException e);

    /** The camera started; sets its focus mode. */
    void setContinuousFocus();

    /** Called for every processed camera frame. */
    void onTrackingState(State state);

    /** The session resumed; shows the camera view again. */
    void resumeGLView();
}
