package com.talbeza.android.sh_onepiece.viewer.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Locks a viewer's screen to the orientation it has at the moment, or lets it follow the device
 * again.
 */
public class ActivityOrientationController {
    public final Activity activity;
    /** True while the orientation is locked. */
    public boolean locked = false;

    public ActivityOrientationController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Locks the screen in its current orientation when it follows the device, and unlocks it when
     * it is locked.
     */
    public void toggleRotationLock() {
        if (locked) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        locked = !locked;
    }
}
