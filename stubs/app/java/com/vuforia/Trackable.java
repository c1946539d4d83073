// Stand-in for the Vuforia Engine's Trackable (not available here).
package com.vuforia;

/** A target of a data set. */
public class Trackable {
    public String getName() {
        return null;
    }
}
