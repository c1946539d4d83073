// Stand-in for the Vuforia Engine's TrackerManager (not available here): no tracker can be made,
// so every lookup gives null.
package com.vuforia;

/** Creates and hands out the trackers. */
public class TrackerManager {
    private static final TrackerManager INSTANCE = new TrackerManager();

    public static TrackerManager getInstance() {
        return INSTANCE;
    }

    public Tracker initTracker(Type type) {
        return null;
    }

    public Tracker getTracker(Type type) {
        return null;
    }

    public boolean deinitTracker(Type type) {
        return false;
    }
}
