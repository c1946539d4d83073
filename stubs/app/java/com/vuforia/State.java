// Stand-in for the Vuforia Engine's State (not available here): never holds a result.
package com.vuforia;

/** What the engine recognised in one camera frame. */
public class State {
    public int getNumTrackableResults() {
        return 0;
    }

    public TrackableResult getTrackableResult(int index) {
        return null;
    }
}
