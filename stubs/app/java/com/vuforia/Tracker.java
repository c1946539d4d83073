// Stand-in for the Vuforia Engine's Tracker (not available here).
package com.vuforia;

/** A tracker that can be started and stopped. */
public class Tracker {
    public boolean start() {
        return false;
    }

    public void stop() {
    }
}
