// Stand-in for the Vuforia Engine's TrackableResult (not available here).
package com.vuforia;

/** One recognised target in a frame. */
public class TrackableResult {
    public Trackable getTrackable() {
        return null;
    }
}
