// Stand-in for the Vuforia Engine's DataSet (not available here): nothing loads.
package com.vuforia;

/** A set of image targets read from a dataset .xml file. */
public class DataSet {
    public boolean load(String path, int storageType) {
        return false;
    }

    public boolean isActive() {
        return false;
    }
}
